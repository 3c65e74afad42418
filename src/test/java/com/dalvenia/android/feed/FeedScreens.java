package com.dalvenia.android.feed;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.product.Product;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Shared steps of the feed, explore, search and place tests: the feeds' MultiAdapter lists. */
abstract class FeedScreens extends AppTest {

    /** The first ListView of a fragment's screen. */
    static ListView list(Fragment fragment) {
        return views(fragment.getView(), ListView.class).get(0);
    }

    /** The rows a MultiAdapter list holds (headers and footers left out). */
    static List<MultiObject> rows(ListView list) {
        List<MultiObject> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MultiObject) {
                rows.add((MultiObject) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** The titles of the products a MultiAdapter list shows, as cards or in product rows and grids. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (MultiObject row : rows(list)) {
            if (row.getDataType() == 1) {
                for (Object product : row.getObject() instanceof List ? (List<?>) row.getObject() : List.of(row.getObject())) {
                    titles.add(((Product) product).getTitle());
                }
            }
        }
        return titles;
    }

    /** The pages the app has asked of a paged action so far. */
    static List<Integer> pagesAsked(String action) {
        synchronized (Store.class) {
            return new ArrayList<>(Store.pagesAsked.getOrDefault(action, List.of()));
        }
    }
}

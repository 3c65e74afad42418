/*
 * Exercises Explore and the lists it leads to against the stub Store. Tests open the Explore tab
 * through openExplore, which waits for its five category chips. They then tap chips, row buttons
 * or the preferences entry and wait for the FeedMultiObjectActivity or other screen launched next
 * to show the expected titles. headers and tapRowButton read and drive the Explore list through
 * its MultiObject rows, and loaded waits until a PreferencesActivity is filled. The result of
 * PreferencesActivity is delivered back by hand with returnResult, and what the server saved or
 * which pages it was asked for is read from the Store.
 */
package com.dalvenia.android.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Main;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.explore.Explore;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagHorizontalAdapter;
import com.dalvenia.android.hashtags.ViewHashtagActivity;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.preferences.PreferencesActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import stubserver.Store;

/** Explore and its category chips, the lists they and its rows open (FeedMultiObject with its filter
 *  chip), and the preferences filter. */
public class ExploreTest extends FeedScreens {

    private static Explore openExplore(Main main) {
        Explore explore = (Explore) openTab(main, Primary.TAB_EXPLORE);
        RecyclerView chips = explore.getView().findViewById(R.id.tabsRecyclerView);
        // Five chips must be in the adapter and the first one laid out before tests tap or scroll
        // them.
        waitUntil(() -> chips.getAdapter().getItemCount() == 5 && chips.findViewHolderForAdapterPosition(0) != null);
        return explore;
    }

    private static List<String> headers(ListView list) {
        // Rows whose data type is 2 carry a Header; their titles are returned in list order.
        return rows(list).stream().filter(row -> row.getDataType() == 2).map(row -> ((Header) row.getObject()).getTitle())
                .collect(Collectors.toList());
    }

    /** Scrolls the row of this header (or filter row) into view and taps its button. */
    private static void tapRowButton(ListView list, String title) {
        // getItemAtPosition counts the list's header views, while rowView takes an index among the
        // rows, so the found position is shifted by getHeaderViewsCount. With one header view,
        // position 3 is row 2.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            Object object = item instanceof MultiObject ? ((MultiObject) item).getObject() : null;
            if (object instanceof Header && title.equals(((Header) object).getTitle())
                    || object instanceof Filter && title.equals(((Filter) object).getTitle())) {
                // Selecting the position first brings the row into view so that its view, and the
                // button in it, can be found.
                list.setSelection(i);
                rowView(list, i - list.getHeaderViewsCount()).findViewById(R.id.button).performClick();
                return;
            }
        }
        // Fails the test when no header or filter row has that title.
        throw new AssertionError("no row " + title);
    }

    /** Waits until the preferences screen has its categories and colours (and has applied what it was given). */
    private static PreferencesActivity loaded(PreferencesActivity preferences) {
        RecyclerView categories = preferences.findViewById(R.id.categoryRecyclerView);
        ListView colors = preferences.findViewById(R.id.firstColorListView);
        // The first category row being laid out and three colours being listed mark the screen as
        // loaded.
        waitUntil(() -> categories.findViewHolderForAdapterPosition(0) != null && colors.getAdapter().getCount() == 3);
        return preferences;
    }

    @Test
    public void exploreShowsTheCategoryChipsAndASectionPerCategoryPageByPage() {
        Main main = startMain(Store.BUYER_ID);
        Explore explore = openExplore(main);
        ListView list = list(explore);
        // The first page brings these three sections.
        waitUntil(() -> headers(list).containsAll(List.of("Brands", "Dresses", "Shoes")));
        list.setSelection(list.getCount() - 1);   // at the end of the list, the next page comes
        // The second page adds Jackets after them, and the first page's sections are not repeated.
        waitUntil(() -> headers(list).equals(List.of("Brands", "Dresses", "Shoes", "Jackets")));
        pause();
        // After the pause, only pages 1 and 2 have been requested, so reaching the end once asks
        // for exactly one more page.
        assertEquals(List.of(1, 2), pagesAsked("getExploreFeed"));
    }

    @Test
    public void aCategoryChipOpensTheListOfThatCategoryUnderItsName() {
        Main main = startMain(Store.BUYER_ID);
        RecyclerView chips = openExplore(main).getView().findViewById(R.id.tabsRecyclerView);
        // Chip 4 may be off screen, so it is scrolled into view and awaited before its holder is
        // used.
        chips.scrollToPosition(4);
        waitUntil(() -> chips.findViewHolderForAdapterPosition(4) != null);
        chips.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.row).performClick();
        FeedMultiObjectActivity jackets = (FeedMultiObjectActivity) next(main);
        ListView list = jackets.findViewById(R.id.listView);
        waitUntil(() -> titles(list).equals(List.of("Denim jacket")));
        // The list carries a single header with the chip's category name.
        assertEquals(List.of("Jackets"), headers(list));
        assertEquals(View.GONE, jackets.findViewById(R.id.sticky).getVisibility());   // explore's lists have no filter chip
    }

    @Test
    public void theBrandsRowShowsTheBrandsAndABrandOpensItsFeed() {
        Main main = startMain(Store.BUYER_ID);
        Explore explore = openExplore(main);
        // Finds the horizontal hashtag list once it shows two brands.
        RecyclerView brands = waitFor(() -> views(explore.getView(), RecyclerView.class).stream()
                .filter(each -> each.getAdapter() instanceof HashtagHorizontalAdapter && each.getChildCount() == 2).findFirst().orElse(null));
        clickText(brands, "Olive & Oak");
        // A brand opens ViewHashtagActivity with the Hashtag as a parcelable extra.
        Intent opened = started(main);
        assertEquals(ViewHashtagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Olive & Oak", ((Hashtag) opened.getParcelableExtra("extraHashtag")).getName());
    }

    @Test
    public void seeAllPagesThroughItsListAndTheFilterRowOpensTheMatchingList() {
        synchronized (Store.class) {   // three dresses for sale: two on the first page, one on the second
            // Each entry holds an id, a title and an age in days; the new products are copies of
            // product 101 that differ only in these fields.
            for (String[] dress : new String[][]{{"902", "Floral maxi dress", "0"}, {"903", "Black midi dress", "9"}}) {
                JsonObject copy = Store.product(101).deepCopy();
                copy.addProperty("id", Long.parseLong(dress[0]));
                copy.addProperty("title", dress[1]);
                // Converts the age in days to milliseconds: "9" gives 9 * 24 * 3600 * 1000 =
                // 777,600,000 ms before now, and "0" gives the current time.
                copy.addProperty("createdDate", System.currentTimeMillis() - Long.parseLong(dress[2]) * 24 * 3600 * 1000L);
                Store.products.put(Long.parseLong(dress[0]), copy);
            }
        }
        Main main = startMain(Store.BUYER_ID);
        ListView explore = list(openExplore(main));
        waitUntil(() -> headers(explore).contains("Dresses"));
        tapRowButton(explore, "Dresses");   // its "see all"
        FeedMultiObjectActivity dresses = (FeedMultiObjectActivity) next(main);
        ListView seeAll = dresses.findViewById(R.id.listView);
        // At least two titles mark the first page as loaded.
        waitUntil(() -> titles(seeAll).size() >= 2);   // page 1
        seeAll.setSelection(seeAll.getCount() - 1);
        // Reaching the end loads the second page, after which the three dresses show in this
        // order.
        waitUntil(() -> titles(seeAll).equals(List.of("Floral maxi dress", "Red summer dress", "Black midi dress")));
        // Returns to Main, whose Explore list is reused for the filter row.
        dresses.onBackPressed();
        backOn(main);
        pause();
        // A filter row, not a header, whose button opens the matching list.
        tapRowButton(explore, "Items under 100");

        ListView cheap = ((FeedMultiObjectActivity) next(main)).findViewById(R.id.listView);
        waitUntil(() -> titles(cheap).equals(List.of("Denim jacket")));
    }

    @Test
    public void thePreferencesAreSavedAndOpenAListOfTheMatchingItemsOnly() {
        Main main = startMain(Store.BUYER_ID);
        // Main starts the preferences screen; the test launches the started intent itself and
        // waits for the screen to load.
        openExplore(main).getView().findViewById(R.id.preferencesLayout).performClick();
        Intent opened = started(main);
        PreferencesActivity preferences = loaded((PreferencesActivity) launch(opened));
        ((RecyclerView) preferences.findViewById(R.id.categoryRecyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.row).performClick();   // Dresses
        // Dresses and the like-new condition are chosen, then findProduct hands the choice back.
        preferences.findViewById(R.id.likeNewLayout).performClick();
        preferences.findViewById(R.id.findProduct).performClick();
        // Delivers the preferences' result to Main as the answer to the intent Main started.
        returnResult(main, opened, preferences);
        FeedMultiObjectActivity found = (FeedMultiObjectActivity) next(main);
        ListView list = found.findViewById(R.id.listView);
        waitUntil(() -> titles(list).equals(List.of("Red summer dress")));
        synchronized (Store.class) {
            JsonObject saved = Store.preferences.get(Store.BUYER_ID);
            // The buyer's saved preferences hold the one category and the one condition chosen.
            assertEquals("[1]", saved.get("categories").toString());
            assertEquals("[1]", saved.get("conditions").toString());
        }
        RecyclerView filterChip = found.findViewById(R.id.tabsRecyclerView);   // its badge: the filter is on
        waitUntil(() -> "1".equals(((TextView) filterChip.getChildAt(0).findViewById(R.id.badge)).getText().toString()));
    }

    @Test
    public void theFilterChipReopensThePreferencesAndTheListFollowsThem() {
        signUp(Store.user(Store.BUYER_ID));
        // Preferences for category 1 only, wrapped in the Filter passed as extraFilter.
        Preferences dresses = new Preferences();
        dresses.setCategories(new TreeSet<>(List.of(1)));
        Filter filter = new Filter();
        filter.setPreferences(dresses);
        // As Explore opens the list of the preferences' result.
        FeedMultiObjectActivity feed = start(FeedMultiObjectActivity.class, new Intent(context(), FeedMultiObjectActivity.class)
                .putExtra("extraCalledFrom", 1).putExtra("extraFilter", filter));
        ListView list = feed.findViewById(R.id.listView);
        // The filter limits the list to the single matching dress.
        waitUntil(() -> titles(list).equals(List.of("Red summer dress")));
        RecyclerView filterChip = feed.findViewById(R.id.tabsRecyclerView);
        waitUntil(() -> filterChip.findViewHolderForAdapterPosition(0) != null);
        // Tapping the filter chip starts PreferencesActivity again.
        filterChip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row).performClick();
        Intent opened = started(feed);
        PreferencesActivity preferences = loaded((PreferencesActivity) launch(opened));
        preferences.findViewById(R.id.barButton).performClick();   // reset: all items
        // Returning the reset result to the feed makes its list follow the new preferences.
        returnResult(feed, opened, preferences);
        // All three items show once the filter is cleared.
        waitUntil(() -> titles(list).size() == 3);
    }
}

/*
 * Walks the app's search screens under Robolectric: Search opened from Explore, one hashtag's own
 * screen with its report, and the brand picker. Search is reached through openSearch, and
 * searchTab taps one of its tab rows and returns the list of that tab's page, which tests fill by
 * typing in Search's field and then read through names. Taps on rows are checked by the intent the
 * tapped screen starts or the result it sets, and the report by what the Store received. Store
 * state is read while holding the Store class lock, as the other tests do.
 */
package com.dalvenia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.Main;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagsActivity;
import com.dalvenia.android.hashtags.ViewHashtagActivity;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.profile.ViewProfile;
import com.dalvenia.android.report.ReportActivity;
import com.dalvenia.android.search.Search;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** Search (tags, brands, people) as the user types, a hashtag's feed and its report, and the
 *  brand picker. */
public class SearchTest extends FeedScreens {

    /** The names a list of hashtag or people rows shows. */
    private static List<String> names(ListView list) {
        // Each row's object is a Hashtag or else is cast to MiniUser, so any other object throws
        // ClassCastException; people are compared by first name only, so two people with the same
        // first name look alike here.
        return rows(list).stream().map(MultiObject::getObject).map(object -> object instanceof Hashtag
                ? ((Hashtag) object).getName() : ((MiniUser) object).getFirstName()).collect(Collectors.toList());
    }

    /** Opens Search from Explore's search bar. */
    private static Search openSearch(Main main) {
        // Tapping the search bar makes Main start Search; next(main) returns that activity, cast
        // to Search.
        openTab(main, Primary.TAB_EXPLORE).getView().findViewById(R.id.searchClick).performClick();
        return (Search) next(main);
    }

    /** Taps Search's tab (0 tags, 1 brands, 2 people) and returns its list. */
    private static ListView searchTab(Search search, int tab) {
        RecyclerView tabs = search.findViewById(R.id.tabsSearchRecyclerView);
        // findViewHolderForAdapterPosition gives null until the tab's row is laid out, so waiting
        // here keeps the click below from a NullPointerException.
        waitUntil(() -> tabs.findViewHolderForAdapterPosition(tab) != null);
        tabs.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.row).performClick();
        ViewPager pager = search.findViewById(R.id.pager);
        // The page's fragment is taken from the pager's adapter at the same index as the tapped
        // tab row.
        return list(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab));
    }

    @Test
    public void searchFindsBrandsAndPeopleAsITypeAndOpensWhatITap() {
        Main main = startMain(Store.SELLER_ID);
        Search search = openSearch(main);
        ListView brands = searchTab(search, 1);
        ((EditText) search.findViewById(R.id.search)).setText("oak");
        // Typing filters the brands as the user types; the wait holds until exactly one brand is
        // left.
        waitUntil(() -> names(brands).equals(List.of("Olive & Oak")));
        rowView(brands, 0).findViewById(R.id.row).performClick();
        // started(search) gives the intent Search started for the tapped brand, which must carry
        // it as the Parcelable extra "extraHashtag".
        Intent opened = started(search);
        assertEquals(ViewHashtagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Olive & Oak", ((Hashtag) opened.getParcelableExtra("extraHashtag")).getName());

        backOn(search);
        // Search is back in front and its pending work is run before the people tab is tapped.
        pause();
        ListView people = searchTab(search, 2);
        ((EditText) search.findViewById(R.id.search)).setText("emma");
        // The search text is lowercase while the match shows a capitalised first name, so this
        // also checks the search ignores case.
        waitUntil(() -> names(people).equals(List.of("Emma")));
        rowView(people, 0).findViewById(R.id.row).performClick();
        assertEquals(ViewProfile.class.getName(), started(search).getComponent().getClassName());
    }

    @Test
    public void aSearchThatMatchesNothingShowsNoRows() {
        Main main = startMain(Store.SELLER_ID);
        Search search = openSearch(main);
        ListView tags = searchTab(search, 0);
        waitUntil(() -> names(tags).size() == 4);   // before typing: every hashtag, the most used first
        ((EditText) search.findViewById(R.id.search)).setText("zzz");
        // A text nothing matches must empty the list entirely, not leave the earlier rows.
        waitUntil(() -> names(tags).isEmpty());
        // The empty layout sits two levels above the list, so this lookup depends on that nesting
        // in the tab page's layout.
        View empty = ((View) tags.getParent().getParent()).findViewById(R.id.emptyLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No tags match your search", ((TextView) empty.findViewById(R.id.subTitle)).getText().toString());
    }

    @Test
    public void aHashtagShowsItsCoverAndItemsAndCanBeReported() {
        signUp(Store.user(Store.SELLER_ID));
        Hashtag northwind = new Hashtag();   // as a brand row of the search hands it on
        northwind.setId(3);
        northwind.setName("Northwind");
        northwind.setType(1);
        // The Hashtag built above goes in as the same extra a brand row of Search sends, so the
        // screen starts as if opened from there.
        ViewHashtagActivity hashtag = start(ViewHashtagActivity.class, new Intent(context(), ViewHashtagActivity.class)
                .putExtra("extraHashtag", northwind).putExtra("extraCalledFrom", 6));
        ListView list = hashtag.findViewById(R.id.listView);
        // Only one item belongs to this brand, so the list shows just its title.
        waitUntil(() -> titles(list).equals(List.of("Red summer dress")));
        assertEquals(3, rows(list).get(0).getDataStyle());   // the cover
        assertTrue(texts(hashtag).contains("Northwind"));

        // The cover row's more button opens a menu whose report choice choose() taps, which starts
        // ReportActivity.
        rowView(list, 0).findViewById(R.id.moreLayout).performClick();
        choose("Report this hashtag");
        ReportActivity report = (ReportActivity) next(hashtag);
        ((EditText) report.findViewById(R.id.reportText)).setText("Fake brand");
        report.findViewById(R.id.barButton).performClick();
        waitUntil(report::isFinishing);
        synchronized (Store.class) {
            // Exactly one report must reach the Store, aimed at id 3 set on the hashtag above and
            // holding the typed text.
            assertEquals(1, Store.hashtagReports.size());
            assertEquals(3, Store.hashtagReports.get(0).get("targetId").getAsInt());
            assertEquals("Fake brand", Store.hashtagReports.get(0).get("text").getAsString());
        }
    }

    @Test
    public void theBrandPickerReturnsTheBrandITap() {
        signUp(Store.user(Store.SELLER_ID));
        // As HashtagUtilities.openHashtags(activity, 2) opens it for a brand.
        HashtagsActivity picker = start(HashtagsActivity.class, new Intent(context(), HashtagsActivity.class).putExtra("extraTypes", 2));
        ((EditText) picker.findViewById(R.id.search)).setText("oak");
        ListView list = picker.findViewById(R.id.listView);
        // Row 1, not 0, is the existing brand, since the typed text comes first as a new brand to
        // add.
        waitUntil(() -> names(list).equals(List.of("oak", "Olive & Oak")));   // first: add "oak" as a new brand
        list.performItemClick(rowView(list, 1), 1, 1);
        // No wait comes before this check, so the picker must finish within the item click itself.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Olive & Oak", ((Hashtag) shadowOf(picker).getResultIntent().getParcelableExtra("extraHashtag")).getName());
    }
}

package com.dalvenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.feed.Feed;
import com.dalvenia.android.feed.FeedTabAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.tabs.SlidingTabLayout;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs as real activities under Robolectric against the stub backend
 * (stubs/server). The server starts once per JVM; every test starts from the Store's seed and an empty app
 * (Robolectric gives each test a new Application and empty preferences). Below are the steps the areas' tests share:
 * waiting (waitUntil, waitFor, pause, drawUntil), opening screens (start, launch, next, startMain, openTab,
 * openProduct), coming back to an opener (returnResult, backOn), and finding and tapping views (text, clickText,
 * clickRow, choose).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final long TIMEOUT_MILLIS = 15000;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Back to the Store's seed; the app's static caches, which outlive a test, are emptied as its logout does. */
    @Before
    public void resetServerAndCaches() {
        StubServer.reset();
        Dalvenia.clearProductsSave();
        Dalvenia.clearProductsLikes();
        Dalvenia.clearProductsStatistics();
        Dalvenia.clearProductsStatuses();
        Dalvenia.clearFollowing();
        Dalvenia.clearStoriesLikes();
        Dalvenia.clearStoriesStatistics();
        Dalvenia.clearStoriesSeen();
        Dalvenia.setColors(null);
        Dalvenia.setCategories(null);
        Dalvenia.setCurrencies(null);
        Crouton.cancelAllCroutons();   // a crouton left queued by an earlier test's activity would hold back the next
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper (50 ms of its clock per round, so delayed posts and Picasso's batches arrive) with short
     * real sleeps, for the AsyncTasks that run on real threads, until the condition holds; fails after ~15 s.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + TIMEOUT_MILLIS + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts, resumes and shows the activity; intent may be null. */
    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Launches the activity the intent names (as the system would after startActivity). */
    protected static Activity launch(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next intent started (from any activity) for one of the app's own activities, or null; intents for other
     * apps (permission dialogs, share sheets, browsers) are dropped on the way.
     */
    protected static Intent nextStarted(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(context().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits until the supplier gives a value (not null) and returns it; see waitUntil. */
    protected static <T> T waitFor(Supplier<T> value) {
        AtomicReference<T> found = new AtomicReference<>();
        waitUntil(() -> {
            found.set(value.get());
            return found.get() != null;
        });
        return found.get();
    }

    /** The next intent started for one of the app's screens (see nextStarted), waited for. */
    protected static Intent started(Activity activity) {
        return waitFor(() -> nextStarted(activity));
    }

    /** Waits for the next activity of the app that is started and launches it. */
    protected static Activity next(Activity activity) {
        return launch(started(activity));
    }

    /** Signs a Store user (e.g. Store.user(Store.SELLER_ID)) up the way SignUp/AppDescription do when sign-up ends. */
    protected static void signUp(JsonObject storeUser) {
        try {
            MySharedPreferences.setUser(context(), ParseUtilities.parseUser(context(), new JSONObject(storeUser.toString())));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MySharedPreferences.signUpProcessEnds(context(), true);
    }

    /** Signs the Store user up and starts the app: Splash, then Main (on Primary's Feed tab). */
    protected static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** The views of a type under root, depth first. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Shown, and at least partly inside the window (not e.g. on a pager's other pages). */
    protected static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Scrolls the view into sight as a user does (its scrolling parents move it), and fails unless it is then on screen. */
    protected static void scrollTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        if (!onScreen(view)) {
            throw new AssertionError(view.getResources().getResourceEntryName(view.getId()) + " is not on screen");
        }
    }

    /** Taps the view as a user does: scrolled into sight and on screen first. */
    protected static void tap(View view) {
        scrollTo(view);
        view.performClick();
    }

    /** The non-empty texts of the TextViews on screen in the activity's window, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (onScreen(view) && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The TextView on screen in the activity's window showing exactly this text, or null. */
    protected static TextView text(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (onScreen(view) && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The clickable view that holds (or is) the TextView on screen under root showing exactly this text, or null. */
    protected static View clickable(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (onScreen(view) && view.getText().toString().equals(text)) {
                View clickable = view;
                while (!clickable.isClickable()) {
                    clickable = (View) clickable.getParent();
                }
                return clickable;
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds (or is) the TextView on screen under root showing exactly this text. */
    protected static void clickText(View root, String text) {
        View clickable = clickable(root, text);
        if (clickable == null) {
            throw new AssertionError("no view shows " + text);
        }
        clickable.performClick();
    }

    /** The text of the activity's TextView with this id. */
    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of a list's row (counted without the header views), once it is laid out. */
    protected static View rowView(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        waitUntil(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of a ListView of the activity whose views show exactly this text, once it is there, through the
     *  list's item listener. */
    protected static void clickRow(Activity activity, String text) {
        ListView[] list = new ListView[1];
        int position = waitFor(() -> {
            for (ListView each : views(activity.getWindow().getDecorView(), ListView.class)) {
                for (int i = 0; each.getAdapter() != null && i < each.getAdapter().getCount(); i++) {
                    if (views(each.getAdapter().getView(i, null, each), TextView.class).stream().anyMatch(view -> view.getText().toString().equals(text))) {
                        list[0] = each;
                        return i;
                    }
                }
            }
            return null;
        });
        list[0].performItemClick(list[0].getAdapter().getView(position, null, list[0]), position, list[0].getItemIdAtPosition(position));
    }

    /** The list dialog Utilities.expandDialog shows (the last one showing), waited for. */
    protected static Dialog expandDialog() {
        return waitFor(() -> {
            Dialog shown = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                shown = dialog.isShowing() && dialog.findViewById(R.id.expandList) != null ? dialog : shown;
            }
            return shown;
        });
    }

    /** Picks the option with this title in the list dialog, which closes it and hands the choice to the screen. */
    protected static void choose(String option) {
        Dialog dialog = expandDialog();
        ListView list = dialog.findViewById(R.id.expandList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((ExpandObject) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitUntil(() -> !dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The text of the view with this id in the dialog shown last, or "" while none shows. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Lets the screens' one-second tap guards pass. They read the real clock, so this sleeps; the main looper runs
     * before (what is under way, e.g. a request, starts) and after (1.1 s of its clock: what came meanwhile is handled).
     */
    protected static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Draws the activity's window each round until the condition holds: Robolectric draws nothing itself, and a
     *  ViewPager's scroller advances only when drawn. */
    protected static void drawUntil(Activity activity, BooleanSupplier condition) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Draws the activity's window until the pager has scrolled to the page. */
    protected static void settle(Activity activity, ViewPager pager, int page) {
        drawUntil(activity, () -> pager.getScrollX() == page * pager.getWidth());
    }

    /** Primary's pager in Main, waited for. */
    protected static ViewPager primaryPager(Activity main) {
        return waitFor(() -> views(main.getWindow().getDecorView(), ViewPager.class).stream()
                .filter(pager -> pager.getAdapter() instanceof PrimaryTabAdapter).findFirst().orElse(null));
    }

    /** Primary's tab at a position (Primary.TAB_FEED 0, Explore 1, Upload 2, Notifications 3, Profile 4). */
    protected static View tab(Activity main, int position) {
        SlidingTabLayout tabs = ((View) primaryPager(main).getParent()).findViewById(R.id.tabs);
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    /** Taps Primary's tab (unless it shows already), lets the pager scroll there, and returns the tab's fragment. */
    protected static Fragment openTab(Activity main, int position) {
        ViewPager pager = primaryPager(main);
        if (pager.getCurrentItem() != position) {
            tab(main, position).performClick();
        }
        settle(main, pager, position);
        return ((PrimaryTabAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Back on an opener once the screen it opened has closed: it pauses and resumes, and its layout is let go (the
     * exit transition begun when it opened the screen holds it back; the platform ends it on the way back, Robolectric
     * doesn't).
     */
    protected static void backOn(Activity opener) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(opener);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(opener);
        ((ViewGroup) opener.getWindow().getDecorView()).suppressLayout(false);
    }

    /** Waits until the screen finishes, hands its result to the opener's real onActivityResult, and brings the opener
     *  back (backOn). */
    protected static void returnResult(Activity opener, Intent started, Activity screen) {
        waitUntil(screen::isFinishing);
        shadowOf(opener).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        backOn(opener);
    }

    /** The product's page, opened as a user opens it: its card in Main's For You feed, scrolled to and tapped. */
    protected static ProductInfo openProduct(Main main, long productId) {
        Fragment feed = openTab(main, Primary.TAB_FEED);
        ViewPager pager = views(feed.getView(), ViewPager.class).get(0);
        Fragment forYou = ((FeedTabAdapter) pager.getAdapter()).getItem(Feed.TAB_FEED_FOR_YOU);
        ListView list = waitFor(() -> forYou.getView() == null ? null : views(forYou.getView(), ListView.class).get(0));
        int position = waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object row = list.getItemAtPosition(i);
                if (row instanceof MultiObject && ((MultiObject) row).getObject() instanceof Product
                        && ((Product) ((MultiObject) row).getObject()).getId() == productId) {
                    return i;
                }
            }
            return null;
        });
        list.setSelection(position);
        rowView(list, position - list.getHeaderViewsCount()).findViewById(R.id.row).performClick();
        ProductInfo page = (ProductInfo) next(main);
        waitUntil(() -> textOf(page, R.id.title).length() > 0);
        pause();   // the card hands the page its product at once; the server's copy, asked for again, comes after
        return page;
    }

    /** The product's page, opened as the app's product cards open it, once the server's product is on it. */
    protected static ProductInfo openProduct(Activity from, long productId) {
        ProductInfo.navigate(from, null, null, productId, false);
        ProductInfo page = (ProductInfo) next(from);
        waitUntil(() -> textOf(page, R.id.title).length() > 0);
        return page;
    }

    /** Stores a paid order of the product for the buyer, as checkout leaves it (parseOrder shape, meet in person). */
    protected static JsonObject order(long buyerId, long productId) {
        JsonObject product = Store.product(productId);
        long id = Store.nextId();
        JsonObject order = Json.obj("id", id, "createdDate", System.currentTimeMillis(), "buyer", Store.miniUser(buyerId),
                "seller", product.get("publisher"), "shippingOption", product.getAsJsonArray("shippingOptions").get(0),
                "items", Json.arr(Json.obj("id", Store.nextId(), "type", 1, "price", product.get("sellPrice"), "object", product)),
                "totalPrice", product.get("sellPrice"));
        Store.orders.put(id, order);
        return order;
    }
}

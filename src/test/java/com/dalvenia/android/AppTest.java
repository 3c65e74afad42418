package com.dalvenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenia.android.internet.ParseUtilities;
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
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs as real activities under Robolectric against the stub backend
 * (stubs/server). The server starts once per JVM; every test starts from the Store's seed and an empty app
 * (Robolectric gives each test a new Application and empty preferences).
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

    /** Waits for the next activity of the app that is started and launches it. */
    protected static Activity next(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return launch(next[0]);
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

    /** Taps the entry showing this text in the list dialog on screen (Utilities.expandDialog). */
    protected static void pickInListDialog(String entry) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.expandList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (TextView text : views(row, TextView.class)) {
                if (text.getText().toString().equals(entry)) {
                    list.performItemClick(row, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + entry + " in the list dialog");
    }
}

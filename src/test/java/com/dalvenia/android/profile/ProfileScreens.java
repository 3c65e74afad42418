package com.dalvenia.android.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.PrimaryTabAdapter;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.tabs.SlidingTabLayout;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Json;
import stubserver.Store;

/** Shared steps of the profile, follow, review, policy and order-list tests. A phone-sized screen gives lists room
 *  under the profile header. */
@Config(qualifiers = "w360dp-h740dp")
public abstract class ProfileScreens extends AppTest {

    /** Signs the Store user up and starts the app: Splash, then Main. */
    protected static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** Taps Primary's Profile tab and waits until its page has scrolled in (the pager's scroller moves when drawn). */
    protected static void openProfileTab(Activity main) {
        ViewPager[] pager = new ViewPager[1];
        waitUntil(() -> {
            for (ViewPager each : views(main.getWindow().getDecorView(), ViewPager.class)) {
                if (each.getAdapter() instanceof PrimaryTabAdapter) {
                    pager[0] = each;
                }
            }
            return pager[0] != null;
        });
        SlidingTabLayout tabs = ((View) pager[0].getParent()).findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(4).performClick();
        settle(main, pager[0], 4);
    }

    /** Draws the window until the pager has scrolled to the page. */
    protected static void settle(Activity activity, ViewPager pager, int page) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return pager.getScrollX() == page * pager.getWidth();
        });
    }

    /** A Store user as the app's MiniUser, the way screens hand users to each other. */
    protected static MiniUser miniUser(long id) {
        try {
            return ParseUtilities.parseMiniUser(context(), new JSONObject(Store.miniUser(id).toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a paid order of one seller product for the buyer, as checkout leaves it (parseOrder shape). */
    protected static JsonObject order(long buyerId, long productId) {
        JsonObject product = Store.product(productId);
        long id = Store.nextId();
        JsonObject order = Json.obj("id", id, "createdDate", System.currentTimeMillis(), "buyer", Store.miniUser(buyerId),
                "seller", product.get("publisher"), "totalPrice", product.get("sellPrice"),
                "items", Json.arr(Json.obj("id", Store.nextId(), "type", 1, "price", product.get("sellPrice"), "object", product)));
        Store.orders.put(id, order);
        return order;
    }

    /** The next intent the activity started for one of the app's screens, waited for. */
    protected static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStarted(activity)) != null);
        return intent[0];
    }

    /** Lets the screens' one-second tap guards pass (they read the real System.currentTimeMillis). */
    protected static void pause() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list dialog Utilities.expandDialog shows, waited for. */
    protected static Dialog expandDialog() {
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.expandList) != null) {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Picks the option with this title in the list dialog. */
    protected static void choose(String option) {
        ListView list = expandDialog().findViewById(R.id.expandList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((ExpandObject) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps the row of a ListView that shows this text on screen, as a finger would (performItemClick). */
    protected static void clickRow(Activity activity, String text) {
        View row = text(activity, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Clicks the first clickable view that holds (or is) the TextView showing exactly this text under root. */
    protected static void clickText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                View clickable = view;
                while (!clickable.isClickable()) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}

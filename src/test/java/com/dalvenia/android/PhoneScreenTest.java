package com.dalvenia.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.settings.Settings;
import com.dalvenia.android.signup.AppDescription;
import com.dalvenia.android.signup.SignUp;
import com.dalvenia.android.upload.Upload;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.Store;

/**
 * A phone of 360 by 740 dp. From the app's start, by touch, through the screens a few touches away: each control
 * the code hands a tap to has room, lies on the screen (or scrolls onto it) and takes the touch, not a view over it.
 */
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest extends AppTest {

    @Test
    public void fromTheStartEveryControlOfTheFirstScreensTakesATouch() {
        AppDescription welcome = (AppDescription) next(start(Splash.class, null));
        reach(welcome.getWindow().getDecorView(), R.id.phoneNumberLayout, R.id.facebookLayout, R.id.googleLayout, R.id.stateTV);
        TwitterLoginButton.setSessionForTest(new TwitterSession(44002, new User("new.user@mail.example", "New User", false, null)));
        try {
            touch(welcome.findViewById(R.id.twitterButton));
            SignUp signUp = (SignUp) next(welcome);
            reach(signUp.getWindow().getDecorView(), R.id.backLayout, R.id.uploadProfilePicture, R.id.firstName, R.id.lastName,
                    R.id.email, R.id.genderLayout, R.id.countryLayout, R.id.continueLayout);
            touch(signUp.findViewById(R.id.genderLayout));
            ListView options = expandDialog().findViewById(R.id.expandList);
            waitUntil(() -> options.getChildCount() > 0 && !options.isLayoutRequested());
            touch(options.getChildAt(0));   // the list dialog's first option
            waitUntil(() -> textOf(signUp, R.id.gender).length() > 0);
        } finally {
            TwitterLoginButton.setSessionForTest(null);
        }

        Main main = startMain(Store.BUYER_ID);
        View feed = openTab(main, Primary.TAB_FEED).getView();
        reach(feed, R.id.chatLayout, R.id.placeLayout);
        for (int position = Primary.TAB_FEED; position <= Primary.TAB_PROFILE; position++) {
            press(tab(main, position), MotionEvent.ACTION_CANCEL);
        }
        reach(touchTab(main, Primary.TAB_EXPLORE), R.id.searchClick, R.id.preferencesLayout);

        View profile = touchTab(main, Primary.TAB_PROFILE);
        reach(profile, R.id.profileLayout, R.id.ordersLayout, R.id.followLayout, R.id.shareProfileLayout);
        touch(profile.findViewById(R.id.settingsLayout));
        Settings settings = (Settings) next(main);
        reach(settings.getWindow().getDecorView(), R.id.backLayout);
        backOn(main);

        touch(tab(main, Primary.TAB_UPLOAD));
        Upload upload = (Upload) next(main);
        waitUntil(() -> upload.findViewById(R.id.titleLayout).isShown());
        reach(upload.getWindow().getDecorView(), R.id.backLayout, R.id.firstPictureLayout, R.id.secondPictureLayout,
                R.id.thirdPictureLayout, R.id.firthPictureLayout, R.id.categoriesLayout, R.id.titleLayout, R.id.descriptionLayout,
                R.id.sizeAndConditionLayout, R.id.colorsLayout, R.id.pricesLayout, R.id.shippingOptionsLayout, R.id.locationLayout,
                R.id.shootingTipsLayout, R.id.uploadBottom);
        backOn(main);

        touchTab(main, Primary.TAB_FEED);
        View card = waitFor(() -> views(feed, View.class).stream().filter(view -> view.getId() == R.id.row && onScreen(view) && !view.isLayoutRequested()
                && view.findViewById(R.id.likeLayout) != null && view.findViewById(R.id.likeLayout).isShown()).findFirst().orElse(null));
        reach(card, R.id.likeLayout);
        touch(card);
        ProductInfo product = (ProductInfo) next(main);
        waitUntil(() -> textOf(product, R.id.title).length() > 0);
        View tip = product.findViewById(R.id.tipSaveButton);
        waitUntil(tip::isShown);   // a first product page of another's shows the save tip
        touch(tip);
        reach(product.findViewById(R.id.barLayout), R.id.backLayout, R.id.likeLayout, R.id.saveLayout, R.id.shareLayout);
        reach(product.getWindow().getDecorView(), R.id.profileLayout, R.id.shippingOptionsLayout, R.id.reportLayout);
    }

    /** Each view takes a touch at its centre; the touch is let go, so nothing opens. */
    private static void reach(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            assertNotNull(root.getResources().getResourceEntryName(id), view);
            press(view, MotionEvent.ACTION_CANCEL);
        }
    }

    /** Taps Primary's tab, lets the pager scroll there, and returns the tab's view. */
    private static View touchTab(Main main, int position) {
        touch(tab(main, position));
        settle(main, primaryPager(main), position);
        return ((PrimaryTabAdapter) primaryPager(main).getAdapter()).getItem(position).getView();
    }

    /** A user's tap on the view: it must take the touch at its centre. */
    private static void touch(View view) {
        press(view, MotionEvent.ACTION_UP);
    }

    /**
     * Scrolls the view into sight, checks it has room and lies wholly on the screen, and puts a finger down at its
     * centre through the window: the view (or one inside it) must show it is pressed. Then the finger goes up (a
     * tap) or the touch is cancelled.
     */
    private static void press(View view, int end) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " has no room", view.getWidth() > 0 && view.getHeight() > 0);
        scrollTo(view);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight());
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));   // past the tap timeout of a scrolling list
        boolean pressed = pressed(view);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), end, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " does not take a touch", pressed);
    }

    private static boolean pressed(View view) {
        if (view.isPressed()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pressed(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Feeds FCM data messages straight into MyFirebaseMessagingService and checks that what it does
 * depends on whether an app process is in front. In the background it posts a notification whose
 * tap leads through Splash to Main's notifications tab; in the foreground it posts nothing and the
 * open Main refreshes its badge from the Store. New tokens are sent to the stub server as a push
 * session whose id is saved in MySharedPreferences.
 */
package com.dalvenia.android.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dalvenia.android.notifications.NotificationsTest.badge;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.Store;

/** Push messages (MyFirebaseMessagingService) while the app is in the background or the foreground, and the
 *  push session that a new token registers. */
public class PushTest extends AppTest {
    /**
     * The push body is JSON; its badge value of 3 is what the posted notification's number must
     * show.
     */
    private static final String LIKE_PUSH = "{\"title\":\"Dalvenia\",\"body\":\"Dan Cohen liked your Denim jacket\",\"type\":2,\"badge\":3,\"withSound\":1}";

    /** Hands the service a message as FCM would. */
    private static MyFirebaseMessagingService push(String message) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The text goes into the message's data map under KEY_MESSAGE, the key the service reads.
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.example").addData(MyFirebaseMessagingService.KEY_MESSAGE, message).build());
        return service;
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void inTheBackgroundAPushPostsANotificationWhoseTapOpensTheNotificationsTab() {
        // The seller is signed up but no activity is started, so only the service runs.
        signUp(Store.user(Store.SELLER_ID));
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of());   // no app process in front
        push(LIKE_PUSH);

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Dan Cohen liked your Denim jacket", shadowOf(notification).getContentText());
        assertEquals(3, notification.number);   // the count launchers show on the icon
        // The background path also leaves this preference set to true.
        assertTrue(MySharedPreferences.getReceiveNotificationsWhileAppInBg(context()));

        // Launching the notification's saved intent stands in for the tap; the activity it leads
        // to next must be Main.
        Main main = (Main) next(launch(shadowOf(notification.contentIntent).getSavedIntent()));
        // Page 3 of the primary pager is the notifications tab.
        waitUntil(() -> primaryPager(main).getCurrentItem() == 3);
        assertTrue(posted().isEmpty());   // Splash and Main clear the icon badge and the notifications on resume
    }

    @Test
    public void inTheForegroundAPushRefreshesTheNotificationsTabInstead() {
        Main main = startMain(Store.SELLER_ID);
        // Main first shows a badge of 3 on the notifications tab.
        waitUntil(() -> badge(main, 3).equals("3"));
        Store.event("like", Store.BUYER_ID, Store.SELLER_ID, Store.product(102));
        push(LIKE_PUSH);
        // The push still says badge 3, yet the tab reaches 4: in the foreground the count is
        // reloaded from the Store, where a new like was added just before.
        waitUntil(() -> badge(main, 3).equals("4"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aNewTokenRegistersThePushSessionAndRefreshesIt() {
        signUp(Store.user(Store.SELLER_ID));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        // The session is registered in the background; its saved id stays "0" until the server has
        // answered.
        waitUntil(() -> !MySharedPreferences.getSessionId(context()).equals("0"));
        long sessionId = Long.parseLong(MySharedPreferences.getSessionId(context()));
        // The new session stores the token as originalKey and belongs to the signed-in seller.
        assertEquals("token-1", Store.sessions.get(sessionId).get("originalKey").getAsString());
        assertEquals(Store.SELLER_ID, Store.sessions.get(sessionId).get("userId").getAsLong());

        // A second token updates the same session's key rather than adding a session, so the Store
        // still holds one.
        service.onNewToken("token-2");
        waitUntil(() -> Store.sessions.get(sessionId).get("originalKey").getAsString().equals("token-2"));
        assertEquals(1, Store.sessions.size());
    }
}

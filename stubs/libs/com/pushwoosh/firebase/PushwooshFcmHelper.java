// Stand-in for the Pushwoosh SDK's com.pushwoosh.firebase.PushwooshFcmHelper (Pushwoosh is not on Maven Central).
package com.pushwoosh.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands FCM tokens and messages to Pushwoosh. There is no Pushwoosh service: tokens are dropped
 * and Pushwoosh messages are only recognised, not shown.
 */
public class PushwooshFcmHelper {
    /**
     * The data key that marks a message as sent by Pushwoosh.
     */
    private static final String PUSHWOOSH_MARKER_KEY = "pw_msg";

    public static void onTokenRefresh(String token) {
    }

    public static boolean isPushwooshMessage(RemoteMessage remoteMessage) {
        return remoteMessage != null && remoteMessage.getData().containsKey(PUSHWOOSH_MARKER_KEY);
    }

    /**
     * Returns true when the message is Pushwoosh's (it is then taken as handled), false otherwise.
     */
    public static boolean onMessageReceived(Context context, RemoteMessage remoteMessage) {
        return isPushwooshMessage(remoteMessage);
    }
}

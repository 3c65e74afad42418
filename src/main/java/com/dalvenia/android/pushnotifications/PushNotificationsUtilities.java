/*
 * Helpers for push notifications: cancelling shown notifications, broadcasting a parsed
 * MiniNotification to receivers in this app, and registering the FCM token. registerFCM stores the
 * token in shared preferences and then starts SetSessionTask on a thread pool. The task POSTs
 * "setSession" with the user, session, token, Pushwoosh hardware id and app version. On success it
 * saves the session id the server returns and logs an analytics event chosen by the caller code.
 * Every failure is swallowed or only logged.
 */
package com.dalvenia.android.pushnotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.notifications.MiniNotification;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationsUtilities {

    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null)
                notificationManager.cancelAll();
        }
        catch (Exception ignored){
        }
    }

    public static void broadcastMiniNotification(Context context, MiniNotification miniNotification) {
        try {
            // setPackage limits delivery to receivers inside this app.
            Intent intent = new Intent("com.dalvenia.android.BROADCAST_MINI_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("extraMiniNotification", miniNotification);

            context.sendBroadcast(intent);
        } catch(Exception ignored){
        }
    }

    public static void registerFCM(Context context, int calledFrom, String fcmToken) {
        try {
            // A null or empty token stores nothing and contacts no server.
            if(Utilities.isNotEmpty(fcmToken)){
                // This fixed text is saved next to the token as the second notification key.
                String azureDevice = "not to send - server send register";

                Utilities.logCat("FCM registration key received");
                Utilities.logCat("Azure key: " + azureDevice);

                MySharedPreferences.setNotificationsKeys(context, fcmToken, azureDevice);

                //Call servlet
                sendRegistrationToServer(context, calledFrom, fcmToken, azureDevice);
            }
        } catch (Exception e) {
            Utilities.logCat("Failed to complete token refresh", e);
        }
    }

    /**
     * Runs the setSession call off the main thread and applies its result on the main thread.
     */
    private static class SetSessionTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private int calledFrom;
        private String originalKey, azureKey;

        public SetSessionTask(Context context, int calledFrom, String originalKey, String azureKey) {
            this.context = context;
            this.calledFrom = calledFrom;
            this.originalKey = originalKey;
            this.azureKey = azureKey;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The result stays null if building the request, the call or the parsing throws, and
            // onPostExecute then does nothing.
            Map<String, Object> result = null;

            try {
                Map<String, String> sessionParams = new HashMap<>();

                /**
                 * Call Servlet
                 */
                sessionParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                // The token is sent only when it is non-empty, and the Pushwoosh id below is sent
                // only when the SDK returned one.
                if(Utilities.isNotEmpty(originalKey))
                    sessionParams.put("originalKey", originalKey);

                sessionParams.put("sessionId", MySharedPreferences.getSessionId(context));

                String hwid = PushwooshUtilities.getHwid();
                if (Utilities.isNotEmpty(hwid))
                    sessionParams.put("pushwooshId", hwid);

                sessionParams.put("version", context.getString(R.string.app_version));
                sessionParams.put("machineType", "0");
                sessionParams.put("build", String.valueOf(Utilities.getVersionCode(context)));

                // The server is called synchronously, which is why this runs in doInBackground.
                String jsonString = ServerUtilities.callServer("setSession", "POST", sessionParams, context);
                /**
                 * Parsing
                 */
                result = ParseUtilities.parseSetSession(context, jsonString);
            } catch (Exception ignored) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result != null && result.size() > 0) {
                int status = 0;
                long sessionID = -1;

                try {
                    // If the status is missing or not an Integer, the cast fails and status stays
                    // 0.
                    status = (int) result.get("status");
                } catch (Exception ignored) {
                }

                // Only a return value of 1 from checkServerException counts as success.
                if (Utilities.checkServerException(context, status) == 1) {
                    try {
                        // The session id must be boxed as a Long; otherwise it stays -1 and the
                        // stored session id is kept.
                        sessionID = (long) result.get("sessionId");
                    } catch (Exception ignored) {
                    }

                    if (sessionID != -1)
                        MySharedPreferences.setSessionId(context, String.valueOf(sessionID));

                    // The caller codes 11 and 13 choose the analytics event, and any other code
                    // logs nothing.
                    switch (calledFrom) {
                        case 11:
                            AnalyticsUtilities.logEvent(context, "Set Session Main");
                            break;
                        case 13:
                            AnalyticsUtilities.logEvent(context, "Set Session FCM");
                            break;
                    }
                }
            }
        }
    }

    private static void sendRegistrationToServer(final Context context, int calledFrom, final String fcmToken, final String azureDevice) {
        SetSessionTask setSessionTask = new SetSessionTask(context, calledFrom, fcmToken, azureDevice);

        setSessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

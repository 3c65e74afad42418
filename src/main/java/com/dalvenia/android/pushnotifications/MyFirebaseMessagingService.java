/*
 * Receives Firebase Cloud Messaging traffic and turns app-specific data messages into system
 * notifications. A token refresh is passed to PushNotificationsUtilities.registerFCM, which stores
 * the token and sends it to the server, and is also passed to the Pushwoosh helper. Messages the
 * Pushwoosh helper recognises go to it. Every other message has its "message" JSON parsed into a
 * MiniNotification, which is always broadcast inside the app; when the app is in the background it
 * is also posted as a notification and the icon badge is set. A notification with a media URL
 * first loads its image on a thread pool through GenerateNotificationAsyncTask, then both paths
 * meet in generateNotificationLocal.
 */
package com.dalvenia.android.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvenia.android.IconBadge;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.notifications.NotificationsUtilities;
import com.dalvenia.android.objects.Media;
import com.pushwoosh.firebase.PushwooshFcmHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Serves as both pause and pulse length in the pattern {0, 250, 250, 250}: start at once,
     * vibrate 250 ms, pause 250 ms, vibrate 250 ms.
     */
    public static final int VIBRATE = 250;
    /**
     * Edge of the square target, in dp, that a notification image is resized to before it becomes
     * the large icon.
     */
    public static final float PICTURE_SIZE = 50f;

    public static final String KEY_MESSAGE = "message";

    /**
     * Corner radius passed to the rounded-bitmap helper for type 0 notifications.
     */
    public static final int CORNER_RADIUS_IN_DP = 10;

    /**
     * Two channels exist because on Android O and later a channel's sound is fixed once the
     * channel is created, so silent messages need their own channel.
     */
    public static final String CHANNEL_ID = "DALVENIA_CHANNEL_ID";
    public static final String CHANNEL_NAME = "Dalvenia";

    public static final String CHANNEL_ID_NO_SOUND = "DALVENIA_CHANNEL_ID_NO_SOUND";
    public static final String CHANNEL_NAME_NO_SOUND = "Dalvenia (No sound)";

    @Override
    public void onNewToken(String token) {
        Utilities.logCat("onNewToken");

        // The code 13 marks the token-refresh caller; SetSessionTask maps it to the "Set Session
        // FCM" analytics event.
        PushNotificationsUtilities.registerFCM(this, 13, token);

        PushwooshFcmHelper.onTokenRefresh(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage != null) {
            // Pushwoosh messages are handed over whole and never reach the MiniNotification
            // parsing below.
            if (PushwooshFcmHelper.isPushwooshMessage(remoteMessage)) {
                PushwooshFcmHelper.onMessageReceived(this, remoteMessage);
            } else {
                MiniNotification miniNotification;

                Utilities.logCat("//-----------------------------//");

                // Messages without a data payload are ignored, because the content is read only
                // from the data map.
                if(remoteMessage.getData().size() > 0) {
                    Utilities.logCat("Message data payload: " + remoteMessage.getData());

                    // A missing "message" key or malformed JSON makes the next call throw, and the
                    // exception is only logged; the type check below then decides whether anything
                    // is shown.
                    miniNotification = new MiniNotification();

                    try {
                        miniNotification = ParseUtilities.parseMiniNotification(this, new JSONObject(remoteMessage.getData().get(KEY_MESSAGE)));
                    } catch (Exception e) {
                        Utilities.logCat("parseMiniNotification", e);
                    }

                    // The parser may return null, and a negative type marks a notification that is
                    // neither posted nor broadcast.
                    if (miniNotification != null && miniNotification.getType() > -1) {
                        try {
                            boolean isAppInForeground = Utilities.isAppInForeground(this);
                            Utilities.logCat("isAppInForeground: " + isAppInForeground);

                            //Generate a notification if app in background only
                            if (!isAppInForeground) {
                                // The id is the current time in whole seconds, so two messages
                                // received 400 ms apart in the same second share an id and the
                                // second replaces the first.
                                generateNotification(this, miniNotification, (int) (System.currentTimeMillis() / 1000));

                                //Set badge
                                if (miniNotification.getBadge() >= 0) {
                                    try {
                                        IconBadge.setIconBadge(this, miniNotification.getBadge(), false);
                                    } catch (Exception e) {
                                        Utilities.logCat("icon badge", e);
                                    }
                                }

                                //So that the notifications SharedPreference is only updated if generateNotification was successful
                                MySharedPreferences.setReceiveNotificationsWhileAppInBg(this, true);
                            }

                            //Broadcast mini notification regardless if app is in background or not
                            PushNotificationsUtilities.broadcastMiniNotification(this, miniNotification);
                        } catch (Exception e) {
                            // Logging is wrapped too, so nothing escapes this method back into the
                            // messaging service.
                            try {
                                Utilities.logCat("generateNotification", e);
                            } catch (Exception ex) {
                                //Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    private void generateNotification(final Context context, final MiniNotification miniNotification, final int id) {
        final Media accompaniedMedia = miniNotification.getMedia();

        // The URL "-1" means the notification has no media, so no image is fetched and the
        // launcher icon is used instead.
        if (accompaniedMedia != null && !accompaniedMedia.getUrl().equalsIgnoreCase("-1"))
            generateNotificationAsync(context, miniNotification, id);
        else
            generateNotificationLocal(context, miniNotification, id, null);
    }

    private void generateNotificationAsync(final Context context, final MiniNotification miniNotification, final int id) {
        GenerateNotificationAsyncTask task = new GenerateNotificationAsyncTask(context, miniNotification, id);

        // The thread pool executor lets several image loads run at the same time instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Builds and posts the notification, with the given image as large icon if any
    public static void generateNotificationLocal(final Context context, final MiniNotification miniNotification, final int id, Bitmap bitmapImage) {
        NotificationManager notificationManager;
        Notification.Builder notificationBuilder;

        // Any non-zero value picks the sound channel, but the pre-O default sound further down is
        // set only when the value is exactly 1.
        boolean isSoundEnabled = miniNotification.getWithSound() != 0;
        String channelId = isSoundEnabled ? CHANNEL_ID : CHANNEL_ID_NO_SOUND;
        String channelName = isSoundEnabled ? CHANNEL_NAME : CHANNEL_NAME_NO_SOUND;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Set the notification channel ID
            if (notificationManager != null) {
                try {
                    // Recreating an existing channel does not change its vibration or sound, so
                    // these settings come from the first notification that created each channel.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                    try {
                        notificationChannel.enableVibration(miniNotification.getWithVibrate() == 1);
                        notificationChannel.setVibrationPattern(new long[]{0, VIBRATE, VIBRATE, VIBRATE});
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                        // A null sound is what makes the no-sound channel silent.
                        if (!isSoundEnabled)
                            notificationChannel.setSound(null, null);
                    } catch (Exception ignored){
                    }

                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception ignored){
                }
            }
        }

        // The launcher icon is the fallback when there was no media or the image load returned
        // null.
        if (bitmapImage == null)
            bitmapImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // Empty defaults keep title and body non-null when the parsed values are empty.
        String title = "";
        if (Utilities.isNotEmpty(miniNotification.getTitle()))
            title = miniNotification.getTitle();

        String body = "";
        if (Utilities.isNotEmpty(miniNotification.getBody()))
            body = miniNotification.getBody();

        // From Android O onward a notification must name a channel, so the builder that takes a
        // channel id is used there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notificationBuilder = new Notification.Builder(context, channelId);
        else
            notificationBuilder = new Notification.Builder(context);

        //Common settings
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setLargeIcon(bitmapImage);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);

        //Style (big text / picture)
        if (miniNotification.getStyle() != NotificationsUtilities.STYLE_BIG_PICTURE) {//1 = picture
            // The big-text style lets a long body expand past one line.
            Notification.BigTextStyle notificationStyle = new Notification.BigTextStyle();
            notificationStyle.bigText(body);
            notificationBuilder.setStyle(notificationStyle);
        } else {
            try {
                // The same bitmap becomes the expanded picture; if this fails, the big-text style
                // is used instead.
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmapImage);
                // Clearing the large icon in the expanded view stops the picture appearing twice;
                // the cast picks the Bitmap overload over the Icon one.
                bigPictureStyle.bigLargeIcon((Bitmap) null);
                notificationBuilder.setStyle(bigPictureStyle);
            } catch (Exception ignored) {
                Notification.BigTextStyle notificationStyle = new Notification.BigTextStyle();
                notificationStyle.bigText(body);
                notificationBuilder.setStyle(notificationStyle);
            }
        }

        // The accent colour is applied only on Lollipop and later, where setColor exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(context.getResources().getColor(R.color.color_primary));

        notificationBuilder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        notificationBuilder.setAutoCancel(true);

        // On pre-O devices vibration and sound come from the builder, because channels do not
        // exist there.
        if (miniNotification.getWithVibrate() == 1)
            notificationBuilder.setVibrate(new long[]{0, VIBRATE, VIBRATE, VIBRATE});

        if (miniNotification.getWithSound() == 1)
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                //To set it in Android O
                notificationBuilder.setChannelId(channelId);
                // On Android O and later the badge count is passed as the notification number,
                // which launchers may show.
                notificationBuilder.setNumber(miniNotification.getBadge());
            } catch (Exception ignored) {
            }
        }

        // Tapping opens Splash as a launcher entry and passes the MiniNotification under the same
        // extra key that the in-app broadcast uses.
        Intent notificationIntent = new Intent(context, Splash.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("extraMiniNotification", miniNotification);

        // Using the notification id as the request code keeps the PendingIntents of separate
        // notifications apart, so each carries its own extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // The same id lets a later notify with that id replace this notification.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Loads the notification image off the main thread, then posts the notification from
     * onPostExecute on the main thread.
     */
    public class GenerateNotificationAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private MiniNotification miniNotification;
        private int id;

        public GenerateNotificationAsyncTask(Context context, MiniNotification miniNotification, int id) {
            this.context = context;
            this.miniNotification = miniNotification;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Stays null for types other than 0 and 1 and on any failure, so the launcher icon is
            // used.
            Bitmap bitmapImage = null;
            try{
                ImageCache imageCache;
                RequestCreator requestCreator;

                // Type 0 gets a square image with rounded corners, and type 1 gets a circular
                // image.
                switch (miniNotification.getType()) {
                    case 0:
                        try {
                            imageCache = ImageUtilities.getMediaUrl(this.context, miniNotification.getMedia());
                            // The image is centre-cropped to PICTURE_SIZE dp square and is never
                            // enlarged; when the media is not marked as cacheable, the request
                            // also skips the network and memory caches.
                            requestCreator = Dalvenia.picasso.
                                    load(imageCache.getUrl()).
                                    resize(Utilities.dpToPx(context, PICTURE_SIZE), Utilities.dpToPx(context, PICTURE_SIZE)).
                                    onlyScaleDown().
                                    centerCrop();

                            //Do not use any cache in this case.
                            if (!imageCache.getFromCache())
                                requestCreator = requestCreator.
                                        networkPolicy(NetworkPolicy.NO_CACHE).
                                        memoryPolicy(MemoryPolicy.NO_CACHE);

                            // get() loads synchronously, which is why this runs in doInBackground.
                            bitmapImage = ImageUtilities.getRoundedBitmap(this.context, requestCreator.get(), CORNER_RADIUS_IN_DP);
                        } catch (IOException ignored) {
                        }

                        break;
                    case 1:
                        try {
                            imageCache = ImageUtilities.getMediaUrl(this.context, miniNotification.getMedia());
                            requestCreator = Dalvenia.picasso.
                                    load(imageCache.getUrl()).
                                    resize(Utilities.dpToPx(context, PICTURE_SIZE), Utilities.dpToPx(context, PICTURE_SIZE)).
                                    onlyScaleDown().
                                    centerCrop();

                            //Do not use any cache in this case.
                            if (!imageCache.getFromCache())
                                requestCreator = requestCreator.
                                        networkPolicy(NetworkPolicy.NO_CACHE).
                                        memoryPolicy(MemoryPolicy.NO_CACHE);

                            // Type 1 uses the user placeholder drawables and is cropped to a
                            // circle.
                            bitmapImage = ImageUtilities.getCircularBitmap(requestCreator.
                                    placeholder(R.drawable.place_holder_user).
                                    error(R.drawable.place_holder_user_error).
                                    get());
                        } catch (IOException ignored) {
                        }
                    break;
                }
            } catch (Exception ignored){
            }

            return bitmapImage;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * This method won't be invoked if the task was cancelled.</p>
         *
         * @param bitmapImage The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Bitmap bitmapImage) {
            try {
                // A null bitmap is allowed here, because generateNotificationLocal falls back to
                // the launcher icon.
                generateNotificationLocal(context, miniNotification, id, bitmapImage);
            } catch (Exception ignored){
            }
        }
    }
}

/*
 * Helpers for the chat screens, with no shared state: openChat launches the Chat activity carrying
 * a ChatRoom and a target id, and the other methods turn message times into display text. Message
 * times arrive as strings of epoch milliseconds. getMessageTimeView gives a bare HH:mm stamp,
 * isMessageNeedHeader decides whether a header goes between two messages, and getHeaderView builds
 * that header relative to the server's clock when it is known. Parse failures are caught and give
 * an empty string or false instead of an exception.
 */
package com.dalvenia.android.chat;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chatroom.ChatRoom;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class ChatUtilities {

    public static void openChat(final Context context, ChatRoom chatRoom) {
        try {

            // Passes -1 as the target id, which the receiving activity gets under extraTargetId
            // like any other value.
            openChat(context, chatRoom, -1);

        } catch (Exception ex) {
            Utilities.logCat("openChat", ex);
        }
    }

    public static void openChat(final Context context, final ChatRoom chatRoom, final long targetId) {

        try {

            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread. The zero delay still defers the start
            // to a later turn of that looper, after this method returns, so exceptions inside
            // run() are thrown then and not caught by this try block.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(context, com.dalvenia.android.chat.Chat.class);
                    // ChatRoom is Parcelable, so the whole room, including its nested last
                    // message, travels inside the intent.
                    intent.putExtra("extraChatRoom", chatRoom);
                    intent.putExtra("extraTargetId", targetId);

                    // Check if android version is 21 and above
                    if (Build.VERSION.SDK_INT >= 21) {

                        // Try to create and run animation scene
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        // makeSceneTransitionAnimation casts the context to Activity, so on API 21
                        // and above callers must pass an Activity context.
                        context.startActivity(intent, options.toBundle());

                    } else {

                        // Run without animation
                        context.startActivity(intent);
                    }
                }
            }, 0);

        } catch (Exception ex) {
            Utilities.logCat("openChat", ex);
        }
    }

    /**
     * Parses messageTime as epoch milliseconds and formats it as 24-hour HH:mm in the device's
     * default time zone; for example, 3600000 in a UTC zone gives 01:00. A null or non-numeric
     * string makes parseLong throw, and the method returns an empty string.
     */
    public static String getMessageTimeView(Context context, String messageTime) {

        try {

            long timeInMillisLong = Long.parseLong(messageTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillisLong);

            Date date = new Date(timeInMillisLong);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            return simpleDateFormat.format(date);

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * A header is needed when the message is at least 24 hours (86400000 ms) after the previous
     * one, or when previousMessageType (the type of the previous message) is 2, the last-seen
     * marker type (Message.TYPE_SYSTEM). The gap is elapsed time, not a calendar-day change. For
     * example, 1000 then 86401000 gives true. If either time fails to parse, the type check is
     * skipped and the result is false.
     */
    public static boolean isMessageNeedHeader(Context context, String previousTime, String messageTime, int previousMessageType) {

        boolean result = false;

        try {

            long previousLong = Long.parseLong(previousTime);
            long messageLong = Long.parseLong(messageTime);

            // The strict greater-than means equal or out-of-order times never trigger a header
            // here, however far apart they are; for example, previous 86401000 and message 1000
            // give false.
            if ((messageLong > previousLong) && ((messageLong - previousLong) >= 86400000)) {
                result = true;
            }

            // Check the previous message type
            if (previousMessageType == 2) {
                result = true;
            }

        } catch (Exception ex) {
            // Error
        }

        return result;
    }

    /**
     * Compares messageTime with now, which comes from serverTime when that parses and from the
     * device clock otherwise. Fewer than 24 whole hours gives Today plus HH:mm, exactly 24 gives
     * Yesterday, and 25 to 144 hours gives the weekday name. Older times give
     * TimeUtilities.getDayAndMonthView with HH:mm appended and no separator added here, and a time
     * not before now gives dd/MM/yy. Any exception is logged and the method returns an empty
     * string.
     */
    public static String getHeaderView(Context context, String messageTime, String serverTime) {

        Resources resources = context.getResources();
        Calendar curCalen;

        try {

            // Calculate now
            Calendar now = Calendar.getInstance();

            if (Utilities.isNotEmpty(serverTime)) {
                // Try to parse it from server time
                try {

                    // An unparsable serverTime is ignored, so now keeps the device time.
                    long timeInMillisLong = Long.parseLong(serverTime);
                    now.setTimeInMillis(timeInMillisLong);

                } catch (Exception ex) {
                    // Do Nothing
                }
            }

            // Calendar now
            DateTime nowJoda = new DateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

            // A null or non-numeric messageTime throws here and ends in the empty-string return.
            long timeInMillisLong = Long.parseLong(messageTime);

            // Default Values
            int days = 0;

            // Using DateTime formatting
            curCalen = Calendar.getInstance();
            curCalen.setTimeInMillis(timeInMillisLong);

            // Both instants are rebuilt as Joda DateTimes from their Calendar fields;
            // Calendar.MONTH is zero-based, hence the +1, and seconds and milliseconds are
            // dropped, so hoursBetween counts whole hours between minute-truncated times.
            DateTime dt = new DateTime(curCalen.get(Calendar.YEAR), curCalen.get(Calendar.MONTH) + 1,
                    curCalen.get(Calendar.DAY_OF_MONTH), curCalen.get(Calendar.HOUR_OF_DAY), curCalen.get(Calendar.MINUTE));

            // Format date
            String timeString, dateString;
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat tf = new SimpleDateFormat("HH:mm");

            // dateString is used only for times not before now; timeString is appended to every
            // relative label.
            dateString = df.format(timeInMillisLong);
            timeString = tf.format(timeInMillisLong);

            // Compares full millisecond instants, so a message stamped at or after now, for
            // example when the device clock lags the server, goes straight to dd/MM/yy.
            if (now.after(curCalen)) {

                // Getting diff as hours in joda-time
                Hours diff = Hours.hoursBetween(dt, nowJoda);
                // Days are rounded up only once the gap reaches 24 hours: 23 hours leaves days at
                // 0 (Today), and exactly 24 gives 1 (Yesterday). 30 hours gives ceil(1.25) = 2, a
                // weekday name. 144 gives 6, and 145 gives ceil(6.04) = 7, the first count sent to
                // the day-and-month branch.
                if (diff.getHours() >= 24) {
                    days = (int) (Math.ceil(diff.getHours() / 24.0));
                }

                // Days
                if (days < 7) {

                    if (days == 0) {
                        return resources.getString(R.string.today) + " " + timeString;

                    } else if (days == 1) {

                        // Yesterday
                        return resources.getString(R.string.yesterday) + " " + timeString;

                    } else {

                        // Get days name
                        switch (curCalen.get(Calendar.DAY_OF_WEEK)) {

                            case Calendar.SUNDAY:

                                return resources.getString(R.string.sunday) + " " + timeString;

                            case Calendar.MONDAY:

                                return resources.getString(R.string.monday) + " " + timeString;

                            case Calendar.TUESDAY:

                                return resources.getString(R.string.tuesday) + " " + timeString;

                            case Calendar.WEDNESDAY:

                                return resources.getString(R.string.wednesday) + " " + timeString;

                            case Calendar.THURSDAY:

                                return resources.getString(R.string.thursday) + " " + timeString;

                            case Calendar.FRIDAY:

                                return resources.getString(R.string.friday) + " " + timeString;

                            case Calendar.SATURDAY:

                                return resources.getString(R.string.saturday) + " " + timeString;

                            default:

                                return dateString;
                        }

                    }

                } else {
                    // More than one week ago
                    return TimeUtilities.getDayAndMonthView(context, messageTime, true) + timeString;
                }

            } else {
                // DateString
                return dateString;
            }

        } catch (Exception ex) {
            Utilities.logCat("Error", ex);
        }

        return "";
    }
}

/*
 * Turns epoch-millisecond strings into display text: relative labels, a compact one-letter age,
 * localized month-and-year or day-and-month text, or a date in a caller's pattern. The relative
 * methods share one pipeline. They parse the timestamp and take now from the device clock unless a
 * second millisecond string overrides it. They rebuild both as minute-precision Joda DateTimes,
 * then label the gap in whole hours, days or larger units, falling back to a dd/MM/yy date.
 * Methods are static and share no state. Relative methods log failures and return an empty string,
 * the month formatters swallow failures, and millisecondsToDate returns null.
 */
package com.dalvenia.android;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Weeks;
import org.joda.time.Years;

/**
 * Holds only static methods and one constant, with no fields that carry values between calls, so
 * the methods can be called in any order and from any caller that has a Context.
 */
public class TimeUtilities {

    /**
     * Day, month and four-digit year pattern in the letter syntax shared by SimpleDateFormat and
     * android.text.format.DateFormat, so it can be passed as the dateFormat argument of
     * millisecondsToDate.
     */
    public static final String DD_MM_YYYY = "dd/MM/yyyy";

    /**
     * Convert millisecond to time that user can read
     */

    public static String getTimeView(Context context, String timeMillisecond, String todaysDateMillisecond) {
        // Fetched before the try block, so a null context throws out of the method instead of
        // being logged and turned into an empty string.
        Resources resources = context.getResources();
        try {
            // A null or non-numeric timeMillisecond throws NumberFormatException here; the outer
            // handler logs it and returns an empty string.
            long time = Long.parseLong(timeMillisecond);
            // Now defaults to the device clock. A parsable todaysDateMillisecond replaces it, and
            // a failed parse is ignored so the device time stays in use.
            Calendar calendarNow = Calendar.getInstance();
            if (Utilities.isNotEmpty(todaysDateMillisecond)) {
                try {
                    calendarNow.setTimeInMillis(Long.parseLong(todaysDateMillisecond));
                } catch (Exception e) {
                }
            }
            // Rebuilt from local Calendar fields down to the minute, so seconds and milliseconds
            // are dropped and the Joda differences below count whole minutes between truncated
            // times. Calendar months start at 0 while Joda months start at 1, hence the +1.
            DateTime dateNow = new DateTime(calendarNow.get(Calendar.YEAR),
                    calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DAY_OF_MONTH),
                    calendarNow.get(Calendar.HOUR_OF_DAY), calendarNow.get(Calendar.MINUTE));
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(time);
            DateTime date = new DateTime(calendarTime.get(Calendar.YEAR),
                    calendarTime.get(Calendar.MONTH) + 1, calendarTime.get(Calendar.DAY_OF_MONTH),
                    calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
            // Passing a long goes through Format.format(Object), which SimpleDateFormat accepts as
            // a Number of epoch milliseconds; both patterns use the default locale and time zone.
            SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat st = new SimpleDateFormat("HH:mm");
            String strDate = sd.format(time);
            String strTime = st.format(time);
            // Compares the full millisecond times rather than the truncated DateTimes. A time
            // equal to or later than now takes the else branch and shows only the date.
            if (calendarNow.after(calendarTime)) {
                try {
                    int hours = Hours.hoursBetween(date, dateNow).getHours();
                    // days stays 0 for anything less than a full day
                    int days = 0;
                    // Hours become days by rounding up, and only from 24 hours on: 23 hours stays
                    // 0, exactly 24 gives 1, 25 gives ceil(1.04) = 2, 144 gives 6 and 145 gives
                    // ceil(6.04) = 7. So case 1 is reached only at exactly 24 hours, and 145 hours
                    // or more skips the switch.
                    if (hours >= 24) {
                        double d = hours;
                        days = (int) Math.ceil(d / 24);
                    }
                    if (days < 7) {
                        switch (days) {
                            case 0: {
                                // it's  ago for this day
                                int timeHH = Hours.hoursBetween(date, dateNow).getHours();
                                // Under 24 hours, whole hours win: 5 hours 40 minutes gives "5 "
                                // plus the short hour label. Below one hour the minutes are shown
                                // instead, and below one whole minute the now label is shown.
                                if (timeHH > 0) {
                                    return timeHH + " " + context.getString(R.string.hour_short);
                                } else {
                                    int timeMI = Minutes.minutesBetween(date, dateNow).getMinutes();
                                    if (timeMI > 0) {
                                        return timeMI + " " + context.getString(R.string.minutes_short);
                                    } else {
                                        return context.getString(R.string.now);
                                    }
                                }
                            }
                            case 1:
                                return resources.getString(R.string.yesterday);
                            default: {
                                // Days 2 to 6 show the weekday name of the original time, not a
                                // count; the seven cases cover every DAY_OF_WEEK value, so this
                                // branch always returns.
                                switch (calendarTime.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.FRIDAY:
                                        return resources.getString(R.string.friday);
                                    case Calendar.SATURDAY:
                                        return resources.getString(R.string.saturday);
                                    case Calendar.SUNDAY:
                                        return resources.getString(R.string.sunday);
                                    case Calendar.WEDNESDAY:
                                        return resources.getString(R.string.wednesday);
                                    case Calendar.THURSDAY:
                                        return resources.getString(R.string.thursday);
                                    case Calendar.TUESDAY:
                                        return resources.getString(R.string.tuesday);
                                    case Calendar.MONDAY:
                                        return resources.getString(R.string.monday);
                                }
                            }
                        }
                    }
                    // Reached only when days is 7 or more, where the dd/MM/yy text of the original
                    // time is shown.
                    return strDate;
                } catch (Exception e) {
                    // A failure while measuring the gap is logged and gives an empty string, the
                    // same result as a failed parse.
                    Utilities.logCat("Error", e);
                    return "";
                }
            } else {
                // Times in the future or equal to now show the date rather than a relative label.
                return strDate;
            }
        } catch (Exception e) {
            Utilities.logCat("Error", e);
            return "";
        }
    }

    /**
     * Same pipeline and day rounding as getTimeView, including the yesterday, weekday, dd/MM/yy
     * and empty-string results. The one difference is that a gap under 24 hours shows the clock
     * time of the original timestamp instead of an hours or minutes count.
     */
    public static String getTimeViewByDays(Context context, String timeMillisecond, String todaysDateMillisecond) {
        Resources resources = context.getResources();
        try {
            long time = Long.parseLong(timeMillisecond);
            Calendar calendarNow = Calendar.getInstance();
            if (Utilities.isNotEmpty(todaysDateMillisecond)) {
                try {
                    // As in getTimeView, an unparsable override is dropped silently and the device
                    // clock remains now.
                    calendarNow.setTimeInMillis(Long.parseLong(todaysDateMillisecond));
                } catch (Exception e) {
                }
            }
            DateTime dateNow = new DateTime(calendarNow.get(Calendar.YEAR),
                    calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DAY_OF_MONTH),
                    calendarNow.get(Calendar.HOUR_OF_DAY), calendarNow.get(Calendar.MINUTE));
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(time);
            DateTime date = new DateTime(calendarTime.get(Calendar.YEAR),
                    calendarTime.get(Calendar.MONTH) + 1, calendarTime.get(Calendar.DAY_OF_MONTH),
                    calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
            SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat st = new SimpleDateFormat("HH:mm");
            String strDate = sd.format(time);
            String strTime = st.format(time);
            // Only past times get day-based labels; equal or later times fall to the date string
            // below.
            if (calendarNow.after(calendarTime)) {
                try {
                    int hours = Hours.hoursBetween(date, dateNow).getHours();
                    // days stays 0 for anything less than a full day
                    int days = 0;
                    if (hours >= 24) {
                        double d = hours;
                        // Same rounding up: 30 hours gives ceil(1.25) = 2, so a weekday name
                        // appears rather than yesterday.
                        days = (int) Math.ceil(d / 24);
                    }
                    if (days < 7) {
                        switch (days) {
                            // strTime is the 24-hour HH:mm of the original time in the default
                            // time zone, e.g. 09:05 for a post from earlier the same day or late
                            // the day before.
                            case 0: {
                                // it's  ago for this day
                                return strTime;
                            }
                            case 1:
                                return resources.getString(R.string.yesterday);
                            default: {
                                switch (calendarTime.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.FRIDAY:
                                        return resources.getString(R.string.friday);
                                    case Calendar.SATURDAY:
                                        return resources.getString(R.string.saturday);
                                    case Calendar.SUNDAY:
                                        return resources.getString(R.string.sunday);
                                    case Calendar.WEDNESDAY:
                                        return resources.getString(R.string.wednesday);
                                    case Calendar.THURSDAY:
                                        return resources.getString(R.string.thursday);
                                    case Calendar.TUESDAY:
                                        return resources.getString(R.string.tuesday);
                                    case Calendar.MONDAY:
                                        return resources.getString(R.string.monday);
                                }
                            }
                        }
                    }
                    // Reached for gaps of 145 hours or more, once days has rounded up to 7.
                    return strDate;
                } catch (Exception e) {
                    Utilities.logCat("Error", e);
                    return "";
                }
            } else {
                return strDate;
            }
        } catch (Exception e) {
            Utilities.logCat("Error", e);
            return "";
        }
    }

    /**
     * Builds a localized month name followed by the year. With short_month the short resource text
     * gets an apostrophe and a space, otherwise just a space. For example, a March time with
     * short_month true gives the march_short text, then "' ", then the year number.
     */
    public static String getMonthAndYearView(Context context, String timeMillisecond, boolean short_month) {
        String result = "";
        // Empty input skips all work and returns the empty string without touching resources.
        if (Utilities.isNotEmpty(timeMillisecond)) {
            Resources resources = context.getResources();
            try {
                Calendar postDate = Calendar.getInstance();
                // A non-numeric string throws here before result is assigned; the empty catch
                // below then leaves result as "" and nothing is logged.
                postDate.setTimeInMillis(Long.parseLong(timeMillisecond));
                // Calendar months are 0-based, so the +1 yields 1 to 12 and exactly one case
                // matches.
                int month = postDate.get(Calendar.MONTH) + 1;
                int year = postDate.get(Calendar.YEAR);
                // get month
                switch (month) {
                    case 1: {
                        if (short_month) {
                            result = resources.getString(R.string.january_short) + "' ";
                        } else {
                            result = resources.getString(R.string.january) + " ";
                        }
                    }
                    break;
                    case 2: {
                        if (short_month) {
                            result = resources.getString(R.string.february_short) + "' ";
                        } else {
                            result = resources.getString(R.string.february) + " ";
                        }
                    }
                    break;
                    case 3: {
                        if (short_month) {
                            result = resources.getString(R.string.march_short) + "' ";
                        } else {
                            result = resources.getString(R.string.march) + " ";
                        }
                    }
                    break;
                    case 4: {
                        if (short_month) {
                            result = resources.getString(R.string.april_short) + "' ";
                        } else {
                            result = resources.getString(R.string.april) + " ";
                        }
                    }
                    break;
                    case 5: {
                        if (short_month) {
                            result = resources.getString(R.string.may_short) + "' ";
                        } else {
                            result = resources.getString(R.string.may) + " ";
                        }
                    }
                    break;
                    case 6: {
                        if (short_month) {
                            result = resources.getString(R.string.june_short) + "' ";
                        } else {
                            result = resources.getString(R.string.june) + " ";
                        }
                    }
                    break;
                    case 7: {
                        if (short_month) {
                            result = resources.getString(R.string.july_short) + "' ";
                        } else {
                            result = resources.getString(R.string.july) + " ";
                        }
                    }
                    break;
                    case 8: {
                        if (short_month) {
                            result = resources.getString(R.string.august_short) + "' ";
                        } else {
                            result = resources.getString(R.string.august) + " ";
                        }
                    }
                    break;
                    case 9: {
                        if (short_month) {
                            result = resources.getString(R.string.september_short) + "' ";
                        } else {
                            result = resources.getString(R.string.september) + " ";
                        }
                    }
                    break;
                    case 10: {
                        if (short_month) {
                            result = resources.getString(R.string.october_short) + "' ";
                        } else {
                            result = resources.getString(R.string.october) + " ";
                        }
                    }
                    break;
                    case 11: {
                        if (short_month) {
                            result = resources.getString(R.string.november_short) + "' ";
                        } else {
                            result = resources.getString(R.string.november) + " ";
                        }
                    }
                    break;
                    case 12: {
                        if (short_month) {
                            result = resources.getString(R.string.december_short) + "' ";
                        } else {
                            result = resources.getString(R.string.december) + " ";
                        }
                    }
                    break;
                }
                // The int year is appended through string concatenation after the month text and
                // its trailing space.
                result += year;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Builds the day of month, a space, then the month text from the same table as
     * getMonthAndYearView. The short form therefore ends with "' " and the long form with a
     * trailing space. For example, the 7th of March gives "7 " plus the march text plus its
     * suffix.
     */
    public static String getDayAndMonthView(Context context, String timeMillisecond, boolean short_month) {
        String result = "";
        if (Utilities.isNotEmpty(timeMillisecond)) {
            Resources resources = context.getResources();
            try {
                Calendar postDate = Calendar.getInstance();
                postDate.setTimeInMillis(Long.parseLong(timeMillisecond));
                // Calendar.DATE is the 1-based day of the month in the default time zone.
                int day = postDate.get(Calendar.DATE);
                int month = postDate.get(Calendar.MONTH) + 1;
                // get month
                switch (month) {
                    case 1: {
                        if (short_month) {
                            result = resources.getString(R.string.january_short) + "' ";
                        } else {
                            result = resources.getString(R.string.january) + " ";
                        }
                    }
                    break;
                    case 2: {
                        if (short_month) {
                            result = resources.getString(R.string.february_short) + "' ";
                        } else {
                            result = resources.getString(R.string.february) + " ";
                        }
                    }
                    break;
                    case 3: {
                        if (short_month) {
                            result = resources.getString(R.string.march_short) + "' ";
                        } else {
                            result = resources.getString(R.string.march) + " ";
                        }
                    }
                    break;
                    case 4: {
                        if (short_month) {
                            result = resources.getString(R.string.april_short) + "' ";
                        } else {
                            result = resources.getString(R.string.april) + " ";
                        }
                    }
                    break;
                    case 5: {
                        if (short_month) {
                            result = resources.getString(R.string.may_short) + "' ";
                        } else {
                            result = resources.getString(R.string.may) + " ";
                        }
                    }
                    break;
                    case 6: {
                        if (short_month) {
                            result = resources.getString(R.string.june_short) + "' ";
                        } else {
                            result = resources.getString(R.string.june) + " ";
                        }
                    }
                    break;
                    case 7: {
                        if (short_month) {
                            result = resources.getString(R.string.july_short) + "' ";
                        } else {
                            result = resources.getString(R.string.july) + " ";
                        }
                    }
                    break;
                    case 8: {
                        if (short_month) {
                            result = resources.getString(R.string.august_short) + "' ";
                        } else {
                            result = resources.getString(R.string.august) + " ";
                        }
                    }
                    break;
                    case 9: {
                        if (short_month) {
                            result = resources.getString(R.string.september_short) + "' ";
                        } else {
                            result = resources.getString(R.string.september) + " ";
                        }
                    }
                    break;
                    case 10: {
                        if (short_month) {
                            result = resources.getString(R.string.october_short) + "' ";
                        } else {
                            result = resources.getString(R.string.october) + " ";
                        }
                    }
                    break;
                    case 11: {
                        if (short_month) {
                            result = resources.getString(R.string.november_short) + "' ";
                        } else {
                            result = resources.getString(R.string.november) + " ";
                        }
                    }
                    break;
                    case 12: {
                        if (short_month) {
                            result = resources.getString(R.string.december_short) + "' ";
                        } else {
                            result = resources.getString(R.string.december) + " ";
                        }
                    }
                    break;
                }
                // The day is prepended after the switch so the month text built above keeps its
                // suffix at the end.
                result = day + " " + result;
            } catch (Exception e) {
            }
        }
        // Every path ends here, including the empty result from empty or unparsable input, so
        // getRTLorLTR is always called with false as its first argument.
        return Utilities.getRTLorLTR(false, result);
    }

    /**
     * Converts Unix time to Date
     *
     * @param dateFormat Date format
     * @param time       Unix time (milliseconds)
     * @return Date or null
     */

    public static String millisecondsToDate(final String dateFormat, final String time) {
        // null is the failure value, returned for a null or non-numeric time and for any error
        // from the formatter.
        String date = null;
        try {
            long timeMilliseconds = Long.parseLong(time);
            // android.text.format.DateFormat.format applies the pattern in the default time zone
            // and returns a CharSequence, converted here to a String.
            date = DateFormat.format(dateFormat, timeMilliseconds).toString();
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Compact age label. It picks the largest unit with at least one whole period between the
     * minute-truncated times, checking years, then weeks, days, hours and minutes, and appends
     * that unit's one-letter resource with no space. For example, 10 days gives "1" plus the weeks
     * letter, and 3 days 5 hours gives "3" plus the days letter.
     */
    public static String getTimeViewShort(Context context, String timeMillisecond, String todaysDateMillisecond) {
        context.getResources();
        try {
            long time = Long.parseLong(timeMillisecond);
            Calendar calendarNow = Calendar.getInstance();
            if (Utilities.isNotEmpty(todaysDateMillisecond)) {
                try {
                    calendarNow.setTimeInMillis(Long.parseLong(todaysDateMillisecond));
                } catch (Exception e) {
                }
            }
            // Truncated to the minute as in getTimeView, so a gap under one whole minute reaches
            // the now label.
            DateTime dateNow = new DateTime(calendarNow.get(Calendar.YEAR),
                    calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DAY_OF_MONTH),
                    calendarNow.get(Calendar.HOUR_OF_DAY), calendarNow.get(Calendar.MINUTE));
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(time);
            DateTime dateTime = new DateTime(calendarTime.get(Calendar.YEAR),
                    calendarTime.get(Calendar.MONTH) + 1, calendarTime.get(Calendar.DAY_OF_MONTH),
                    calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));

            SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat st = new SimpleDateFormat("HH:mm");
            String strDate = sd.format(time);
            st.format(time);
            // Only past times get an age; an equal or later time returns the dd/MM/yy date
            // instead.
            if (calendarNow.after(calendarTime)) {
                try {
                    // Joda between methods count only complete periods, so a gap one day short of
                    // a year is 0 years and the check moves on to weeks, giving 52 weeks.
                    int years = Years.yearsBetween(dateTime, dateNow).getYears();
                    if (years < 1) {
                        int weeks = Weeks.weeksBetween(dateTime, dateNow).getWeeks();
                        if (weeks < 1) {
                            // Reached only for gaps under 7 days, so days here ranges from 0 to 6.
                            int days = Days.daysBetween(dateTime, dateNow).getDays();
                            if (days < 1) {
                                int hours = Hours.hoursBetween(dateTime, dateNow).getHours();
                                if (hours < 1) {
                                    int minutes = Minutes.minutesBetween(dateTime, dateNow).getMinutes();
                                    // Under one whole minute, including seconds lost to
                                    // truncation, shows the now label with no number.
                                    if (minutes < 1) {
                                        return context.getString(R.string.now);
                                    } else {
                                        return minutes + context.getString(R.string.minutes_one_letter);
                                    }
                                } else {
                                    return hours + context.getString(R.string.hours_one_letter);
                                }
                            } else {
                                return days + context.getString(R.string.days_one_letter);
                            }
                        } else {
                            return weeks + context.getString(R.string.weeks_one_letter);
                        }
                    } else {
                        return years + context.getString(R.string.years_one_letter);
                    }
                } catch (Exception e) {
                    // Any failure while measuring is logged and yields an empty string, matching
                    // the outer parse handler.
                    Utilities.logCat("Error", e);
                    return "";
                }
            } else {
                return strDate;
            }
        } catch (Exception e) {
            Utilities.logCat("Error", e);
            return "";
        }
    }
}

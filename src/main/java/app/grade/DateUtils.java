/*
 * Date helpers: relative "N units ago" text built from Joda-Time periods, whole-day and
 * whole-minute differences between epoch-millisecond values, and parsing of GMT timestamps in
 * yyyy-MM-dd HH:mm:ss form. formatTimeAgo resolves its input to one instant and passes it to
 * formatElapsed, which measures from that instant to the current time.
 */
package app.grade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.PeriodFormatterBuilder;

public class DateUtils {

    /**
     * Without a date string, formats epochSeconds directly and omits hours and minutes; with one,
     * measures from the given day and includes them. The date must split on "-" into at least
     * three integer parts, or parseInt or the array access throws.
     */
    public static String formatTimeAgo(String date, int epochSeconds) {
        if (date == null || date.isEmpty()) {
            return formatElapsed(epochSeconds, false);
        } else {
            String[] yearMonthDay = date.split("-");

            // Multiplying as long avoids int overflow.
            AbstractDateTime now = new DateTime(epochSeconds * 1000L);

            // the given date combined with the hour and minute of the timestamp
            DateTime dateTime = new DateTime(Integer.parseInt(yearMonthDay[0]),
                    Integer.parseInt(yearMonthDay[1]), Integer.parseInt(yearMonthDay[2]),
                    now.getHourOfDay(), now.getMinuteOfHour());
            // This is the absolute epoch time of the combined date, not a difference; dividing by
            // 1000 gives the seconds formatElapsed expects. With epochSeconds at the current time
            // and a date three days earlier, the result is "3 days ago".
            long diffInMillis = dateTime.getMillis();
            return formatElapsed((int) (diffInMillis / 1000L), true);
        }

    }

    /**
     * Truncates toward zero: values 36 hours apart give 1, and reversed arguments give a negative
     * count.
     */
    public static long daysBetween(long intervalStart, long intervalEnd) {
        return (intervalEnd - intervalStart) / 86400000L;
    }

    /**
     * The argument order is (end, start), the reverse of daysBetween.
     */
    public static long minutesBetween(long intervalEnd, long intervalStart) {
        try {
            return (intervalEnd - intervalStart) / 60000L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Picks the largest nonzero unit from years down; hours and minutes are used only when
     * withHoursAndMinutes is set.
     */
    public static String formatElapsed(int epochSeconds, boolean withHoursAndMinutes) {
        // compute the period between the timestamp and now
        Period period = new Period(new DateTime(epochSeconds * 1000L), new DateTime());
        // The standard period type splits days into weeks, so a 10-day gap becomes 1 week and 3
        // days and prints "1 week ago".
        int years = period.getYears();
        int months = period.getMonths();
        int weeks = period.getWeeks();
        int days = period.getDays();
        int hours = period.getHours();
        int minutes = period.getMinutes();

        // make one of units singular or plural
        String numUnits;
        PeriodFormatterBuilder formatter = new PeriodFormatterBuilder();
        if (years != 0) {

            numUnits = (years == 1) ? " year" : " years";
            formatter.appendYears();
        } else if (months != 0) {

            numUnits = (months == 1) ? " month" : " months";
            formatter.appendMonths();
        } else if (weeks != 0) {

            numUnits = (weeks == 1) ? " week" : " weeks";
            formatter.appendWeeks();
        } else if (days != 0) {

            numUnits = (days == 1) ? " day" : " days";
            formatter.appendDays();
        } else if (withHoursAndMinutes && hours != 0) {
            numUnits = (hours == 1) ? " hour" : " hours";
            formatter.appendHours();
        } else if (withHoursAndMinutes && minutes != 0) {
            numUnits = (minutes == 1) ? " minute" : " minutes";
            formatter.appendMinutes();
        } else {
            if (withHoursAndMinutes) {
                return "less than a minute ago";
            } else {
                return "";
            }
        }

        // add unit sub-clause to the formatter
        formatter.appendSuffix(numUnits + " ago");
        // Only the one selected field was appended, so the output is that number, the unit and "
        // ago", such as "3 years ago".
        formatter.printZeroNever();

        // render the period with the formatter
        return formatter.toFormatter().print(period);
    }

    /**
     * The pattern is read in GMT; on a ParseException the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    public static Date parseUtcDate(String dateStr) {
        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date result = null;
        try {
            result = formatter.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(result);
            result = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}

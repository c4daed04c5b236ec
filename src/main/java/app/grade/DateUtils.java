package app.grade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import n.a.a.b_2;
import n.a.a.m_2;
import n.a.a.v.a;
import n.a.a.z.p_2;

public class DateUtils {

    /**
     * Without a date string, formats the timestamp alone without hours or minutes; otherwise
     * parses "year-month-day" and keeps the timestamp's hour and minute.
     */
    public static String formatTimeAgo(String csv, int secondsAgo) {
        if (csv == null || csv.isEmpty()) {
            return formatElapsed(secondsAgo, false);
        } else {
            // Needs at least three numeric parts, or parsing throws.
            String[] yearMonthDay = csv.split("-");

            // secondsAgo is epoch seconds; multiplying as long avoids int overflow.
            a now = new b_2(secondsAgo * 1000L);

            // the given date combined with the hour and minute of the timestamp
            b_2 dateTime = new b_2(Integer.parseInt(yearMonthDay[0]),
                    Integer.parseInt(yearMonthDay[1]), Integer.parseInt(yearMonthDay[2]),
                    now.r(), now.u());
            long diffInMillis = dateTime.l();
            // Casting to int seconds overflows for spans past about 68 years.
            return formatElapsed((int) (diffInMillis / 1000L), true);
        }

    }

    public static long daysBetween(long intervalStart, long intervalEnd) {
        // Truncates toward zero: 1.9 days of millis gives 1, and a negative span gives a negative
        // count.
        return (intervalEnd - intervalStart) / 86400000L;
    }

    /**
     * Argument order is end then start, the reverse of daysBetween.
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
     * isWeekDayShown is set.
     */
    public static String formatElapsed(int secondsAgo, boolean isWeekDayShown) {
        // compute the period between the timestamp and now
        m_2 period = new m_2(new b_2(secondsAgo * 1000L), new b_2());
        int years = (int) period.k();
        int months = (int) period.i();
        int weeks = (int) period.j();
        int days = (int) period.e();
        int hours = (int) period.f();
        int minutes = (int) period.g();

        // make one of units singular or plural
        String numUnits;
        p_2 formatter = new p_2();
        if (years != 0) {

            numUnits = (years == 1) ? " year" : " years";
            formatter.o();
        } else if (months != 0) {

            numUnits = (months == 1) ? " month" : " months";
            formatter.h();
        } else if (weeks != 0) {

            numUnits = (weeks == 1) ? " week" : " weeks";
            formatter.n();
        } else if (days != 0) {

            numUnits = (days == 1) ? " day" : " days";
            formatter.b();
        } else if (isWeekDayShown && hours != 0) {
            numUnits = (hours == 1) ? " hour" : " hours";
            formatter.e();
        } else if (isWeekDayShown && minutes != 0) {
            numUnits = (minutes == 1) ? " minute" : " minutes";
            formatter.g();
        } else {
            if (isWeekDayShown) {
                return "less than a minute ago";
            } else {
                // Under a day with hours hidden yields an empty string, not a phrase.
                return "";
            }
        }

        // add unit sub-clause to the formatter
        formatter.l(numUnits + " ago");
        formatter.s();

        // render the period with the formatter
        return formatter.t().e(period);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC; returns null when the text does not match.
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

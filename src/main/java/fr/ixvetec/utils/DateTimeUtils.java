package fr.ixvetec.utils;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jetbrains.annotations.VisibleForTesting;

public final class DateTimeUtils {
    public static final int ONE_DAY_IN_MILLISECONDS = 86400000;
    /**
     * Stores a date that represents time of no value, or undefined time. Its value is (25000*60*60*1000);
     */
    public static final Date NO_TIME = new Date(90_000_000_000L);

    private static final SimpleDateFormat FORMATTER_HMS = new SimpleDateFormat("H:mm:ss");

    private static final SimpleDateFormat FORMATTER_MS = new SimpleDateFormat("m:ss");

    private static final SimpleDateFormat FORMATTER_D_HMS = new SimpleDateFormat("dd:HH:mm:ss");
    private static final String NO_TIME_STRING = "--:--"; // TODO put in string table keys

    static {
        FORMATTER_HMS.setTimeZone(TimeZone.getTimeZone("GMT"));
        FORMATTER_MS.setTimeZone(TimeZone.getTimeZone("GMT"));
        FORMATTER_D_HMS.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String getLocaleDateTime() {
        GregorianCalendar calendar = new GregorianCalendar(IxveTec.getLocaleTimeZone());

        return calendar.get(Calendar.YEAR)
                + "-" + (calendar.get(Calendar.MONTH) + 1)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + L10n.getString(
                "hour_abbreviation")
                + calendar.get(Calendar.MINUTE) + L10n.getString("minute_abbreviation")
                + calendar.get(Calendar.SECOND) + L10n.getString("second_abbreviation");
    }

    /**
     * Returns the current time in ms
     *
     * @return current time in ms
     */

    public static long getLocaleDateInMs() {
        GregorianCalendar calendar = new GregorianCalendar(IxveTec.getLocaleTimeZone());

        return calendar.getTime().getTime();
    }


    /***
     * rawTime must be in H:mm:ss format, or --:-- as dateToString writes NO_TIME.
     * @param rawTime the time to parse
     * @return the parsed time, or NO_TIME for --:--
     * @throws ParseException if rawTime is neither in H:mm:ss format nor --:--
     */
    public static Date parseLocalTime(String rawTime) throws ParseException {
            if (NO_TIME_STRING.equals(rawTime)) {
                return NO_TIME;
            }
            return FORMATTER_HMS.parse(rawTime);
    }

    public static Date safeParseTime(String rawTime) {
        try {
            int colonCount = _countColons(rawTime);

            if (colonCount == 2) {
                // a HH:mm:ss input: day 01 is the epoch's own day, so the time is not a day short
                return FORMATTER_D_HMS.parse("01:" + rawTime);
            } else {
                return FORMATTER_D_HMS.parse(rawTime);
            }
        } catch (ParseException | NullPointerException ex) {
            return NO_TIME;
        }
    }

    /**
     * Converts a Date to String, format : 0:00:00, or --:-- if the input date is
     * neutral (NO_TIME constant)
     *
     * @param date the date to transform into a string. Its time must be equal or greater than 0
     * @return a string in the format 0:00:00, or--:--(e.g. 02:38:37)
     */
    public static String dateToString(Date date) {

        if (date.equals(NO_TIME)) {
            return NO_TIME_STRING;
        }

        if (date.getTime() >= ONE_DAY_IN_MILLISECONDS) {
            int hours = DateTimeUtils.getHoursFromDate(date);
            String h = String.format("%02d", hours);

            int minutes = DateTimeUtils.getMinutesFromDate(date);
            String mn = String.format("%02d", minutes);

            int seconds = DateTimeUtils.getSecondsFromDate(date);
            String s = String.format("%02d", seconds);

            return h + ":" + mn + ":" + s;
        } else {
            return FORMATTER_HMS.format(date);
        }
    }

    public static String millisecondsToString(long timestampInMs) {
        if (timestampInMs < 0) {
            return "-" + dateToString(new Date(-timestampInMs));
        } else {
            return dateToString(new Date(timestampInMs));
        }
    }

    /**
     * @param milliseconds a String representing in milliseconds the timestamp
     *                     convert in milliseconds.
     * @return the date at the given timestamp
     */
    public static Date dateFromMilliseconds(String milliseconds) {
        if (milliseconds.equals("0")) {
            return new Date(0);
        } else {
            return new Date(Long.parseLong(milliseconds));
        }
    }

    public static int getHoursFromDate(Date date) {
        long milliseconds = date.getTime();
        return (int) Math.floor(milliseconds / (1000.0 * 60 * 60));
    }

    public static int getMinutesFromDate(Date date) {
        long milliseconds = date.getTime() - getHoursFromDate(date) * 60L * 60L * 1000L;
        return (int) Math.floor(milliseconds / (1000.0 * 60));
    }

    public static int getSecondsFromDate(Date date) {
        long milliseconds = date.getTime() - getHoursFromDate(date) * 60L * 60L * 1000L
                - getMinutesFromDate(date) * 60L * 1000L;
        return (int) Math.floor(milliseconds / 1000.0);
    }

    public static Date setHoursToDate(Date date, int hours) {
        return new Date((hours * 60L * 60L
                + getMinutesFromDate(date) * 60L
                + getSecondsFromDate(date)) * 1000L);
    }

    public static Date setMinutesToDate(Date date, int minutes) {
        return new Date((getHoursFromDate(date) * 60L * 60L
                + minutes * 60L
                + getSecondsFromDate(date)) * 1000L);
    }

    public static Date setSecondsToDate(Date date, int seconds) {
        return new Date((getHoursFromDate(date) * 60L * 60L
                + getMinutesFromDate(date) * 60L
                + seconds) * 1000L);
    }

    /***
     * Compares the 2 dates and returns the elapsed time between the 2 dates in milliseconds.
     *
     * @param sooner should occur before "later" date, but either order is handled.
     * @param later which should occur AFTER date "sooner"
     * @return either 0 if the dates are equal, or the positive elapsed time in milliseconds
     * between the 2 given dates
     */
    public static long getAbsoluteElapsedTimeInMillis(Date sooner, Date later) {
        switch (sooner.compareTo(later)) {
            case -1 -> {
                return later.getTime() - sooner.getTime();
            }
            case 1 -> {
                return sooner.getTime() - later.getTime();
            }
            default -> {
                return 0;
            }
        }
    }


    @VisibleForTesting static int _countColons(String string) {
        return (int) string.chars().filter(ch -> ch == ':').count();
    }
}

package app.util;

import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers. Times are unix seconds.
 */
public class DateUtils2 {

    // Chat messages closer than this are grouped under one time label.
    public static final int CLOSE_SECONDS = 5 * 60;

    private static String pattern(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    private static Calendar calendar(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        return c;
    }

    /**
     * Days from the given time's date to today: 0 today, 1 yesterday.
     */
    private static int daysAgo(long seconds) {
        Calendar then = calendar(seconds);
        then.set(Calendar.HOUR_OF_DAY, 0);
        then.set(Calendar.MINUTE, 0);
        then.set(Calendar.SECOND, 0);
        then.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return (int) ((today.getTimeInMillis() - then.getTimeInMillis()) / (24L * 3600 * 1000));
    }

    private static boolean isThisYear(long seconds) {
        return calendar(seconds).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The date as yyyy-MM-dd.
     */
    public static String format(int seconds) {
        return pattern("yyyy-MM-dd", seconds);
    }

    /**
     * A relative time for lists: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd, or yyyy-MM-dd for other
     * years.
     */
    public static String formatTime(int seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return diff / 60 + "分钟前";
        }
        int days = daysAgo(seconds);
        if (days == 0) {
            return diff / 3600 + "小时前";
        }
        if (days == 1) {
            return "昨天 " + pattern("HH:mm", seconds);
        }
        if (isThisYear(seconds)) {
            return pattern("MM-dd", seconds);
        }
        return pattern("yyyy-MM-dd", seconds);
    }

    /**
     * The time label of a chat message: HH:mm today, 昨天 HH:mm, MM-dd HH:mm this year, or
     * yyyy-MM-dd HH:mm.
     */
    public static String formatChatTime(int seconds) {
        int days = daysAgo(seconds);
        if (days == 0) {
            return pattern("HH:mm", seconds);
        }
        if (days == 1) {
            return "昨天 " + pattern("HH:mm", seconds);
        }
        if (isThisYear(seconds)) {
            return pattern("MM-dd HH:mm", seconds);
        }
        return pattern("yyyy-MM-dd HH:mm", seconds);
    }

    public static boolean isCloseTime(int time, int previousTime) {
        return Math.abs(time - previousTime) < CLOSE_SECONDS;
    }

    public static boolean isBefore(LocalDate a, LocalDate b) {
        return a.isBefore(b);
    }

    /**
     * Whether any of the dates lies before today.
     */
    public static boolean isBeforeToday(List<LocalDate> dates) {
        LocalDate today = LocalDate.now();
        for (LocalDate date : dates) {
            if (date.isBefore(today)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the dates, in ascending order, follow each other day by day.
     */
    public static boolean isContinuous(List<LocalDate> dates) {
        for (int i = 1; i < dates.size(); i++) {
            if (!dates.get(i - 1).plusDays(1).equals(dates.get(i))) {
                return false;
            }
        }
        return true;
    }
}

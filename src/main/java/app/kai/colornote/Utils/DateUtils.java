/*
 * Converts between millisecond timestamps, "yyyy-MM-dd" strings and calendar fields, creating a
 * new Calendar or SimpleDateFormat on each call, so the device's default time zone and locale
 * apply. Parsing goes through strToDate, which turns a bad date into IllegalArgumentException, and
 * timestamps are turned into strings through format.
 */
package app.kai.colornote.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：待办的日期统一用 "yyyy-MM-dd" 字符串，时间戳统一为毫秒
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";

    public DateUtils() {
    }

    // 毫秒时间戳 -> "yyyy-MM-dd HH:mm:ss"
    public static String dateFormat(String millis) {
        // Long.parseLong throws NumberFormatException for non-numeric input such as "12a".
        return format(Long.parseLong(millis), "yyyy-MM-dd HH:mm:ss");
    }

    // 毫秒时间戳 -> 0:"yyyy-MM-dd" 1:"yyyy-MM-dd HH:mm"
    public static String dateFormat(String millis, int type) {
        // Any type other than 0 gives the form with hours and minutes.
        return format(Long.parseLong(millis), type == 0 ? DAY : "yyyy-MM-dd HH:mm");
    }

    // 毫秒时间戳 -> "yyyy-MM-dd"
    public static String formatLong2Date(long millis) {
        return format(millis, DAY);
    }

    // "yyyy-MM-dd" -> 当天0点的毫秒时间戳
    public static String date2TimeStamp(String date) {
        // Gives midnight in the default time zone, so the same date string yields different values
        // on devices in different zones.
        return String.valueOf(strToDate(date).getTime());
    }

    public static String date2TimeStamp2(String date) {
        return date2TimeStamp(date);
    }

    // 时间戳加上若干天 -> "yyyy-MM-dd"
    public static String addDays(long millis, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c.getTimeInMillis(), DAY);
    }

    // "yyyy-MM-dd" -> {年, 月(1-12), 日}
    public static int[] splitTaskEndTime2Int(String date) {
        String[] s = date.split("-");
        // The month stays 1-based as written; the input needs three dash-separated numbers, or an
        // index or number-format exception is thrown.
        return new int[]{Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])};
    }

    // 某年某月(1-12)的天数
    public static int getDayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set; a leap-year
        // February gives 29 and April gives 30.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // 当前月份(1-12)
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static String getCurrentDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    // 星期几：周一为"1" ... 周日为"7"
    public static String getWeek2(Date date) {
        return String.valueOf(getWeek3(date));
    }

    public static int getWeek3(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar numbers Sunday 1 to Saturday 7. Subtracting 1 gives Monday 1 through Saturday 6
        // and Sunday 0, and 0 is mapped to 7.
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        return w == 0 ? 7 : w;
    }

    public static Date strToDate(String date) {
        try {
            // SimpleDateFormat is lenient by default, so day 30 of February rolls into March
            // instead of failing.
            return new SimpleDateFormat(DAY).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    // 下个月第一天 "yyyy-MM-dd"
    public static String getPerFirstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        // Setting day 1 first makes adding a month land on the first of next month; the time of
        // day stays current.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        return format(c.getTimeInMillis(), DAY);
    }

    // 下个月最后一天 "yyyy-MM-dd"
    public static String getNextMonthLastDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        // getActualMaximum is read after moving into next month, so it gives that month's length.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(c.getTimeInMillis(), DAY);
    }

    // 本月最后一天 "yyyy-MM-dd"
    public static String getCurrentMonthLastDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(c.getTimeInMillis(), DAY);
    }

    // end 不早于 day 时返回true（"yyyy-MM-dd"）
    public static boolean isDateBigger(String day, String end) {
        // Equal dates return true; both strings must parse, or IllegalArgumentException is thrown.
        return !strToDate(end).before(strToDate(day));
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}

/*
 * Formats and parses dates, times and durations, mostly into display strings with escaped CJK
 * labels, relative-time text or compact numeric timestamps. Input comes as epoch milliseconds, as
 * "yyyy-MM-dd HH:mm:ss" strings or as compact "yyyyMMdd" strings. The SimpleDateFormat instances
 * in static fields are used in this class only through formatLocked and parseLocked, which
 * synchronize on the format object. Other methods build a fresh format on each call or use
 * Android's DateFormat.format. Many methods return the input unchanged, an empty string, null or
 * zero on bad input rather than throwing.
 */
package app.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;



public class DateUtils2 {
    /**
     * These are shared instances. SimpleDateFormat keeps working state while it formats or parses,
     * so every use in this class goes through formatLocked or parseLocked.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public static final SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public static final String compactDateString = "yyyyMMdd";
    public static final DateFormat compactDateFormat = new SimpleDateFormat(compactDateString);

    /**
     * Null or blank input comes back as it was given. Parsing uses the untrimmed string, so " 123"
     * fails to parse and is also returned unchanged.
     */
    public static String formatChineseTime(String json) {
        if (json != null && json.trim().length() != 0) {
            long millis;
            try {
                millis = Long.parseLong(json);
            } catch (Exception ex) {
                return json;
            }

            json = android.text.format.DateFormat.format("yyyy\u5e74MM\u6708dd\u65e5 kk:mm", millis).toString();
        }

        return json;
    }

    public static String formatChineseDateTime(long time) {
        return android.text.format.DateFormat.format("yyyy\u5e74MM\u6708dd\u65e5 kk:mm", time).toString();
    }

    /**
     * Null, zero or negative times give an empty string rather than a formatted date.
     */
    public static String formatWithPattern(Long time, String format) {
        return time != null && time >= 1L ? android.text.format.DateFormat.format(format, time.longValue()).toString() : "";
    }

    /**
     * Null, blank and non-numeric input all return the same escaped fallback label. The input is
     * trimmed before parsing.
     */
    public static String formatMonthDay(String json) {
        if (json == null) {
            return "\u672a\u77e5";
        } else {
            json = json.trim();
            if (json.length() == 0) {
                return "\u672a\u77e5";
            } else {
                Long time;
                try {
                    time = Long.parseLong(json);
                } catch (Exception ex) {
                    return "\u672a\u77e5";
                }

                return time == null ? "\u672a\u77e5" : android.text.format.DateFormat.format("MM\u6708dd\u65e5", time.longValue()).toString();
            }
        }
    }

    /**
     * The day name follows the device's default locale. DateFormat.parse reads only a leading
     * date, so "yyyy-MM-dd HH:mm:ss" input also works. A parse failure returns "".
     */
    public static String weekdayOf(String dateStr) {
        if (dateStr == null)return "";
        SimpleDateFormat sdw = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdw.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(date);
    }

    public static  String formatDate(long date){
        Date d = new Date(date);
        return formatLocked(dateFormat, d);
    }
    public  static String formatDotDate(long date){
        Date d = new Date(date);
        return formatLocked(dotDateFormat, d);
    }

    /**
     * A value is cut to its first 10 characters only when its trimmed length is exactly 19, the
     * length of "yyyy-MM-dd HH:mm:ss". Any other length is returned unchanged and untrimmed.
     */
    public static String dateOnly(String dtime) {
        if (dtime != null && dtime.trim().length() != 0) {
            return dtime.trim().length()!=19?dtime:dtime.substring(0, 10);
        } else {
            return "";
        }
    }
    /**
     * The case is chosen by comparing calendar-day strings in the default time zone. On the same
     * day, a time under an hour ago shows minutes and anything older shows whole hours. For
     * example, 90 minutes ago gives sub = 5,400,000 and hours = 1. Other days show a prefix plus
     * HH:mm for yesterday, month and day for the same year, and the full date otherwise.
     */
    public static String formatRelativeTime(long timeMills) {

        if (timeMills <= 0) {
            return "";
        }

        DateFormat df = new SimpleDateFormat("HH:mm");
        DateFormat df2 = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
        DateFormat df3 = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
        DateFormat dayFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");

        Date orderDate = new Date(timeMills);
        Date curDate = new Date();
        String orderDay = dayFormat.format(orderDate);
        String curDay = dayFormat.format(curDate);
        if (orderDay.equals(curDay)) {
            long sub = curDate.getTime() - timeMills;
            String txt;
            if (sub < 3600000L) {
                long mins = sub / 1000L / 60L;
                // A time later today gives a negative sub, and this clamp turns it into 1 minute,
                // as it does for anything under a minute.
                if (mins <= 0L) {
                    mins = 1L;
                }

                txt = mins + "\u5206\u949f\u524d";
                return txt;
            } else {
                long hours = sub / 1000L / 60L / 60L;
                txt = hours + "\u5c0f\u65f6\u524d";
                return txt;
            }
        } else {
            String txt = "";
            if (orderDay.equals(dayFormat.format(minusDays(curDate, 1)))) {
                txt = "\u6628\u5929 " + df.format(orderDate);
            } else if (orderDay.substring(0, 4).equals(curDay.substring(0, 4))) {
                txt = df2.format(orderDate);
            } else {
                txt = df3.format(orderDate);
            }

            return txt;
        }
    }

    /**
     * Non-numeric, zero or negative input is returned as given, and that includes null.
     */
    public static String formatRelativeTimeString(String timeString) {
        long timeMill = 0L;
        try {
            timeMill = Long.parseLong(timeString);
        } catch (Exception ex) {
        }

        return timeMill > 0L ? formatRelativeTime(timeMill) : timeString;
    }

    /**
     * The duration is in milliseconds and must not be null, because the first comparison unboxes
     * it. Minutes are not capped at 59. For example, 125,000 ms becomes 125 s and gives "02:05",
     * while 6,000,000 ms gives "100:00".
     */
    public static String formatDurationClock(Long duration) {
        if(duration<=0){
            return "00:00";
        }

        long dur = duration;
        dur = (int) (dur / 1000L);
        int mins = (int)(dur / 60L);
        int secs = (int)(dur % 60L);
        if (mins >= 0 && secs >= 0) {
            String min = mins + "";
            String sec = secs + "";
            if (mins == 0) {
                min = "00";
            }

            if (min != null && min.length() == 1) {
                min = "0" + min;
            }

            if (secs == 0) {
                sec = "00";
            }

            if (sec != null && sec.length() == 1) {
                sec = "0" + sec;
            }

            return min + ":" + sec;
        } else {
            return "00:00";
        }
    }

    /**
     * The duration is in seconds. Below one hour it gives mm:ss, with planMode adding a leading
     * "00:". From one hour up it is always hh:mm:ss. For example, 3725 gives mins = 62, so hours =
     * 1, mins = 2 and secs = 3725 - 3600 - 120 = 5, which prints "01:02:05".
     */
    public static String formatDuration(long duration, boolean planMode) {
        if(duration<=0){
            return planMode?"00:00:00":"00:00";
        }
        long dur = duration;
        long mins = dur / 60L;
        if (mins < 60L) {
            long secs = dur % 60L;
            return planMode?"00:"+padTwo(mins) + ":" + padTwo(secs):padTwo(mins) + ":" + padTwo(secs);
        } else {
            long hours = mins / 60L;
            mins = mins % 60L;
            long secs = dur - hours * 60L * 60L - mins * 60L;
            return padTwo(hours) + ":" + padTwo(mins) + ":" +padTwo(secs);
        }
    }

    /**
     * Only 14-character input is rewritten. Its digits are split 4-2-2-2-2-2 into date and time
     * with separators. Any other length is returned unchanged.
     */
    public static String formatCompactDateTime(String dtime) {
        if (dtime == null) {
            return null;
        } else {
            if (dtime.length() == 14) {
                dtime = dtime.substring(0, 4) + "-" + dtime.substring(4, 6) + "-" + dtime.substring(6, 8) + " " + dtime.substring(8, 10) + ":" + dtime.substring(10, 12) + ":" + dtime.substring(12);
            }

            return dtime;
        }
    }

    /**
     * The input is expected as "yyyy-MM-dd HH:mm:ss". Input of 10 characters or fewer, input that
     * fails to parse and times in the future are returned unchanged. Unlike formatRelativeTime, a
     * time earlier today shows only HH:mm.
     */
    public static String formatRelativeDate(String dtime) {
        if (dtime == null) {
            return "";
        } else if (dtime.length() <= 10) {
            return dtime;
        } else {
            DateFormat df = new SimpleDateFormat("HH:mm");
            DateFormat df2 = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
            DateFormat df3 = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
            Date curDate = new Date();
            String curDay = formatLocked(dateTimeFormat, curDate);

            Date orderDate;
            try {
                orderDate = parseLocked(dateTimeFormat, dtime);
            } catch (ParseException ex) {
                ex.printStackTrace();
                return dtime;
            }

            if (orderDate == null) {
                return dtime;
            } else {
                long sub = (curDate.getTime() - orderDate.getTime()) / 1000L;
                if (sub < 0L) {
                    return dtime;
                } else {
                    curDay = curDay.substring(0, 10);
                    // The day is taken from the first 10 characters of the input string itself,
                    // which then match the first 10 characters of dateTimeFormat output for today
                    // and yesterday.
                    String orderDay = dtime.substring(0, 10);
                    String txt;
                    if (curDay.equals(orderDay)) {
                        txt = df.format(orderDate);
                    } else if (orderDay.equals(formatLocked(dateTimeFormat, minusDays(curDate, 1)).substring(0, 10))) {
                        txt = "\u6628\u5929 " + df.format(orderDate);
                    } else if (curDay.substring(0, 4).equals(orderDay.substring(0, 4))) {
                        txt = df2.format(orderDate);
                    } else {
                        txt = df3.format(orderDate);
                    }

                    return txt;
                }
            }
        }
    }

    /**
     * Only values 0 to 9 get a leading zero. For example, 7 gives "07", while 12 and -3 print as
     * they are.
     */
    public static String padTwo(long value) {

        return  value>=0 && value<10 ? "0"+value:""+value;
    }

    /**
     * The lock is the format object itself. Callers that share one instance take turns, and
     * different instances do not block each other.
     */
    private static String formatLocked(DateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    private static Date parseLocked(DateFormat format, String text) throws ParseException {
        synchronized (format) {
            return format.parse(text);
        }
    }


    /**
     * The input must be compact "yyyyMMdd". The method subtracts days × 86,400,000 ms and returns
     * "yyyy-MM-dd", and a negative days value moves the date forward. A parse failure returns
     * null.
     */
    public static String daysAgo(String dateStr, int days) {
        Date date = null;

        try {
            date = parseLocked(compactDateFormat, dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        long interval = (long)days * 24L * 3600L * 1000L;
        long stamp = date.getTime() - interval;
        return android.text.format.DateFormat.format("yyyy-MM-dd", stamp).toString();
    }

    public static String timestampMinutesAgo(int minutes) {
        // The char constant is promoted to int, so the product is computed in int and only then
        // widened to long.
        long h = System.currentTimeMillis() - (long)(minutes * '\uea60');
        return android.text.format.DateFormat.format("yyyyMMddkkmmss", h).toString();
    }

    /**
     * Calendar.add with a negative day count rolls month and year boundaries in the default time
     * zone. Null input returns null.
     */
    public static Date minusDays(Date date, int days) {
        if(date == null){
            return null;
        }else{
            Date today = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -days);
            Date minus = calendar.getTime();
            return minus;
        }
    }

    /**
     * A value with no '-' is read as epoch milliseconds and formatted as "yyyy-MM-dd". Non-numeric
     * text of that kind becomes the escaped fallback label. After that, any result longer than 10
     * characters is cut to 10.
     */
    public static String normalizeDate(String orderDate) {
        if (orderDate != null && orderDate.length() != 0) {
            if (!orderDate.contains("-")) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    long lang = Long.parseLong(orderDate);
                    Date date = new Date(lang);
                    orderDate = formatter.format(date);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    orderDate = "\u672a\u77e5";
                }
            }

            int fulldate = orderDate.length();
            if (fulldate > 10) {
                orderDate = orderDate.substring(0, 10);
            }

            return orderDate;
        } else {
            return "\u672a\u77e5";
        }
    }

    public static boolean isBeforeLaunchDate() {
        String now = now();
        String lanchDate = "2018-03-03 00:00:00";
        // A plain string comparison orders these correctly because both sides use the same
        // zero-padded, most-significant-first pattern.
        return now.compareTo(lanchDate) < 0;
    }

    /**
     * A string with no space takes the epoch-millisecond path, and one with a space is parsed as
     * "yyyy-MM-dd HH:mm:ss". Every failure returns the input unchanged.
     */
    public static String formatTimeWithPattern(String timeStr, String pattern) {
        if (timeStr == null) {
            return null;
        } else {
            Date date = null;
            if (timeStr.indexOf(" ") == -1) {
                try {
                    Long millis = Long.parseLong(timeStr);
                    if(millis==null || millis<1) {
                        return  timeStr;
                    }
                    return android.text.format.DateFormat.format(pattern, millis.longValue()).toString();
                } catch (Exception ex) {
                    return timeStr;
                }
            } else {
                // This shortcut returns the first 10 characters whenever the pattern is 10
                // characters long, whatever that pattern contains.
                if (timeStr.length() == 19 && pattern.length() == 10) {
                    return timeStr.substring(0, 10);
                }

                try {
                    date = parseLocked(dateTimeFormat, timeStr);
                } catch (Exception ex) {
                    return timeStr;
                }

                try {
                    return date != null ? android.text.format.DateFormat.format(pattern, date.getTime()).toString() : timeStr;
                } catch (Exception ex) {
                    return timeStr;
                }
            }
        }
    }

    /**
     * Both inputs are "yyyyMMdd", and the result is date2 minus date1 in whole days, truncated
     * toward zero. Dates a week apart give 7, or -7 when swapped. A parse failure returns 0, which
     * cannot be told apart from the same day.
     */
    public static int daysBetween(String date1, String date2) {
        int between_days = 0;

        try {
            Date d1 = parseLocked(compactDateFormat, date1);
            Date d2 = parseLocked(compactDateFormat, date2);
            long bet = d2.getTime() - d1.getTime();
            long msPerDay = 86400000L;
            between_days = (int)(bet / msPerDay);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return between_days;
    }

    /**
     * English month abbreviations such as "Jan 5, ..." are converted to "yyyy-MM-dd HH:mm:ss".
     * Input that does not match is returned unchanged.
     */
    public static String formatEnglishDate(String dateTime) {
        if (dateTime != null && dateTime.trim().length() != 0) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat df2 = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);

            try {
                Date oldDate = df2.parse(dateTime);
                dateTime = df.format(oldDate);
                return dateTime;
            } catch (ParseException ex) {
                ex.printStackTrace();
                return dateTime;
            }
        } else {
            return "";
        }
    }

    public static String shortTimestamp() {
        try {
            long millis = (new Date()).getTime();
            String timestamp = android.text.format.DateFormat.format("MMddHHmm", millis).toString();
            int l = timestamp.length();
            if (timestamp != null && l == 8) {
                // "MMddHHmm" gives 8 characters, and dropping the last one keeps month, day, hour
                // and only the tens digit of the minute.
                timestamp = timestamp.substring(0, l - 1);
            }

            return timestamp;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String formatMonthDayTime(long timestamp) {
        return android.text.format.DateFormat.format("MM\u6708dd\u65e5kk:mm", timestamp).toString();
    }

    /**
     * Blank input and input that fails to parse both give 0.
     */
    public static long parseTimeMillis(String timeStamp) {
        if (org.apache.commons.lang3.StringUtils.isBlank(timeStamp)) {
            return 0L;
        } else {
            Date d = null;

            try {
                d = parseLocked(dateTimeFormat, timeStamp);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            return d != null ? d.getTime() : 0L;
        }
    }

    public static long currentTimestampNumber() {
        String ts = android.text.format.DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
        return Long.parseLong(ts);
    }

    public static String nowCompact() {
        return formatLocked(fileTimestampFormat, new Date(System.currentTimeMillis()));
    }

    public static String nowWithMillis(){
        return formatLocked(dateTimeMillisFormat, new Date(System.currentTimeMillis()));
    }

    /**
     * Timestamp is a Date, so it can go to formatLocked directly. The 8-digit yyyyMMdd value fits
     * in an int.
     */
    public static int currentDateInt() {
        try {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String df = formatLocked(compactDateFormat, timestamp);
            return Integer.parseInt(df);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String currentDate() {
        return android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
    }

    public static String formatNow(String format) {
        if (format != null && format.trim().length() != 0) {
            try {
                long time = (new Date()).getTime();
                return android.text.format.DateFormat.format(format, time).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public static String currentTimestampString() {
        return android.text.format.DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
    }

    public static String now() {
        return formatLocked(dateTimeFormat, new Date(System.currentTimeMillis()));
    }

    /**
     * The current time is formatted to whole seconds and parsed back, so its milliseconds are
     * dropped. The result is negative once the target has passed and 0 on a parse failure.
     */
    public static long millisUntil(String dateTimeStr) {
        try {
            String current = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
            Date d = parseLocked(dateTimeFormat, current);
            Date until = parseLocked(dateTimeFormat, dateTimeStr);
            return d != null && until != null ? until.getTime() - d.getTime() : 0L;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return 0L;
        }
    }

    public static long currentShortTimestampNumber() {
        String ts = android.text.format.DateFormat.format("yyMMddkkmmss", System.currentTimeMillis()).toString();
        return Long.parseLong(ts);
    }

    public static Integer currentYear() {
        return Integer.parseInt(android.text.format.DateFormat.format("yyyy", System.currentTimeMillis()).toString());
    }

    public static long currentCompactDate() {
        String ccd = android.text.format.DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        return Long.parseLong(ccd);
    }

    /**
     * The argument is in seconds and is formatted as mm:ss or hh:mm:ss.
     */
    public static String formatDurationSeconds(long durationSeconds) {
        return formatDuration(durationSeconds, false);
    }

    public static String formatMillis(String format, long time) {
        return android.text.format.DateFormat.format(format, time).toString();
    }

    public static String formatTimestamp(String formatString, Timestamp ts) {
        // A null timestamp returns null.
        return ts == null ? null : android.text.format.DateFormat.format(formatString, ts).toString();
    }

    public static String formatCurrent(String format) {
        return android.text.format.DateFormat.format(format, System.currentTimeMillis()).toString();
    }

}

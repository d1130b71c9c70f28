/*
 * Formats a millisecond count as MM:SS, or as HH:MM:SS once it reaches an hour, dropping leftover
 * milliseconds.
 */
package duration;

public class DurationFormatter{

    /**
     * 时长格式化
     * @param milliseconds 时长，单位：毫秒
     * @return 时长形如 00:00 或 00:00:00
     */
    public static String formatDuration(int milliseconds) {
        // Here seconds holds total minutes. For example, 3,725,000 ms gives 3725 s, sec_ 5, 62
        // total minutes, minutes 2 and hours 1, so the result is "01:02:05".
        int sec = milliseconds / 1000;
        int sec_ = sec % 60;
        int seconds = sec / 60;
        int minutes = seconds % 60;
        int hours = seconds / 60;

        String result = "";

        // Hours are left out when zero.
        if (hours > 9) result += hours + ":";
        else if (hours > 0) result += "0" + hours + ":";

        if (minutes > 9) result += minutes + ":";
        else {
            if (minutes > 0) result += "0" + minutes + ":";
            else result += "00:";
        }

        if (sec_ > 9) result += sec_;
        else {
            if (sec_ > 0) result += "0" + sec_;
            else result += "00";
        }

        return result;
    }
}

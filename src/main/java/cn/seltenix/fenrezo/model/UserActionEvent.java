/*
 * One recorded user action: time, count, action and duration, all held as Strings.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class UserActionEvent implements Serializable {
    private String time;
    /**
     * count and duration are text, so arithmetic needs parsing by the caller; for example, "3"
     * goes through Integer.parseInt, and a non-numeric value throws NumberFormatException.
     */
    private String count;
    private String action;
    private String duration;

    public String getAction() {
        return action;
    }

    public String getCount() {
        return count;
    }

    public String getDuration() {
        return duration;
    }

    public String getTime() {
        return time;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

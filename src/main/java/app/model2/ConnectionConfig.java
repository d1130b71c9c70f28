/*
 * Serializable bean that holds connection settings: an interval, a close value and a message, each
 * read and written through a plain getter and setter.
 */
package app.model2;

import java.io.Serializable;

public class ConnectionConfig implements Serializable {

    /**
     * Boxed and defaulting to 5, so a setter can also store null.
     */
    private Integer intervalTime = 5;
    private String close;
    private String msg;

    public String getClose() {
        return close;
    }

    public Integer getIntervalTime() {
        return intervalTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

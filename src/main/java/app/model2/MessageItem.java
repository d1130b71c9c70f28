/*
 * Serializable pair of a message string and its QueueInfo, accessed only through getters and
 * setters.
 */
package app.model2;

import java.io.Serializable;

public class MessageItem implements Serializable {

    private String msg;
    private QueueInfo queue;

    public String getMsg() {
        return msg;
    }

    public QueueInfo getQueue() {
        return queue;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setQueue(QueueInfo msg) {
        this.queue = msg;
    }
}

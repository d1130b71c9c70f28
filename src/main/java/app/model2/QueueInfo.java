package app.model2;

import java.io.Serializable;

/**
 * The queue part of a MessageItem (live one-to-one exam queue message).
 */
public class QueueInfo implements Serializable {
}

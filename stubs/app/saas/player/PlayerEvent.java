// Stand-in for the Aliyun Player SDK (not served by any registry): one info event handed to the
// info listener: a() its code, c() its value (a position for CurrentPosition), getText() its text.
package app.saas.player;

public class PlayerEvent {
    private final PlayerEventId id;
    private final long extraValue;
    private final String text;

    public PlayerEvent(PlayerEventId id, long extraValue, String text) {
        this.id = id;
        this.extraValue = extraValue;
        this.text = text;
    }

    public PlayerEventId a() {
        return id;
    }

    public long c() {
        return extraValue;
    }

    public String getText() {
        return text;
    }
}

// Stand-in for the Aliyun Player SDK (not served by any registry): an error handed to the error
// listener: a() its code, c() its message.
package app.saas.player;

public class PlayerError {
    private final int code;
    private final String message;

    public PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }
}

// Stand-in for the Aliyun Player SDK (not served by any registry): the native side of a list
// player (used by the SDK copy b_2): keeps the URL and the two numbers it is given.
package com.aliyun.player.nativeclass;

/**
 * No native list player stands behind these calls; they only set and read fields.
 */
public class JniListPlayerBase {
    private String url;
    private int index;
    private int value;

    /** Clears the list state. */
    public void a() {
        url = null;
        index = 0;
        value = 0;
    }

    public String b() {
        return url;
    }

    public int c() {
        return index;
    }

    /** Releases the list player. */
    public void f() {
        a();
    }

    public void g(String url) {
        this.url = url;
    }

    public void h(int value) {
        this.value = value;
    }

    public void j(int index) {
        this.index = index;
    }
}

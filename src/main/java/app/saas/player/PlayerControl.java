/*
 * Declares clearing, position in milliseconds, URL and repeat-count operations on top of h_2.
 */
package app.saas.player;

import com.aliyun.player.h_2;

public interface PlayerControl extends h_2 {
    void clear();

    int getPosition();

    String getUrl();

    void setPosition(int msec);

    void setRepeatCount(int count);

    void setUrl(String url);
}

// Stand-in for the Aliyun Player SDK (not served by any registry): a play source given by video
// id and play-auth credential: E(playAuth), H(vid).
package com.aliyun.player.source;

public class VidAuth {
    private String playAuth;
    private String vid;

    public void E(String playAuth) {
        this.playAuth = playAuth;
    }

    public void H(String vid) {
        this.vid = vid;
    }
}

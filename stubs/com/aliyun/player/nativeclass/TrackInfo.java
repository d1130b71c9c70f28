// Stand-in for the Aliyun Player SDK (not served by any registry): one audio/video/subtitle track,
// and TrackType, by which a track is asked for; with no decoding there are no tracks.
package com.aliyun.player.nativeclass;

public class TrackInfo {

    /**
     * TrackType has no constants here, unlike the SDK's.
     */
    public enum TrackType {
    }
}

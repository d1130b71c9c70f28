// Stand-in for the Aliyun Player SDK (not served by any registry): facts about the opened media;
// with no decoding there are none, so it is empty.
package com.aliyun.player.nativeclass;

public class MediaInfo {
}

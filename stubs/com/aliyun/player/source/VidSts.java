// Stand-in for the Aliyun Player SDK (not served by any registry):
// a play source given by video id and STS credentials,
// which a player only stores.
package com.aliyun.player.source;

public class VidSts {
}

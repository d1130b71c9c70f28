// Stand-in for the Aliyun Player SDK (not served by any registry):
// a live-stream play source with STS credentials,
// which a player only stores.
package com.aliyun.player.source;

public class LiveSts {
}

// Stand-in for the Aliyun Player SDK (not served by any registry):
// a play source read from a byte stream,
// which a player only stores.
package com.aliyun.player.source;

public class BitStreamSource {
}

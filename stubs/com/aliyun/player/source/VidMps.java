// Stand-in for the Aliyun Player SDK (not served by any registry): an MPS play source,
// which a player only stores.
package com.aliyun.player.source;

public class VidMps {
}

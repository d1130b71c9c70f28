// Stand-in for the Aliyun Player SDK (not served by any registry): the info listener type a player
// and its native side hand around; no caller calls a member of it.
package com.aliyun.player;

public interface InfoListener {
}

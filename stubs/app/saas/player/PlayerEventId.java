// Stand-in for the Aliyun Player SDK (not served by any registry): the codes of the info events
// a player reports through its info listener (h_2.g_2).
package app.saas.player;

public enum PlayerEventId {
    AutoPlayStart,
    CurrentPosition,
    BufferedPosition,
    DemuxerTraceID
}

/*
 * Combines playback control and source setting with readiness, seekability, format support and
 * option queries.
 */
package app.saas.player;

public interface AuthorizedPlayback extends PlayerControl, SourceSetter {
    boolean isReady();

    boolean isSeekable();

    boolean isSupported(String name);

    void setOption(String key, String value);
}

/*
 * Creates an AudioFocusRequest.Builder for a given focus-gain constant, which AudioHelper then
 * fills in and builds.
 */
package audio2;

import android.media.AudioFocusRequest;

public final class AudioFocusRequestFactory {
    public static AudioFocusRequest.Builder newBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}

/*
 * A completion listener that playUrl also gives the prepared stream's duration.
 */
package audio;

import android.media.MediaPlayer;

public interface DurationCompletionListener extends MediaPlayer.OnCompletionListener {

    void onDuration(long duration);
}

/*
 * Completion listener for one playAudioAt entry. It logs the cached path as played, so hasPlayed
 * skips that path later, and runs the finish callback only when entry 0 ends. It then posts a
 * NextItemRunnable on the player's handler to play the next entry after intervalSeconds. If the
 * player has no handler yet, one is created on the main looper.
 */
package app.exam.support;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import app.fenrezo.db.VoicePlayLogStore;

/**
 * 播放完成监听回调
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener{
    public final VoiceCommandPlayer owner;
    public final String url;
    public final int index;
    public final Runnable finishCallback;
    public final List audios;
    public final long intervalSeconds;

    public PlaybackCompletionListener(VoiceCommandPlayer owner, String cachePath, int playIndex, Runnable finish, List audios, long intervalInt) {
        this.owner = owner;
        this.url = cachePath;
        this.index = playIndex;
        finishCallback = finish;
        this.audios = audios;
        intervalSeconds = intervalInt;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VoicePlayLogStore.savePlayLog(owner.exam, url, index);
        if (index == 0) {
            if (finishCallback != null)
                finishCallback.run();
        }
        if (owner.handler == null) {
            owner.handler =new Handler(Looper.getMainLooper());
        }
        owner.handler.postDelayed(new NextItemRunnable(this), intervalSeconds * 1000L);
    }
}

/*
 * Static wrappers over the AudioPlayer singleton. Each playback call passes
 * FenreZoLogDao::saveSecondaryOperate as its third argument. playVoice and playAudio only pass the
 * URL to saveSecondaryOperate and start no playback.
 */
package app.exam.support;

import android.media.MediaPlayer;

import app.fenrezo.db.FenreZoLogDao;
import audio.AudioPlayer;

/**
 * 声音播放
 */
public class SoundPlayer {

    public static void playVoice(String url) {
        FenreZoLogDao.saveSecondaryOperate(url);
    }

    /**
     * 播放提示音
     */
    public static void playSoundUnlessMuted(int resource) {
        // The cue is skipped while anything is playing, whereas playSoundThen always starts; no
        // completion callback is given here.
        if (AudioPlayer.isPlaying()) {
            return;
        }
        AudioPlayer.getInstance().playRawResource(
                resource,
                null,
                FenreZoLogDao::saveSecondaryOperate);
    }

    /**
     * 播放提示音
     */
    public static void playSoundThen(int resource, Runnable callback) {
        AudioPlayer.getInstance().playRawResource(
                resource,
                callback,
                FenreZoLogDao::saveSecondaryOperate);
    }

    public static void playMedia(String url, MediaPlayer.OnCompletionListener onComplete) {
        AudioPlayer.getInstance().play(
                url,
                onComplete,
                FenreZoLogDao::saveSecondaryOperate);
    }

    public static void playAudio(String url) {
        FenreZoLogDao.saveSecondaryOperate(url);
    }
}

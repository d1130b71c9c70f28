/*
 * Plays one sound at a time through a single MediaPlayer that is created lazily and held by a
 * process-wide instance. The source can be an http(s) URL, a file path or a raw resource. play
 * chooses playUrl or playFile by the string's prefix. Each playback path resets and reuses the
 * MediaPlayer, installs fresh error, completion and prepared listeners, and prepares
 * asynchronously so that playback starts in the prepared callback. File and resource playback wait
 * for a current sound by re-posting themselves every 500 ms. Static release, stop and pause act on
 * the shared instance and do nothing while the static locked flag is set.
 */
package audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import app.util.AppContextHelper;
import cn.seltenix.baselibrary.dialog.DialogUtils2;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer {


    /**
     * Receives a readable failure text built from the path or resource id and, where an exception
     * was caught, that exception's message.
     */
    public interface MessageCallback {
        void onMessage(String msg);
    }

    /**
     * Created on the first getInstance call and cleared by release; the static methods act on it
     * only while it exists.
     */
    private static AudioPlayer instance;

    /**
     * Static, so it outlives release; it gates release, stop and pause, while play, resume and the
     * other instance methods ignore it.
     */
    private static boolean locked;

    private AudioPlayer() {
    }

    /**
     * Creates the instance on the first call without synchronization, and returns that same object
     * until release clears it.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Created on the first playback and then reused; each later playback calls reset on it so that
     * a new data source can be set.
     */
    private MediaPlayer player;

    /**
     * Set only after a successful MediaPlayer.pause and cleared by resume, so resume does nothing
     * for a player that was stopped or that completed.
     */
    private boolean paused = false;

    /**
     * Frees the MediaPlayer and drops the instance, so the next getInstance builds a fresh one. If
     * MediaPlayer.release throws, the exception is printed and the instance is still dropped.
     */
    public static void release() {
        if (instance == null) return;
        if (isLocked()) return;
        if (instance != null && instance.player != null) {
            try {
                instance.player.release();
                instance.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance = null;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked) {
        AudioPlayer.locked = locked;
    }

    public static void stop() {
        if (instance == null) return;
        if (isLocked()) return;
        // A paused MediaPlayer reports isPlaying as false, so stop leaves a paused sound untouched
        // and resume can still restart it.
        if (instance.player != null && instance.player.isPlaying()) {
            try {
                instance.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if (instance == null) return;
        if (isLocked()) return;
        if (instance.player != null && instance.player.isPlaying()) {
            try {
                instance.player.pause();
                instance.paused = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        if (instance == null) return false;
        if (instance.player != null && instance.player.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * An instance method that does not check the lock, so it restarts a paused sound even while
     * locked.
     */
    public void resume() {
        if (player != null && paused) {
            try {
                player.start();
                paused = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void play(final String data, final MediaPlayer.OnCompletionListener listener, final MessageCallback callback) {
        if (TextUtils.isEmpty(data)) return;
        if (data.startsWith("http://") || data.startsWith("https://")) {
            playUrl(data, listener, callback);
        } else {
            playFile(data, listener, callback);
        }
    }

    /**
     * The same as play with no message callback, so failures are only shown or printed.
     */
    public void playSimply(final String data, final MediaPlayer.OnCompletionListener listener) {
        play(data, listener, null);
    }

    private void playUrl(final String url, final MediaPlayer.OnCompletionListener listener, final MessageCallback callback) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        // Set on every call, so a failure reaches this call's listener and path.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Shows a failure dialog, then resets so that the reused player can take a new
                // source; the caller's listener hears that playback ended before the path is
                // reported.
                DialogUtils2.instance.showDefaultMessage("播放失败");
                mp.reset();
                if (listener != null) {
                    listener.onCompletion(player);
                }
                reportPathError(url, callback);
                return false;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting on completion returns the player to the idle state, so the next
                    // playback can call setDataSource without stopping it first.
                    mp.reset();
                    if (listener != null) {
                        listener.onCompletion(player);
                    }
                }
            });
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Here player is the callback's parameter, which shadows the field.
                    if (player == null) return;
                    // A DurationCompletionListener gets the prepared stream's length from
                    // getDuration, in milliseconds, before playback starts.
                    if (listener != null && listener instanceof DurationCompletionListener) {
                        ((DurationCompletionListener) listener).onDuration(player.getDuration());
                    }
                    player.start();
                }
            });
        } catch (Exception e) {
            // Synchronous failures from setting the source or from preparing end up here; unlike
            // the error listener, this path does not call the caller's listener.
            DialogUtils2.instance.showDefaultMessage("播放失败2");
            reportError(url, e, callback);
        }
    }

    /**
     * Bypasses the prefix check in play, so even an http path goes straight to setDataSource as a
     * file path.
     */
    public void playFileSimply(final String path, final MediaPlayer.OnCompletionListener listener) {
        playFile(path, listener, null);
    }

    private void playFile(final String path, final MediaPlayer.OnCompletionListener listener, final MessageCallback callback) {
        // While another sound plays, retries after 500 ms on the current activity's main looper
        // with the same arguments, so sounds queue instead of cutting each other off; this needs a
        // current activity.
        if (player != null && player.isPlaying()) {
            Handler handler = new Handler(AppContextHelper.instance.getCurrentActivity().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playFile(path, listener, callback);
                }
            }, 500);
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                if (listener != null) {
                    listener.onCompletion(player);
                }
                reportPathError(path, callback);
                return false;
            }
        });
        FileInputStream fis = null;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    if (listener != null) {
                        listener.onCompletion(player);
                    }
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e2) {
            // Retry through the file's descriptor, then once more with the plain path
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The fallbacks install the caller's listener directly, so on completion the
                // player is not reset the way it is on the main path.
                player.setOnCompletionListener(listener);
                File file = new File(path);
                fis = new FileInputStream(file);
                player.setDataSource(fis.getFD());
                player.prepareAsync();
                player.start();
            } catch (Exception e) {
                try {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(listener);
                    player.setDataSource(path);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                } catch (Exception e3) {
                    // The error is reported only when all three attempts have thrown, and it
                    // carries the last exception.
                    reportError(path, e3, callback);
                }
            }
        } finally {
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so the
            // stream is closed here whichever branch ran.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Used by the error listeners, which have no exception, so the text holds only the path or the
     * resource label.
     */
    private void reportPathError(String path, MessageCallback callback) {
        if (callback != null) {
            callback.onMessage("语音播放失败,path:" + path);
        }
    }

    /**
     * The exception message may be null; string concatenation then ends the text with
     * "error:null".
     */
    private void reportError(String path, Exception e, MessageCallback callback) {
        String error = null;
        if (e != null) {
            error = e.getMessage();
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onMessage("语音播放失败,path:" + path + ",error:" + error);
        }
    }

    /**
     * Plays a raw resource from a descriptor range, at half volume and without looping; onComplete
     * runs on normal completion and on playback errors.
     */
    public void playRawResource(final int resID, final Runnable onComplete, final MessageCallback callback) {
        if (player != null && player.isPlaying()) {
            Handler handler = new Handler(AppContextHelper.instance.getCurrentActivity().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playRawResource(resID, onComplete, callback);
                }
            }, 500);
            return;
        }
        if (player != null) {
            player.reset();
        } else {
            player = new MediaPlayer();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and onComplete runs only once here.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (onComplete != null) onComplete.run();
                try {
                    mp.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, resID 7 is reported with the label "resID[7]".
                reportPathError("resID[" + resID + "]", callback);
                return true;
            }
        });
        // Opened before the try block, so a missing resource throws Resources.NotFoundException
        // out of this method instead of reaching the callback.
        AssetFileDescriptor afd = AppContextHelper.instance.getCurrentActivity().getResources().openRawResourceFd(resID);
        try {
            // The start offset and length select just this resource's bytes within the packaged
            // file that the descriptor refers to.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // A volume of 0.5 on both channels plays this sound at half of the
                        // stream's level.
                        mp.setVolume(0.5f, 0.5f);
                        mp.setLooping(false);
                        mp.start();
                    } catch (Exception e) {
                        reportResourceError(resID, e, callback);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    if (onComplete != null) onComplete.run();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            reportResourceError(resID, e, callback);
        } finally {
            // The player can use the source after this close because setDataSource has already
            // returned.
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * For example, resID 7 with a null exception message gives a text containing "[7]" and ending
     * in "error:null".
     */
    private void reportResourceError(int resID, Exception e, MessageCallback callback) {
        String error = null;
        if (e != null) {
            error = e.getMessage();
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onMessage("语音[" + resID + "]播放失败,error:" + error);
        }
    }

    public static void initialize() {

    }
}

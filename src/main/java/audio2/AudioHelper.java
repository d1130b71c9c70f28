/*
 * Requests, abandons and checks audio focus through one process-wide AudioManager held in static
 * fields. init fills in the manager and a listener, and requestFocus and abandonFocus do nothing
 * until both exist. On newer platform levels the request object built in requestFocus is kept so
 * abandonFocus can release that same object later. pauseMusic and isMusicActive reach the system
 * through the activity context held by AppContextHelper, and isMusicActive can also create the
 * manager lazily if init never ran.
 */
package audio2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import app.util.AppContextHelper;

/* 音频焦点管理 */

public class AudioHelper {
    public static final String TAG = "AudioHelper";
    /**
     * Shared by every caller; set by init or lazily by isMusicActive.
     */
    public static AudioManager audioManager;   //音频管理器，用来请求或放弃音频焦点
    /**
     * Passed to both the old and the new focus APIs, so abandoning with the old API works only if
     * this same instance was used to request.
     */
    public static AudioManager.OnAudioFocusChangeListener focusListener; //音频焦点的监听器
    /**
     * Set only on the newer-API path of requestFocus and read by abandonFocus; it stays null if
     * focus was never requested there.
     */
    public static AudioFocusRequest focusRequest;  //音频焦点请求

    /**
     * Idempotent: fields that are already set are left alone, so calling it again with another
     * context keeps the first manager.
     */
    public static void init(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            // The listener ignores every focus change, so losing focus never pauses or ducks
            // anything here.
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
        }
    }

    public static boolean isReady() {
        return audioManager != null && focusListener != null;
    }

    /* 请求音频焦点 */
    public static int requestFocus() {
        // API level 26 (O) itself takes the older stream-based call; only levels above it build an
        // AudioFocusRequest.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            if (isReady()) {
                int retCode = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                return retCode;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (isReady()) {
                // Built again on each call and stored, replacing any earlier request, so a later
                // abandonFocus releases only the most recent one.
                focusRequest = AudioFocusRequestFactory.newBuilder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
                int retCode = audioManager.requestAudioFocus(focusRequest);
                return retCode;
            }
        }
        // Reached when isReady is false; 0 equals AudioManager.AUDIOFOCUS_REQUEST_FAILED.
        return 0;
    }

    /* 放弃音频焦点 */
    public static void abandonFocus() {
        if (isReady()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(focusListener);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        }
    }

    /**
     * Sends the music-service pause command as a broadcast, so only players that listen for that
     * action respond.
     */
    public static void pauseMusic() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        // Does nothing while AppContextHelper holds no activity context.
        Context context = AppContextHelper.instance.getActivityContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static boolean isMusicActive() {
        // Creates the shared manager on demand so this can answer before init; it returns false
        // rather than throwing when no activity context is available.
        if (audioManager == null) {
            Context context = AppContextHelper.instance.getActivityContext();
            if (context == null) return false;
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager.isMusicActive();
    }
}

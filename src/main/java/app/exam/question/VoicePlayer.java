/*
 * Plays one question's audio from a play button, seek bar and elapsed time label found inside the
 * given layout. bindAudio shows or hides the bar for a question and attaches a click handler that
 * toggles between pause, resume of the same URL, or stopping and starting a new URL. The host's
 * progress ticks move the elapsed time, and reset stops playback and clears the progress.
 */
package app.exam.question;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.exam.support.SoundPlayer;
import app.util.DateUtils2;
import cn.seltenix.caagrade.R;
import audio.AudioPlayer;
import audio.DurationCompletionListener;
import exam.QuestionItem;

public class VoicePlayer {

    public final View voiceLayout;
    public ImageView playBtn;
    public SeekBar seekBar;
    public TextView playTime;

    /**
     * Set by the click handler and cleared on completion or reset; onProgressTick only counts
     * while it is true.
     */
    public boolean playing = false;
    /**
     * Elapsed play time, increased by one for each progress tick.
     */
    public long position;
    /**
     * The URL now loaded; a click resumes when it equals the question's URL, and reset and
     * completion change it so the next click starts fresh.
     */
    public String currentUrl = null;

    public VoicePlayer(View voiceLayout) {
        this.voiceLayout = voiceLayout.findViewById(R.id.voicePlayLayout);
        if (this.voiceLayout != null) {
            playBtn = this.voiceLayout.findViewById(R.id.playBtn);
            seekBar = this.voiceLayout.findViewById(R.id.seekBar);
            playTime = this.voiceLayout.findViewById(R.id.playTime);
        }
    }

    public void bindAudio(QuestionItem q){
        if (voiceLayout == null){
            return;
        }
        final String audioUrl = q.getAudioUrl();
        // URLs that are null or shorter than 8 characters are treated as no audio, and the bar is
        // hidden.
        if (audioUrl == null || audioUrl.length() < 8) {
            voiceLayout.setVisibility(View.GONE);
            return;
        }

        voiceLayout.setVisibility(View.VISIBLE);

        if (playBtn == null) {
            return;
        }
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the toggle, so it shows the icon for the new state: play after
                // pausing, pause after starting.
                updatePlayIcon();
                // 切换播放状态
                playing = !playing;
                if (!playing) {
                    AudioPlayer.pause();
                    return;
                }
                // 同一个音频 继续播放
                if (currentUrl != null && currentUrl.equals(audioUrl)) {
                    AudioPlayer.getInstance().resume();
                    return;
                }
                // 这个时候 要播放新的 之前的停掉
                currentUrl = audioUrl;
                // Starting a new URL resets the elapsed count and the seek bar before playback.
                position = 0;
                seekBar.setProgress(0);
                AudioPlayer.stop();
                SoundPlayer.playMedia(audioUrl,
                        new DurationCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playing = false;
                                currentUrl = null;
                                playBtn.setImageResource(R.drawable.ic_exam_voice_play);
                            }
                            @Override
                            public void onDuration(long duration) {
                                if (duration < 1) {
                                    return;
                                }
                                // The cast applies before the division, so 95000 becomes a max of
                                // 95, in whole seconds like position.
                                seekBar.setMax((int) duration / 1000);
                            }
                        });
            }
        });
    }

    public final void updatePlayIcon() {
        if (playing) {
            playBtn.setImageResource(R.drawable.ic_exam_voice_play);
        } else {
            playBtn.setImageResource(R.drawable.ic_exam_voice_pause);
        }
    }

    public void onProgressTick(long time){
        // The time argument is not used: each call adds one to position, which matches the
        // seconds-based seek bar max when ticks arrive once per second.
        if (!playing) {
            return;
        }
        position++;
        playTime.setText(DateUtils2.formatDurationSeconds(position));
        seekBar.setProgress((int) position);
    }

    public void reset() {
        position = 0;
        // An empty string never equals a bound URL, which is at least 8 characters, so the next
        // play starts from the beginning.
        currentUrl = "";
        playTime.setText(DateUtils2.formatDurationSeconds(0));
        seekBar.setProgress(0);
        AudioPlayer.pause();
        playBtn.setImageResource(R.drawable.ic_exam_voice_play);
        playing = false;
    }
}

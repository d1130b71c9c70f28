/*
 * Plays an examiner's voice clip once its download reports back. The clip uses the same player,
 * with the start time and status callback taken from the monitor callback. Download errors are
 * dropped.
 */
package app.exam.support;

import cn.seltenix.fenrezo.model.MonitorAudioData;

public class ExamAudioCallback implements VoiceCommandPlayer.PlayCallback {

    public final MonitorAudioData audio;
    public final ExamMonitorCallback monitorCallback;
    public final VoiceCommandPlayer player;

    public ExamAudioCallback(ExamMonitorCallback monitorCallback, VoiceCommandPlayer voicePlayer, MonitorAudioData audio) {
        this.monitorCallback = monitorCallback;
        this.player = voicePlayer;
        this.audio = audio;
    }

    @Override
    public void onError(String err) {
    }

    @Override
    public void onResult(final boolean success) {
        player.playExamAudio(monitorCallback.time,audio,false, monitorCallback.statusCallback);
    }

}

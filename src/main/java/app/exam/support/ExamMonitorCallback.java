/*
 * Turns the examiners' monitor replies for one exam into actions. ExamSessionHelper reports the
 * number of failed polls in a row as progress and passes each command in a reply to this class.
 * The class then sends status updates, shows text dialogs, plays sound cues or downloads voice
 * commands. ExamAudioCallback reads its time and statusCallback fields when it plays a downloaded
 * clip.
 */
package app.exam.support;

import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import cn.seltenix.fenrezo.model.MonitorAudioData;
import org.apache.commons.lang3.StringUtils;
import fenrezo.dialog.ExamDialogs;

public class ExamMonitorCallback implements ExamSessionHelper.MonitorCallback {

    public final FenreZoConfig exam;
    public final ExamSessionHelper.ExamStatusCallback statusCallback;
    public final long time;

    public ExamMonitorCallback(ExamSessionHelper.ExamStatusCallback statusCallback, FenreZoConfig exam, long time) {
        this.statusCallback = statusCallback;
        this.exam = exam;
        this.time = time;
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Progress is the number of failed polls in a row. The fourth failure gives 4 and is
        // ignored. The fifth gives 5, which is passed on, and the counter is reset to 0 so
        // counting starts again.
        if(progress>=5){
            if(statusCallback!=null) statusCallback.onStatus(progress);
            ExamSessionHelper.setMachinePosition(0);
        }
    }

    @Override
    public void onMonitorAudio(MonitorAudioData audio) {

        // Status 0 is sent before the null and type checks, so the status callback hears of every
        // reply, even one with no audio.
        if(statusCallback!=null) statusCallback.onStatus(0);

        if (audio == null) return;
        final Integer audioType = audio.getMonitorAudioType();
        if (audioType == null)return;

        // Type 1 is the only type that downloads and plays a clip. Types 2 and 4 are handled here,
        // and any other type is dropped.
        if(audioType != 1) {
            switch (audioType) {
                case 2: {

                    String text = audio.getText();
                    // A text command with a null or empty text shows no dialog.
                    if (text == null || text.length() < 1) return;

                    ExamDialogs.showTextCommandDialog(exam,audio);
                    return;
                }
                case 4: {
                    SoundPlayer.playSoundThen(R.raw.audio_video_exam_cancel_collect_paper, new Runnable() {
                        @Override
                        public void run() {
                            // The log entry is written from the Runnable handed to playSoundThen.
                            FenreZoLogDao.saveScopedOperate("\u64ad\u653e\u6536\u5377\u6253\u56de\u6307\u4ee4",exam);
                        }
                    });
                    return;
                    }

            }
            return;
        }

        final String url = audio.getUrl();
        if (StringUtils.isBlank(url))return;
        //下载音频文件
        VoiceCommandPlayer voicePlayer = new VoiceCommandPlayer();
        voicePlayer.exam = exam;
        // The new player is handed to its own callback, so the clip is played by the same instance
        // that downloaded it.
        voicePlayer.downloadAudio(url,2,null, new ExamAudioCallback(this,voicePlayer,audio));
    }
}

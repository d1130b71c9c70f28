/*
 * Runs the timed stages that follow a recording: paper display, face comparison and barcode check,
 * each with an on-screen overlay, spoken prompts and a countdown. startNextStage picks one stage.
 * Each stage method checks its configured seconds, cancels any earlier timer, tells stageListener,
 * shows the overlay, plays the stage's audio list and only then starts a CountDownTimer2. The
 * timer ticks drive the listener and labels, and take at most one snapshot whose result is stored
 * in examConfig and FenreZoDao2. The face stage chains into the barcode stage when one is
 * configured. cancelCountdown bumps audioSession so that audio chains already started never start
 * a timer.
 */
package app.exam.stage;

import app.cyvofen.ExamStageLog;
import cn.seltenix.fenrezo.model.AudioItem;
import facedetect.FaceDetectController;
import app.exam.support.ExamSnapshot;
import app.exam.support.SoundPlayer;
import app.exam.support.VoiceCommandPlayer;
import app.exam.timer.CountDownTimer2;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.ErrorLogger;
import app.fenrezo.db.VoicePlayLogStore;
import app.util.AppContextHelper;
import app.util.ListUtils;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import cn.seltenix.fenrezo.widget.HollowRectangleView;
import com.tencent.VideoSnapshotHandle;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 考试阶段控制器
 * 负责人脸识别、条形码等考试阶段的控制
 */
public class ExamStageController {

    /**
     * Stopped at the start of startNextStage, so face detection does not keep running once a
     * post-recording stage begins.
     */
    public FaceDetectController flowListener;
    public VideoSnapshotHandle videoHandle;
    /**
     * Set to true when a stage with a positive duration starts; isRunning reports it, and no
     * method shown here sets it back to false.
     */
    public boolean running = false;
    /**
     * Used both as the lower bound for stage durations and in "+ ZERO" expressions that unbox an
     * Integer duration before it is passed on.
     */
    public static final int ZERO = 0;
    /**
     * Posts the delay between audio items; created on the main looper by postPlayNextAudio if
     * setHandler was not called first.
     */
    public Handler handler;
    /**
     * Receives all stage progress; cancelCountdown sets it to null, so it must be set again before
     * later stages can report anything.
     */
    public CountDownListener stageListener;
    /**
     * At most one stage timer is kept; each stage start method cancels and drops the previous one
     * before creating its own.
     */
    public CountDownTimer2 countDownTimer;
    /**
     * Generation counter for audio playback: playAudioList captures it, and cancelCountdown
     * increments it so older chains skip their end task.
     */
    private int audioSession = 0;

    // View references (bound internally)
    public View faceCompareLayout;
    /**
     * The framing overlay; configure is called with different arguments for the face stage and the
     * barcode stage.
     */
    public HollowRectangleView hollowRectangle;
    /**
     * Shows the remaining seconds for the face and barcode stages; the paper stage hides it when
     * showType is 3.
     */
    public TextView countDownText;
    /**
     * Used only by the paper stage when showType is 3, for the five-second prompt and then the
     * screenshot message.
     */
    public TextView countDownView2;
    public ImageView faceCompareImage;

    /**
     * Supplies stage flags, durations, audio lists and the file name, and also receives the
     * snapshot results written back during ticks.
     */
    public FenreZoConfig examConfig;
    public Activity activity;

    /**
     * Views are looked up immediately, so the activity's content view must already contain the
     * overlay ids when this runs.
     */
    public ExamStageController(Activity activity, FenreZoConfig config) {
        this.activity = activity;
        this.examConfig = config;
        bindViews(activity);
    }

    /**
     * 通知监听器
     */
    public interface CountDownListener {
        void onCountDownStart();
        /**
         * msg is a label only on the first call of a stage, with the full duration; timer ticks
         * pass null. The flag is true for face and barcode and false for the paper stage.
         */
        void onCountDownTick(String msg, Long millisUntilFinished, boolean isNetworkAvailable);
        /**
         * Fired when secondsLeft reaches 2 in the barcode and paper timers only; the face timer
         * never calls it.
         */
        void onCountDownNearEnd();
        /**
         * tips names the stage that finished; isNaturalEnd is the isEnd value passed through from
         * the stage start.
         */
        void onStageEnd(boolean isNaturalEnd, String tips);
    }

    public interface StageCallback {
        /**
         * Called before the chosen stage starts, with the stage's numeric id and its display text.
         */
        void onStageSelected(Integer stageTipsId, String stageTips);
    }

    // ========== 阶段控制方法 ==========

    /**
     * 开启下一个考试阶段
     */
    public void startNextStage(boolean isNaturalEnd, StageCallback callback) {
        if (flowListener != null) {
            flowListener.stop();
        }

        // Only one stage is started here, in fixed priority: paper display, then face, then
        // barcode. If none is configured, nothing starts and the callback is not called.
        boolean hasShowStage = examConfig.hasShowPaperStage();
        boolean hasFace = examConfig.hasFaceCompareStage();
        boolean hasQR = examConfig.hasBarCodeStage();

        // This stage log is sent whenever paper stages exist, whichever branch below is taken.
        if (examConfig.hasPaperStages()) {
            ExamStageLog.logStageAsync(6, examConfig.getSubjectRecordId());
        }

        if (hasShowStage) {
            if (callback != null) {
                callback.onStageSelected(5, "\u8bd5\u5377\u5c55\u793a");
            }
            startShowPaperStage(isNaturalEnd);
        } else if (hasFace) {
            if (callback != null) {
                callback.onStageSelected(6, "人脸比对");
            }
            // Face and barcode stages are prepared through StringUtils2 first; the paper display
            // stage is not.
            StringUtils2.prepareCompare(examConfig);
            startFaceCompareStage(isNaturalEnd);
        } else if (hasQR) {
            if (callback != null) {
                callback.onStageSelected(7, "条形码比对");
            }
            StringUtils2.prepareCompare(examConfig);
            startBarCodeStage(isNaturalEnd);
        }
    }

    /**
     * 开启人脸比对阶段
     */
    public final void startFaceCompareStage(boolean isEnd) {
        if (isEnd) {
            logInfo("录制自然结束,然后进入人脸比对阶段");
        } else {
            logInfo("手动停止录制,然后进入人脸比对阶段");
        }
        // A null or non-positive duration skips the stage: only a warning is logged, and
        // onStageEnd is never sent.
        Integer faceRecognizeCountDownTime = examConfig.getFaceRecognizeCountDownTime();
        if (faceRecognizeCountDownTime != null && faceRecognizeCountDownTime > ZERO) {
            running = true;
            if (stageListener != null) {
                // The listener gets the full duration before the prompts play, so the label is
                // visible while the audio runs.
                stageListener.onCountDownTick("人脸比对剩余时间：", faceRecognizeCountDownTime.longValue(), true);
            }
            countDownText.setText(faceRecognizeCountDownTime.toString());
            // 重置上次倒计时
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (stageListener != null) {
                stageListener.onCountDownStart();
            }

            faceCompareLayout.setVisibility(View.VISIBLE);
            faceCompareImage.setVisibility(View.VISIBLE);
            hollowRectangle.setVisibility(View.VISIBLE);
            // Face mode passes true and no hint text; the barcode stage passes false with a
            // placement hint.
            hollowRectangle.configure(true, null, examConfig.isLandscape());
            final int showType = examConfig.getShowType();
            List<AudioItem> faceRecognizeAudios = examConfig.getFaceRecognizeAudios();
            if (!ListUtils.isListEmpty(faceRecognizeAudios)) {
                logWarning("开始播放人脸比对指令,指令数量：" + faceRecognizeAudios.size());
            }
            // The countdown starts only after every prompt and its interval have finished. For
            // example, two 3-second prompts with 2-second intervals delay a 30-second countdown by
            // about 10 seconds.
            playAudioList(faceRecognizeAudios, new Runnable() {
                @Override
                public void run() {
                    // 开启人脸比对倒计时
                    startFaceCountdown(faceRecognizeCountDownTime + ZERO, isEnd, showType);
                }
            });

        } else {
            logWarning("人脸比对阶段时间为0，因此直接结束了录制");
        }
    }

    /**
     * 开启人脸比对倒计时
     */
    public final void startFaceCountdown(Integer countDownTime, boolean isEnd, int showType) {
        // Both the total duration and the tick length are in milliseconds, so onTick receives
        // whole seconds left.
        countDownTimer = new CountDownTimer2(countDownTime * 1000L, 1000L, new CountDownTimer2.CountDownListener() {
            @Override
            public void onTick(long secondsLeft) {
                if (stageListener != null) {
                    stageListener.onCountDownTick(null, secondsLeft, true);
                }
                countDownText.setText("" + secondsLeft);
                // Elapsed seconds. With countDownTime 30, interval is 10 and one face snapshot is
                // taken when secondsLeft is 20. With 9, interval is 3, which fails the check
                // below, so no snapshot is taken.
                long position = countDownTime - secondsLeft;
                long interval = countDownTime / 3;
                if (interval > 3 && position == interval) {
                    // While snapshots are blocked, this tick's capture is skipped, and no later
                    // tick matches interval again.
                    if (ExamSnapshot.isSnapshotBlocked()) {
                        return;
                    }
                    // The file name is read at tick time, so the async result is saved against
                    // this recording even if the config changes before the callback.
                    String fileName = examConfig.getFileName();
                    StringUtils2.captureFace(videoHandle, examConfig, new StringUtils2.PositiveListener() {
                        @Override
                        public void onResult(FenreZoConfig curExam) {
                            saveFaceCompare(fileName, curExam);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                // The face stage hands over to the barcode stage with the same isEnd, and
                // onStageEnd is sent only when no barcode stage follows.
                if (examConfig.hasBarCodeStage()) {
                    // 进入条形码比对阶段
                    startBarCodeStage(isEnd);
                } else {
                    logInfo("人脸比对阶段倒计时结束");
                    if (stageListener != null) {
                        stageListener.onStageEnd(isEnd, "人脸比对");
                    }
                }
            }

            // Merges the new face result from curExam with the barcode fields already held in
            // examConfig, because updateShowPaper rewrites all four values at once.
            private void saveFaceCompare(String fileName, FenreZoConfig curExam) {
                String faceImgUrl = curExam.getShowPaperFaceImageUrl();
                Double similarity = curExam.getShowPaperSimilarity();
                String barCodeImgUrl = examConfig.getShowPaperBarCordImageUrl();
                String barCode = examConfig.getShowPaperBarCode();
                if (examConfig != null) {
                    examConfig.setShowPaperFaceImageUrl(faceImgUrl);
                    examConfig.setShowPaperSimilarity(similarity);
                }
                FenreZoDao2.updateShowPaper(fileName, faceImgUrl, similarity, barCodeImgUrl, barCode);
            }
        });
        logInfo("开始进行人脸比对倒计时");
        countDownTimer.start();

    }

    /**
     * 开启条形码阶段
     */
    public final void startBarCodeStage(boolean isEnd) {
        // For the barcode stage the camera switches to resolution mode 3 and zooms to a quarter of
        // its maximum. For example, maxZoom 20 gives zoom 5, with integer division.
        if (videoHandle != null) {
            videoHandle.setVideoResolution(3);
            int maxZoom = videoHandle.getMaxZoom();

            int curZoom = maxZoom / 4;
            videoHandle.setZoom(curZoom);
        }
        if (isEnd) {
            logInfo("录制自然结束,然后进入条形码阶段");
        } else {
            logInfo("手动停止录制,然后进入条形码阶段");
        }
        Integer barcodeVerifyCountDownTime = examConfig.getBarcodeVerifyCountDownTime();
        // As in the face stage, a null or non-positive duration only logs a warning and ends
        // nothing.
        if (barcodeVerifyCountDownTime != null && barcodeVerifyCountDownTime > 0) {
            running = true;
            if (stageListener != null) {
                stageListener.onCountDownTick("条形码展示剩余时间：", barcodeVerifyCountDownTime.longValue(), true);
            }
            countDownText.setText(barcodeVerifyCountDownTime + "");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (stageListener != null) {
                stageListener.onCountDownStart();
            }

            faceCompareLayout.setVisibility(View.VISIBLE);
            faceCompareImage.setVisibility(View.GONE);
            hollowRectangle.setVisibility(View.VISIBLE);
            hollowRectangle.configure(false, "请将条形码放置于识别框内", examConfig.isLandscape());
            final int showType = examConfig.getShowType();
            List<AudioItem> barcodeVerifyAudios = examConfig.getBarcodeVerifyAudios();
            if (!ListUtils.isListEmpty(barcodeVerifyAudios)) {
                logWarning("开始播放条形码阶段指令,指令数量：" + barcodeVerifyAudios.size());
            }
            playAudioList(barcodeVerifyAudios, new Runnable() {
                @Override
                public void run() {
                    // The barcode state is reset to 0 after the prompts, just before the
                    // countdown, so a result from an earlier stage does not carry into this one.
                    StringUtils2.barCodeState = 0;
                    startBarCodeCountdown(barcodeVerifyCountDownTime + ZERO, isEnd, showType);
                }
            });
        } else {
            logWarning("条形码阶段时间为0，因此直接结束了录制");
        }
    }

    /**
     * 开始展示条形码阶段倒计时
     */
    public final void startBarCodeCountdown(Integer countDownTime, boolean isEnd, int showType) {
        countDownTimer = new CountDownTimer2(countDownTime * 1000L, 1000L, new CountDownTimer2.CountDownListener() {
            @Override
            public void onTick(long secondsLeft) {
                if (stageListener != null) {
                    stageListener.onCountDownTick(null, secondsLeft, true);
                }
                countDownText.setText(secondsLeft + "");
                long position = countDownTime - secondsLeft;
                StringUtils2.updateCountDown(secondsLeft);
                // For example, countDownTime 40 gives interval 5, and the capture runs when
                // secondsLeft is 35. Any duration under 24 gives an interval of at most 2, so no
                // capture is made.
                long interval = countDownTime / 8;
                if (interval > 2) {
                    boolean isSnapshot = position == interval;
                    if (isSnapshot) {
                        if (ExamSnapshot.isSnapshotBlocked()) {
                            return;
                        }
                        String fileName = examConfig.getFileName();
                        // The capture is skipped if a barcode is already stored, such as one found
                        // during the paper display stage.
                        if (TextUtils.isEmpty(examConfig.getShowPaperBarCode())) {
                            StringUtils2.captureBarCode(videoHandle, examConfig, new StringUtils2.PositiveListener() {
                                @Override
                                public void onResult(FenreZoConfig curExam) {
                                    saveShowPaper(fileName, curExam);
                                }
                            });
                        }
                    }
                }
                if (secondsLeft == 2) {
                    if (stageListener != null) {
                        stageListener.onCountDownNearEnd();
                    }
                }
            }

            // Mirror of saveFaceCompare: the barcode fields come from curExam, and the face fields
            // are kept from examConfig.
            private void saveShowPaper(String fileName, FenreZoConfig curExam) {
                String barCodeImgUrl = curExam.getShowPaperBarCordImageUrl();
                String barCode = curExam.getShowPaperBarCode();
                String faceImgUrl = examConfig.getShowPaperFaceImageUrl();
                Double similarity = examConfig.getShowPaperSimilarity();
                if (examConfig != null) {
                    examConfig.setShowPaperBarCordImageUrl(barCodeImgUrl);
                    examConfig.setShowPaperBarCode(barCode);
                }
                FenreZoDao2.updateShowPaper(fileName, faceImgUrl, similarity, barCodeImgUrl, barCode);
            }

            @Override
            public void onFinish() {
                logInfo("条形码阶段倒计时结束");
                if (stageListener != null) {
                    stageListener.onStageEnd(isEnd, "条形码");
                }
            }
        });
        logInfo("开始进行条形码阶段倒计时");
        countDownTimer.start();
    }

    /**
     * 开始试卷展示阶段
     */
    public void startShowPaperStage(boolean isEnd) {
        int showType = examConfig.getShowType();
        // showType 3 is the combined paper, barcode and face display; only that mode changes the
        // camera resolution and shows the overlay.
        if (videoHandle != null && showType == 3) {
            videoHandle.setVideoResolution(3);
        }
        if (isEnd) {
            if (showType == 3) {
                logInfo("录制自然结束,然后进入试卷条码人像展示阶段");
            } else {
                logInfo("录制自然结束,然后进入试卷展示阶段");
            }
        } else {
            if (showType == 3) {
                logInfo("手动停止录制,然后进入试卷条码人像展示阶段");
            } else {
                logInfo("手动停止录制,然后进入试卷展示阶段");
            }
        }
        Integer showStageCountDownTime = examConfig.getShowStageCountDownTime();
        if (showStageCountDownTime > 0) {
            running = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (stageListener != null) {
                // Unlike the other stages, this one passes false as the last tick argument and
                // sends onCountDownStart immediately after the first tick.
                stageListener.onCountDownTick("试卷展示剩余时间：", showStageCountDownTime.longValue(), false);
                stageListener.onCountDownStart();
            }
            if (showType == 3) {
                faceCompareLayout.setVisibility(View.VISIBLE);
                faceCompareImage.setImageResource(R.drawable.ic_video_exam_compare);
                faceCompareImage.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);
                hollowRectangle.setVisibility(View.VISIBLE);

                hollowRectangle.configure(true, null, examConfig.isLandscape());
                // The five-second prompt is shown up front only when the configured countdown
                // equals the stage time from the config.
                if (showStageCountDownTime.equals(examConfig.getShowStageTime())) {
                    countDownView2.setText(String.format(AppContextHelper.instance.getStringRes(R.string.show_paper_count_down), "5"));
                    countDownView2.setVisibility(View.VISIBLE);
                }
            }
            List<AudioItem> showStageAudios = examConfig.getShowStageAudios();
            if (!ListUtils.isListEmpty(showStageAudios)) {
                logWarning("开始播放试卷展示指令,指令数量：" + showStageAudios.size());
            }
            playAudioList(showStageAudios, new Runnable() {
                @Override
                public void run() {
                    startShowPaperCountdown(showStageCountDownTime + ZERO, isEnd, showType);
                }
            });
        } else {
            logWarning("试卷展示时间为0，因此直接结束了录制");
        }
    }

    /**
     * 开始试卷展示阶段倒计时
     */
    public final void startShowPaperCountdown(Integer countDownTime, boolean isEnd, int showType) {
        countDownTimer = new CountDownTimer2(countDownTime * 1000L, 1000L, new CountDownTimer2.CountDownListener() {
            @Override
            public void onTick(long secondsLeft) {
                if (stageListener != null) {
                    stageListener.onCountDownTick(null, secondsLeft, false);
                }
                long position = countDownTime - secondsLeft;
                // The elapsed seconds are written to the database on every tick, so the stored
                // duration follows the countdown even if the stage is cut short.
                FenreZoDao2.updateShowPaperDuration(examConfig.getFileName(), position);
                StringUtils2.updateCountDown(secondsLeft);
                if (showType == 3) {
                    // Five-second lead-in: at position 2 the prompt shows 3; from position 5 on,
                    // the screenshot message is shown instead.
                    long rest = 5 - position;
                    if (rest > 0) {
                        countDownView2.setText(String.format(AppContextHelper.instance.getStringRes(R.string.show_paper_count_down), rest + ""));
                    } else {
                        countDownView2.setText(AppContextHelper.instance.getStringRes(R.string.show_paper_screenshot));
                    }
                    // For example, countDownTime 15 gives interval 5, and a combined capture runs
                    // at secondsLeft 10. Durations under 9 give interval 2 or less and take no
                    // capture.
                    long interval = countDownTime / 3;
                    if (interval > 2) {
                        boolean isSnapshot2 = position == interval;
                        if (isSnapshot2) {
                            if (ExamSnapshot.isSnapshotBlocked()) {
                                return;
                            }
                            if (TextUtils.isEmpty(examConfig.getShowPaperBarCode())) {
                                String fileName = examConfig.getFileName();
                                StringUtils2.captureShowPaper(videoHandle, examConfig, new StringUtils2.PositiveListener() {
                                    @Override
                                    public void onResult(FenreZoConfig curExam) {
                                        saveShowPaper(fileName, curExam);
                                    }
                                });
                            }
                        }
                    }

                }
                if (secondsLeft == 2) {
                    if (stageListener != null) {
                        stageListener.onCountDownNearEnd();
                    }
                }
            }

            // Unlike the stage-specific savers, this one takes all four fields from curExam,
            // overwriting both the face and barcode values in examConfig.
            private void saveShowPaper(String fileName, FenreZoConfig curExam) {
                String faceImgUrl = curExam.getShowPaperFaceImageUrl();
                Double similarity = curExam.getShowPaperSimilarity();
                String barCodeImgUrl = curExam.getShowPaperBarCordImageUrl();
                String barCode = curExam.getShowPaperBarCode();
                if (examConfig != null) {
                    examConfig.setShowPaperFaceImageUrl(faceImgUrl);
                    examConfig.setShowPaperSimilarity(similarity);
                    examConfig.setShowPaperBarCordImageUrl(barCodeImgUrl);
                    examConfig.setShowPaperBarCode(barCode);
                }
                FenreZoDao2.updateShowPaper(fileName, faceImgUrl, similarity, barCodeImgUrl, barCode);
            }

            @Override
            public void onFinish() {
                // Only the paper stage hides the overlay when it finishes; the face and barcode
                // timers leave it visible.
                if (faceCompareLayout != null) {
                    faceCompareLayout.setVisibility(View.GONE);
                }
                logInfo("试卷展示倒计时结束");
                if (stageListener != null) {
                    stageListener.onStageEnd(isEnd, "试卷展示");
                }
            }
        });
        logInfo("开始进行试卷展示倒计时");
        // 开始计时
        countDownTimer.start();
    }

    // ========== 语音播放方法 ==========

    /**
     * 播放语音文件
     */
    public void playAudioList(final List<AudioItem> list, final Runnable endTask) {
        // With no prompts, endTask runs at once on the caller's thread, so the countdown starts
        // within the stage start call itself.
        if (ListUtils.isListEmpty(list)) {
            if (endTask != null) {
                endTask.run();
            }
            return;
        }
        // The end task runs only if audioSession is unchanged when the chain finishes. A
        // cancelCountdown in between stops a countdown from starting after cancellation.
        final int session = audioSession;
        playAudioAt(0, list, new Runnable() {
            @Override
            public void run() {
                if (session == audioSession && endTask != null) {
                    endTask.run();
                }
            }
        });
    }

    /**
     * Plays one item and continues with index + 1. Skipped items recurse at once; played or
     * already-heard items continue through postPlayNextAudio after their interval.
     */
    public final void playAudioAt(final int index, final List<AudioItem> list, final Runnable endTask) {
        try {
            // 参数检查
            if (ListUtils.isListEmpty(list)) {
                if (endTask != null) {
                    endTask.run();
                }
                return;
            }
            // Running past the last item is the normal way the chain ends and hands control to
            // endTask.
            if (index >= list.size()) {
                if (endTask != null) {
                    endTask.run();
                }
                return;
            }
            // A negative index returns without calling endTask, so that chain never reaches its
            // end task.
            if (index < 0) {
                return;
            }
            final AudioItem item = list.get(index);
            final String url = item.getUrl();
            // The gap after an item, in seconds; null or negative values mean no gap.
            Integer interval = item.getInterval();
            if (interval == null || interval < 0) {
                interval = 0;
            }
            // Items with no URL, or with no cached file for the URL, are skipped at once with no
            // interval wait.
            if (TextUtils.isEmpty(url)) {
                // 继续播放下一条
                playAudioAt(index + 1, list, endTask);
                return;
            }

            // 查询是否是有效文件
            final String filePath = VoiceCommandPlayer.getCachedPath(url);
            if (TextUtils.isEmpty(filePath)) {
                // 继续播放下一条
                playAudioAt(index + 1, list, endTask);
                return;
            }

            // 检查是否已播放
            if (VoicePlayLogStore.hasPlayedIfExamMode(examConfig, filePath)) {
                // 间隔后播放下一条
                postPlayNextAudio(index, list, interval, endTask);
            } else {
                // 播放语音文件
                final long interval2 = interval;
                SoundPlayer.playMedia(filePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Playback is recorded only after it completes, so a prompt cut off
                        // partway is not marked as played.
                        VoicePlayLogStore.recordPlayIfExamMode(examConfig, filePath, index);
                        // 间隔后播放下一条
                        postPlayNextAudio(index, list, interval2, endTask);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception in this call runs endTask, so the stage countdown still starts, and
            // the failing index is logged.
            if (endTask != null) {
                endTask.run();
            }
            logWarning("展示阶段播放语音考题,index:" + index + "，error：" + e.getMessage());
        }
    }

    public final void postPlayNextAudio(final int index, final List<AudioItem> list, long time, final Runnable endTask) {
        // Delays are posted on the main looper, so the next item and, in the end, the stage
        // countdown start on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAudioNext(index, list, endTask);
            }
        }, time * 1000L);
    }

    /**
     * The raw List type is accepted here and passed on unchanged to playAudioAt.
     */
    private void playAudioNext(int index, List list, Runnable endTask) {
        playAudioAt(index + 1, list, endTask);
    }

    // ========== Setters ==========

    public void setFlowListener(FaceDetectController flowListener) {
        this.flowListener = flowListener;
    }

    public void setStageListener(CountDownListener listener) {
        this.stageListener = listener;
    }

    public void setVideoHandle(VideoSnapshotHandle videoHandle) {
        this.videoHandle = videoHandle;
    }

    /**
     * Replacing the handler affects only delays posted afterward; delays already posted stay on
     * the old handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 是否正在倒计时
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 取消倒计时
     */
    public void cancelCountdown() {
        // Incrementing the session makes any pending audio chain skip its end task. Timers and the
        // listener are dropped, so later ticks or finishes are not reported.
        audioSession++;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (stageListener != null) {
            stageListener = null;
        }
    }

    // ========== Log 方法 ==========

    public void logInfo(String msg) {
        // Both log methods attach examConfig to each message so that entries can be tied to the
        // current exam.
        ErrorLogger.info(msg, examConfig);
    }

    public void logWarning(String msg) {
        ErrorLogger.warn(msg, examConfig);
    }

    // ========== 私有辅助方法 ==========

    public final void bindViews(Activity activity) {
        // findViewById returns null for ids not in the current layout, and the stage methods use
        // these views without null checks.
        this.activity = activity;
        this.faceCompareLayout = activity.findViewById(R.id.faceCompareLayout);
        this.hollowRectangle = activity.findViewById(R.id.hollowRectangleView);
        this.countDownText = activity.findViewById(R.id.countDown);
        this.countDownView2 = activity.findViewById(R.id.countDownView2);
        this.faceCompareImage = activity.findViewById(R.id.faceCompareImage);
    }
}

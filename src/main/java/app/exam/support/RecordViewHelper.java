/*
 * Static helpers for an exam video-recording screen. They show, hide and move the record,
 * camera-switch and progress views, set the activity's orientation, and prepare and start the
 * camera preview through the Tencent UGC recorder handle. configureRecording writes the exam's
 * settings into the shared AudioConfig singleton. startCameraPreview later reads that singleton to
 * choose among a simple preset preview, a fixed custom preset and a fully custom configuration, so
 * configureRecording should run before it. stopPreview and its two aliases tear the preview down
 * on the main thread. Button sizes and margins come from dp values converted by DensityUtils.
 */
package app.exam.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.sdk.AudioConfig;
import app.sdk.UgcSdkUtils;
import app.util.AppContextHelper;
import app.util.DensityUtils;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import cn.seltenix.fenrezo.widget.VideoRecordProgressView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUgcSdkHandle;

import org.apache.commons.lang3.StringUtils;

public class RecordViewHelper {

    /**
     * Within this class only MODE_PREVIEW changes behaviour: configureRecording reads
     * getPreQuality for it and getQuality for any other mode.
     */
    public static final int MODE_PREVIEW = 1;
    public static final int MODE_RECORD = 2;
    public static final int MODE_UPLOAD = 3;

    /**
     * 上传进度显示
     * @param recordButton 视频录制按钮
     * @param switchButton 切换前后置摄像头按钮
     * @param progressView 自定义进度球
     */
    public static void showFinishState(View recordButton, View switchButton, VideoRecordProgressView progressView) {
        if (recordButton != null) {
            recordButton.setVisibility(View.GONE);
        }

        if (switchButton != null) {
            switchButton.setVisibility(View.GONE);
        }

        // The progress ceiling is fixed at 100, and the centre text is set to be shown once that
        // maximum is reached.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setMaxProgress(100);
            progressView.setCenterTextStr("结束");
            progressView.setShowBtnTextWhenMaxProgress(true);
        }
    }

    /**
     * 按钮位置调换
     * @param view 录制控件
     * @param alignRight 是否右对齐
     */
    public static void layoutRecordButton(Context context, boolean alignRight, View view) {
        if (view == null) {
            return;
        }

        // Precondition: the view's params must be RelativeLayout params, or this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // A view with no params yet gets a square of the small button size (70 dp).
        if (layoutParams == null) {
            int smallSize = getSmallButtonSize();
            layoutParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        }

        // Each branch removes the opposite branch's rules first because RelativeLayout keeps
        // earlier rules, so toggling would otherwise mix centring with right alignment. The
        // right-aligned layout sits 51 dp from the right and 16 dp from the bottom and leaves
        // leftMargin untouched. The centred layout clears both side margins and uses the large
        // button size (78 dp) as its bottom margin.
        if (alignRight) {
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin = DensityUtils.instance.dpToPx(context, 51.0f);
            layoutParams.bottomMargin = DensityUtils.instance.dpToPx(context, 16.0f);

        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = getLargeButtonSize();
        }

        // Setting the params back makes the view lay out again, and it attaches the newly created
        // params when the view had none.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Uses the activity context held by AppContextHelper rather than a caller's context;
     * getLargeButtonSize does the same with 78 dp.
     */
    public static int getSmallButtonSize() {
        Context context = AppContextHelper.instance.getActivityContext();

        return DensityUtils.instance.dpToPx(context, 70.0f);
    }

    public static int getLargeButtonSize() {
        Context context = AppContextHelper.instance.getActivityContext();

        return DensityUtils.instance.dpToPx(context, 78.0f);
    }

    /**
     * 按钮位置调换
     * @param view 录制控件
     */
    public static void alignRight(View view) {
        // Unlike layoutRecordButton, this does nothing when the params are null or are not
        // RelativeLayout params. It only swaps centring for right alignment and changes no margins
        // or bottom rule.
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams == null) {
            return;
        }

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams2);
        }
    }

    /**
     * 设置录制摄像页面
     */
    public static void applyOrientation(Activity activity, FenreZoConfig examConfig, View view) {
        // The orientation is requested only when it differs from the current request, so repeated
        // calls with the same config request nothing new.
        int rot = activity.getRequestedOrientation();

        if (examConfig.isLandscape()) {
            if (rot != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rot != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (view != null) {
            // The view is visible only when the camera is switchable and the exam is not
            // auto-record. For example, switchable with auto-record off gives VISIBLE, and
            // auto-record on gives GONE whatever the switch setting.
            boolean autoRecord = examConfig.cameraSwitchable() && !examConfig.isAutoRecord();

            int v1 = autoRecord ? View.VISIBLE : View.GONE;

            view.setVisibility(v1);
        }
    }

    /**
     * 设置按钮可视情况
     * @param examConfig 考试配置
     * @param exchangeBtn 摄像前后切换按钮
     */
    public static void updateSwitchVisibility(FenreZoConfig examConfig, View exchangeBtn) {
        if (exchangeBtn == null) {
            return;
        }

        // Unlike applyOrientation, this depends only on cameraSwitchable and ignores auto-record;
        // examConfig must be non-null.
        boolean visible = examConfig.cameraSwitchable();

        int visibility = visible ? View.VISIBLE : View.GONE;

        exchangeBtn.setVisibility(visibility);
    }

    /**
     * 配置录制视频参数
     *
     */
    public static void configureRecording(FenreZoConfig examConfig, int mode) {
        // getStuExamTime returns a Long, so the comparison unboxes it and a null value throws.
        // Zero or negative values become Integer.MAX_VALUE, which startCameraPreview treats as no
        // duration cap.
        Long maxTime = examConfig.getStuExamTime();

        if (maxTime < 1) {
            maxTime = (long) Integer.MAX_VALUE;
        }
        String quality;

        if (mode == MODE_PREVIEW) {
            quality = examConfig.getPreQuality();
        } else {
            quality = examConfig.getQuality();
        }

        int videoQuality;
        // Mapping: blank, "small" or "Small" gives -1, the fixed custom preset in
        // startCameraPreview. "Low" gives 0, "Medium" 2 and "High" 3. Matching is case-sensitive,
        // so "medium" falls to the final branch and gives 0.
        if (StringUtils.isBlank(quality) || "small".equals(quality) || "Small".equals(quality)) {
            videoQuality = -1;
        } else if ("Low".equals(quality)) {
            videoQuality = 0;
        } else if ("Medium".equals(quality)) {
            videoQuality = 2;
        } else if ("High".equals(quality)) {
            videoQuality = 3;
        } else {
            videoQuality = 0;
        }

        // Every field is written into the shared singleton and read back by startCameraPreview.
        // bitRate, level, frameSize and retryCount are used only by its fully custom branch, as
        // bitrate, resolution, fps and GOP respectively.
        AudioConfig gradientConfig = AudioConfig.getInstance();

        gradientConfig.timeoutMillis = maxTime;

        gradientConfig.mode = videoQuality;
        gradientConfig.bitRate = 4800;
        gradientConfig.level = 1;
        gradientConfig.frameSize = 18;
        gradientConfig.retryCount = 3;
        gradientConfig.enabled = false;
        // A direction of 0, 1 or 3 sets muted to true, and startCameraPreview passes muted on as
        // isFront; any other value, such as 2, gives false.
        int direction = examConfig.getCameraDirection();
        boolean front = direction == 0 || direction == 1 || direction == 3;
        gradientConfig.muted = front;
    }

    /**
     * closePreview and releasePreview both delegate to stopPreview unchanged.
     */
    public static void closePreview(TXCloudVideoView videoView) {
        stopPreview(videoView);
    }

    public static void releasePreview(TXCloudVideoView videoView) {
        stopPreview(videoView);
    }

    public static void stopPreview(TXCloudVideoView videoView) {
        AppContextHelper appContextHelper = AppContextHelper.instance;
        // Off the main thread the call reposts itself there and returns at once, so the teardown
        // happens later and asynchronously.
        if (!appContextHelper.isMainThread()) {
            appContextHelper.runOnMainThread(() -> stopPreview(videoView));
            return;
        }

        if (videoView != null) {
            // The video view is removed before the view is detached. A null parent, or a parent
            // that is not a ViewGroup, leaves the view attached.
            videoView.removeVideoView();

            ViewParent cloudView = videoView.getParent();

            if (cloudView != null && cloudView instanceof ViewGroup) {
                ((ViewGroup) cloudView).removeView(videoView);
            }
        }
    }

    public static TXRecordCommon.TXUGCCustomConfig createCustomConfig() {
        // Fixed preset for quality mode -1: resolution -1, no minimum, no maximum, bitrate 1400,
        // GOP 3, 10 fps and no editing. startCameraPreview may replace maxDuration afterwards.
        TXRecordCommon.TXUGCCustomConfig config2 = new TXRecordCommon.TXUGCCustomConfig();
        config2.videoResolution = -1;
        config2.minDuration =  0;
        config2.maxDuration =  Integer.MAX_VALUE;
        config2.videoBitrate = 1400;
        config2.videoGop = 3;
        config2.videoFps = 10;
        config2.needEdit = false;
        return config2;
    }

    /**
     * 打开预览
     */
    public static boolean startCameraPreview(final TXUgcSdkHandle tXUgcSdkHandle, final TXCloudVideoView txCloudVideoView, final boolean checkRecord, final FenreZoConfig examConfig) {
        // Reads the AudioConfig singleton that configureRecording fills. Returns true only when
        // the SDK start call returns 0; any other code goes to UgcSdkUtils.onPreviewInitFailed and
        // the method returns false.
        AudioConfig gradientConfig = AudioConfig.getInstance();
        int minLength;
        if (examConfig != null) {
            tXUgcSdkHandle.setCompress(examConfig.isCompressVideo());
            minLength = examConfig.getMinLength();
        } else {
            // With no config, muted is forced to true in the shared singleton, so later readers
            // also see it. Compression is left unset, the minimum length is 0, and every audio and
            // mirror option below stays off or 0.
            gradientConfig.muted = true;
            minLength = 0;
        }

        boolean enableAEC = false;
        boolean enableANS = false;
        boolean enableAGC = false;
        boolean videoEncoderMirror = false;
        int videoRenderMirrorType = 0;

        if (examConfig != null) {
            enableAEC = examConfig.isEnableAEC();
            enableANS = examConfig.isEnableANS();
            enableAGC = examConfig.isEnableAGC();
            videoEncoderMirror = examConfig.isVideoEncoderMirror();
            videoRenderMirrorType = examConfig.getVideoRenderMirrorType();
        }
        // The mirror and audio-processing settings are pushed to the handle on every path, before
        // any preview starts.
        tXUgcSdkHandle.setVideoRenderMirrorType(videoRenderMirrorType);
        tXUgcSdkHandle.setVideoEncoderMirror(videoEncoderMirror);
        tXUgcSdkHandle.setEnableAEC(enableAEC);
        tXUgcSdkHandle.setEnableANS(enableANS);
        tXUgcSdkHandle.setEnableAGC(enableAGC);

        int mode = gradientConfig.mode;

        int resultCode;
        boolean useCustomPreview;

        // Branches by mode: 0 or above uses the simple preset with that quality, -1 uses the fixed
        // custom preset, and below -1 builds a custom config from the singleton's fields.
        if (mode >= 0) {
            TXRecordCommon.TXUGCSimpleConfig tXUGCSimpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
            tXUGCSimpleConfig.videoQuality = gradientConfig.mode;

            // The minimum length is converted from seconds to milliseconds, for example 5 to 5000.
            tXUGCSimpleConfig.minDuration = minLength * 1000;

            long timeoutMillis = gradientConfig.timeoutMillis;
            // The no-limit marker from configureRecording keeps the maximum at Integer.MAX_VALUE.
            // Otherwise the value is multiplied by 1000 and then by 3, for example 600 to
            // 1,800,000.
            if (timeoutMillis >= Integer.MAX_VALUE) {
                tXUGCSimpleConfig.maxDuration = Integer.MAX_VALUE;
            } else {
                tXUGCSimpleConfig.maxDuration = ((int)(timeoutMillis) * 1000) * 3;
            }
            tXUGCSimpleConfig.isFront = gradientConfig.muted;
            // touchFocus follows the singleton's enabled field, which configureRecording sets to
            // false.
            tXUGCSimpleConfig.touchFocus = gradientConfig.enabled;
            tXUGCSimpleConfig.needEdit = false;

            // Mute comes from the singleton's debug field, which configureRecording does not
            // write.
            tXUgcSdkHandle.setMute(gradientConfig.debug);
            // This flag is passed to onPreviewInitFailed; it is true only on this simple-preset
            // path.
            useCustomPreview = true;
            resultCode = tXUgcSdkHandle.startCameraSimplePreview(tXUGCSimpleConfig, txCloudVideoView);
        } else if (mode == -1) {
            useCustomPreview = false;
            TXRecordCommon.TXUGCCustomConfig tXUGCCustomConfig = createCustomConfig();
            // With checkRecord on and the exam's check-record option on, the duration cap is
            // removed. Otherwise non-positive times are also treated as no limit. minDuration
            // stays at the preset's 0 here because minLength is not applied.
            if (checkRecord && examConfig != null && examConfig.isOpenCheckRecord()) {
                tXUGCCustomConfig.maxDuration = Integer.MAX_VALUE;
            } else {
                long timeoutMillis2 = gradientConfig.timeoutMillis;
                if (timeoutMillis2 >= Integer.MAX_VALUE) {
                    tXUGCCustomConfig.maxDuration = Integer.MAX_VALUE;
                } else if (timeoutMillis2 <= 0) {
                    tXUGCCustomConfig.maxDuration = Integer.MAX_VALUE;
                } else {
                    tXUGCCustomConfig.maxDuration = ((int)(timeoutMillis2) * 1000) * 3;
                }
            }

            tXUGCCustomConfig.isFront = gradientConfig.muted;
            tXUGCCustomConfig.touchFocus = gradientConfig.enabled;
            tXUGCCustomConfig.enableAEC = enableAEC;
            tXUGCCustomConfig.enableANS = enableANS;
            tXUGCCustomConfig.enableAGC = enableAGC;
            resultCode = tXUgcSdkHandle.startCameraCustomPreview(tXUGCCustomConfig, txCloudVideoView);
        } else {
            // Unlike the -1 path, this starts from an empty config, takes its resolution, bitrate,
            // GOP and fps from the singleton, and applies minLength.
            TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
            config.videoResolution = gradientConfig.level;

            config.minDuration = minLength * 1000;

            long timeoutMillis3 = gradientConfig.timeoutMillis;
            if (timeoutMillis3 >= Integer.MAX_VALUE) {
                config.maxDuration = Integer.MAX_VALUE;
            } else {
                config.maxDuration = ((int)(timeoutMillis3) * 1000) * 3;
            }

            config.videoBitrate = gradientConfig.bitRate;
            config.videoGop = gradientConfig.retryCount;
            config.videoFps = gradientConfig.frameSize;
            config.isFront = gradientConfig.muted;
            config.touchFocus = gradientConfig.enabled;
            config.needEdit = false;
            config.enableAEC = enableAEC;
            config.enableANS = enableANS;
            config.enableAGC = enableAGC;

            useCustomPreview = false;

            resultCode = tXUgcSdkHandle.startCameraCustomPreview(config, txCloudVideoView);
        }

        boolean isLandscape = examConfig != null && examConfig.isLandscape();
        // Home orientation is 0 for a landscape exam and 1 otherwise, including a null config.
        // Render rotation and aspect ratio are reset to 0 after every start attempt, whether or
        // not it succeeded.
        int homeOrientation = isLandscape ? 0 : 1;

        tXUgcSdkHandle.setHomeOrientation(homeOrientation);
        tXUgcSdkHandle.setRenderRotation(0);
        tXUgcSdkHandle.setAspectRatio(0);

        if (resultCode == 0) {
            return true;
        }
        UgcSdkUtils.onPreviewInitFailed(useCustomPreview, resultCode, examConfig);
        return false;
    }

}

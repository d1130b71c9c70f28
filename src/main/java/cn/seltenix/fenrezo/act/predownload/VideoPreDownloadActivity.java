/*
 * Runs a video download for an exam question on its own screen, shows its progress and network
 * speed, and returns the final download state to the caller as the activity result. initData reads
 * the video URL and remaining seconds from the launching intent and starts a one-second timer.
 * Once read/write permission is granted, it calls VideoPreloader, whose callbacks drive
 * updateProgress, finish or onDownloadFailed. The timer thread samples the speed from DeviceInfo
 * and watches for a stalled progress value, and it passes both to the main thread through
 * uiHandler messages. finish stops the timer and the handler before it hands back downloadState.
 */
package cn.seltenix.fenrezo.act.predownload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.debug.DebugConfig;
import app.device.DeviceInfo;
import app.exam.preload.VideoPreloader;
import app.mvp.BaseActivity2;
import app.oss.UploadRegistry;
import app.util.AppContextHelper;
import app.util.ClickGuard;
import app.util.StringUtils;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import permission.PermissionRequester;

import app.util.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UI work runs on the main thread, but the speedTimer task runs on a Timer thread. That task
 * writes netSpeed, stallCount, lastProgress and stallNotified, and reads progress and
 * downloadState; it reaches views only through uiHandler.
 */
public class VideoPreDownloadActivity extends BaseActivity2 {
    /**
     * Speed monitor
     */
    public final DeviceInfo speedMonitor = new DeviceInfo();
    /**
     * Timer instance
     */
    public Timer speedTimer = null;
    /**
     * Download speed string
     */
    public String netSpeed = "0 KB/s";
    /**
     * Stall notification flag (prevents duplicate stall messages)
     */
    public boolean stallNotified = false;
    /**
     * These views are bound in initViews, so updateProgress, showErrorHint and startDownload
     * depend on initViews having run.
     */
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView netSpeedView;
    public TextView retryButton;
    public String videoUrl ;
    /**
     * Keeps 300 when the intent has no "videoLeftTime" extra, and is passed as the first argument
     * to preloadVideoWithCallback.
     */
    public long videoLeftSeconds = 300L;

    /**
     * MSG_SPEED carries the speed string in obj, while MSG_STALL carries no payload.
     */
    public static final int MSG_SPEED = 100;
    public static final int MSG_STALL = 101;

    /** Video download status: 1-downloading, 2-download finished, 3-download failed */
    public int downloadState;

    /**
     * Previous detection progress (used to detect download stall).
     */
    public float lastProgress = 0F;
    /**
     * Counts consecutive timer ticks on which progress equalled lastProgress.
     */
    public int stallCount = 0;
    /**
     * A fraction from 0 to 1 that updateProgress only lets grow; resetProgress is the one place
     * that lowers it, and it lowers it to 0.01.
     */
    public float progress = 0f;
    public String progressPercent = "0%";
    /**
     * Never reset within this activity instance, so once it reaches MAX_RETRY_COUNT every later
     * failure also opens the error dialog.
     */
    public int failCount = 0;
    /**
     * updateProgress jumps this count to maxBackPresses when progress reaches 1, which lets the
     * next back press leave directly.
     */
    public int backPressCount = 0;
    public final int maxBackPresses = 9999;
    public Handler uiHandler;


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_pre_download;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.pre_download_video_title);
    }

    @Override
    public void initViews() {
        progressText = findViewById(R.id.video_progress_tv);
        progressText.setText(String.format(getString(R.string.pre_download_video_progress),progressPercent));

        progressBar = findViewById(R.id.video_progress);

        netSpeedView = findViewById(R.id.netSpeedView);

        retryButton = findViewById(R.id.btn_again_download);
        retryButton.setOnClickListener(this::onRetryClick);

        // The timer task skips its speed and stall messages while uiHandler is null.
        initUiHandler();

    }

    @Override
    public void initData( ) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        videoLeftSeconds = intent.getLongExtra("videoLeftTime",300L);
        videoUrl = intent.getStringExtra("videoUrl");
        // A blank URL ends the screen before the timer starts, and the result status is 0 because
        // downloadState has not been set yet.
        if(StringUtils.isBlank(videoUrl)){
            if(DebugConfig.enabled) DialogUtils2.INSTANCE.showDefaultMessage("videoUrl参数不对");
            finish();
            return;
        }
        startSpeedTimer();
        // Posted to the main thread so the permission prompt and startDownload's view changes
        // happen there.
        AppContextHelper.instance.runOnMainThread(this::startDownloadFlow);
    }

    /**
     * Permission check then start download.
     */
    private void startDownloadFlow() {
        checkPermissionThen(this::startDownload);
    }

    /**
     * Retry download.
     */
    private void retryDownloadFlow() {
        checkPermissionThen(this::startDownload);
    }

    /**
     * Requests the file read/write permissions before running granted.
     */
    public final void checkPermissionThen(Runnable granted) {
        String[] permissions = PermissionUtils.getReadWritePermissionArray();
        PermissionRequester.INSTANCE.requestFromActivityWithFallback(
                permissions,
                "文件读写权限",
                "考题下载",
                () -> {
                    // A null granted still accepts the grant but does nothing after it.
                    if (granted != null) {
                        granted.run();
                    }
                },
                () -> {
                    // Refusing the permission closes the screen, which returns the current
                    // downloadState as the status.
                    finish();
                }
        );
    }


    @Override
    public void finish() {
        // The timer is cancelled before the handler is released, so no new tick can queue a
        // message after the queue has been cleared.
        cancelSpeedTimer();
        releaseUiHandler();
        // The result code is always RESULT_OK. The status is 0 if the download never started, 1 if
        // the screen closed mid-download, 2 when finished and 3 after a failure.
        setResultStatus(downloadState);
        super.finish();
    }

    private void onRetryClick(View v) {
        // Clicks that ClickGuard rates as too fast are dropped.
        boolean isFastClick = ClickGuard.instance.isFastClick(v);
        if (!isFastClick) {
            // Run download on the UI thread.
            AppContextHelper.instance.runOnMainThread(this::retryDownloadFlow);
        }
    }

    public final void showExitDialog() {
        if(!AppContextHelper.instance.isMainThread()){
            AppContextHelper.instance.runOnMainThread(this::showExitDialog);
            return;
        }
        String content = getString(R.string.pre_download_video_back_hint);
        Spanned text = Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY);
        // Confirming calls finish, while cancel passes null so the dialog only closes.
        DialogUtils2.INSTANCE.showDualRunnableDialog("提示", text, "确认退出", "取消", this::finish, null);
    }

    public final void startSpeedTimer() {
        // Guard makes repeat calls no-ops while a timer exists.
        if (speedTimer != null) {
            return;
        }
        speedTimer = new Timer();

        // Fires at once and then every 1000 ms; checkStall counts these ticks, so its threshold in
        // seconds depends on this period.
        speedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                netSpeed = speedMonitor.getDownloadSpeed();
                // Only this exact string triggers the log, and only while downloading.
                if("0 KB/s".equals(netSpeed)){
                    if(downloadState == 1){
                        showToast("视频考题实时下载网速0 KB/s,可能会导致下载失败！");
                    }
                }
                // Copied to a local because releaseUiHandler can null the field on the main thread
                // between the check and the send.
                Handler handler = uiHandler;
                if (handler != null) {
                    Message message = Message.obtain(handler, MSG_SPEED, netSpeed);
                    handler.sendMessage(message);
                }
                checkStall();//越过15秒
            }
        }, 0, 1000L);

    }

    public final void showErrorDialog() {
        if(!AppContextHelper.instance.isMainThread()){
            AppContextHelper.instance.runOnMainThread(this::showErrorDialog);
            return;
        }
        String content = getString(R.string.pre_download_video_error_hint);
        Spanned text = Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY);
        DialogUtils2.INSTANCE.showSimpleDialog(text);
    }

    public final void updateProgress(float newProgress) {
        // Keeps the bar from moving back: with 0.4 stored, a callback of 0.3 still shows 40%.
        if (this.progress > newProgress) {
            newProgress = this.progress;
        }else{
            this.progress = newProgress;
        }
        // Exact equality, so 0.999 leaves the state at 1.
        if (newProgress == 1F) {
            backPressCount = maxBackPresses;
            this.downloadState = 2;
        }
        
        // Truncates, e.g. 0.456 gives 45 and "45%".
        int progressValue = (int) (100 * newProgress);
        progressBar.setProgress(progressValue);
        progressPercent = progressValue +"%";

        // Clears the error icon that showErrorHint may have set.
        progressText.setCompoundDrawables(null, null, null, null);
        String content = String.format(getString(R.string.pre_download_video_progress),progressPercent);
        progressText.setText(content);
    }

    public final void startDownload() {
        // Counters are cleared before downloadState becomes 1, so checkStall, which returns early
        // in any other state, starts from fresh values.
        resetProgress();
        netSpeedView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        downloadState = 1 ;
        showToast("视频考题开始下载");

        VideoPreloader.preloadVideoWithCallback(videoLeftSeconds,videoUrl, new VideoPreloader.PreloadCallback() {
            @Override
            public void onSuccess(long videoId, long downloadId, String localPath) {
                // The state is set before finish so the result carries 2.
                downloadState = 2 ;
                showToast("视频考题下载成功");
                finish();
            }

            @Override
            public void onProgress(float progress) {
                updateProgress(progress);
            }
            @Override
            public void onAlreadyExists(String localPath) {
                // 1.00F meets the equality in updateProgress, which sets downloadState to 2 before
                // finish runs.
                updateProgress(1.00F);
                showToast("需要下载的视频考题本地文件存在");
                finish();
            }
            @Override
            public void onError(long videoId, int errorCode, String errorMessage, String localPath) {
                onDownloadFailed();
            }

        });
    }

    public void onDownloadFailed() {
        downloadState = 3 ;
        failCount++;
        showToast("视频考题下载失败，当前为第‘" + failCount + "’次下载");
        showErrorHint();
        netSpeedView.setVisibility(View.GONE);
        // The comparison is >=, so the eighth failure and every one after it show the dialog.
        if(failCount >= MAX_RETRY_COUNT){
            showErrorDialog();
        }
    }

    /**
     * 最大重试次数 8
     */
    public static final int MAX_RETRY_COUNT = 8 ;

    public final void resetProgress() {
        stallCount = 0 ;
        // Set directly to get past updateProgress's no-decrease rule. Being non-zero, it lets
        // checkStall record lastProgress on the first tick and count stalls even if no progress
        // callback ever arrives.
        progress = 0.01f;
        stallNotified = false ;
        updateProgress(progress);
    }

    /**
     * Runs on the speed timer thread once a second.
     */
    public final void checkStall() {
        if (downloadState != 1) {
            return;
        }
        // Once lastProgress is recorded, 16 more unchanged ticks bring stallCount to 16, and the
        // tick after that sends MSG_STALL, roughly 17 seconds later.
        if (stallCount > 15) {
            Handler handler = uiHandler;
            if (handler != null && !stallNotified) {
                Message message = Message.obtain(handler, MSG_STALL);
                handler.sendMessage(message);
                // Only one stall message goes out per attempt, until resetProgress clears this
                // flag.
                stallNotified = true;
                UploadRegistry.cancel(videoUrl);
            }
        } else {
            // 进度没有动时累加计数；如果卡在同一进度并且 lastProgress 被更新后仍未增长 -> increment
            if (lastProgress != 0 && lastProgress == progress) {
                stallCount++;             // 进度没有增长，检测计数＋1
            } else {
                // Covers the first tick, where lastProgress is still 0, and any change in
                // progress.
                stallCount = 0;             // 正常请求源进度在更新
                lastProgress = progress;    // 记录请求源进度
            }
        }
    }

    public final void setResultStatus( @Nullable Integer status) {
        Intent resultIntent = new Intent();
        // A null status is stored as a null extra.
        resultIntent.putExtra("status",status);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    public final void showErrorHint() {
        Drawable errorDrawable = ContextCompat.getDrawable(this,R.drawable.ic_red_tip);
        String errorContent = getString(R.string.pre_download_error_hint);
        Spanned errorSpanned = Html.fromHtml(errorContent,Html.FROM_HTML_MODE_LEGACY);
        progressText.setText(errorSpanned);
        if(errorDrawable != null){
            progressText.setCompoundDrawablePadding(8);
            // setCompoundDrawables uses the drawable's bounds, so they must be set first; the
            // padding of 8 is in pixels.
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            progressText.setCompoundDrawables(errorDrawable, null, null, null);
        }
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        backPressCount ++ ;
        // After completion the count already equals the maximum, so the press falls through to the
        // default behaviour.
        if( backPressCount >= maxBackPresses ){
            super.onBackPressed();
        }else{
            showExitDialog();
        }
    }

    public final void releaseUiHandler( ) {
        if ( uiHandler!= null) {
            // A null token removes every pending message and callback.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    public final void cancelSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            // Nulled so startSpeedTimer can create a fresh timer.
            speedTimer = null;
        }
    }

    public final void initUiHandler() {
        // Bound to the main looper so handleMessage can touch views.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SPEED:
                        String netSpeed = (String)msg.obj;
                        netSpeedView.setText(String.format(getString(R.string.pre_download_video_net_speed),netSpeed));
                        break;
                    case MSG_STALL:
                        if ( uiHandler!= null) {
                            // Drops any queued duplicate stall messages before handling this one.
                            uiHandler.removeMessages(MSG_STALL);
                        }
                        // Sets the state to 3, which makes checkStall return early from then on.
                        onDownloadFailed();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public final void showToast(String msg) {
        // Writes the message through FenreZoLogDao; nothing is shown on screen here. It is also
        // called from the timer thread.
        FenreZoLogDao.saveScopedOperate(msg,null);
    }

}

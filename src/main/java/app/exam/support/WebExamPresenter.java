/*
 * Shows an objective-question exam page in a YksWebView and reacts to its bridge events. bindViews
 * must run first to register this presenter with the web view and ExamBridge. loadWebExam or
 * showWebExam then loads the page. The exam list is opened through appShowExamList only after both
 * the page-loaded event and the end of the voice command. Requests to view an image open a
 * full-screen PhotoView in the container, with retries on load failure. Each event is logged
 * against the current exam.
 */
package app.exam.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.ImageUtils;
import app.log2.ExamBridge;
import app.util.AppContextHelper;
import app.util.UrlResolver;
import app.fenrezo.db.FenreZoLogDao;
import app.webbridge.StringResultCallback;
import app.webbridge.VideoEventCallback;
import app.widget.PhotoView;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.x5webview.YksWebView;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import imageload.ImageLoadCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.apache.commons.lang3.StringUtils;

/**
 * 客观题
 */
public class WebExamPresenter implements VideoEventCallback, StringResultCallback {

    public FenreZoConfig examInfo;
    public ViewGroup container;
    public YksWebView webView;
    public View loadingView;
    public boolean pageLoaded = false;
    public boolean audioFinished = false;

    /**
     * 页面加载失败
     */
    @Override
    public void onReady() {
        logEvent("客观题加载失败");
        if(loadingView==null) return;
        // The loading view is shown on failure, and showWebExam hides it again before a reload.
        this.loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * 页面加载成功
     */
    @Override
    public void onShowDialog(String s, String s1) {

        logEvent("客观题加载成功");

        pageLoaded = true;

        // onAudioFinished only sets its flag and does not call showExamListIfReady, so this call
        // opens the list only when the audio has already finished.
        showExamListIfReady(examInfo);
    }

    /**
     * 全屏展示题目图片，单击关闭
     * @param imgUrl 图片地址
     */
    @Override
    public void onResult(final String imgUrl)

    {

        // Without a bound container or an activity context, no viewer is opened.
        if (container == null) return;

        Context mContext = AppContextHelper.INSTANCE.getActivityContext();

        if(mContext==null)return;

        final PhotoView photoView = new PhotoView(mContext);
        photoView.setBackgroundColor(AppContextHelper.INSTANCE.getColorCompat(R.color.white30));
        photoView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The viewer is added on top of the container, and the tap listener below removes it
        // again.
        container.addView(photoView);
        photoView.setVisibility(View.VISIBLE);

        ImageUtils.companion.loadImage(photoView, imgUrl, false, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(@Nullable ImageView imageView, @Nullable String s, @NonNull String url) {
                //加载失败时重试
                WebExamPresenter.this.loadImageWithRetry(imageView,s,1);
            }

            @Override
            public void onLoadSuccess(@Nullable ImageView v, @Nullable Bitmap bitmap) {

            }
        });

        photoView.setOnSingleTapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(photoView);
            }
        });

    }


    /**
     * 容错机制，尝试次数达到5次后不再加载
     */
    public final void loadImageWithRetry(final ImageView photoView,final String uri,final int tried) {
        final int maxTry = 5;
        // For example, tries 1 to 4 each reload, and a failure on try 4 calls this with 5, which
        // stops.
        if(tried>=maxTry)return;
        ImageUtils.companion.loadImage(photoView, uri, false,new ImageLoadCallback() {
            @Override
            public void onLoadFailed(ImageView imageView, String s, String url) {
                loadImageWithRetry(imageView,s,tried+1);
            }

            @Override
            public void onLoadSuccess(@Nullable ImageView v, @Nullable Bitmap bitmap) {

            }
        });
    }

    /**
     * 加载客观题
     */
    public void showWebExam(FenreZoConfig exam) {

        // The loading view is hidden before the checks, so it stays hidden even when no page is
        // loaded.
        if(this.loadingView!=null) this.loadingView.setVisibility(View.GONE);

        if(webView==null||exam==null)return;

        String url = exam.getWebExamUrl();

        if(StringUtils.isBlank(url))return;

        this.examInfo = exam;
        // The URL is resolved through UrlResolver here, while loadWebExam loads the raw URL.
        url = UrlResolver.INSTANCE.resolve(url);
        webView.loadUrl(url);

    }

    public void bindViews(ViewGroup container, YksWebView webView, View containerView) {
        this.container = container;
        this.webView = webView;
        this.loadingView = containerView;

        // Registers this presenter as the page listener before ExamBridge binds it, so load and
        // image events reach it.
        webView.setListener(this);
        webView.setShowProgress(false);
        webView.initSettings(null);
        webView.setVerticalScrollBarEnabled(false);
        ExamBridge.getInstance().bindWebView(webView,this);
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onProgress(int percent) {

    }

    public void showExamListIfReady(FenreZoConfig exam) {

        if (exam == null) return;

        if(StringUtils.isBlank(exam.getWebExamUrl())) return;

        // The list is opened only on a visible web view, and loadWebExam makes the view visible.
        if(webView==null||webView.getVisibility()!=View.VISIBLE)return;

        if (!isReady()) return;

        // The javascript: URL runs the page's own appShowExamList function.
        webView.loadUrl("javascript:appShowExamList()");
    }

    public boolean isReady(){
        return pageLoaded && audioFinished;
    }

    public void onAudioFinished() {
        logEvent("客观题语音指令播放完成");
        audioFinished = true;
    }

    @Override
    public boolean shouldHandle(String url) {
        return false;
    }

    public void loadWebExam(FenreZoConfig exam) {

        if(webView==null)return;

        // The view is hidden first, so a null exam or blank URL leaves it hidden.
        webView.setVisibility(View.GONE);

        if(exam==null)return;

        String url = exam.getWebExamUrl();
        if(StringUtils.isBlank(url))return;

        this.examInfo = exam;
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        logEvent("当前考试是客观题,考题页面:" + url);
    }

    public final void logEvent(String message){
        // The entry is logged against whatever exam was last loaded, which is null before the
        // first load.
        FenreZoLogDao.saveScopedOperate(message,examInfo);

    }
}

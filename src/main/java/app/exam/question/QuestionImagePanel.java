/*
 * Shows a question's images and video in a grid inside a container and opens tapped items: images
 * as a full-size PhotoView laid over the container, videos in one shared full-screen player.
 * bindQuestionList must run first, because it stores the container and exam that addImageQuestion,
 * clearImageViews and reportError rely on, and it routes adapter clicks to showQuestionItem. A
 * failed full-size load is logged and retried until the fifth attempt, after which every PhotoView
 * is removed. A single tap on a PhotoView closes it, and releasePlayer closes the player.
 */
package app.exam.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.check.FileUtils;
import app.exam.preload.VideoPreloader;
import app.image.ImageUtils;
import app.imageload.ImageLoadCallback;
import app.text.FilePaths;
import app.util.AppContextHelper;
import cn.seltenix.caagrade.R;
import app.fenrezo.adapter.MediaQuestionAdapter;
import app.fenrezo.db.FenreZoLogDao;
import app.widget.PhotoView;

import cn.seltenix.aliyunplayer.FullScreenPlayer;
import cn.seltenix.fenrezo.model.MediaMessage;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.List;

public class QuestionImagePanel {
    public RecyclerView recyclerView;
    /**
     * Created on the first video click and reused afterwards; startVideo and setVideoUrl do
     * nothing until then.
     */
    public FullScreenPlayer videoPlayer;
    public FenreZoConfig exam;
    /**
     * Parent passed to bindQuestionList; full-size PhotoViews are added to it and removed from it.
     */
    public ViewGroup container;

    /** Opens a clicked item: videos in the player, images in a full-size view. */
    private void showQuestionItem(FenreZoConfig examInfo, MediaQuestionAdapter adapter, MediaMessage msg) {
        if (msg.isVideo()) {
            if (videoPlayer == null) {
                videoPlayer = new FullScreenPlayer();
            }
            // Without an exam, the flag passed to the player defaults to true.
            boolean playing = examInfo != null ? examInfo.isPlayProcessChangeable() : true;
            videoPlayer.setPlaying(playing);
            String url = msg.getImgUrl();
            // A copy that VideoPreloader cached under a name derived from the url is played when
            // it exists; otherwise the url is streamed.
            String localPath = VideoPreloader.toLocalPath(VideoPreloader.toLocalFileName(url));
            if (FileUtils.fileExists(localPath)) {
                videoPlayer.show(localPath);
            } else {
                videoPlayer.show(url);
            }
            videoPlayer.start();
        } else {
            addImageQuestion(msg.getImgUrl(), adapter);
        }
    }

    /** Closes the full-size image on a single tap. */
    private void removeImageOnTap(MediaQuestionAdapter adapter, PhotoView photoView, View view) {
        // The adapter is null for an image opened automatically by bindQuestionList, so there is
        // no error flag to reset then.
        if (adapter != null && adapter.hasLoadError()) {
            adapter.resetLoadError();
        }
        if (container == null) {
            return;
        }
        container.removeView(photoView);
    }

    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.close();
        }
    }

    /** Removes all PhotoView children from the container. */
    public void clearImageViews() {
        if (container == null) {
            return;
        }
        int count = container.getChildCount();
        // Walking backwards means a removal only shifts children that were already checked;
        // removing index 3 of 5 leaves indexes 0 to 2 in place.
        for (int i = count - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof PhotoView) {
                container.removeView(child);
            }
        }
    }

    /** Retries loading the image, giving up after the fifth attempt. */
    public final void loadImageWithRetry(ImageView imageView, String url, int attempt) {
        // addImageQuestion starts the count at 1, and each failure calls again with attempt plus
        // one, so attempts 1 to 4 load. The call with attempt 5 logs, removes every PhotoView and
        // stops.
        if (attempt >= 5) {
            clearImageViews();
            reportError("图片试题大图加载重试" + attempt + "次失败,图片：" + url);
            return;
        }
        ImageUtils.companion.loadImage(imageView, url, false, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap bitmap) {
            }

            @Override
            public void onLoadFailed(ImageView imageView, String url, String str) {
                // The retry uses the view and url reported by the failed load.
                loadImageWithRetry(imageView, url, attempt + 1);
            }
        });
    }

    /** Binds the question media list and updates the count text. */
    public void bindQuestionList(ViewGroup parent, TextView tvCount, View moreBtn, List<MediaMessage> messages, FenreZoConfig examInfo, boolean isFullScreen, boolean singleImageAutoAdd) {
        container = parent;
        exam = examInfo;
        recyclerView = parent.findViewById(R.id.recyclerView);
        if (recyclerView == null) {
            return;
        }
        boolean landscape;
        // Only the last item is checked for a video, and it counts only if its url is longer than
        // 3 characters. For example, four items ending in such a video show 3 images and 1 video;
        // a last video with a shorter url is counted as an image.
        int size = messages.size();
        // The last element is read only when the list is non-empty.
        MediaMessage last = size > 0 ? messages.get(size - 1) : null;
        int imgCount = size;
        int videoCount = 0;
        if (last != null && last.isVideo()) {
            String url = last.getImgUrl();
            if (url != null && url.length() > 3) {
                videoCount = 1;
                imgCount = size - 1;
            }
        }
        if (videoCount > 0) {
            if (imgCount > 0) {
                tvCount.setText("图片" + imgCount + "张,视频" + videoCount + "段");
            } else {
                tvCount.setText("视频" + videoCount + "段");
            }
        } else {
            tvCount.setText("图片" + imgCount + "张");
        }
        moreBtn.setVisibility(View.GONE);
        if (examInfo != null) {
            landscape = examInfo.isLandscape();
        } else {
            landscape = true;
        }
        // Landscape uses 6 columns in full screen and 3 otherwise, portrait uses 4, and a missing
        // exam counts as landscape.
        int spanCount = landscape ? (isFullScreen ? 6 : 3) : 4;

        // The more button appears beyond two full rows; for example, 9 items in portrait exceed 8.
        if (size > spanCount * 2) moreBtn.setVisibility(View.VISIBLE);

        // Fewer items than columns shrink the span to the item count. An empty list gives 0 and
        // returns below, after the count text is set but before any adapter is attached.
        if (messages.size() < spanCount) spanCount = messages.size();

        if (spanCount < 1) return;

        recyclerView.setVerticalScrollBarEnabled(spanCount > messages.size() ? true : false);

        Context ctx = AppContextHelper.instance.getActivityContext();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ctx, spanCount);

        MediaQuestionAdapter adapter = new MediaQuestionAdapter(messages);
        adapter.setExamInfo(examInfo);

        // The click captures this adapter so that tap-to-close can reset its load error.
        adapter.listener = msg -> showQuestionItem(examInfo, adapter, msg);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // A single item is opened right away when requested
        if (singleImageAutoAdd && messages.size() == 1) {
            addImageQuestion(messages.get(0).getImgUrl(), null);
        }
    }

    /** Shows the image full size in a PhotoView over the container. */
    public void addImageQuestion(String url, final MediaQuestionAdapter adapter) {
        String loadUrl = url;
        // With no exam, compression is off.
        boolean compress = exam != null ? exam.isCompressQuestImg() : false;

        if (compress && !url.contains("?")) {
            // Compression loads the 2048 thumbnail variant by appending its size to a url that has
            // no query yet.
            loadUrl = FilePaths.pathBuilder(url)
                    .append(ImageUtils.getThumbSize2048())
                    .toString();
        }

        AppContextHelper appHelper3 = AppContextHelper.instance;

        Context ctx = appHelper3.getActivityContext();
        final PhotoView photoView = new PhotoView(ctx);
        photoView.setBackgroundColor(appHelper3.getColorCompat(R.color.white30));
        // -1 is MATCH_PARENT on both axes, so the image covers the container. The container must
        // already have been set by bindQuestionList.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -1);
        photoView.setLayoutParams(rlp);
        container.addView(photoView);
        photoView.setVisibility(View.VISIBLE);

        ImageLoadCallback callback = new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap bitmap) {
            }

            @Override
            public void onLoadFailed(ImageView imageView, String url, String str) {
                reportError("图片试题大图加载失败,图片:" + url);
                // The first failure is logged, then retried starting at attempt 1.
                loadImageWithRetry(imageView, url, 1);
            }
        };

        String result = ImageUtils.companion.loadImage(photoView, loadUrl, false, callback);
        // A non-null result from the loader is logged together with the url that was actually
        // requested.
        if (result != null) {
            reportError("图片试题大图加载:" + loadUrl + ",result:" + result);
        }

        // A tap removes only this PhotoView; the adapter is null when the image was auto-opened.
        photoView.setOnSingleTapClickListener(view -> removeImageOnTap(adapter, photoView, view));
    }

    /**
     * Static forwarders to reportError and loadImageWithRetry.
     */
    public static void reportErrorFor(QuestionImagePanel self, String s) {
        self.reportError(s);
    }

    public static void loadImageFor(QuestionImagePanel self, ImageView iv, String url, int attempt) {
        self.loadImageWithRetry(iv, url, attempt);
    }

    /**
     * Both methods do nothing until a video has been opened.
     */
    public void startVideo(String url, long time) {
        if (videoPlayer != null) videoPlayer.showTimeProgress(url, time);
    }

    public void setVideoUrl(String url, String imageUrl) {
        if (videoPlayer != null) videoPlayer.showTimeText(url, imageUrl);
    }

    /**
     * Each message is saved with the exam stored by bindQuestionList, which may be null.
     */
    public final void reportError(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }
}

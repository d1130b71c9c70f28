/*
 * Shows the images and videos attached to a question in one list, choosing a layout from
 * MediaMessage.getType: 1 for image rows and 2 for video rows. Image rows may get a thumbnail
 * suffix on their URL and are loaded through ImageUtils. After a failure they are retried through
 * ImageLoader up to a cap, then show an error image, set isLoadError and log the failure with
 * examInfo. Video rows get a thumbnail only if VideoPreloader has a local copy. Callers can poll
 * hasLoadError and call resetLoadError to redraw.
 */
package app.fenrezo.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.exam.preload.VideoPreloader;
import app.exam.question.ImageLoader;
import app.image.ImageUtils;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.fenrezo.model.MediaMessage;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import callback.ImageLoadCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;

/**
 * 图片和视频题目
 *
 */
public class MediaQuestionAdapter extends BaseDelegateMultiAdapter<MediaMessage, BaseViewHolder> {

    /**
     * Receives the tapped MediaMessage for both image and video rows; while it is null, taps do
     * nothing.
     */
    public OnItemClickListener listener;
    /**
     * 试卷信息
     */
    public FenreZoConfig examInfo;
    /**
     * 是否要对试题图进行缩小
     */
    public boolean compressQuestImg =false;
    /**
     * 图片是否加载失败
     */
    public boolean isLoadError =false;
    public MediaQuestionAdapter(@Nullable List<MediaMessage> data) {
        super(data);
        // The value from getType picks one of the layouts registered below, and only types 1 and 2
        // have a layout.
        setMultiTypeDelegate(new BaseMultiTypeDelegate<MediaMessage>() {
            @Override
            public int getItemType(@NonNull List<? extends MediaMessage> mediaList, int position) {
                return mediaList.get(position).getType();
            }
        });
        if (getMultiTypeDelegate() != null) {
            getMultiTypeDelegate()
                    .addItemType(1, R.layout.layout_fenrezo_questions_grid_img_item)
                    .addItemType(2, R.layout.layout_fenrezo_questions_grid_video_item);
        }
    }

    // 处理图片点击事件
    private void onImageItemClick(MediaMessage mediaItem, View view) {
        if (listener != null) {
            listener.onItemClick(mediaItem);
        }
    }

    // 处理视频点击事件
    private void onVideoItemClick(MediaMessage mediaItem, View view) {
        if (listener != null) {
            listener.onItemClick(mediaItem);
        }
    }

    // 绑定图片项
    public final void bindImageItem(BaseViewHolder helper, MediaMessage mediaItem) {
        TextView textView = helper.getView(R.id.text);
        ImageView imageView = helper.getView(R.id.img);
        // The text view may be absent from the layout; empty or null text hides and clears it so a
        // reused row does not show old text.
        if(textView!=null){
            String text = mediaItem.getText();
            if (text == null || text.length() == 0) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
        String imgUrl = mediaItem.getImgUrl();
        //是否要缩小图片？
        if(compressQuestImg&&imgUrl.indexOf("?")==-1){
            imgUrl=imgUrl+ImageUtils.getThumbSize150();
        }
        ImageLoadCallback callback=new ImageLoadCallback() {
            @Override
            public void onLoadFailed(ImageView imageView, String imgUrl, String result) {
                //重试加载图片
                loadImageWithRetry(imageView,imgUrl,1);
            }

            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap resource) {

            }
        };
        ImageUtils.Companion.loadImage(imageView, imgUrl,false,callback);
        helper.itemView.setOnClickListener(v -> onImageItemClick(mediaItem, v));
    }

    // 绑定视频项
    public final void bindVideoItem(BaseViewHolder helper, MediaMessage mediaItem) {
        ImageView imageView = helper.getView(R.id.videoIcon);
        // 先查询已下载的视频
        String name = VideoPreloader.toLocalFileName(mediaItem.getImgUrl());
        String videoPath = null;
        if(name!=null){
            videoPath = VideoPreloader.toLocalPath(name);
        }
        imageView.setVisibility(View.VISIBLE);
        if(videoPath!=null){
            ImageUtils.Companion.loadThumbnail(imageView, videoPath);
        }
        helper.itemView.setOnClickListener(v -> onVideoItemClick(mediaItem, v));
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MediaMessage mediaItem) {
        // Any view type other than 1 is bound as a video row.
        if (helper.getItemViewType() == 1) { // 图片类型
            bindImageItem(helper, mediaItem);
        } else { // 视频类型
            bindVideoItem(helper, mediaItem);
        }
    }
    /**
     * 外部手动重试：重置错误状态后刷新列表时，触发图片重新加载
     */
    public void resetLoadError() {
        // The flag is cleared before the redraw, so rebinding starts each image again from the
        // ImageUtils load and a retry count of 1.
        isLoadError = false;
        // 通知列表所有item刷新，重新绑定图片加载逻辑
        super.notifyDataSetChanged();
    }
    /**
     * 带重试功能的图片加载（核心重试逻辑）
     * @param imageView 要加载图片的ImageView
     * @param imgUrl 图片地址
     * @param retryCount 当前重试次数
     */
    public final void loadImageWithRetry(ImageView imageView,String imgUrl, int retryCount) {
        // Example: counts 1 to 4 each make one ImageLoader attempt, so five loads fail in all
        // before count 5 takes the error branch.
        int maxRetry=5;
        // 达到最大重试次数：标记错误状态并上报
        if (retryCount >= maxRetry) {
            // 标记图片加载失败（核心）
            isLoadError = true;
            // 显示加载失败的图片
            imageView.setImageResource(R.drawable.ic_video_exam_img_error);
            String message="图片试题加载重试"+retryCount+"次失败,如网络正常,则可能分辨率过大阿里云OSS参数异常导致,图片："+imgUrl;
            reportLoadError(message);
            return;
        }
        // 未达到最大重试次数：继续重试加载图片
        ImageLoader.loadImage(imageView, imgUrl, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap resource) {//加载成功

            }
            @Override
            public void onLoadFailed(ImageView imageView, String imgUrl, String result) {
                //重试加载图片
                loadImageWithRetry(imageView,imgUrl,retryCount+1);
            }
        });
    }
    public void setExamInfo(FenreZoConfig examInfo) {
        this.examInfo = examInfo;
        // examInfo must not be null here, and compressQuestImg is copied once, so a later change
        // to the config applies only after calling setExamInfo again.
        this.compressQuestImg = examInfo.isCompressQuestImg();
    }

    public boolean hasLoadError() {
        return isLoadError;
    }

    public final void reportLoadError(String message) {
        // examInfo stays null if setExamInfo was never called, and is passed on as it is.
        FenreZoLogDao.saveScopedOperate(message, examInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(MediaMessage mediaItem);
    }
}

/*
 * Shows question thumbnails and opens a large view over them when one is tapped. getView loads
 * each ImageItem's URL into its row's ImageView. A tap calls showLargeImage, which adds a new
 * PhotoView filling the container, loads the same URL into it and removes it on a single tap. Load
 * failures in either path are logged through FenreZoLogDao with the exam config, so both exam and
 * container are needed.
 */
package app.fenrezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ImageUtils;
import app.util.AppContextHelper;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.baselibrary.model.ImageItem;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import imageload.ImageLoadCallback;
import app.widget.PhotoView;
import widget2.BaseListAdapter;
import widget2.ViewHolder;

import java.util.List;

/**
 * 图片预览
 *
 */
public class ImagePreviewAdapter extends BaseListAdapter<ImageItem> {

    /**
     * Sent with every log message to FenreZoLogDao.saveScopedOperate to give the message its exam
     * context.
     */
    public final FenreZoConfig exam;
    /**
     * 容器
     */
    public final ViewGroup container;

    public ImagePreviewAdapter(Context context, List<ImageItem> items, FenreZoConfig exam, ViewGroup container) {
        super(context, items);
        this.exam = exam;
        this.container = container;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The image load and click listener are set again on every call, so a reused row always
        // refers to the item at its current position.
        ViewHolder viewHolder = ViewHolder.obtain(context, convertView, parent, R.layout.list_question_imgs_item, position);
        ImageItem item = items.get(position);
        // 获取ImageView控件并显示图片
        ImageView imageView = (ImageView) viewHolder.findView(R.id.img);
        // Only failures are handled; a successful load needs no further action.
        ImageLoadCallback callback= new ImageLoadCallback() {
            @Override
            public void onLoadFailed(ImageView imageView, String imgUrl, String result) {
                String message=("图片试题小图加载失败"+",图片："+imgUrl);
                FenreZoLogDao.saveScopedOperate(message,exam);
            }

            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap resource) {

            }
        };
        ImageUtils.Companion.loadImage(imageView, item.getUrl(), false,callback);
        // The click handler uses only the item's URL; the clicked view is ignored.
        imageView.setOnClickListener(v -> onImageClick(item,v));
        return viewHolder.getItemView();
    }

    private void onImageClick(ImageItem imageItem,View v){
        //在容器中显示大图
        showLargeImage(imageItem.getUrl());
    }
    /**
     * 显示大图
     */
    public final void showLargeImage(String imageUrl) {
        // A new PhotoView is created on each call, so tapping several thumbnails stacks several
        // overlays, and each one closes with its own tap.
        PhotoView bigImage = new PhotoView(context);
        // 设置背景颜色为半透明黑色
        bigImage.setBackgroundColor(AppContextHelper.instance.getColorCompat(R.color.black30));
        // MATCH_PARENT on both axes makes the overlay cover the whole container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bigImage.setLayoutParams(layoutParams);
        //添加视图
        container.addView(bigImage);
        bigImage.setVisibility(View.VISIBLE);
        ImageLoadCallback callback= new ImageLoadCallback() {
            @Override
            public void onLoadFailed(ImageView imageView, String imgUrl, String result) {
                String message=("图片试题大图加载失败"+",图片："+imgUrl);
                FenreZoLogDao.saveScopedOperate(message,exam);
            }

            @Override
            public void onLoadSuccess(ImageView imageView, Bitmap resource) {

            }
        };
        // A non-null result from loadImage is logged together with the URL.
        String result= ImageUtils.Companion.loadImage(bigImage, imageUrl,false,callback);
        if(result!=null){
            String message=("图片试题大图加载"+":"+imageUrl+",result:"+result);
            FenreZoLogDao.saveScopedOperate(message,exam);
        }
        bigImage.setOnSingleTapClickListener(v -> onLargeImageClick(bigImage,v));
    }

    private void onLargeImageClick(PhotoView photoView,View v){
        // Removing the view from the container is the only way the overlay closes here.
        container.removeView(photoView);
    }
}

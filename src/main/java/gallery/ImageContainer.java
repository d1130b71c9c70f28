/*
 * Page view that stacks a zoomable PhotoView over a centered loading spinner and swaps them when
 * an image arrives. loadImage chooses a URL from the online, watermark and original flags and
 * loads it through ImageUtils. If that load fails and the URL has a query string, it retries once
 * with a half-watermark suffix. A separate AsyncTask can also download a bitmap over a raw
 * URLConnection, report percent progress through ProgressInputStream, and show a placeholder when
 * decoding fails.
 */
package gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ImageUtils;
import app.util.DensityUtils;
import cn.seltenix.caagrade.R;
import app.widget.PhotoView;
import imageloader.ImageLoadCallback;


import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageContainer extends RelativeLayout{
    public PhotoView imageView;
    public Context context;
    public View loadingView;
    public boolean online;
    public boolean watermark;

    public ImageContainer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The image starts hidden and the 40dp spinner visible; load callbacks reverse this.
     */
    public void init(){
        imageView = new PhotoView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        // The rule is added to the params object already attached to the image view, so it still
        // takes effect.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(imageView);
        imageView.setVisibility(GONE);

        int size = DensityUtils.instance.dpToPx(context, 40.0F);
        loadingView = View.inflate(context, R.layout.layout_loading_center, null);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(size, size);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        addView(loadingView, loadingParams);
    }

    /**
     * The flags must already be set here, because getImagePath reads them to choose the URL.
     */
    public void loadImage(String imagePath,boolean original){
        ImageUtils.Companion.loadImageTrimmed(imageView, getImagePath(imagePath,original), original, new ImageLoadCallback() {
            @Override public void onLoadSuccess(ImageView view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(VISIBLE);
                //关闭加载中动画
                loadingView.setVisibility(GONE);
            }
            // Keeps the spinner visible while hiding the image; a URL without "?" gives up right
            // away with the spinner still showing.
            @Override public void onLoadFailed(ImageView view, String imgUrl, String message) {
                //隐藏imageView图像
                imageView.setVisibility(GONE);
                int i = imgUrl.indexOf("?");
                if (i == -1) {
                    return;
                }
                // Removes the query string and appends the half-watermark suffix, then retries
                // once with original=false; a failed retry does nothing.
                imgUrl = imgUrl.substring(0, i);
                imgUrl = imgUrl + ImageUtils.getHalfWatermarkSuffix();
                ImageUtils.Companion.loadImageTrimmed(imageView, imgUrl, false, new ImageLoadCallback() {
                    // This callback changes only visibility and leaves the bitmap to the loader.
                    @Override public void onLoadSuccess(ImageView view, Bitmap bitmap) {
                        imageView.setVisibility(VISIBLE);
                        loadingView.setVisibility(GONE);
                    }
                    @Override public void onLoadFailed(ImageView view, String url, String message) {  }
                });
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        imageView.setScaleType(scaleType);
    }

    public PhotoView getImageView() {
        return imageView;
    }

    /**
     * Inner, non-static task, so it uses this container's imageView and loadingView in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadBitmapTask extends AsyncTask<String,Integer,Bitmap> {
        @Override
        public void onProgressUpdate(Integer... values) { }

        @Override
        public Bitmap doInBackground(String... imagePath) {
            // Only the first argument is used as the URL.
            String url = imagePath[0];
            Bitmap bitmap = null;
            try {
                URL myUrl = new URL(url);
                URLConnection conn = myUrl.openConnection();
                conn.addRequestProperty("Referer","https://www.examsite.example");
                conn.connect();
                InputStream is = conn.getInputStream();
                // The declared content length becomes the progress total; it is -1 when the server
                // sends none.
                int netFileSize = conn.getContentLength();
                ProgressInputStream pis = new ProgressInputStream(is, 8192, netFileSize);
                pis.setProgressListener(new ProgressInputStream.ProgressListener() {
                    @Override
                    public void onProgress(float rate, long already, long total) {
                        // Turns the fraction into a whole percent, for example 4096 of 16384 bytes
                        // gives 0.25 and then 25.
                        publishProgress((int) (rate * 100));
                    }
                });
                bitmap = BitmapFactory.decodeStream(pis);
                pis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // With a null bitmap it shows the placeholder centered; a real bitmap uses MATRIX so
            // PhotoView controls scaling.
            if(bitmap == null){
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_loading);
                imageView.setImageBitmap(defaultBitmap);
            }else{
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageBitmap(bitmap);
            }
            imageView.setVisibility(VISIBLE);
            //关闭加载中动画
            loadingView.setVisibility(GONE);
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
    /**
     * Changes the URL only when original and online are both true and the path starts with the
     * image host's http or https prefix. With watermark on, the corner-watermark suffix is
     * appended whether or not the path has a query. With watermark off, the max-width suffix is
     * appended only when the path has no "?". For example, original=true, online=true,
     * watermark=false and a host path without a query returns the path plus the max-width suffix.
     * Every other combination returns the path unchanged.
     */
    private String getImagePath( String imagePath, boolean original) {
        String newPath = null;
        if (!original) {
            return imagePath;
        }
        if (!online) {
            return imagePath;
        }
        if (watermark) {
            if (imagePath.startsWith("http://img.examsite.example") || imagePath.startsWith("https://img.examsite.example")) {
                //获取水印图
                newPath = new StringBuilder(imagePath).append(ImageUtils.getWatermarkCornerSuffix()).toString();
            }
        } else {
            int i = imagePath.indexOf("?");
            if (i == -1 && (imagePath.startsWith("http://img.examsite.example") || imagePath.startsWith("https://img.examsite.example"))) {
                //获取原图
                newPath = new StringBuilder(imagePath).append(ImageUtils.getMaxWidthSuffix()).toString();
            }
        }
        return newPath != null ? newPath : imagePath;
    }
}

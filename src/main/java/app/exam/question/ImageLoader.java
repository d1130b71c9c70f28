/*
 * Shows an image in an ImageView, using an already cached form of its URL when one exists and
 * otherwise downloading a resized variant with Glide. loadImage tries the plain URL, then a
 * screen-width variant, then loads a thumbnail-size variant. Both suffixes are added only for URLs
 * on the image-server host that have no query string. Only the Glide path reports to the listener;
 * cache hits, early returns and exceptions finish without a callback.
 */
package app.exam.question;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.ImageConfig;
import app.image.ImageUtils;
import app.util.AppContextHelper;

import callback.ImageLoadCallback;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;


/**
 * 题目面板图片加载器
 * <p>
 * 按优先级依次检查缓存：
 * 1. 原始 URL
 * 2. URL + 屏幕宽度后缀（仅限图片服务器域名）
 * 3. URL + 缩略图尺寸后缀
 * <p>
 * 缓存命中时通过 {@link ImageUtils#loadImageWithPlaceholder} 直接加载，
 * 均未命中时使用带尺寸后缀的 URL 加载并通过 listener 回调加载结果。
 */
public class ImageLoader {

    /**
     * 加载图片并设置到指定 ImageView
     *
     * @param imageView 目标 ImageView
     * @param url       原始图片地址
     * @param listener  加载结果回调（可为 null，不需要回调时传 null）
     */
    public static void loadImage(final ImageView imageView, final String url,
                                 final ImageLoadCallback listener) {
        if (imageView == null) return;

        // 当前不允许加载时直接返回
        if (!AppContextHelper.INSTANCE.isMainThread()) return;
        // A null view, a call off the main thread, or a null or all-whitespace URL ends the call
        // without a callback.
        if (url == null || url.trim().isEmpty()) return;

        final ImageUtils.Companion utils = ImageUtils.Companion;

        // 1. 先检查原始 URL 是否命中缓存
        if (utils.isImageCached(url)) {
            utils.loadImageWithPlaceholder(imageView, url, true);
            return;
        }

        // 2. 检查带屏幕宽度后缀的 URL（仅限图片服务器域名）
        String screenWidthUrl = null;
        if (!url.contains("?") && url.contains("img.sketchhall.example/")) {
            screenWidthUrl = url + utils.getScreenWidthSuffix();
        }
        // For URLs that get no suffix, bestUrl equals url, so this check gives the same result as
        // step 1.
        String bestUrl = screenWidthUrl != null ? screenWidthUrl : url;
        if (utils.isImageCached(bestUrl)) {
            utils.loadImageWithPlaceholder(imageView, bestUrl, true);
            return;
        }

        // 3. 加上缩略图尺寸后缀
        String sizedUrl = url;
        // The thumbnail suffix is never added twice: a URL that already contains it is used
        // unchanged, as is any URL with a query or on another host.
        if (!url.contains("?") && url.contains("img.sketchhall.example/") && !url.contains(utils.getThumbSize150())) {
            sizedUrl = url + utils.getThumbSize150();
        }

        // 4. 校验 Activity 是否可用
        Activity activity = AppContextHelper.INSTANCE.getCurrentActivity();
        // Glide.with(activity) ties the request to this Activity, so a destroyed one stops the
        // load before Glide is asked.
        if (utils.isActivityDestroyed(activity)) return;

        // 5. Glide 加载并回调通知
        final String failedUrl = sizedUrl;
        // failedUrl holds sizedUrl in a final so the target can report the URL actually requested;
        // any exception while building or starting the request is swallowed and the listener is
        // not told.
        try {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The bitmap is set on the view before the listener sees it.
                    imageView.setImageBitmap(resource);
                    if (listener != null) {
                        listener.onLoadSuccess(imageView, resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onLoadFailed(imageView, failedUrl, "onLoadFailed");
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };

            ImageConfig config = utils.getDefaultConfig();
            RequestOptions options = new RequestOptions()
                    .placeholder(config.getLoadingUrl())
                    .error(config.getLoadErrorUrl());

            Glide.with(activity)
                    .asBitmap()
                    .load(sizedUrl)
                    .apply(options)
                    .into(target);
        } catch (Exception e) {
            // 加载异常时忽略
        }
    }
}

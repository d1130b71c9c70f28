/*
 * Bridge handlers for images. They delete a file from the app image directory, preload, clear or
 * check cached URLs, open a full-screen image viewer, start a gallery download, and build
 * screenshot upload options. Most handlers read a JSON string from the "params" map entry.
 * deleteFile, showImages and getScreenShotParams fall back to a separate paramsStr argument when
 * that entry is missing. Results are string codes: "0" for bad input, "1" for done, and "2" for a
 * secondary outcome such as a missing file or an uncached URL.
 */
package app.bridge;

import android.content.Intent;

import app.check.ImageUrlParser;
import app.check.Navigator;
import app.image.ImageUtils;
import app.media.MediaFileUtils;
import app.model.ImagePreviewConfig;
import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.ImageItem;
import cn.seltenix.baselibrary.model.UploadOptions;
import cn.seltenix.caagrade.activity.app.ImagesShowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;

public class ImageBridge {
    /**
     * Returns "0" for bad input or a path outside the image directory, "2" when the file does not
     * exist, and otherwise "1" after calling delete().
     */
    public static String deleteFile(Map<String, Object> params,String paramsStr) {
        UploadOptions options = null;
        // A "params" entry in the map takes priority over paramsStr.
        Object paramsObj = params.get("params");
        Type paramType = new TypeToken<UploadOptions>(){}.getType();
        if (paramsObj!=null) {
            options = JsonUtilsKt.INSTANCE.fromJson(paramsObj.toString(), paramType);
        }
        else {
            options = JsonUtilsKt.INSTANCE.fromJson(paramsStr, paramType);
        }
        if (options == null) {
            return "0";
        }
        String fileNamen = options.getFileName();
        if (fileNamen == null || fileNamen.length() == 0) {
            return "0";
        }
        String imageDirectory = MediaFileUtils.getImageDirectory();
        String filePath = imageDirectory + "/" + fileNamen;
        File file = new File(filePath);
        try {
            // The containment check runs before exists(), so a name such as "../other.jpg" is
            // rejected without touching anything outside the directory.
            if (!isInsideDirectory(new File(imageDirectory + "/"), file)) {
                return "0";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
        if (file.exists() == false) {
            return "2";
        }
        try {
            // The return value of delete() is not checked, so "1" means the file existed and a
            // delete was attempted.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Compares canonical paths after appending a separator to the base, so "/a/img" does not also
     * match "/a/img2/x". For example, base "/a/img/" accepts "/a/img/p.jpg". A name of "."
     * resolves to "/a/img", which lacks the trailing separator and is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The "params" entry must be a String holding a JSON object with a non-blank "url". The
     * trimmed URL is passed to the image preloader.
     */
    public static String openUrl(Map<String, Object> params) {
        String paramsStr = (String) params.get("params");
        if (paramsStr == null) {
            return "0";
        }
        Map<String, Object> paramsMap = JsonUtilsKt.INSTANCE.toMap(paramsStr);
        if (paramsMap == null) {
            return "0";
        }
        String url = (String) paramsMap.get("url");
        if (StringUtils.isBlank(url)) {
            return "0";
        } else {
            url = url.trim();
            ImageUtils.Companion.preloadImages(url);
            return "1";
        }
    }

    /**
     * Has the same input rules as openUrl, but the trimmed URL is removed from the image cache
     * instead.
     */
    public static String clearUrl(Map<String, Object> params) {
        String paramsStr = (String) params.get("params");
        if (paramsStr == null) {
            return "0";
        }
        Map<String, Object> paramsMap = JsonUtilsKt.INSTANCE.toMap(paramsStr);
        if (paramsMap == null) {
            return "0";
        }
        String url = (String) paramsMap.get("url");
        if (StringUtils.isBlank(url)) {
            return "0";
        } else {
            url = url.trim();
            ImageUtils.Companion.clearCache(url);
            return "1";
        }
    }

    /**
     * Returns "1" when isImageCached reports true and "2" when it reports false.
     * Missing input gives "0".
     */
    public static String checkUrl(Map<String, Object> params) {
        String paramsStr = (String) params.get("params");
        if (paramsStr == null) {
            return "0";
        }
        Map<String, Object> paramsMap = JsonUtilsKt.INSTANCE.toMap(paramsStr);
        if (paramsMap == null) {
            return "0";
        }
        String url = (String) paramsMap.get("url");
        if (StringUtils.isBlank(url)) {
            return "0";
        } else {
            // Trimming here means " u " and "u" refer to the same cache entry.
            url = url.trim();
            boolean success = ImageUtils.Companion.isImageCached(url);
            return success ? "1" : "2";
        }
    }

    /**
     * Returns "0" unless the config parses and its image URL string yields at least one ImageItem.
     * The viewer activity is launched later on the main thread, so "1" is returned before it
     * opens.
     */
    public static String showImages(Map<String, Object> params,String paramsStr) {
        ImagePreviewConfig config = null;
        Object paramsObj = params.get("params");
        Type paramType = new TypeToken<ImagePreviewConfig>(){}.getType();
        if (paramsObj!=null) {
            config = JsonUtilsKt.INSTANCE.fromJson(paramsObj.toString(), paramType);
        }
        else {
            config = JsonUtilsKt.INSTANCE.fromJson(paramsStr, paramType);
        }
        if (config == null) {
            return "0";
        }
        List<ImageItem> list = ImageUrlParser.parseImageUrls(config.getImageURLs());
        if (list == null || list.size() == 0) {
            return "0";
        }
        // A separate local is needed because config is reassigned above, and the anonymous
        // Runnable can only capture a variable that is effectively final.
        ImagePreviewConfig finalConfig = config;
        AppContextHelper.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AppContextHelper.INSTANCE.getActivityContext(), ImagesShowActivity.class);
                intent.putExtra("position", finalConfig.getDefaultIdx());
                // The viewer is always told the images are online, and it receives the raw URL
                // string rather than the parsed list.
                intent.putExtra("online", true);
                intent.putExtra("compress", finalConfig.isCompress());
                intent.putExtra("watermark", finalConfig.isWatermark());
                intent.putExtra("hideMenu", finalConfig.isHideMenu());
                intent.putExtra("imageURLs", finalConfig.getImageURLs());
                intent.putExtra("disableScreenShot", finalConfig.isDisableScreenShot());
                Navigator.INSTANCE.startActivity(intent);
            }
        });

        return "1";
    }

    /**
     * Shows a progress dialog on the main thread and then calls the gallery download with the
     * untrimmed imageUrl.
     */
    public static String saveImage(Map<String, Object> params) {
        String paramsStr = (String) params.get("params");
        if (paramsStr == null) {
            return "0";
        }
        Map<String, Object> paramsMap = JsonUtilsKt.INSTANCE.toMap(paramsStr);
        if (paramsMap == null) {
            return "0";
        }
        String imageUrl = (String) paramsMap.get("imageUrl");
        if (StringUtils.isBlank(imageUrl)) {
            return "0";
        } else {
            AppContextHelper.INSTANCE.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils2.INSTANCE.showProgress(false, "正在保存...");
                }
            });
            MediaFileUtils.downloadImageToGallery(imageUrl);
            return "1";
        }
    }

    /**
     * Never returns null. Missing or bad input yields a new UploadOptions, an empty uploadMode
     * becomes "oss", and action is always overwritten with "screenShotLongImage".
     */
    public static UploadOptions getScreenShotParams(Map<String, Object> params, String paramsStr) {
        UploadOptions options = null;
        Object paramsObj = params.get("params");
        Type paramType = new TypeToken<UploadOptions>(){}.getType();
        if (paramsObj != null) {
            options = JsonUtilsKt.INSTANCE.fromJson(paramsObj.toString(), paramType);
        } else {
            options = JsonUtilsKt.INSTANCE.fromJson(paramsStr, paramType);
        }
        if (options == null) {
            options = new UploadOptions();
        }
        if (options.getUploadMode() == null || options.getUploadMode().length() == 0) {
            options.setUploadMode("oss");
        }
        options.setAction("screenShotLongImage");
        return options;
    }
}

package app.check;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.seltenix.aliyunplayer.YksAliPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.util.AppContextHelper;
import app.util.StringUtils;

public class UrlRouter {

    public static boolean isNativeCall(String url) {
        return false;
    }

    /**
     * Returns false for null or blank input, or when no activity context exists. Returns true once
     * a web URL has been dispatched, otherwise whatever handleDeepLink reports.
     */
    public static boolean handleUrl(String url) {
        if (url == null) return false;
        String ref = url.trim();
        if (ref.length() == 0) return false;
        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (helper.getActivityContext() == null) return false;
        Activity currentActivity = helper.getCurrentActivity();
        if (ref.startsWith("http://") || ref.startsWith("https://")) {
            Navigator.INSTANCE.openWeb(ref);
            // The marker is matched anywhere in the string, including the query or fragment of the
            // target page.
            if (currentActivity != null && ref.contains("closeCurrentWebPage=1")) {
                currentActivity.finish();
            }
            return true;
        }
        return handleDeepLink(ref);
    }

    public static boolean handleDeepLink(String urlStr) {
        if (urlStr == null)
            return false;
        String ref = urlStr.trim();
        if (ref.length() == 0)
            return false;
        if (playVideoLink(ref)) {
            return true;
        }
        return false;
    }


    /**
     * 播放视频 yks://videoPlay?url=http&sys=1
     */
    public static boolean playVideoLink(String ref) {
        if (ref == null) {
            return false;
        }
        if (ref.startsWith("yks://videoPlay")) {
            Map<String, String> params = StringUtils.parseUrlParams(ref);
            if (params == null || params.isEmpty()) {
                return true;
            }
            boolean isSystemPlayerFile = params.get("sys") != null && params.get("sys").equals("1");
            String videoUrl = params.get("url");
            if (StringUtils.isBlank(videoUrl)) {
                return true;
            }
            if (isSystemPlayerFile) {
                File file = new File(videoUrl);
                boolean isWebUrl = videoUrl.startsWith("http://") || videoUrl.startsWith("https://");
                // A local path inside the app's data directory is refused before any read
                // permission is granted to another app.
                if (!isWebUrl && isInPrivateDataDir(file)) {
                    return true;
                }
                // Makes the file readable by every user before its URI is handed out.
                file.setReadable(true, false);
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
                    uri = Uri.parse(videoUrl);
                } else {
                    AppContextHelper helper = AppContextHelper.INSTANCE;
                    // The authority is the package name plus ".FileProvider", so this branch needs
                    // a current activity to be available.
                    uri = FileProvider.getUriForFile(helper.getActivityContext(), helper.getCurrentActivity().getPackageName() + ".FileProvider", file);
                }
                // NEW_TASK together with CLEAR_TASK clears any existing activities in the task the
                // player is started into.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(uri, "video/*");
                Navigator.INSTANCE.startActivity(i);
            } else {
                //播放aliyun视频
                Intent intent = new Intent(AppContextHelper.INSTANCE.getActivityContext(), YksAliPlayerActivity.class);
                intent.putExtra("url", videoUrl);
                Navigator.INSTANCE.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    public static boolean isAppLink(String linkUrl) {
        return false;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops a
     * sibling such as "/data/data/app2" from matching "/data/data/app". A path that cannot be
     * resolved counts as inside, so it is refused.
     */
    private static boolean isInPrivateDataDir(File file) {
        try {
            String dataDir = new File(AppContextHelper.INSTANCE.getActivityContext().getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}

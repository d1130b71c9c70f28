/*
 * Decides how a video request from a parameter map gets played and returns a status string. It
 * checks that a URL or video code exists and can swap the URL for a locally cached file. When the
 * store lists more than one file for the id or code, it joins their names into one preview list.
 * It then either hands a single URL to the system player through a custom-scheme link, or posts
 * playback to a WebBridgeView on the main thread. The "0" paths stop before any playback happens.
 */
package app.bridge;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import java.util.List;
import java.util.Map;

import app.util.AppContextHelper;

import app.fenrezo.db.FileDownloadStore;

import app.check.UrlRouter;

import app.webview.WebBridgeView;

import app.webbridge.VideoEventCallback;

import app.util.ListUtils;

import app.util.StringUtils;

import app.exam.preload.VideoPreloader;

import app.fenrezo.db.FenreZoDao2;

/**
 * 视频播放路由器
 *
 * 提供统一的视频播放入口，可使用本地缓存、调用系统播放器，
 * 或交给 WebBridgeView 播放。
 *
 * 支持多视频合并预览。
 */
public class VideoLauncher {
    /**
     * 打开视频
     *
     * @param par    播放参数
     * @param chanel 播放目标
     * @return 参数为空时返回 ""，参数不正确或无本地缓存时返回 "0"，否则返回 "1"
     */
    public static String videoPlay(Map<String, Object> par, final VideoEventCallback chanel) {
        // A null map is the only case that returns "" rather than "0".
        if (par == null) {
            DialogUtils2.instance.showSimpleDialog("参数不正确");
            return "";
        }
        String url = (String) par.get("url");
        StringBuilder builder;
        if (url != null) {
            builder = new StringBuilder(url);
        } else {
            builder = null;
        }
        final String videoCode = (String) par.get("videoCode");
        // A URL of one or two characters counts as missing, so a bare videoCode can still carry
        // the request.
        if (builder != null && builder.length() < 3) {
            builder = null;
        }
        if (builder == null && StringUtils.isBlank(videoCode)) {
            DialogUtils2.instance.showSimpleDialog("参数不正确");
            return "0";
        }
        Object check = par.get("localCache");
        // Only an actual Boolean true turns caching on; a string "true" or a missing key leaves it
        // off.
        final boolean cache = check instanceof Boolean && ((Boolean) check).booleanValue();
        // Caching applies only when a URL is present. A request with just a videoCode skips this
        // lookup.
        if (cache && builder != null) {
            //先查询本地缓存
            String fileName = VideoPreloader.toLocalFileName(builder.toString());
            // With caching asked for, a URL that has no download record, or that maps to a blank
            // local path, ends the call with "0" and nothing is played.
            if (FileDownloadStore.findByFileName(fileName) == null) {
                return "0";
            }
            String localPath = null;
            if (!StringUtils.isBlank(fileName)) {
                localPath = VideoPreloader.toLocalPath(fileName);
            }
            if (StringUtils.isBlank(localPath)) {
                return "0";
            }
            builder = new StringBuilder(localPath);
        }
        check = par.get("delete");
        boolean isDelete = (check instanceof Boolean) && ((Boolean) check).booleanValue();
        String id = (String) par.get("id");
        // An empty id becomes null before the store query, so it is treated the same as a missing
        // id.
        if (id != null && id.length() == 0) {
            id = null;
        }
        List<String> names = FenreZoDao2.queryFileNames(id, videoCode, false);
        // Example: names ["a.mp4", "x", "b.vid_u_pre.mp4", "c.mp4"] skip "x" (under 5 chars) and
        // the .vid_u/_pre file, build ";a.mp4;c.mp4", then trim to "a.mp4;c.mp4".
        if (!ListUtils.isListEmpty(names) && names.size() > 1) {
            //合并预览
            builder = new StringBuilder();
            for (String name : names) {
                if (name == null || name.length() < 5) {
                    continue;
                }
                //跳过同时含有 .vid_u 与 _pre 的文件
                if (name.contains(".vid_u") && name.contains("_pre")) {
                    continue;
                }
                builder.append(";").append(name);
            }
            if (builder.toString().startsWith(";")) {
                builder = new StringBuilder(builder.substring(1));
            }
            if (builder.toString().endsWith(";")) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
            // A merged list is never deleted after playback, whatever the "delete" flag said.
            isDelete = false;
        }
        final String sys = (String) par.get("sys");
        if (!StringUtils.isBlank(sys) && "1".equals(sys)) {
            // The system player only takes a single non-blank URL. A ";"-joined list falls through
            // to the bridge path.
            if (builder != null && !StringUtils.isBlank(builder.toString()) && !builder.toString().contains(";")) {
                //调用系统播放器
                String url0 = "yks://videoPlay?sys=1&url=" + builder;
                UrlRouter.handleUrl(url0);
                return "1";
            }
        }
        check = par.get("disableScreenShot");
        final boolean disable = (check instanceof Boolean) && ((Boolean) check).booleanValue();
        final String id2 = id;
        final boolean delete2 = isDelete;
        // If no usable URL survived, the raw "url" value is passed on, which may be null or the
        // short string dropped earlier.
        final String u2 = builder != null ? builder.toString() : url;
        // Callbacks of any other type get no playback, yet the method still returns "1".
        if (chanel instanceof WebBridgeView) {
            AppContextHelper.instance.runOnMainThread(() -> dispatchPlay(chanel, id2, u2, videoCode, delete2, disable));
        }
        return "1";
    }

    private static void dispatchPlay(final VideoEventCallback chanel, final String id, final String url, final String videoCode, final boolean isDelete, final boolean disable) {
        WebBridgeView bridgeChanel = (WebBridgeView) chanel;
        bridgeChanel.shareContent(id, url, videoCode, isDelete, disable);
    }
}

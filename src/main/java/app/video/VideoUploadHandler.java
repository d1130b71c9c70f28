/*
 * Runs the video upload flow between a WebView page and native screens. requestUpload stores the
 * upload config, sets pendingUpload and opens the video picker. When the picker's result reaches
 * handleActivityResult, the chosen path goes onto the config and the user is asked to confirm.
 * Confirming calls startUpload, which clears the flag and hands the config to UploadManager with
 * this object as the status listener. onStatusChange then reports the outcome to the page as an
 * appVideoUploadResult call on the main thread.
 */
package app.video;

import android.app.Activity;
import android.content.Intent;

import v7.ExamVideoUpload;
import app.picture.PictureSelectHelper;
import app.upload.UploadManager;
import app.upload.VideoUploadDialog;
import app.util.AppContextHelper;
import app.util.ListUtils;
import app.webbridge.WebViewHost;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import audio.AudioPlayer;

public class VideoUploadHandler implements VideoUploadDialog.UploadStatusListener {
    public WebViewHost webView;
    public ExamVideoUpload param;
    /**
     * Guards the picker result: a selection becomes an upload prompt only while this is true.
     */
    public boolean pendingUpload = false;

    @Override
    public void onStatusChange(String page, String url, String type, String message) {
        DialogUtils2.instance.dismissProgress();
        if (url == null) {
            url = "";
        }

        try {
            if (page == null) {
                page = "";
            }

            // Builds appVideoUploadResult('<page>','<url>','<message>','<type>'); a null page, url
            // or type is sent as empty, but a null message becomes the text null.
            String method = "javascript:appVideoUploadResult('" + escapeJs(page) + "','" + escapeJs(url) + "','" + escapeJs(message) + "','" + (type == null ? "" : escapeJs(type)) + "')";

            if (webView != null) {
                AppContextHelper instance = AppContextHelper.instance;
                // loadUrl runs directly on the main thread and is posted there otherwise; nothing
                // is sent while webView is null.
                if (instance.isMainThread()) {
                    loadUrl(method);
                } else {
                    instance.runOnMainThread(() -> loadUrl(method));
                }
            }
            // AudioPlayer is released whether or not a script was sent.
            AudioPlayer.release();

        } catch (Throwable e) {
        }
    }

    private void loadUrl(String method) {
        webView.loadUrl(method);
    }

    /**
     * Escapes as RecordLauncher does: ASCII letters, digits and / : . _ - stay, and every other
     * char becomes a backslash, u and four hex digits.
     */
    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == ':' || c == '.' || c == '_' || c == '-') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }

        if (requestCode == 9003) {
            // 视频删除成功
            String url = data.getStringExtra("url");
            if (url == null) {
                url = "";
            }

            try {
                if (webView != null) {
                    webView.loadUrl("javascript:videoDeleteSuccess('" + escapeJs(url) + "')");
                }
            } catch (Exception e) {
            }
            return true;

        } else if (requestCode == 909 || requestCode == 188) {
            // Request codes 909 and 188 are both read as a PictureSelector selection; an empty
            // list shows a message and still returns true.
            List<LocalMedia> mSelectList = PictureSelector.obtainSelectorList(data);
            if (ListUtils.isListEmpty(mSelectList)) {
                DialogUtils2.instance.showDefaultMessage("您没有选择任何视频");
                return true;
            }

            // Only the first selected item is used, through its real path.
            LocalMedia file = mSelectList.get(0);
            if (file == null) {
                return true;
            }

            String videoPath = file.getRealPath();

            // Without a pending request this branch falls through to return false.
            if (pendingUpload) {
                if (param == null) {
                    return true;
                }
                param.setFile(videoPath);

                // 上传视频确认提醒
                DialogUtils2.instance.showDualRunnableDialog(
                        "操作提醒",
                        "确认上传此视频吗？确定后不能撤回",
                        "取消",
                        "确认上传",
                        null,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs only on the confirm button; cancel passes null, which
                                // leaves pendingUpload set.
                                startUpload(param);
                            }
                        }
                );
                return true;
            }
        }
        return false;
    }

    public void startUpload(ExamVideoUpload param) {
        pendingUpload = false;
        UploadManager.getInstance().upload(param, this);
    }

    public void requestUpload(ExamVideoUpload param) {
        pendingUpload = true;
        this.param = param;
        // 选择视频
        openPicker();
    }

    public final void openPicker() {
        PictureSelectHelper.instance.selectVideo(AppContextHelper.instance.getCurrentActivity());
    }

    public void setWebView(WebViewHost webView) {
        this.webView = webView;
    }

}

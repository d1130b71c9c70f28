/*
 * Starts a video or live recording screen chosen from a FenreZoConfig and turns that screen's
 * activity result into a javascript: call on the attached WebViewHost. startRecord picks an
 * activity and launches it for a result. handleActivityResult reads the result extras and then
 * either calls finishRecordCallback directly or goes through saveRecordResult, which builds the
 * save script. runScript moves itself onto the main thread when needed before loading, and id, url
 * and flag strings go through escapeJs before they enter a script.
 */
package app.video;

import android.app.Activity;
import android.content.Intent;


import app.activity.filter.ActivityFilter;
import app.log2.ExamBridge;
import app.media.StringBuilderUtils;
import app.util.AppContextHelper;
import app.util.StringUtils;
import app.webbridge.WebViewHost;

import audio.AudioPlayer;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.act.YksLiveOneByOneActivity;
import cn.seltenix.fenrezo.act.YksLiveOneByOneLandscapeActivity;
import cn.seltenix.fenrezo.act.YksLiveRecordActivity;
import cn.seltenix.fenrezo.act.YksLiveRecordLandscapeActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordLandscapeActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordProfSlaveActivity;
import cn.seltenix.fenrezo.act.YksYMLiveRecordLanActivity;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

public class RecordLauncher {
    /**
     * Script target; while it is null, runScript and the 9003 branch send nothing.
     */
    public WebViewHost webView;
    /**
     * Holds the last config given to startRecord or setParam; startRecord stores it even when it
     * then rejects it.
     */
    public FenreZoConfig param;

    /**
     * Runs javascript:<event>('save','<id>','<url>','<useLiveClass>','<finishType>'), with a null
     * id sent as empty and a null finishType as 3.
     */
    public final void saveRecordResult(Integer finishType, String id, String url, Integer useLiveClass) {
        DialogUtils2.instance.dismissProgress();

        if (id == null) {
            id = "";
        }

        if (finishType == null) {
            finishType = 3;
        }

        String fileName = null;

        if (!StringUtils.isBlank(url)) {
            String separator = "/";
            int lastSeparatorIndex = url.lastIndexOf(separator);
            // fileName is the text after the last slash, so rec/a_pre.mp4 gives a_pre.mp4; a url
            // without a slash is used whole.
            if (lastSeparatorIndex != -1) {
                fileName = url.substring(lastSeparatorIndex + separator.length());
            } else {
                fileName = url;
            }
        } else {
            // With a blank url the save is sent only when useLiveClass is 1; otherwise the method
            // returns after dismissing the dialog, with no script and no AudioPlayer.release.
            if (null == useLiveClass || useLiveClass != 1) {
                return;
            }
        }

        Class targetActivityClass = ExamBridge.getInstance().getTargetActivityClass();
        String eventTarget = "appVideoRecordResult";

        // 文件名含 _sub 或 _pre 时，使用分阶段录制结果接口返回
        if ((!StringUtils.isBlank(fileName)) && (fileName.contains("_sub") || fileName.contains("_pre"))) {
            // A name containing _sub or _pre, such as a_pre.mp4, switches the event to the staged
            // result; a blank url leaves fileName null and keeps the plain event.
            eventTarget = "appVideoRecordStageResult";
        }
        // The event name is registered as a rule for the ExamBridge target activity class before
        // the script runs.
        ActivityFilter.Companion.getInstance().addRule(targetActivityClass, eventTarget);


        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(eventTarget);

        String operation = "('save','";
        StringBuilderUtils.appendAll(sb, operation, escapeJs(id), "','", escapeJs(url));
        // useLiveClass and finishType are appended unescaped as digits or the text null; id 12,
        // url v/a.mp4, class 1 and type 3 give ('save','12','v/a.mp4','1','3').
        sb.append("','").append(useLiveClass).append("','").append(finishType).append("')");

        runScript(sb.toString());
        AudioPlayer.release();
    }

    /**
     * Off the main thread it posts runScriptOnUi, which re-enters runScript on the main thread and
     * so reaches loadUrl there.
     */
    public final void runScript(final String script) {
        AppContextHelper instance = AppContextHelper.instance;
        if (!instance.isMainThread()) {
            instance.runOnMainThread(() -> runScriptOnUi(script));
            return;
        }
        // Any Throwable from loadUrl is caught and dropped, so callers never see a failure.
        try {
            WebViewHost host = webView;
            if (host != null) {
                host.loadUrl(script);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true only for request codes 9002 and 9003 with RESULT_OK and non-null data; every
     * other case returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }

        if (requestCode == 9002) {
            // 分阶段回传结果
            String id = data.getStringExtra("id");
            String finishFlag = data.getStringExtra("finishFlag");
            //需要展示的提示
            String finishTipStr = data.getStringExtra("finishTipStr");
            // A non-empty finishFlag calls finishRecordCallback and returns at once, which skips
            // saveRecordResult and the tip dialog.
            if (finishFlag != null && finishFlag.length() > 0) {
                String script = "javascript:finishRecordCallback('" + escapeJs(id) + "','" + escapeJs(finishFlag) + "');";
                runScript(script);
                return true;
            }
            // The url falls back to the path extra when it is missing or empty.
            String url = data.getStringExtra("url");
            if (url == null || url.length() == 0) {
                url = data.getStringExtra("path");
            }
            // liveType defaults to 2 and endType to 3; liveType is never null here, so a blank url
            // with liveType other than 1 ends saveRecordResult early.
            Integer liveType = data.getIntExtra("liveType", 2);
            int finishType = data.getIntExtra("endType", 3);
            saveRecordResult(finishType, id, url, liveType);

            //存在需要展示的提示时弹框
            if (finishTipStr != null && finishTipStr.length() > 0) {
                // The tip dialog still appears when saveRecordResult returned without sending a
                // script.
                DialogUtils2.instance.showSimpleDialog(finishTipStr);
            }
            return true;
        } else if (requestCode == 9003) {
            // 视频删除成功
            String url = data.getStringExtra("url");
            if (url == null) {
                url = "";
            }

            try {
                if (webView != null) {
                    webView.loadUrl("javascript:videoDeleteSuccess('" + escapeJs(url) + "')");
                }
            } catch (Throwable e) {
            }
            return true;
        }

        return false;
    }

    /**
     * Keeps ASCII letters, digits and / : . _ - and writes every other char as a backslash, u and
     * four hex digits, so a quote cannot close the single-quoted JavaScript literal; a null value
     * becomes the text null.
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

    /**
     * Lambda target for runScript's main-thread post; by the time it runs isMainThread is true, so
     * the call does not post again.
     */
    private void runScriptOnUi(String script) {
        runScript(script);
    }

    /**
     * Launches nothing when param or its id is null or empty; otherwise the activity follows
     * isTrtc, then isOneByOne or role and positionMode, then isLandscape, and each screen gets
     * param as the paramModel extra.
     */
    public void startRecord(FenreZoConfig param) {
        this.param = param;
        if (param == null || param.getId() == null || param.getId().length() == 0) {
            return;
        }

        if (param.isTrtc()) {
            if (param.isOneByOne()) {
                //云控1对1
                Intent intent1 = null;
                if (param.isLandscape()) {
                    intent1 = new Intent(AppContextHelper.instance.getCurrentActivity(), YksLiveOneByOneLandscapeActivity.class);
                } else {
                    intent1 = new Intent(AppContextHelper.instance.getCurrentActivity(), YksLiveOneByOneActivity.class);
                }
                intent1.putExtra("paramModel", param);
                // One-to-one screens use request code 9001, which handleActivityResult does not
                // handle.
                AppContextHelper.instance.getCurrentActivity().startActivityForResult(intent1, 9001);
            } else {
                //直播1对1录制
                Intent intent1 = null;
                if (param.isLandscape()) {
                    Integer recordRetry = param.getRecordRetry();
                    // recordRetry 为 1 时使用 YM 横屏录制界面
                    if (null != recordRetry && recordRetry == 1) {
                        // recordRetry 1 applies only to landscape live recording; portrait always
                        // gets YksLiveRecordActivity.
                        intent1 = new Intent(AppContextHelper.instance.getCurrentActivity(), YksYMLiveRecordLanActivity.class);
                    } else {
                        intent1 = new Intent(AppContextHelper.instance.getCurrentActivity(), YksLiveRecordLandscapeActivity.class);
                    }
                } else {
                    intent1 = new Intent(AppContextHelper.instance.getCurrentActivity(), YksLiveRecordActivity.class);
                }
                intent1.putExtra("paramModel", param);
                AppContextHelper.instance.getCurrentActivity().startActivityForResult(intent1, 9002);
            }
        } else {
            // 从控角色且 positionMode 为 3 时使用从控端主屏录制界面
            Integer positionMode = param.getPositionMode();
            Intent intent = null;
            // The slave-role check with positionMode 3 runs before the landscape check, so it wins
            // in either orientation.
            if (UserSession.getInstance().isSlaveRole() && positionMode != null && positionMode.intValue() == 3) {
                intent = new Intent(AppContextHelper.instance.getCurrentActivity(), YksVideoRecordProfSlaveActivity.class);
            } else if (param.isLandscape()) {
                intent = new Intent(AppContextHelper.instance.getCurrentActivity(), YksVideoRecordLandscapeActivity.class);
            } else {
                intent = new Intent(AppContextHelper.instance.getCurrentActivity(), YksVideoRecordActivity.class);
            }
            intent.putExtra("paramModel", param);
            // Video and live recording screens share request code 9002, whose result
            // handleActivityResult parses.
            AppContextHelper.instance.getCurrentActivity().startActivityForResult(intent, 9002);
        }
    }

    public void setParam(FenreZoConfig param) {
        this.param = param;
    }

    public void setWebView(WebViewHost webView) {
        this.webView = webView;
    }

}

/*
 * Drives an in-app upgrade: a static flag admits one run at a time, a dialog asks the user, and on
 * consent the APK is reused from private storage, handed to a store page or market link, or
 * downloaded on a background thread. The download thread reports only through postState, whose
 * messages a Handler turns into progress-dialog updates, the stored callback, the saved upgrade
 * record, file permissions and the install launch. The preference under APK_NAME_KEY holds the
 * name of the last fully downloaded file. It is cleared before a new download writes and set only
 * after the write finishes, so installExisting can skip downloading the same file again.
 */
package app.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import app.cache.AppSharedPreferences;
import app.debug.BackgroundExecutor;
import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.util.DeviceInfo;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import app.callback.CopyErrorListener;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeManager {
    /**
     * Computed once at class load and sent as the User-Agent header of every download.
     */
    public static final String USER_AGENT = DeviceInfo.getUserAgent(null);
    public static final String MIME_ANY = "*/*";
    public static final int TIMEOUT_MS = 5000;

    /**
     * Message.what codes sent from the download thread to the handler; only equality with these
     * constants matters, so STATE_ERROR being 9 has no effect on ordering.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 9;

    /**
     * Preference key whose value is the file name of the last download that completed;
     * installExisting compares the requested name against it.
     */
    public static final String APK_NAME_KEY = "app_upgrade_apk_name";

    /**
     * Name used under the app's files directory whenever no apkName is given, both when writing in
     * downloadApk and when locating the file for install.
     */
    public static final String APK_FILE_NAME = "caagrade.apk";
    public ProgressDialog progressDialog;
    /**
     * Static, so it guards across all instances; it is cleared on decline, on store or market
     * redirects, in the download's finally block and on STATE_DONE.
     */
    public static boolean upgrading = false;
    public Activity activity;
    public Runnable callback;

    /**
     * Taken from getContentLength, which is -1 when the server sends no length; the handler then
     * sets a maximum of -1 / 1024 = 0.
     */
    public int totalSize;
    /**
     * Running byte count added to by the download thread and read by the handler, which shows it
     * in kilobytes.
     */
    public int progress;
    /**
     * Created lazily by initHandler with the no-argument constructor, so it binds to the Looper of
     * whichever thread calls initHandler first; that must be the main thread for dialog updates to
     * run there.
     */
    public Handler handler = null;

    /**
     * Forced variant: the dialog has only the upgrade button, and with a null url and apkName,
     * confirming opens the store web page.
     */
    public void checkUpdateWithCallback(String msg, Runnable v) {
        checkUpdate(msg, true, null, null, v);
    }

    /**
     * Sets the flag, prepares the handler, and returns early if the named APK is already
     * downloaded; otherwise shows the dialog, whose listener picks store, market or direct
     * download.
     */
    public void checkUpdate(final String msg, final boolean force, final String url, final String apkName, final Runnable callback) {
        // A second call while an upgrade is in progress is ignored entirely, including its message
        // and callback.
        if (upgrading) {
            return;
        }

        upgrading = true;

        // Created here, on the caller's thread, before any background work can post to it.
        initHandler();
        activity = AppContextHelper.instance.getCurrentActivity();

        //检测已经下载
        if (installExisting(apkName)) return;

        // The chosen file name is handed to UpgradeManager2 before the dialog appears, even when
        // it is null.
        UpgradeManager2.instance.setApkFileName(apkName);

        // A null message or the generic success text is replaced with the default upgrade prompt;
        // showUpgradeDialog further replaces messages shorter than two characters.
        showUpgradeDialog(msg == null || "操作成功".equals(msg) ? "发现新版本，请更新(请不要卸载APP)！" : msg, force, new CopyErrorListener<Boolean>() {
            @Override
            public void onResult(Boolean v) {
                // Only the confirm button delivers true; false or null from either dismiss path
                // just clears the flag.
                if (v != null && v) {
                    // Checked again because a download may have completed between the first check
                    // and the user's answer.
                    if(installExisting(apkName)) return;

                    // An empty url or one already pointing at the store page leads to the store
                    // page for this package; no download runs, so the flag is cleared here.
                    if (url == null || url.length() == 0 || url.startsWith("http://a.app.qq.com/o/simple.jsp")) {
                        upgrading = false;
                        Navigator.INSTANCE.openWeb("http://a.app.qq.com/o/simple.jsp?pkgname=" + MarketLauncher.packageName);
                        return;
                    }

                    // Market links go to MarketLauncher; again no download, so the flag is cleared
                    // first.
                    if (url.startsWith("market://details")) {
                        upgrading = false;
                        MarketLauncher.launch(url);
                        return;
                    }

                    if (activity == null) {
                        return;
                    }

                    // A new non-cancelable dialog is built for each confirmed download; it closes
                    // only on STATE_DONE, STATE_ERROR or a non-200 response.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    // Stored on the instance so the handler can run it after the download finishes
                    // or fails.
                    UpgradeManager.this.callback = callback;
                    progressDialog.setTitle("正在连接");
                    progressDialog.setMessage("请稍候...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Back and search key presses are consumed so the user cannot dismiss the
                    // dialog mid-download.
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    });

                    String downloadURL = null;
                    if (url != null && url.trim().length() > 8 && (url.startsWith("http://") || url.startsWith("https://"))) {

                        String tmpUrl = url.trim();
                        if (tmpUrl.indexOf("?") != -1) {
                            downloadURL = tmpUrl + "&t=" + System.currentTimeMillis();
                        } else {
                            downloadURL = tmpUrl + "?t=" + System.currentTimeMillis();
                        }
                    }

                    // Any other scheme, such as an ftp URL, falls back to the fixed default
                    // download address with the same timestamp parameter.
                    if (downloadURL == null) {
                        downloadURL = "https://download.example/download/app.apk?t=" + System.currentTimeMillis();
                    }

                    downloadApk(downloadURL, apkName);
                } else {
                    upgrading = false;
                }
            }
        });
    }

    /**
     * Must run on the main thread with progressDialog already built, because it shows the dialog
     * before handing the network work to BackgroundExecutor.
     */
    public final void downloadApk(final String url, final String apkName) {
        progressDialog.show();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                { HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    BufferedInputStream bufferedInputStream = null;

                    DataOutputStream writer = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestProperty("User-Agent", UpgradeManager.USER_AGENT);
                        conn.setUseCaches(false);

                        // Only the connect phase is bounded by TIMEOUT_MS; no read timeout is set,
                        // so a stalled transfer can block this thread.
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setRequestProperty("Accept", UpgradeManager.MIME_ANY);
                        conn.setAllowUserInteraction(true);
                        conn.connect();

                        final int code = conn.getResponseCode();

                        // On any status other than 200 the dialog is cancelled and a notice shown;
                        // no STATE_ERROR is posted and the callback does not run, though finally
                        // still clears the flag.
                        if (code != 200) {
                            AppContextHelper.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                    DialogUtils2.instance.showRogerDialog("升级包文件下载", new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            });

                            return;
                        }

                        inputStream = conn.getInputStream();
                        // Read before STATE_CONNECTING is posted so the handler can size the
                        // progress bar from it.
                        totalSize = conn.getContentLength();
                        postState(STATE_CONNECTING, null);

                        //下载完成前删除已记录的文件名
                        AppSharedPreferences.INSTANCE.remove(APK_NAME_KEY);

                        bufferedInputStream = new BufferedInputStream(inputStream, 1024);

                        // A null or empty apkName falls back to APK_FILE_NAME, the same rule the
                        // handler applies when it builds the install path.
                        String fileName = apkName != null && apkName.length() != 0 ? apkName : APK_FILE_NAME;
                        // openFileOutput in private mode writes to the app's files directory, the
                        // directory the handler and installExisting read from, and replaces any
                        // earlier file of that name.
                        writer = new DataOutputStream(
                                AppContextHelper.instance.getActivityContext().
                                        openFileOutput(
                                                fileName,
                                                Context.MODE_PRIVATE
                                        )
                        );
                        byte[] buffer = new byte[1024];
                        int readLength;

                        while ((readLength = bufferedInputStream.read(buffer)) != -1) {
                            writer.write(buffer, 0, readLength);
                            // A STATE_DOWNLOADING message is posted for every chunk of up to 1024
                            // bytes; a 3 MB file produces about 3072 messages.
                            progress += readLength;
                            postState(STATE_DOWNLOADING, null);
                        }

                        writer.flush();
                        inputStream.close();
                        // The record is written only after every byte has been written and
                        // flushed, and before STATE_DONE is posted.
                        AppSharedPreferences.INSTANCE.put(APK_NAME_KEY, fileName);
                        postState(STATE_DONE, fileName);
                    } catch (Exception e) {
                        postState(STATE_ERROR, null);
                    } finally {
                        // Runs after success, failure and the non-200 return; close errors are
                        // ignored so every stream gets its chance to close.
                        upgrading = false;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ex) {}
                        }
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception ex) {}
                        }
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (Exception ex) {}
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns at once if a handler exists, so repeated calls keep the first handler and its thread
     * binding.
     */
    public final void initHandler() {
        if (handler != null) return;

        activity = AppContextHelper.instance.getCurrentActivity();

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped when there is no activity or it is destroyed, so neither
                // the callback nor the install runs in that case.
                if (activity == null || activity.isDestroyed()) return;
                if(Thread.currentThread().isInterrupted()) {
                    super.handleMessage(msg);
                    return;
                }

                switch (msg.what) {
                    case STATE_CONNECTING:
                        progressDialog.setTitle("正在连接");
                        // The bar counts kilobytes: a total of 3,145,728 bytes gives a maximum of
                        // 3072.
                        progressDialog.setMax(totalSize / 1024);

                        break;
                    case STATE_DOWNLOADING:
                        progressDialog.setTitle("正在下载");
                        // Integer division truncates, so 5000 bytes shows as 4.
                        progressDialog.setProgress(progress / 1024);

                        break;
                    case STATE_DONE:
                        if (progressDialog != null) {
                            progressDialog.setTitle("已完成");
                            progressDialog.cancel();
                        }

                        // The flag is cleared and the callback runs before installing; exceptions
                        // from the callback are swallowed so the install still proceeds.
                        upgrading = false;
                        Runnable v = callback;
                        if (v != null) {
                            try {
                                v.run();
                            } catch (Exception e) {}
                        }

                        //记录升级信息
                        saveUpgradeInfo();

                        try {
                            // The file name arrives in msg.obj; a missing or empty name falls back
                            // to APK_FILE_NAME, matching the name downloadApk wrote.
                            String apkName = null;
                            if(msg.obj != null) {
                                String apkNameTmp = msg.obj.toString();
                                if(apkNameTmp.length() != 0) apkName = apkNameTmp;
                            }

                            AppContextHelper appContext = AppContextHelper.instance;
                            String lastDir = appContext.getActivityContext().getFilesDir().getAbsolutePath();
                            String path = null;
                            if(apkName == null){
                                path = lastDir + File.separator + APK_FILE_NAME;
                            }else{
                                path = lastDir + File.separator + apkName;
                            }

                            //文件赋权
                            FileUtils2.chmodFiles(lastDir + File.separator, path);

                            //安装app
                            FileUtils2.installApk(new File(path), appContext.getActivityContext());
                        } catch (Throwable e1) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://m.app.example/");
                            intent.setData(content_url);
                            Navigator.INSTANCE.startActivity(intent);
                        }

                        break;
                    case STATE_ERROR:
                        // Reuses the v declared in the STATE_DONE case, since both cases share the
                        // switch's scope; the callback runs before the dialog is cancelled.
                        v = callback;
                        if (v != null) {
                            try {
                                v.run();
                            } catch (Exception e) {}
                        }

                        progressDialog.setTitle("下载出现异常，请联系客服!");
                        progressDialog.cancel();

                        break;
                }

                super.handleMessage(msg);
            }

        };
    }

    /**
     * Stores "1000_" followed by DateUtils2.now() under its own preference key; any failure is
     * printed and not passed on.
     */
    public final void saveUpgradeInfo(){
        try {
            AppSharedPreferences.INSTANCE.put("app_last_upgrade_info", "1000_" + DateUtils2.now());
        }catch(Throwable ignore){
            ignore.printStackTrace();
        }
    }

    /**
     * Ensures the handler exists, then sends the message; obj carries a file name only for
     * STATE_DONE and is null otherwise.
     */
    public final void postState(int state, String apkName) {
        initHandler();
        Message message = new Message();
        message.what = state;
        message.obj = apkName;
        handler.sendMessage(message);
    }

    //提前判断是否已经下载了目标app
    public boolean installExisting(String apkName){
        // Returns true only when apkName is non-empty, equals the recorded name and that file
        // exists; a new build with a different name always downloads again.
        if(apkName != null && apkName.length() > 0){
            final String lastFileName = AppSharedPreferences.INSTANCE.getString(APK_NAME_KEY);
            if(lastFileName != null && lastFileName.equals(apkName)){
                AppContextHelper appContext = AppContextHelper.instance;
                String lastDir = appContext.getActivityContext().getFilesDir().getAbsolutePath();
                String lastFilePath = lastDir + File.separator + lastFileName;
                if(FileUtils.fileExists(lastFilePath)){
                    // On the main thread STATE_DONE is posted directly; from any other thread the
                    // work hops to the main thread first, so a new handler binds there.
                    if(appContext.isMainThread()){
                        if(handler == null) initHandler();
                        postState(STATE_DONE, apkName);
                    }else{
                        final UpgradeManager manager = this;
                        appContext.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                manager.startDownloadLater(apkName);
                            }
                        });
                    }
                    return true;
                }
            }
        }
        return false; //表示未下载，需开启下载
    }

    /**
     * Posts STATE_DONE for an already downloaded file, the same as the main-thread branch of
     * installExisting; it starts no download.
     */
    private void startDownloadLater(final String apkName){
        if(handler == null) initHandler();
        postState(STATE_DONE, apkName);
    }

    /**
     * Calls from other threads re-post themselves to the main thread; with no activity context it
     * returns without calling the listener. Forced upgrades show a single confirm button, others
     * also offer a skip button that reports false.
     */
    public static void showUpgradeDialog(final String msg, final boolean force, final CopyErrorListener<Boolean> v) {
        AppContextHelper appContext = AppContextHelper.instance;
        if (!appContext.isMainThread()) {
            appContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog(msg, force, v);
                }
            });
            return;
        }
        if (appContext.getActivityContext() == null) return;

        String msgContent = msg == null || msg.length() < 2 ? "版本更新了" : msg;
        if (force) {
            DialogUtils2.instance.showFooterDialog("升级提醒", msgContent, "马上升级", new Runnable() {
                @Override
                public void run() {
                    confirmUpgrade(v);
                }
            });
        } else {
            DialogUtils2.instance.showDualRunnableDialog("升级提醒", msgContent, "暂不升级", "马上升级", new Runnable() {
                @Override
                public void run() {
                    skipUpgrade(v);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    confirmUpgrade(v);
                }
            });
        }
    }

    /**
     * declineUpgrade and skipUpgrade both report false, confirmUpgrade reports true, and a null
     * listener is simply ignored.
     */
    public static void declineUpgrade(final CopyErrorListener<Boolean> v) {
        if (v != null) v.onResult(false);
    }

    public static void skipUpgrade(final CopyErrorListener<Boolean> v) {
        if (v != null) v.onResult(false);
    }

    public static void confirmUpgrade(final CopyErrorListener<Boolean> v) {
        if (v != null) v.onResult(true);
    }
}

/*
 * Gathers the recorder SDK's entry points. createRecorder can write the licence file and then
 * wraps the application context in a UgcRecordHandle. The two error helpers turn a failing SDK
 * code into a scoped log entry through FenreZoLogDao, and for a failed record start they also
 * return a tip for the user.
 */
package app.sdk;

import android.content.Context;

import com.tencent.ugc.TXUgcSdkHandle;

import app.fenrezo.db.FenreZoLogDao;
import app.util.AppContextHelper;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * Entry points of the UGC recorder SDK: licence setup, recorder creation and the messages for
 * its init failures.
 */
public class UgcSdkUtils {

    /** Writes the recorder licence file (TXUgcSDK.licence) that the SDK reads on start. */
    public static void initLicence(Context context) {
        LicenseFile.writeLicenseFile();
    }

    /**
     * A new recorder handle on the application context; with withLicence the licence file is
     * written first.
     */
    public static TXUgcSdkHandle createRecorder(boolean withLicence) {
        Context context = AppContextHelper.INSTANCE.getAppContext();
        if (withLicence) {
            // The licence is written before the handle exists, so the SDK finds it when the
            // recorder is created.
            initLicence(context);
        }
        return new UgcRecordHandle(context);
    }

    /** Logs a failed record start and returns the tip shown to the user. */
    public static String onRecordInitError(int code, FenreZoConfig config) {
        // Code -5 selects a separate tip, every other code gets the generic one, and both end with
        // the code.
        String tip = code == -5 ? "录制组件授权异常,请重新进入录制(code:" + code + ")"
                : "录制初始化失败,请重新进入录制(code:" + code + ")";
        // The log text is the same for every code and is saved before the tip is returned.
        FenreZoLogDao.saveScopedOperate("录制初始化失败,code:" + code, config);
        return tip;
    }

    /** Logs a failed camera preview start, naming the preview path that was used. */
    public static void onPreviewInitFailed(boolean customPreview, int code, FenreZoConfig config) {
        // customPreview picks the prefix that names which preview failed; the code and config go
        // into the same scoped log.
        FenreZoLogDao.saveScopedOperate((customPreview ? "自定义" : "标准") + "预览初始化失败,code:" + code, config);
    }
}

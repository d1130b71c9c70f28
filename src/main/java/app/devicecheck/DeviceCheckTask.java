/*
 * Runs three device-check steps for exams and reports each one through DeviceCheckListener. A
 * phone-model query goes out under checkRequestCode, and the three request callbacks turn its
 * answer, or any failure, into onCheckResult. A check photo and a bitmap snapshot are each
 * compressed and then uploaded under the "deviceCheck" prefix. Their resulting URLs arrive through
 * onCheckFinished and onVideoChecked. The fields imageUrl, snapshotPath and busy are shared with
 * those async callbacks, so each holds the value from the latest call.
 */
package app.devicecheck;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.UploadOptions;

import androidx.annotation.Nullable;

import app.callback.FileCallback;

import app.oss.UploadLauncher;

import app.oss.UploadProgressListener;

import java.util.HashMap;
import java.util.Map;

import app.activity.ActivityResource;

import app.util.DeviceInfo;

import app.media.ImageCompressor;

import app.media.MediaFileUtils;

import app.debug.DebugConfig;

import app.log2.ApiEndpoints;

import com.google.gson.reflect.TypeToken;

/**
 * 设备检测：上传检测照片与快照
 */
public class DeviceCheckTask extends ActivityResource {


    /**
     * May be null; every callback checks it before use.
     */
    public DeviceCheckListener listener;
    /** 待检测的图片 */
    public String              imageUrl = null;
    /** 用于快照上传 */
    public String              snapshotPath = null;
    /** 标识是否正在处理 */
    public boolean busy = false;


    public DeviceCheckTask(Activity activity, DeviceCheckListener listener) {
        super(activity);
        this.listener = listener;
    }


    /**
     * Does nothing for a null or already recycled bitmap. Any Throwable from recycling is
     * swallowed, and a message appears only when debugging is enabled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            if (DebugConfig.enabled) {
                DialogUtils2.instance.showDefaultMessage("snapshot中bitmap处理出问题啦！");
            }
        }
    }


    // 检测结果回调
    public interface DeviceCheckListener {

        /**
         * 检查结果回调
         *
         * @param modelRefused true = 服务器判定该机型不能考试，false = 该机型可以考试
         */
        void onCheckResult(boolean modelRefused);

        /**
         * 检测照片上传成功
         */
        void onCheckFinished(String base64Image, String result);

        /**
         * 上传SnapShot成功
         *
         * @param url 服务器返回的图片URL
         */
        void onVideoChecked(String url);
    }

    public void collectPhoneModel() {
        String model = DeviceInfo.getModel();
        // The map is copied into a HashMap<String, Object> to fit the request signature. The
        // response is parsed as RespDataBase<Boolean>.
        Map<String, String> map = new HashMap<>();
        map.put("phoneModel", model);
        // the answer (is the model one that cannot take exams) comes back to onSuccess
        request(ApiEndpoints.ExamPaths.phoneModelCheckUrl(), new HashMap<String, Object>(map),
                new TypeToken<RespDataBase<Boolean>>() {}.getType(), checkRequestCode);
    }

    /**
     * 压缩并上传设备检测照片
     */
    public void checkDevice(String base64Image) {
        // Null, empty or whitespace-only input is ignored without any callback.
        if (base64Image == null || base64Image.trim().length() == 0) {
            return;
        }
        // The async callbacks read this field, so a second call before the first finishes changes
        // what the first upload sends and reports.
        imageUrl = base64Image;
        ImageCompressor.compressImageAsync(base64Image, 200, false, new FileCallback() {
            @Override
            public void onSuccess(Object filePath) {
                UploadOptions options = new UploadOptions();
                options.setCompress(true);
                options.setSchoolId("0");
                options.setProfId("0");
                options.setEsId("0");
                // The uploaded source is imageUrl, and onCheckFinished hands back that same input
                // together with the server URL.
                UploadLauncher.startImageUploadWithPrefix(options, "deviceCheck", imageUrl, "设备检测照片", new UploadProgressListener() {
                    @Override
                    public void onSuccess(long index, final String url0, String code) {
                        // An empty returned URL, an upload error or a compression error produce no
                        // listener call.
                        if (url0 != null && url0.length() != 0) {
                            busy = false;
                            if (listener != null) {
                                listener.onCheckFinished(imageUrl, url0);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long index, long percent) {

                    }

                    @Override
                    public void onError(int index, String message) {

                    }
                });
            }

            @Override
            public void onError(Object e) {
            }
        });
    }

    /**
     * 保存快照并上传
     */
    public void uploadSnapshot0(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Allows one snapshot upload at a time. busy is cleared when the save, compression or
        // upload finishes, whether it succeeds or fails.
        if (busy) {
            return;
        }
        busy = true;
        // The file name carries a millisecond timestamp so that each snapshot gets its own file.
        snapshotPath = MediaFileUtils.getImageDirectory() + "/chick_snapshot" + System.currentTimeMillis() + ".png";
        // The bitmap is saved scaled to 720, then recycled at once. Callers must not use it after
        // this call.
        String path2 = MediaFileUtils.saveScaledBitmap(bitmap, snapshotPath, 720);
        recycleBitmap(bitmap);
        // If saving fails, busy is released so a later snapshot can try again.
        if (path2 == null) {
            busy = false;
            return;
        }
        ImageCompressor.compressImageAsync(path2, 200, false, new FileCallback() {
            @Override
            public void onSuccess(Object filePath) {
                UploadOptions options = new UploadOptions();
                options.setCompress(true);
                options.setSchoolId("0");
                options.setProfId("0");
                options.setEsId("0");
                UploadLauncher.startImageUploadWithPrefix(options, "deviceCheck", snapshotPath, "设备检测视频", new UploadProgressListener() {
                    @Override
                    public void onSuccess(long index, final String path2, String code) {
                        // The local snapshot is deleted as soon as the upload succeeds, even if
                        // the returned URL is empty.
                        MediaFileUtils.deleteFile(snapshotPath);
                        busy = false;
                        if (path2 != null && path2.length() != 0) {
                            if (snapshotPath != null) {
                                MediaFileUtils.deleteFile(snapshotPath);
                            }
                            if (listener != null) {
                                listener.onVideoChecked(path2);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long index, long percent) {

                    }

                    @Override
                    public void onError(int index, String message) {
                        // On upload failure the local file is removed too, so failed snapshots do
                        // not pile up.
                        busy = false;
                        MediaFileUtils.deleteFile(snapshotPath);
                    }
                });
            }

            @Override
            public void onError(Object e) {
                busy = false;
            }
        });

    }


    /**
     * Ties the phone-model request to the callbacks below; responses with any other request code
     * are ignored.
     */
    public static final int checkRequestCode = 4001;

    @Override
    public boolean onError(int requestCode, int resultCode, @Nullable String query) {
        // A failed model check reports false, which the listener treats as "this model may take
        // exams".
        if (checkRequestCode == requestCode) {
            if (listener != null) {
                listener.onCheckResult(false);
            }
        }
        return true;
    }

    @Override
    public <T> void onSuccess(@Nullable RespDataBase<T> resp, boolean fromCache, int requestCode) {
        // A null response, an unsuccessful one or null data leads to no onCheckResult call at all,
        // unlike the error paths.
        if (checkRequestCode == requestCode) {
            if (resp == null) {
                return;
            }
            if (resp.isSuccess()) {
                Boolean res = (Boolean) resp.getData();
                if (listener != null && res != null) {
                    listener.onCheckResult(res);
                }
            }
        }
    }

    @Override
    public boolean onNetworkError(int requestCode, String error) {
        // A network failure on the model check is also reported as false, the same as a server
        // error.
        if (checkRequestCode == requestCode) {
            if (listener != null) {
                listener.onCheckResult(false);
            }
        }
        return false;
    }
}

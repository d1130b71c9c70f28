package face;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Receives face verification outcomes. On success idCard and croppedBitmap may be null, and on
 * failure croppedBitmap may be null.
 */
public interface FaceListener {
    /**
     * @param userName：用户信息
     * @param idCard：身份证
     * @param scores：相似度
     * @param croppedBitmap：人脸采集图片
     */
    void onVerified(String userName, @Nullable String idCard, float scores, @Nullable Bitmap croppedBitmap);

    /**
     * @param errorMsg：错误信息
     * @param scores:相似度
     * @param croppedBitmap：人脸采集图片
     */
    void onFailed(String errorMsg,float scores, @Nullable Bitmap croppedBitmap);

}

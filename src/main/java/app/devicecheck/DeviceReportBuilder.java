/*
 * Turns a DeviceCheckResult into request parameters and posts them to the device-check result
 * endpoint. The top level holds userId, deviceType and a checkResult field. That field is a JSON
 * string built from a nested map of each check item's result, plus picture URLs when they are not
 * blank. The request callbacks ignore whatever comes back.
 */
package app.devicecheck;

import android.app.Activity;

import cn.seltenix.baselibrary.model.RespDataBase;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import app.activity.ActivityResource;
import app.log2.ApiEndpoints;

import devicecheck.DeviceCheckResult;

import app.util.JsonUtilsKt;

import app.util.StringUtils;

/**
 * 设备检测结果参数构建
 */
public class DeviceReportBuilder extends ActivityResource {

    public DeviceReportBuilder(Activity activity) {
        super(activity);
    }


    public static final int checkRequestCode = 4001;

    @Override
    public boolean onError(int requestCode, int resultCode, @Nullable String query) {
        return true;
    }

    @Override
    public void onSuccess(RespDataBase resp, boolean fromCache, int requestCode) {

    }

    @Override
    public boolean onNetworkError(int requestCode, String error) {
        return false;
    }

    /**
     * 构建设备检测结果参数, and posts them to the server.
     */
    public void buildReport(DeviceCheckResult checkResult) {
        // A null result sends nothing.
        if (checkResult == null) {
            return;
        }
        Map<String, Object> childMap = new HashMap<>();
        childMap.put("userId", checkResult.getUserId());
        String phoneName = checkResult.getPhoneName();
        childMap.put("deviceType", phoneName);
        // The per-item results go in their own map so they can be serialised together into the
        // single checkResult value.
        Map<String, Object> cMap0 = new HashMap<>();
        cMap0.put("compatibility", checkResult.getCompatibilityResult());
        cMap0.put("camera", checkResult.getCameraResult());
        String cameraImg = checkResult.getCameraImageUrl();
        // Picture URL keys are left out when the URL is blank, so the server sees no key rather
        // than an empty value.
        if (StringUtils.isNotBlank(cameraImg)) {
            cMap0.put("cameraPictureUrl", cameraImg);
        }
        cMap0.put("microphone", checkResult.getMicrophoneResult());
        cMap0.put("speaker", checkResult.getLoudspeakerResult());
        cMap0.put("photograph", checkResult.getPhotographResult());
        String photoImg = checkResult.getPhotoImageUrl();
        if (StringUtils.isNotBlank(photoImg)) {
            cMap0.put("photographPictureUrl", photoImg);
        }
        String checkResultJ = JsonUtilsKt.INSTANCE.toJsonOrNull(cMap0);
        childMap.put("checkResult", checkResultJ);
        // A null response type is passed, and onSuccess here does nothing, so the server's reply
        // is not used.
        request(ApiEndpoints.ExamPaths.deviceCheckResultUrl(), new HashMap<String, Object>(childMap), null, checkRequestCode);
    }
}

/*
 * Declares the events a web bridge sends to its hosting screen: toasts, messages and errors,
 * loading state, video upload, sharing and downloads, payment orders, camera, face-check and exam
 * configuration, JavaScript results, permissions and page reloads. Every method has an empty
 * default body, so an implementer overrides only the events it handles and the rest are silently
 * ignored. By extending VideoEventCallback, it also requires implementers to accept that
 * interface's video events.
 */
package app.webview

import app.model.CameraInfo
import app.model.ConfigInfo
import app.model.ShareInfo
import app.pay4.PayOrder
import app.webbridge.VideoEventCallback
import cn.seltenix.fenrezo.model.FaceCheckConfig
import cn.seltenix.fenrezo.model.VideoRecordConfig
import cn.seltenix.fenrezo.model.exam.FenreZoConfig
import v7.ExamVideoUpload

interface WebBridgeView : VideoEventCallback {

    fun showToast(msg: String?){}

    fun showMessage(msg: String?){}

    //进度弹框
    fun showLoading(){}

    fun hideLoading(){}

    fun setExtraParams(extraParams:MutableMap<String,String>?){}

    fun startUpload(videoUploadParams: ExamVideoUpload){}

    fun showError(msg: String?){}

    fun onExamInfo(config: FenreZoConfig?){

    }
    //结果回调
    fun onJsResult(
            key: String?,
            result: String?,
    ){}
    //打开分享弹窗
    fun showShareDialog(title:String?, content:String?, shareUrl:String ?){}

    //拍照
    fun capturePicture(){};

    fun onCameraResult(config:ConfigInfo?){}

    fun onFaceCheckConfig(config:FaceCheckConfig?){}

    fun onPayOrder(order: PayOrder?){}
    //下载文件
    fun onDownloadEvent(shareInfo: ShareInfo?){}
    //分享
    fun shareContent(
            title:String?,
            content:String?,
            shareUrl:String ?,
            cp: Boolean,
            isMp:Boolean?){}

    fun showExamModel(model: VideoRecordConfig){}

    fun onAuthResult(info: CameraInfo?){}

    // js
    fun loadUrl2(javascriptFunction: String){}

    fun checkOnlineExamPermissions(){}

    fun reloadPage(){}

}

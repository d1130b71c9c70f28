/*
 * Upload request settings that extend IdParams, so one serializable object carries both the
 * business ids and how files are picked, compressed and uploaded. getMediaType turns the stored
 * string into one of the TYPE_ codes; every other accessor reads or writes a single field.
 */
package cn.seltenix.baselibrary.model;

import android.text.TextUtils;

/**
 * Inherits the id fields and accessors of IdParams, including the protected subjectId.
 */
public class UploadOptions extends IdParams {
    public static final String ACTION_SCHEEN_SHOT = "screenShotLongImage"; // 截图

    /**
     * getMediaType returns these codes, while setMediaType takes a string, so the numbers are
     * never set directly.
     */
    public static final int TYPE_ALL = 0; // 全部
    public static final int TYPE_IMAGE = 1; // 图片
    public static final int TYPE_VIDEO = 2; // 视频

    // 界面是否显示分割线
    private boolean showBorder;
    // 可选媒体类型：video、all，默认图片
    private String mediaType;
    // 自定义操作名称
    private String operationName;
    // 列表项目提示
    private String tip;
    // 拍照
    private boolean camera;
    // 选择图片
    private boolean photos;
    // 文件后缀名
    private String extName;
    // 文件名称
    private String fileName;
    // 数量
    private Integer maxCount;
    // 文件全路径
    private String filePath;
    // 默认是否压缩，true:压缩，false:不压缩
    private boolean compress = true;
    // 低于该值不在进行压缩
    private int minCompressSize = 8 * 1024;
    // 超过该值时压缩
    private int compressWhenOverSize = 8 * 1024;
    // 系统裁剪页面
    private boolean crop;
    // 是否复制外部文件
    private boolean copyExternalFile;
    // 上传模式
    private String uploadMode;
    // 自定义相机
    private boolean customCamera = false;
    // 是否保存
    private boolean save = false;
    /**
     * Plain string with no default; ACTION_SCHEEN_SHOT is the one action name declared in this
     * class.
     */
    private String action;
    private String applyId;
    /**
     * Boxed Long, so an unset exam id reads as null rather than 0.
     */
    private Long examId;
    // 是否用断点续传重试
    private boolean reTryUseResumeUpload = true;
    /**
     * This default message is kept unless setUploadErrorTip replaces it; passing null makes
     * getUploadErrorTip return null.
     */
    private String uploadErrorTip = "上传失败，请检查并更换稳定网络后重试!（如果您的wifi信号不稳定可以插上SIM卡用4G或5G重试。）";

    /**
     * Maps the stored text to a code. Null or "" gives TYPE_IMAGE (1), "video" gives TYPE_VIDEO
     * (2), and "all" gives TYPE_ALL (0). Matching uses case-sensitive equals, so "Video" or
     * "image" also falls through to 1.
     */
    public Integer getMediaType() {
        if (TextUtils.isEmpty(mediaType)) {
            return TYPE_IMAGE;
        } else if (mediaType.equals("video")) {
            return TYPE_VIDEO;
        } else if (mediaType.equals("all")) {
            return TYPE_ALL;
        }
        // Any other non-empty text ends up here.
        return TYPE_IMAGE;
    }

    public String getAction() {
        return action;
    }

    public String getApplyId() {
        return applyId;
    }

    /**
     * This field and minCompressSize both default to 8 * 1024 = 8192. They are separate fields, so
     * changing one leaves the other at 8192.
     */
    public int getCompressWhenOverSize() {
        return compressWhenOverSize;
    }

    public Long getExamId() {
        return examId;
    }

    public String getExtName() {
        return extName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Boxed Integer, which returns null when no limit was set; unboxing it into an int without a
     * check throws NullPointerException.
     */
    public Integer getMaxCount() {
        return maxCount;
    }

    public int getMinCompressSize() {
        return minCompressSize;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getTip() {
        return tip;
    }

    public String getUploadErrorTip() {
        return uploadErrorTip;
    }

    public String getUploadMode() {
        return uploadMode;
    }

    public boolean isCamera() {
        return camera;
    }

    /**
     * Defaults to true, so compression is on unless setCompress(false) is called.
     */
    public boolean isCompress() {
        return compress;
    }

    public boolean isCopyExternalFile() {
        return copyExternalFile;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isCustomCamera() {
        return customCamera;
    }

    public boolean isPhotos() {
        return photos;
    }

    /**
     * Defaults to true, while customCamera and save default to false.
     */
    public boolean isReTryUseResumeUpload() {
        return reTryUseResumeUpload;
    }

    public boolean isSave() {
        return save;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setCompressWhenOverSize(int compressWhenOverSize) {
        this.compressWhenOverSize = compressWhenOverSize;
    }

    public void setCopyExternalFile(boolean copyExternalFile) {
        this.copyExternalFile = copyExternalFile;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setCustomCamera(boolean customCamera) {
        this.customCamera = customCamera;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Stores the raw text. No getter returns it; callers only get the mapped code from
     * getMediaType.
     */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Nothing ties this value to compressWhenOverSize, so either one can be set above or below the
     * other.
     */
    public void setMinCompressSize(int minCompressSize) {
        this.minCompressSize = minCompressSize;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setPhotos(boolean photos) {
        this.photos = photos;
    }

    public void setReTryUseResumeUpload(boolean reTryUseResumeUpload) {
        this.reTryUseResumeUpload = reTryUseResumeUpload;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setUploadErrorTip(String uploadErrorTip) {
        this.uploadErrorTip = uploadErrorTip;
    }

    public void setUploadMode(String uploadMode) {
        this.uploadMode = uploadMode;
    }
}

/*
 * Serializable record of one photo upload holding its md5 code, OSS URL and upload state as
 * strings, each read and replaced through plain getters and setters.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * 照片上传信息
 */
public class PhotoUploadInfo implements Serializable {

    private String md5code;
    private String photoOssUrl;
    /**
     * Free text; no state values are checked here.
     */
    private String uploadState;

    public String getMd5code() {
        return md5code;
    }

    public String getPhotoOssUrl() {
        return photoOssUrl;
    }

    public String getUploadState() {
        return uploadState;
    }

    public void setMd5code(String md5code) {
        this.md5code = md5code;
    }

    public void setPhotoOssUrl(String photoOssUrl) {
        this.photoOssUrl = photoOssUrl;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }
}

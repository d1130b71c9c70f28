/*
 * Describes a file stored remotely: its URL, object key, endpoint, size and a playable flag. All
 * values are set and read through plain accessors.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class OssFileInfo implements Serializable {
    private String ossUrl;
    /**
     * Primitive long, so an unset size reads 0, which looks the same as an empty file.
     */
    private long fileSize;
    private String objectKey;
    private String endpoint;
    /**
     * Primitive int defaulting to 0, whereas ExamVideoRecord keeps playable as a nullable Integer.
     */
    private int playable;

    public OssFileInfo() {}

    public String getEndpoint() {
        return endpoint;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public int getPlayable() {
        return playable;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public void setPlayable(int playable) {
        this.playable = playable;
    }
}

/*
 * Pairs two pictures with a subject record. Each picture has a local path and a remote URL kept in
 * separate fields, and everything is handled through plain accessors.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class ExamPhotoInfo implements Serializable {

    /**
     * Nothing keeps a path and its URL consistent, so a picture may have a local path while its
     * OssUrl is still null, or the reverse.
     */
    private String pic1Path;
    private String pic1OssUrl;
    private String pic2Path;
    private String pic2OssUrl;
    /**
     * Same name and String type as the field in ExamSubjectInfo, so values can be compared with
     * equals without conversion.
     */
    private String subjectRecordId;

    public String getPic1OssUrl() {
        return pic1OssUrl;
    }

    public String getPic1Path() {
        return pic1Path;
    }

    public String getPic2OssUrl() {
        return pic2OssUrl;
    }

    public String getPic2Path() {
        return pic2Path;
    }

    public String getSubjectRecordId() {
        return subjectRecordId;
    }

    public void setPic1OssUrl(String pic1OssUrl) {
        this.pic1OssUrl = pic1OssUrl;
    }

    public void setPic1Path(String pic1Path) {
        this.pic1Path = pic1Path;
    }

    public void setPic2OssUrl(String pic2OssUrl) {
        this.pic2OssUrl = pic2OssUrl;
    }

    public void setPic2Path(String pic2Path) {
        this.pic2Path = pic2Path;
    }

    public void setSubjectRecordId(String subjectRecordId) {
        this.subjectRecordId = subjectRecordId;
    }
}

/*
 * Serializable holder for a download prompt: a show-tip flag, tip text, URL, remaining-time text
 * and type. Each field is read and replaced through plain getters and setters, with no checks.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class DownloadStatus implements Serializable {
    private Integer showTip = 2; // 是否显示提示
    private String tipStr = "下载中...";
    private String url;
    /**
     * Kept as text. A new instance reports "15" here and the tip text above until the setters
     * replace them.
     */
    private String leftTime = "15";
    private String type;

    public String getLeftTime() {
        return leftTime;
    }

    public Integer getShowTip() {
        return showTip;
    }

    public String getTipStr() {
        return tipStr;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public void setShowTip(Integer showTip) {
        this.showTip = showTip;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

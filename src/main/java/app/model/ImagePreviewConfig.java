/*
 * Serializable set of image-preview options with plain getters and setters. It starts at index 0
 * with the menu hidden, and watermark, compression and screenshot blocking off. imageURLs stays
 * null until it is set.
 */
package app.model;

import java.io.Serializable;

public class ImagePreviewConfig implements Serializable {
    private int defaultIdx = 0;
    private boolean watermark = false;
    private boolean compress = false;
    private boolean hideMenu = true;
    private boolean disableScreenShot = false;
    /**
     * Held as one String; nothing here splits it or checks it against defaultIdx.
     */
    private String imageURLs;

    public int getDefaultIdx() {
        return this.defaultIdx;
    }

    public String getImageURLs() {
        return this.imageURLs;
    }

    public boolean isCompress() {
        return this.compress;
    }

    public boolean isDisableScreenShot() {
        return this.disableScreenShot;
    }

    public boolean isHideMenu() {
        return this.hideMenu;
    }

    public boolean isWatermark() {
        return this.watermark;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setDefaultIdx(int defaultIdx) {
        this.defaultIdx = defaultIdx;
    }

    public void setDisableScreenShot(boolean disableScreenShot) {
        this.disableScreenShot = disableScreenShot;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public void setImageURLs(String imageURLs) {
        this.imageURLs = imageURLs;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
}

/*
 * Serializable holder for a banner's picture, target and id strings. Each of the two URL getters
 * falls back to a second field when its own field is unset.
 */
package cn.seltenix.baselibrary.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    public static final int OPEN_OUT = 1;
    public static final int OPEN_APP = 2;
    public static final int OPEN_APP_H5 = 3;
    private String pictureURL;
    private String resourceURL;
    private String url;
    private String psID;
    private String turnSrc;

    /**
     * Returns pictureURL unless it is null or empty, and otherwise returns url, which may itself
     * be null.
     */
    public String getPictureURL() {
        if (pictureURL != null && pictureURL.length() != 0) {
            return pictureURL;
        }
        return url;
    }

    /**
     * Uses the same fallback rule, so an empty resourceURL yields turnSrc.
     */
    public String getResourceURL() {
        if (resourceURL != null && resourceURL.length() != 0) {
            return resourceURL;
        }
        return turnSrc;
    }

    public String getPsID() {
        return psID;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setPsID(String psID) {
        this.psID = psID;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public void setTurnSrc(String turnSrc) {
        this.turnSrc = turnSrc;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

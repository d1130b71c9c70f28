/*
 * Plain Serializable bean with a single url property, null until set.
 */
package cn.seltenix.baselibrary.model;

import java.io.Serializable;

/**
 * One image (or other resource) by its URL.
 */
public class ImageItem implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

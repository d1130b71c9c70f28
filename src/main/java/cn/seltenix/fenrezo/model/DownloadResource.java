/*
 * Serializable base holding only the url, null until set; AudioItem adds timing to it.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

/**
 * A file the exam pre-downloads (voice prompts), identified by its url.
 */
public class DownloadResource implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

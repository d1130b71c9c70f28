/*
 * Carries one media item, either an image with a caption or a video, selected by type, which
 * starts as TYPE_IMG. Each add method overwrites imgUrl and type rather than appending, so only
 * the last call counts.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class MediaMessage implements Serializable {

    public final static int TYPE_IMG = 1;
    public final static int TYPE_VIDEO = 2;

    private Integer type = TYPE_IMG;
    private String imgUrl;
    private String text;

    /**
     * Sets all three fields, so after this call the message is an image with the given caption.
     */
    public void addImage(String imgUrl, String text) {
        this.imgUrl = imgUrl;
        this.text = text;
        this.type = TYPE_IMG;
    }

    /**
     * Sets only url and type; text keeps whatever an earlier addImage call stored.
     */
    public void addVideo(String imgUrl) {
        this.imgUrl = imgUrl;
        this.type = TYPE_VIDEO;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Null-safe check; with the default type, a new message reports false.
     */
    public boolean isVideo() {
        return (this.type != null && this.type == TYPE_VIDEO);
    }
}

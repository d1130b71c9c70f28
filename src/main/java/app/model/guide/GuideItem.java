/*
 * Serializable guide step holding an audio item, text content and order number. It has plain
 * accessors with no validation, and each field is null until set.
 */
package app.model.guide;

import cn.seltenix.fenrezo.model.AudioItem;

import java.io.Serializable;

/**
 * 引导的对象
 */
public class GuideItem implements Serializable {

    /**
     * 当前引导项的音频
     */
    private AudioItem guideAudio;
    /**
     * 当前引导项的内容
     */
    private String guideContent;
    /**
     * 当前引导项的顺序
     */
    private Integer guideNo;

    public AudioItem getGuideAudio() {
        return guideAudio;
    }

    public void setGuideAudio(AudioItem guideAudio) {
        this.guideAudio = guideAudio;
    }

    public String getGuideContent() {
        return guideContent;
    }

    public void setGuideContent(String guideContent) {
        this.guideContent = guideContent;
    }

    public Integer getGuideNo() {
        return guideNo;
    }

    public void setGuideNo(Integer guideNo) {
        this.guideNo = guideNo;
    }
}

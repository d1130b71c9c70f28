/*
 * Deprecated list of video steps on the slave device, each pairing an integer code with a Chinese
 * label. The codes 600, 800, 1000 and 1300 fall in the gaps between ExamStage codes, so both enums
 * fit on one rising scale.
 */
package exam.state;

@Deprecated
public enum AuxiliaryStage {

    /** 辅机录制视频*/
    SLAVER_VIDEO_RECORDING(600, "辅机录视频"),

    /** 辅机录制完成*/
    SLAVER_VIDEO_RECORDED(800, "辅机录制完成"),

    /** 辅机视频上传中*/
    SLAVER_VIDEO_UPLOADING(1000, "辅机视频上传中"),

    /** 辅机视频上传完成*/
    SLAVER_VIDEO_UPLOADED(1300, "辅机视频上传完成");

    private final Integer value;
    private final String desc;

    AuxiliaryStage(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Builds a new array on each call, in declaration order, so a caller can change it without
     * affecting other callers.
     */
    public static AuxiliaryStage[] allAuxiliaryStages() {
        return new AuxiliaryStage[] {
                SLAVER_VIDEO_RECORDING,
                SLAVER_VIDEO_RECORDED,
                SLAVER_VIDEO_UPLOADING,
                SLAVER_VIDEO_UPLOADED
        };
    }
}

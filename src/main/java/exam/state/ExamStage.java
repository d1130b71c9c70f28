/*
 * Deprecated list of exam steps, each pairing an integer code with a Chinese label. Codes rise in
 * step order from 0 to 10000. The gaps are left for AuxiliaryStage codes; for example, 600 falls
 * between VIDEO_DOWNLOADED (500) and MASTER_VIDEO_RECORDING (700), and no code is used twice.
 */
package exam.state;

@Deprecated
public enum ExamStage {

  INIT(0, "初始化"),

  ENTER_EXAMINATION_ROOM(100, "进考场"),

  FACE_CHECK(200, "人脸识别"),

  DRAW_QUESTIONS(300, "取考题"),

  VIDEO_DOWNLOADING(400, "下载视频中"),

  VIDEO_DOWNLOADED(500, "下载视频完成"),

  MASTER_VIDEO_RECORDING(700, "主机录视频"),

  /** 录制完毕*/
  MASTER_VIDEO_RECORDED(900, "主机录制完成"),

  MASTER_VIDEO_UPLOADING(1100, "主机视频上传中"),

  /** 标记为已传试卷*/
  PAPER_UPLOADED(1200, "已传试卷"),

  MASTER_VIDEO_UPLOADED(1400, "主机视频上传完成"),

  /** 考试答题完成*/
  EXAM_FINISH(5000, "完成考试"),

  SAVE_POST_NUMBER(10000, "已填单号"),

  ;

  /**
   * A boxed Integer, so compare codes with equals or intValue rather than ==.
   */
  private final Integer value;
  private final String desc;

  ExamStage(Integer value, String desc) {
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
   * Same order as values(), but a fresh array on every call.
   */
  public static ExamStage[] allStages() {
    return new ExamStage[] {
      INIT,
      ENTER_EXAMINATION_ROOM,
      FACE_CHECK,
      DRAW_QUESTIONS,
      VIDEO_DOWNLOADING,
      VIDEO_DOWNLOADED,
      MASTER_VIDEO_RECORDING,
      MASTER_VIDEO_RECORDED,
      MASTER_VIDEO_UPLOADING,
      PAPER_UPLOADED,
      MASTER_VIDEO_UPLOADED,
      EXAM_FINISH,
      SAVE_POST_NUMBER
    };
  }
}

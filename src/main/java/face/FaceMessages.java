/*
 * Holds the user-facing Chinese messages for face verification: retry throttling, a bad image
 * address, failed capture and missing authorization.
 */
package face;

public class FaceMessages {
  // 请不要短时间内重复点击，5s后重试
  public static final String retryTooFrequentMsg = "请不要短时间内重复点击，5s后重试";
  public static final String imageUrlErrorMsg = "图片地址异常，请重新上传";
  public static final String faceCollectFailedMsg = "人脸信息采集失败，请重试";
  public static final String notAuthorizedMsg = "您尚未授权人脸识别，无法完成在线网络考试";
  
}

/*
 * Stores each exam's answer record as a string in the app_video preferences. The key is a fixed
 * prefix plus the exam session id.
 */
package app.exam.support;

public class ExamRecordPrefs {

    /** 获取一个考试做题记录 */
    public static String getRecord(String esId){

        String record = VideoPrefs.getString2("yks_exam_record_"+esId);

        return record;
    }

    /** 删除一个考试做题记录 */
    public static void removeRecord(String esId){
        VideoPrefs.removeValue("yks_exam_record_"+esId);
    }

    /** 保存一个考试做题记录 */
    public static void saveRecord(String esId,String data){
        VideoPrefs.putValue("yks_exam_record_"+esId, data);
    }
}

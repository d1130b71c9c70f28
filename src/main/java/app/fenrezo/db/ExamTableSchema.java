/*
 * Holds the names of the exam-related local SQLite tables and the statement that creates each one,
 * as string constants with no behaviour of their own. Most create statements build their table
 * name from a name constant, so changing that constant changes both where the table is created and
 * which table the code using the constant reads. The equipment check statement repeats its table
 * name as a literal. The oplog, file download and face check statements have no name constant at
 * all. Every statement uses "create table if not exists", so editing a column list here does not
 * alter a table that already exists on a device.
 */
package app.fenrezo.db;

/**
 * 考试相关本地表的表名与建表 SQL。
 */
public class ExamTableSchema {

    // ========== 表名常量 ==========

    public static final String equipmentCheckLogTable = "yks_equipment_check_log";
    /**
     * Named in createFenreZoDataSql, which builds the widest table here. Each row describes one
     * recorded exam video: candidate and exam identifiers, file name, path, size and MD5, upload
     * tracking (uploadFlag, uploadFailTimes, uploadError, upload start and end times), and the OSS
     * request id, endpoint and object key.
     */
    public static final String fenreZoDataTable = "yks_video_exam_data";
    /**
     * FenreZoLogDao aliases this name and creates the table in its own static initializer. It
     * writes content in pieces of at most 240 characters, although the column is declared
     * varchar(512). Changing this string points the DAO at a new, empty table, and rows already in
     * the old table are no longer read or marked.
     */
    public static final String fenreZoLog2023Table = "yks_video_exam_log2023";
    /**
     * Backs createExamQuestionInfoSql. Each row holds one question shown to a candidate: its
     * position and the question total, the question text, type, picture and audio URLs, and option
     * JSON. It also keeps the candidate's answer in raw, random-order and text forms, plus integer
     * flags for paper commit, answer change, display and save state.
     */
    public static final String examQuestionInfoTable = "yks_exam_question_info";
    /**
     * Differs from examQuestionInfoTable above by only a few letters, but it is a separate, much
     * smaller table. createExamQuestInfoSql gives it only userId, userAnswerId, questionId, an
     * option column and a description of up to 2000 characters. Swapping the two names would send
     * writes to the wrong table.
     */
    public static final String examQuestInfoTable = "yks_exam_quest_info";
    /**
     * Used by createExamBodyCheckSql. Each row ties a video fileName to a time, a user count, an
     * action flag and an action duration, all stored as integers.
     */
    public static final String examBodyCheckTable = "yks_exam_body_check";
    /**
     * Renaming this to a corrected spelling would make the create statement target a new, empty
     * table. Rows already stored under this name would stay behind. Each row keeps a voice URL
     * with an integer sequence number and a text time value.
     */
    public static final String examVoicePlayLogTable = "yks_exam_vioce_play_log";  // 表名中的 vioce 为原样拼写
    /**
     * Used by createTakePaperPictureSql: two local picture paths and their matching OSS URLs for
     * each subjectRecordId. Here uploadFlag is declared varchar(8), unlike the integer uploadFlag
     * columns of the other tables. Under SQLite type affinity, this column therefore holds its
     * values as text.
     */
    public static final String takePaperPictureTable = "yks_take_paper_picture";
    /**
     * Used by createFenreZoInvigilatorVoiceSql, whose key column is logId rather than id. Each row
     * keeps a voice url, a name, a recordId, a timeMillis value declared as varchar, and an isPlay
     * integer.
     */
    public static final String fenreZoInvigilatorVoiceTable = "yks_video_exam_invigilatorVoice";

    // ========== 建表 SQL ==========

    /** 考试视频数据表 */
    public static final String createFenreZoDataSql =
            "create table if not exists " + fenreZoDataTable + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),orgStuUserId integer,idCardNo varchar(24),kaoShengXM varchar(128),ticketNum varchar(64),idStr varchar(72),videoCode varchar(72)," +
                    "fileName varchar(96),filepath varchar(256),tmpTxFileName varchar(128)," +
                    "fileSize integer,videoDuration integer," +
                    "endType integer,fileMD5Str varchar(64),localPlayable integer,playable integer," +
                    "album integer,ossUrl varchar(512),recordPhoto varchar(800),videoStateStr varchar(32)," +
                    "attestUrlId varchar(72),bodyCheckStr varchar(1600),screenshots integer,maxLength integer," +
                    "stuExamTime integer,master integer,demo integer,simulationType integer,subjectRecordId varchar(64)," +
                    "schoolId varchar(72),profId varchar(72),esId varchar(72),scheduleId integer,examId integer," +
                    "schoolName varchar(128),profName varchar(128),esName varchar(128)," +
                    "examName varchar(128),questionId varchar(72)," +
                    "battery integer,memorySize integer,storageSize integer,headset integer,rpAuthResult integer,rpFailTimes integer," +
                    "backgroundFlag integer,orgStuSubmitFlag integer,recordAppVersion integer,uploadAppVersion integer,remark varchar(256)," +
                    "videoStartTime varchar(20),videoSaveTime varchar(20)," +
                    "uploadFlag integer,uploadFailTimes integer,uploadError varchar(256),fileModifyTime varchar(32)," +
                    "uploadStartTime varchar(20),uploadEndTime varchar(20),videoLogSubmitFlag integer,uploadLogSubmitFlag integer," +
                    "dataSource integer," +
                    "videoSaveDuration integer," +
                    "waitExamDuration integer,readyDuration integer,reviewDuration integer,showPaperDuration integer," +
                    "fenreZoFlag integer,examPaperUrl varchar(800),examPaperState integer,showPaperScreenShot varchar(512)" +
                    ",ossRequestId varchar(64),ossEndpoint varchar(72),ossObjectKey varchar(512),isDeleted integer" + // OSS相关信息
                    ",showPaperFaceImageUrl varchar(128),showPaperSimilarity double(10,4)" +
                    ",showPaperBarCordImageUrl varchar(128),showPaperBarCode varchar(64)" +
                    ")";

    /** 操作日志表（v2） */
    public static final String createFenreZoOplogSql =
            "create table if not exists yks_video_exam_oplog_v2 (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(16)," +
                    "msg varchar(2000)," +
                    "schoolId varchar(72)," +
                    "profId varchar(72)," +
                    "subjectRecordId varchar(64)," +
                    "esId varchar(72)," +
                    "createtime varchar(24)," +
                    "uploadFlag integer" +
                    ")";

    /** 文件下载状态表 */
    public static final String createFenreZoFiledownloadSql =
            "create table if not exists yks_video_exam_filedownload (" +
                    "id integer primary key autoincrement," +
                    "fileName varchar(64)," +
                    "state integer," +
                    "createtime varchar(24)," +
                    "userId varchar(16)," +
                    "isDeleted integer" +
                    ")";

    /** FenreZoLogDao 使用的 2023 版日志表 */
    public static final String createFenreZoLog2023Sql =
            "create table if not exists " + fenreZoLog2023Table + " (" +
                    "logId integer primary key autoincrement," +
                    "schoolId varchar(72)," + //学校id
                    "schoolName varchar(128)," +
                    "profId varchar(72)," + //专业id
                    "profName varchar(128)," +
                    "esId varchar(32),esName varchar(128)," +
                    "siteId varchar(32),siteName varchar(128)," + //考试地点
                    "scheduleId integer," + //场次ID
                    "examId varchar(32),examName varchar(128),userId varchar(32),idCard varchar(32),userName varchar(128)," +
                    "second varchar(32),recordTime varchar(32)," + //时间
                    "content varchar(512)," + //操作内容
                    "machinePosition integer,type integer,viewPermission integer,category integer" + //type：3 模拟考试，4 正式考试
                    ",appVersion integer,phoneName varchar(32)" +
                    ",uploadFlag integer" +
                    ")";

    /** 交卷照片记录表 */
    public static final String createTakePaperPictureSql =
            "create table if not exists " + takePaperPictureTable + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),subjectRecordId varchar(64)," +
                    "pic1Path varchar(512),pic2Path varchar(512),pic1OssUrl varchar(512),pic2OssUrl varchar(512),uploadFlag varchar(8)," +
                    "saveTime varchar(24)" +
                    ")";

    /** 面部检测日志表 */
    public static final String createFenreZoFaceCheckLogSql =
            "create table if not exists video_exam_faceCheck_log (" +
            "mainId  integer primary key autoincrement," +
            "userId varchar(24),logIdStr varchar(16),checkTime varchar(20),imageFileName varchar(128)," +
            "imagePath varchar(200),imageUrl varchar(256),screenRecordPath varchar(200),screenRecordUrl varchar(256),kaoShengZP varchar(256)," +
            "similarity double(10,4),checkResult integer,demo integer,videoFileName varchar(128)," +
            "idCardNo varchar(24),userName varchar(128),ticketNum varchar(64),siteId varchar(32)," +
            "siteName varchar(128),schoolId varchar(72),schoolName varchar(128),examId integer," +
            "examName varchar(128),profId varchar(72)," +
            "profName varchar(128),scheduleId integer,esId varchar(72),esName varchar(128)," +
            "rpFailTimes integer,uploadFlag integer" +
            ")";

    /** 考试问题信息表 */
    public static final String createExamQuestionInfoSql =
            "create table if not exists " + examQuestionInfoTable + " (" +
                    "id integer primary key autoincrement," +
                    "position integer,questionSum integer,idStr varchar(72),videoCode varchar(72)," +
                    "userId varchar(24),schoolId varchar(72),examId integer,profId varchar(72),esId varchar(72),applyId varchar(72)," +
                    "userAnswerId integer,userQuestionAnswerRandom varchar(256),userQuestionAnswer varchar(1024),userQuestionAnswerText varchar(1024),questionId integer," +
                    "questionName varchar(1024),questionType integer,questionTypeStr varchar(64),pictureUrl varchar(256),audioUrl varchar(256),questionItemJson varchar(2000)," +
                    "paperCommitFlag integer,answerTimeLength integer,modifyAnswerFlag integer,bankId integer" +
                    ",showFlag integer" +
                    ",saveState integer" +
                    ")";

    /** 肢体检测记录表 */
    public static final String createExamBodyCheckSql =
            "create table if not exists " + examBodyCheckTable + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),fileName varchar(96),time integer,userCount integer,actionFlag integer,actionDuration integer" +
                    ")";

    /** 考试语音播放日志表 */
    public static final String createExamVoicePlayLogSql =
            "create table if not exists " + examVoicePlayLogTable + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),idStr varchar(128),videoCode varchar(128),voiceUrl varchar(256),seqNum integer,timeStr varchar(32)" +
                    ")";

    /** 考试问卷信息表 */
    public static final String createExamQuestInfoSql =
            "create table if not exists " + examQuestInfoTable + " (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),userAnswerId integer,questionId integer,option varchar(64),description varchar(2000)" +
                    ")";

    /** 设备检测日志表 */
    public static final String createEquipmentCheckLogSql =
            "create table if not exists yks_equipment_check_log (" +
                    "id integer primary key autoincrement," +
                    "userId varchar(24),checkTime varchar(20),phoneName varchar(128),compatibilityResult integer,cameraImageUrl integer" +
                    ",cameraResult varchar(256),microphoneResult integer,loudspeakerResult integer,photographResult integer,photoImageUrl varchar(256)" +
                    ")";

    /**
     * 监考员提示语音表
     */
    public static final String createFenreZoInvigilatorVoiceSql =
            "create table if not exists " + fenreZoInvigilatorVoiceTable + " (" +
            "logId integer primary key autoincrement," +
            "userId varchar(24),url varchar(160),name varchar(512),recordId varchar(128),timeMillis varchar(128),isPlay integer" +
            ")";
}

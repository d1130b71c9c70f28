/*
 * Caches objective exam questions and the student's answers in a local SQLite table, keyed by
 * user, examId and esId. The table definitions run in the static block when the class is first
 * initialised. saveQuestions replaces a set of questions with fresh rows numbered by position.
 * updateAnswer and updateSaveState then change single rows, and the query methods build filtered
 * SQL that queryQuestionList turns into QuestionItem objects. Each method apart from
 * queryQuestionList reads the user id from UserSession and stops, returning false, null or
 * nothing, when that id is empty. The three writers are static synchronized, so they take turns on
 * the class lock.
 */
package app.fenrezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.db.CacheDbHelper;
import app.db.CursorUtils;
import app.debug.DebugConfig;
import app.util.StringUtils;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import exam.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionDao {

  /**
   * All reads and writes in this class use this table.
   */
  public static final String QUESTION_TABLE = "yks_exam_question_info";
  private static final String ANSWER_TABLE = "yks_exam_quest_info";

  static {
    // Runs once, when the class is initialised, so the tables exist before any method here touches
    // them. A failure is only printed and does not stop the class from loading.
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      sqLiteDatabase.execSQL("create table if not exists " + QUESTION_TABLE + " (id integer primary key autoincrement," +
        "position integer," +   // 客观题位置
        "questionSum integer," + // 客观题总题目数量
        "idStr varchar(72)," +
        "videoCode varchar(72)," +
        "userId varchar(24)," +
        "schoolId varchar(72)," +
        "examId integer," +
        "profId varchar(72)," +
        "esId varchar(72)," +
        "applyId varchar(72)," +
        "userAnswerId integer," + //学生答案id
        "userQuestionAnswerRandom varchar(256)," +
        "userQuestionAnswer varchar(1024)," +
        "userQuestionAnswerText varchar(1024)," +
        "questionId integer," +// 题目id
        "questionName varchar(1024)," +   // 题目名称
        "questionType integer," +  // 题目类型
        "questionTypeStr varchar(64)," +  // 题目类型中文
        "pictureUrl varchar(256)," +  // 图片url
        "audioUrl varchar(256)," +  // 音频url
        "questionItemJson varchar(2000)," +
        "paperCommitFlag integer," +
        "answerTimeLength integer," +  // 答题时长
        "modifyAnswerFlag integer," +  // 是否能修改答案
        "bankId integer," +   // 题目标识
        "showFlag integer," +
        "saveState integer" +   // 保存状态
        ")");

      sqLiteDatabase.execSQL("create table if not exists " + ANSWER_TABLE + " (id integer primary key autoincrement," +
        "userId varchar(24)," +
        "userAnswerId integer," +
        "questionId integer," +
        "option varchar(64)," +
        "description varchar(2000)" +
        ")");

    } catch (Throwable error) { error.printStackTrace(); }
  }

  /**
   * Returns true only when at least one row exists for this examId, esId and the current user; it
   * does not look at answers or saveState. Both ids are bound as text, and a null id becomes the
   * string "null". SQLite converts the text to a number when comparing it with the integer examId
   * column. Any query error is logged and yields false.
   */
  public static boolean hasSavedQuestions(String esId, Long examId) {
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return false;
    String sql = "select count(*) as count from " + QUESTION_TABLE + " where examId = ? and esId = ? and userId = ?";
    Cursor cursor = null;
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(examId), String.valueOf(esId), userId});
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) return true;
      }
    } catch (Throwable error) {
      Log.d("客观题", "rawQuery: " + error.getMessage());
    } finally {
      if (cursor != null) cursor.close();
    }
    return false;
  }

  /**
   * Null or empty input, or a missing user id, returns false before the database is opened. Null
   * config fields are replaced: idStr and videoCode with "", schoolId, profId, esId and applyId
   * with "0", and examId with 0. The delete and the inserts therefore use the same key values.
   */
  public static synchronized boolean saveQuestions(FenreZoConfig fenreZoConfig, List<QuestionItem> questionItems) {
    if (fenreZoConfig == null || questionItems == null || questionItems.size() == 0) return false;
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return false;
    String idStr = fenreZoConfig.getId();
    if (idStr == null) idStr = "";
    String videoCode = fenreZoConfig.getVideoCode();
    if (videoCode == null) videoCode = "";
    String schoolId = fenreZoConfig.getSchoolId();
    if (schoolId == null) schoolId = "0";
    Long examId = fenreZoConfig.getExamId();
    if (examId == null) examId = 0L;
    String profId = fenreZoConfig.getProfId();
    if (profId == null) profId = "0";
    String esId = fenreZoConfig.getEsId();
    if (esId == null) esId = "0";
    String applyId = fenreZoConfig.getApplyId();
    if (applyId == null) applyId = "0";
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      // 清理老的题库
      String delete = "delete from " + QUESTION_TABLE + " where userId=? and schoolId=? and examId=? and profId=? and esId=? and applyId=? and idStr = ? and videoCode = ?";
      // Clears earlier rows with exactly the same eight key values before inserting, so saving the
      // same set twice leaves one copy, not two. The delete and the inserts are not in a
      // transaction. A failure midway leaves the delete and the rows already inserted in place,
      // and the method returns false.
      sqLiteDatabase.execSQL(delete, new Object[]{userId, schoolId, examId, profId, esId, applyId, idStr, videoCode});
      // Every row stores the list size and its own zero-based position. For three items, the rows
      // get positions 0, 1 and 2, each with questionSum 3.
      int questionSum = questionItems.size();
      int position = 0;
      for (QuestionItem questionItem : questionItems) {
        Long userAnswerId = questionItem.getUserAnswerId();
        String userQuestionAnswerRandom = questionItem.getUserQuestionAnswerRandom();
        String userQuestionAnswer = questionItem.getUserQuestionAnswer();
        String userQuestionAnswerText = questionItem.getUserQuestionAnswerText();
        // saveState is 1 when an answer is present and 2 when it is blank, and querySavedQuestions
        // later selects the rows with 2. For three items where only the second has a blank answer,
        // the states are 1, 2, 1.
        int saveState = 1;
        if (StringUtils.isBlank(userQuestionAnswer)) {
          saveState = 2;
        }
        Long questionId = questionItem.getQuestionId();
        String questionName = questionItem.getQuestionName();
        Integer questionType = questionItem.getQuestionType();
        String questionTypeStr = questionItem.getQuestionTypeStr();
        String pictureUrl = questionItem.getPictureUrl();
        if (pictureUrl == null) pictureUrl = "";
        String audioUrl = questionItem.getAudioUrl();
        if (audioUrl == null) audioUrl = "";
        Integer paperCommitFlag = questionItem.getPaperCommitFlag();
        Integer answerTimeLength = questionItem.getAnswerTimeLength();
        Long bankId = questionItem.getBankId();
        Integer showFlag = questionItem.getShowFlag();
        Integer modifyAnswerFlag = questionItem.getModifyAnswerFlag();
        String questionItemJson = questionItem.getQuestionItemJson();
        // The 27 placeholders pair by position with the Object array below, which follows this
        // column list and not the create statement's order. A new column must be added at the same
        // place in both lists.
        sqLiteDatabase.execSQL("insert into " + QUESTION_TABLE + " (" +
          "position," + // 客观题位置
          "questionSum," + // 客观题总题目数量
          "idStr," +
          "videoCode," +
          "userId," +
          "schoolId," +
          "examId," +
          "profId," +
          "esId," +
          "applyId," +
          "userAnswerId," +
          "userQuestionAnswerRandom," +
          "userQuestionAnswer," +
          "userQuestionAnswerText," +
          "questionId," +// 题目id
          "questionName," +   // 题目名称
          "questionType," +  // 题目类型
          "questionTypeStr," +  // 题目类型中文
          "pictureUrl," +  // 图片url
          "audioUrl," +  // 音频url
          "paperCommitFlag," +
          "answerTimeLength," +  // 答题时长
          "bankId," + // 题目标识
          "showFlag," +
          "modifyAnswerFlag," +  // 是否能修改答案
          "questionItemJson," +
          "saveState)" +   // 保存状态
          "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
          new Object[]{
            position, questionSum, idStr, videoCode, userId, schoolId, examId, profId, esId, applyId, userAnswerId,
            userQuestionAnswerRandom, userQuestionAnswer, userQuestionAnswerText, questionId, questionName, questionType, questionTypeStr, pictureUrl, audioUrl,
            paperCommitFlag, answerTimeLength, bankId, showFlag, modifyAnswerFlag, questionItemJson, saveState
          });
        position++;
      }
    } catch (Throwable error) {
      if (DebugConfig.enabled) {
        DialogUtils2.instance.showSimpleDialog("数据库异常:" + error.getMessage());
      }
      return false;
    }
    return true;
  }

  /**
   * fenreZoConfig and its syncExamStatus must be non-null. They are read outside any try, so a
   * null throws instead of returning null.
   */
  public static List<QuestionItem> queryQuestions(FenreZoConfig fenreZoConfig) {
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return null;
    String esId = fenreZoConfig.getEsId();
    // 考试id
    Long examId = fenreZoConfig.getExamId();
    // 用来判断需不需要videoCode来过滤数据
    Integer syncExamStatus = fenreZoConfig.getSyncExamStatus();
    String videoCode = fenreZoConfig.getVideoCode();
    String sql = "select " +
      " * " +
      " from " + QUESTION_TABLE + " where examId = ? and esId = ? and userId = ?";
    String[] params;
    // Status 1 searches across all videoCode values. Any other value limits rows to the config's
    // videoCode, and a null code is bound as the text "null". Both forms return only rows where
    // the answer and the answer text are both non-NULL.
    if (1 == syncExamStatus) {
      sql += " AND userQuestionAnswer NOT NULL AND userQuestionAnswerText NOT NULL ";
      params = new String[]{String.valueOf(examId), String.valueOf(esId), userId};
    } else {
      sql += " and videoCode = ? AND userQuestionAnswer NOT NULL AND userQuestionAnswerText NOT NULL ";
      params = new String[]{String.valueOf(examId), String.valueOf(esId), userId, String.valueOf(videoCode)};
    }
    // Passes on queryQuestionList's result: an empty list when nothing matches, and null when the
    // query fails.
    return queryQuestionList(sql, params);
  }

  /**
   * position is the zero-based index stored by saveQuestions, passed as text. A blank value or a
   * missing user returns null at once. esId + "" turns a null esId into "null". The config and its
   * syncExamStatus are not checked, so both must be non-null.
   */
  public static QuestionItem queryQuestionByPosition(String position, FenreZoConfig fenreZoConfig) {
    if (StringUtils.isBlank(position)) return null;
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return null;
    String videoCode = fenreZoConfig.getVideoCode();
    String esId = fenreZoConfig.getEsId() + "";
    // Unlike queryQuestions, this filters on neither examId nor the answer columns, so a match may
    // come from any exam stored with this esId.
    String sql = "select " +
      " * " +
      " from " + QUESTION_TABLE + " where position = ? and esId = ? and userId = ?";
    String[] params;
    // 1时不按videoCode过滤
    if (1 == fenreZoConfig.getSyncExamStatus()) {
      params = new String[]{position, esId, userId};
    } else {
      sql += " and videoCode = ?";
      params = new String[]{position, esId, userId, String.valueOf(videoCode)};
    }
    List<QuestionItem> questionItems = queryQuestionList(sql, params);
    // There is no ORDER BY, so when several rows match, the one returned is whichever SQLite
    // yields first. No match and a failed query both return null.
    if (questionItems == null || questionItems.size() == 0) return null;
    return questionItems.get(0);
  }

  /**
   * Returns rows whose saveState is 2, meaning rows saved with a blank answer or later set to 2
   * through updateSaveState. The ids become text through + "", so a null becomes "null". As in
   * queryQuestions, status 1 drops the videoCode filter, and a null config or status throws.
   */
  public static List<QuestionItem> querySavedQuestions(FenreZoConfig fenreZoConfig) {
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return null;
    String esId = fenreZoConfig.getEsId() + "";
    // 考试id
    String examId = fenreZoConfig.getExamId() + "";
    String videoCode = fenreZoConfig.getVideoCode();
    String sql = "select " +
      " * " +
      " from " + QUESTION_TABLE + " where examId = ? and esId = ? and userId = ?";
    String[] params;
    // 1时不按videoCode过滤
    if (1 == fenreZoConfig.getSyncExamStatus()) {
      sql += " and saveState = 2 ";
      params = new String[]{examId, esId, userId};
    } else {
      sql += " and videoCode = ? and saveState = 2 ";
      params = new String[]{examId, esId, userId, String.valueOf(videoCode)};
    }
    return queryQuestionList(sql, params);
  }

  /**
   * Runs sql with paramArray, where a null array stands for no arguments, and builds one
   * QuestionItem per row from columns looked up by name through CursorUtils. It returns an empty
   * list when no row matches and null when anything throws, and the finally block closes the
   * cursor in both cases.
   */
  public static List<QuestionItem> queryQuestionList(String sql, String[] paramArray) {
    List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
    Cursor cursor = null;
    try {
      if (paramArray == null) paramArray = new String[]{};
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      cursor = sqLiteDatabase.rawQuery(sql, paramArray);
      while (cursor.moveToNext()) {
        // saveState, idStr, videoCode and the exam keys are not read here, so they are not copied
        // onto the item.
        QuestionItem questionItem = new QuestionItem();
        // 客观题位置
        int position = CursorUtils.getIntColumn(cursor, "position");
        // 学生答案id
        long userAnswerId = CursorUtils.getLongColumn(cursor, "userAnswerId");
        // 题目id
        long questionId = CursorUtils.getLongColumn(cursor, "questionId");
        // 客观题总数量
        int questionSum = CursorUtils.getIntColumn(cursor, "questionSum");
        String userQuestionAnswerRandom = CursorUtils.getStringColumn(cursor, "userQuestionAnswerRandom");
        String userQuestionAnswer = CursorUtils.getStringColumn(cursor, "userQuestionAnswer");
        String userQuestionAnswerText = CursorUtils.getStringColumn(cursor, "userQuestionAnswerText");
        // 题目名称
        String questionName = CursorUtils.getStringColumn(cursor, "questionName");
        // 题目类型
        int questionType = CursorUtils.getIntColumn(cursor, "questionType");
        // 题目类型中文
        String questionTypeStr = CursorUtils.getStringColumn(cursor, "questionTypeStr");
        // 图片url
        String pictureUrl = CursorUtils.getStringColumn(cursor, "pictureUrl");
        // 音频url
        String audioUrl = CursorUtils.getStringColumn(cursor, "audioUrl");
        String questionItemJson = CursorUtils.getStringColumn(cursor, "questionItemJson");
        // 交卷标志
        int paperCommitFlag = CursorUtils.getIntColumn(cursor, "paperCommitFlag");
        // 答题时长
        int answerTimeLength = CursorUtils.getIntColumn(cursor, "answerTimeLength");
        // 是否能修改答案
        int modifyAnswerFlag = CursorUtils.getIntColumn(cursor, "modifyAnswerFlag");
        // 题目标识
        long bankId = CursorUtils.getLongColumn(cursor, "bankId");
        // 是否展示
        int showFlag = CursorUtils.getIntColumn(cursor, "showFlag");

        questionItem.setPosition(position);
        questionItem.setUserAnswerId(userAnswerId);
        questionItem.setQuestionId(questionId);
        questionItem.setUserQuestionAnswerRandom(userQuestionAnswerRandom);
        questionItem.setUserQuestionAnswer(userQuestionAnswer);
        questionItem.setUserQuestionAnswerText(userQuestionAnswerText);
        questionItem.setQuestionSum(questionSum);
        questionItem.setQuestionName(questionName);
        questionItem.setQuestionType(questionType);
        questionItem.setQuestionTypeStr(questionTypeStr);
        questionItem.setPictureUrl(pictureUrl);
        questionItem.setAudioUrl(audioUrl);
        questionItem.setQuestionItemJson(questionItemJson);
        questionItem.setPaperCommitFlag(paperCommitFlag);
        questionItem.setAnswerTimeLength(answerTimeLength);
        questionItem.setModifyAnswerFlag(modifyAnswerFlag);
        questionItem.setBankId(bankId);
        questionItem.setShowFlag(showFlag);
        questionItems.add(questionItem);
      }
    } catch (Throwable error) {
      Log.d("客观题", "rawQuery: " + error.getMessage());
      // Returning null instead of the partly filled list lets callers tell a failed query from an
      // empty result.
      return null;
    } finally {
      if (cursor != null) cursor.close();
    }

    return questionItems;
  }

  /**
   * Overwrites the three answer columns on rows matching questionId, user and userAnswerId.
   * saveState stays as it is and has to be changed with updateSaveState. Unlike updateSaveState,
   * the ids are not checked first. A null questionId or userAnswerId binds as NULL, which equals
   * nothing in SQL, so no row changes. Errors are swallowed, and a dialog appears only while
   * DebugConfig.enabled is set.
   */
  public static synchronized void updateAnswer(QuestionItem questionItem) {
    if (questionItem == null) return;
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return;
    Long userAnswerId = questionItem.getUserAnswerId();
    String userQuestionAnswerRandom = questionItem.getUserQuestionAnswerRandom();
    String userQuestionAnswer = questionItem.getUserQuestionAnswer();
    String userQuestionAnswerText = questionItem.getUserQuestionAnswerText();
    // 更新本地提交的答案
    String sql = "update " + QUESTION_TABLE + " set " +
      "userQuestionAnswerRandom = ? , " +
      "userQuestionAnswer = ? , " +
      "userQuestionAnswerText = ? " +
      "where questionId = ? AND userId = ? AND userAnswerId = ?";
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      sqLiteDatabase.execSQL(sql, new Object[]{userQuestionAnswerRandom, userQuestionAnswer, userQuestionAnswerText,
        questionItem.getQuestionId(), userId, userAnswerId});
    } catch (Throwable error) {
      if (DebugConfig.enabled) {
        DialogUtils2.instance.showSimpleDialog("数据库异常:" + error.getMessage());
      }
    }
  }

  /**
   * Writes saveState to the row matched by questionId, user and userAnswerId. Null or non-positive
   * ids return before the database is opened, so an item whose userAnswerId is 0 or missing is
   * never updated. A failure shows a dialog only in debug and is otherwise silent.
   */
  public static synchronized void updateSaveState(QuestionItem questionItem, int saveState) {
    if (questionItem == null) return;
    UserSession userSession = UserSession.getInstance();
    String userId = userSession.getUserId();
    if (userId == null || userId.length() < 1) return;
    Long questionId = questionItem.getQuestionId();
    if (questionId == null || questionId < 1) return;
    Long userAnswerId = questionItem.getUserAnswerId();
    if (userAnswerId == null || userAnswerId < 1) return;
    // 更新本地保存状态
    String sql = "update " + QUESTION_TABLE + " set " +
      "saveState = ? " +
      " where questionId = ? AND userId = ? AND userAnswerId = ?";
    try {
      SQLiteOpenHelper dbHelper = CacheDbHelper.Companion.getInstance();
      SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
      sqLiteDatabase.execSQL(sql, new Object[]{saveState, questionId, userId, userAnswerId});
    } catch (Throwable error) {
      if (DebugConfig.enabled) {
        DialogUtils2.instance.showSimpleDialog("数据库异常:" + error.getMessage());
      }
    }
  }

}

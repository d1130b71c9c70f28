/*
 * Serializable record of one exam question and the user's answer to it: ids, name, type as a
 * number and as text, media URLs, counts, integer flags, a JSON string and three answer strings.
 * Every field except position is a boxed type and reads null until its setter runs.
 */
package exam;

import java.io.Serializable;

public class QuestionItem implements Serializable{
	/**
	 * Boxed Integer, so a caller unboxing this before it is set gets a NullPointerException.
	 */
	private Integer answerTimeLength;
	private String audioUrl;
	private Long bankId;
	private Integer modifyAnswerFlag;
	private Integer paperCommitFlag;
	private String pictureUrl;
	/**
	 * The only primitive field, so it reads 0 rather than null when never set.
	 */
	private int position = 0;
	private Long questionId;
	/**
	 * Kept as raw text. Nothing in this class parses or checks it.
	 */
	private String questionItemJson;
	private String questionName;
	private Integer questionSum;
	/**
	 * The number and the string form of the type are stored separately. Setting one does not
	 * update the other.
	 */
	private Integer questionType;
	private String questionTypeStr;
	private Integer showFlag;
	private Long userAnswerId;
	/**
	 * Three independent answer strings. This class does not keep them consistent with one another.
	 */
	private String userQuestionAnswer;
	private String userQuestionAnswerRandom;
	private String userQuestionAnswerText;
	public Integer getAnswerTimeLength() {
		return answerTimeLength;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public Long getBankId() {
		return bankId;
	}
	public Integer getModifyAnswerFlag() {
		return modifyAnswerFlag;
	}
	public Integer getPaperCommitFlag() {
		return paperCommitFlag;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public int getPosition() {
		return position;
	}
	public Long getQuestionId() {
		return questionId;
	}
	public String getQuestionItemJson() {
		return questionItemJson;
	}
	public String getQuestionName() {
		return questionName;
	}
	public Integer getQuestionSum() {
		return questionSum;
	}
	public Integer getQuestionType() {
		return questionType;
	}
	public String getQuestionTypeStr() {
		return questionTypeStr;
	}
	public Integer getShowFlag() {
		return showFlag;
	}
	public Long getUserAnswerId() {
		return userAnswerId;
	}
	public String getUserQuestionAnswer() {
		return userQuestionAnswer;
	}
	public String getUserQuestionAnswerRandom() {
		return userQuestionAnswerRandom;
	}
	public String getUserQuestionAnswerText() {
		return userQuestionAnswerText;
	}
	public void setAnswerTimeLength(Integer answerTimeLength) {
		this.answerTimeLength = answerTimeLength;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public void setBankId(Long bankId) {
		this.bankId = bankId;
	}
	public void setModifyAnswerFlag(Integer modifyAnswerFlag) {
		this.modifyAnswerFlag = modifyAnswerFlag;
	}
	public void setPaperCommitFlag(Integer paperCommitFlag) {
		this.paperCommitFlag = paperCommitFlag;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}
	public void setQuestionItemJson(String questionItemJson) {
		this.questionItemJson = questionItemJson;
	}
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public void setQuestionSum(Integer questionSum) {
		this.questionSum = questionSum;
	}
	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}
	public void setQuestionTypeStr(String questionTypeStr) {
		this.questionTypeStr = questionTypeStr;
	}
	public void setShowFlag(Integer showFlag) {
		this.showFlag = showFlag;
	}
	public void setUserAnswerId(Long userAnswerId) {
		this.userAnswerId = userAnswerId;
	}
	public void setUserQuestionAnswer(String userQuestionAnswer) {
		this.userQuestionAnswer = userQuestionAnswer;
	}
	public void setUserQuestionAnswerRandom(String userQuestionAnswerRandom) {
		this.userQuestionAnswerRandom = userQuestionAnswerRandom;
	}
	public void setUserQuestionAnswerText(String userQuestionAnswerText) {
		this.userQuestionAnswerText = userQuestionAnswerText;
	}
	

}

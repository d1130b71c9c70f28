/*
 * Serializable record of one answer choice: its option text and description, the question it
 * belongs to and a user-answer id. It also carries a selection state that starts false and a
 * position that starts at 0.
 */
package exam;

import java.io.Serializable;

public class AnswerOption implements Serializable{
	private String description;
	private String option;
	private Long questionId;
	private String questionName;
	private Long userAnswerId;
	/**
	 * Boxed default false, so getSelected returns false until it is set. setSelected can store
	 * null, which getSelected then returns.
	 */
	private Boolean isSelected = false;
	/**
	 * Plain int, so it reads 0, not null, until setAnswerPosition is called.
	 */
	private int answerPosition = 0;
	public int getAnswerPosition() {
		return answerPosition;
	}
	public String getDescription() {
		return description;
	}
	public String getOption() {
		return option;
	}
	public Long getQuestionId() {
		return questionId;
	}
	public String getQuestionName() {
		return questionName;
	}
	public Boolean getSelected() {
		return isSelected;
	}
	public Long getUserAnswerId() {
		return userAnswerId;
	}
	public void setAnswerPosition(int answerPosition) {
		this.answerPosition = answerPosition;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setOption(String option) {
		this.option = option;
	}
	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setUserAnswerId(Long userAnswerId) {
		this.userAnswerId = userAnswerId;
	}
	
}

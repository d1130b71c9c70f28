/*
 * Mutable record of one exam paper: ids, names, type, status, class, start and end times, question
 * and answer id lists, and a remark. Fields are public and also reachable through getters and
 * setters. Unlike its sibling types, it does not implement Serializable.
 */
package exam;

import java.util.List;

public class ExamPaper {

	/**
	 * Start and end times are kept as plain strings. Nothing here parses them or checks that the
	 * start comes first.
	 */
	public String endTime;
	public Long paperId;
	public Long examId;
	public String examName;
	public String examTitle;
	public String examType;
	public String examStatus;
	public Long   classId;
	public String className;
	public String startTime;
	/**
	 * Both id lists are stored and returned as the same references, so a caller changing a
	 * returned list changes this paper's list.
	 */
	public List<Long> questionIds;
	public List<Long> answerIds;
	public String remark;


	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public Long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public Long getExamId() {
		return examId;
	}

	public String getExamStatus() {
		return examStatus;
	}

	public List<Long> getQuestionIds() {
		return questionIds;
	}

	public Long getPaperId() {
		return paperId;
	}

	public List<Long> getAnswerIds() {
		return answerIds;
	}

	public String getRemark() {
		return remark;
	}

	public String getExamName() {
		return examName;
	}

	public String getExamType() {
		return examType;
	}

	public String getExamTitle() {
		return examTitle;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setExamId(Long examId) {
		this.examId = examId;
	}

	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}

	public void setQuestionIds(List<Long> questionIds) {
		this.questionIds = questionIds;
	}

	public void setPaperId(Long paperId) {
		this.paperId = paperId;
	}

	public void setAnswerIds(List<Long> answerIds) {
		this.answerIds = answerIds;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public void setExamTitle(String examTitle) {
		this.examTitle = examTitle;
	}

}

/*
 * Serializable wrapper for one list of QuestionItem, null until set and returned as stored.
 */
package exam;

import java.io.Serializable;
import java.util.List;

public class QuestionList implements Serializable {

	private List<QuestionItem> list;

	public List<QuestionItem> getList() {
		return list;
	}

	public void setList(List<QuestionItem> list) {
		this.list = list;
	}
}

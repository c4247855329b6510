package models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A poll: its list of questions. The list starts empty, never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PollJSON {

	public List<QuestionJSON> questions = new ArrayList<QuestionJSON>();

	public List<QuestionJSON> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionJSON> questions) {
		this.questions = questions;
	}

	/**
	 * The question with this id, or null when there is none.
	 */
	public QuestionJSON getQuestionbyId(int id) {
		int index = indexOfId(id);
		if (index < 0)
			return null;
		return questions.get(index);
	}

	/**
	 * The position of the question with this id in questions, or -1 when there is none.
	 */
	public int indexOfId(int id) {
		if (questions == null)
			return -1;
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).question_id == id)
				return i;
		}
		return -1;
	}
}

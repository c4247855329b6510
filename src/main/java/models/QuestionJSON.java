package models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One poll question with its options. In the fair-time poll, duration also holds the id of the
 * option chosen for a yes/no question (0 while unanswered).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionJSON {

	public int question_id;
	public String name;
	public QuestionType type;
	public double sorting_order;
	public int duration;
	public List<AnswerJson> question_options;

	public int getQuestion_id() {
		return question_id;
	}

	public String getName() {
		return name;
	}

	public QuestionType getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<AnswerJson> getQuestion_options() {
		return question_options;
	}

	public void setQuestion_options(List<AnswerJson> question_options) {
		this.question_options = question_options;
	}

	/**
	 * The option names, in option order. The name is not a getter, so Jackson does not write it
	 * as a property.
	 */
	public List<String> obtainAnswersStrings() {
		List<String> answers = new ArrayList<String>();
		if (question_options != null) {
			for (AnswerJson option : question_options) {
				answers.add(option.getName());
			}
		}
		return answers;
	}

	/**
	 * The first option with this exact name, or null when there is none.
	 */
	public AnswerJson getAnswerbyname(String answername) {
		if (question_options == null || answername == null)
			return null;
		for (AnswerJson option : question_options) {
			if (answername.equals(option.getName()))
				return option;
		}
		return null;
	}

	/**
	 * Empties the options, so the list can collect the chosen answers.
	 */
	public void initAnswers() {
		question_options = new ArrayList<AnswerJson>();
	}
}

package models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One option of a poll question, or a chosen answer. A question_option_id of -1 marks text typed
 * by the user, held in name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerJson {

	private int question_option_id;
	private String name;
	public int question_id;

	public int getQuestion_option_id() {
		return question_option_id;
	}

	public void setQuestion_option_id(int question_option_id) {
		this.question_option_id = question_option_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package models;

/**
 * A yes/no statement on the second profile page. The answer is -1 when unanswered, 0 for no and
 * 1 for yes.
 */
public class PropuseItem {

	private String question;
	private int answer;
	/**
	 * Marks the row as left unanswered when the form is checked.
	 */
	private boolean selected = false;

	public PropuseItem() {
		this(null, -1);
	}

	public PropuseItem(String question, int answer) {
		this.question = question;
		this.answer = answer;
	}

	public String getQuestion() {
		return question;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}
}

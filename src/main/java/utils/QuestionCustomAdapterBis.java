package utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elrebex.fairtime.R;

import java.util.ArrayList;

import models.AnswerJson;
import models.QuestionJSON;

/**
 * Yes/no poll questions, one row each with a Yes and a No button. The buttons call the activity's
 * yesbuttonclicked / nobuttonclicked (android:onClick in the row layout), so rows are inflated
 * with the activity's inflater. The answer is kept in the question's duration: the id of the
 * chosen option, or 0 while unanswered.
 */
public class QuestionCustomAdapterBis extends ArrayAdapter<QuestionJSON> {

	/**
	 * Names of the two options of a yes/no question.
	 */
	private static final String YES = "S\u00ed";
	private static final String NO = "No";

	ArrayList<QuestionJSON> data = new ArrayList<QuestionJSON>();
	int layoutResourceId;
	Context context;

	/**
	 * Set as the row's tag. position is the item the row shows now.
	 */
	public static class FileHolder {
		public int position;
		TextView question;
		Button yes;
		Button no;
	}

	public QuestionCustomAdapterBis(Context context, int layoutResourceId,
			ArrayList<QuestionJSON> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		FileHolder holder;
		if (row == null) {
			LayoutInflater inflater = (context instanceof Activity)
					? ((Activity) context).getLayoutInflater()
					: LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new FileHolder();
			holder.question = (TextView) row.findViewById(R.id.propuse_question_bis);
			holder.yes = (Button) row.findViewById(R.id.btn_yes_bis);
			holder.no = (Button) row.findViewById(R.id.btn_no_bis);
			row.setTag(holder);
		} else {
			holder = (FileHolder) row.getTag();
		}
		holder.position = position;

		QuestionJSON question = data.get(position);
		holder.question.setText(question.getName());

		// A button is selected when the stored option id is that button's option.
		int chosen = question.getDuration();
		AnswerJson yes = question.getAnswerbyname(YES);
		AnswerJson no = question.getAnswerbyname(NO);
		holder.yes.setSelected(chosen != 0 && yes != null && yes.getQuestion_option_id() == chosen);
		holder.no.setSelected(chosen != 0 && no != null && no.getQuestion_option_id() == chosen);

		return row;
	}

	/**
	 * The holder of the row that contains the clicked view, found by walking up its parents, or
	 * null when the view is not in a row of this adapter.
	 */
	public FileHolder getViewHolder(View clickedButton) {
		View v = clickedButton;
		while (v != null) {
			if (v.getTag() instanceof FileHolder)
				return (FileHolder) v.getTag();
			ViewParent parent = v.getParent();
			v = (parent instanceof View) ? (View) parent : null;
		}
		return null;
	}

	/**
	 * The position of the item shown in the holder's row, or -1 for no holder.
	 */
	public int getPosition(FileHolder holder) {
		return (holder != null) ? holder.position : -1;
	}
}

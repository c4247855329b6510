package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A birthday picker: three spinners in a row for day, month and year, tagged "day", "month" and
 * "year". The DateWatcher hears about the date set by initData and about every date the user
 * picks; a selection that leaves the date as it was is not reported.
 *
 * The year list runs from 1900 to the current year. The starting date is 1 January 1990, and it
 * is not reported until initData or the user changes it.
 */
public class DatePicker extends LinearLayout {

	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	private static final int FIRST_YEAR = 1900;
	private static final int START_DAY = 1;
	private static final int START_MONTH = Calendar.JANUARY;
	private static final int START_YEAR = 1990;

	private Spinner spinday;
	private Spinner spinmonth;
	private Spinner spinyear;

	private int firstYear = FIRST_YEAR;
	private int lastYear;

	// The date shown, with a 0-based month.
	private int day = START_DAY;
	private int month = START_MONTH;
	private int year = START_YEAR;

	private DateWatcher listener;

	// True while the picker sets its own spinners, whose selection callbacks then see a
	// half-updated date.
	private boolean showing = false;

	public DatePicker(Context context) {
		super(context);
		init(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		lastYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), START_YEAR);

		List<String> days = new ArrayList<String>();
		for (int i = 1; i <= 31; i++)
			days.add(String.valueOf(i));

		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null)
			locale = Locale.getDefault();
		String[] monthnames = new DateFormatSymbols(locale).getMonths();
		List<String> months = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
			months.add(monthnames[i]);

		spinday = createSpinner(context, days, "day");
		spinmonth = createSpinner(context, months, "month");
		spinyear = createSpinner(context, buildYears(), "year");
		showDate();
	}

	private final AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			readSpinners();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void readSpinners() {
		if (showing)
			return;
		int newday = spinday.getSelectedItemPosition() + 1;
		int newmonth = spinmonth.getSelectedItemPosition();
		int newyear = firstYear + spinyear.getSelectedItemPosition();
		if (newday < 1 || newmonth < 0 || newyear < firstYear)
			return;
		newday = Math.min(newday, daysInMonth(newyear, newmonth));
		if (newday == day && newmonth == month && newyear == year) {
			// Selections made by the picker itself, or the first layout, change nothing.
			return;
		}
		day = newday;
		month = newmonth;
		year = newyear;
		// A 31 in a shorter month was moved back, so the day spinner shows the real day.
		if (spinday.getSelectedItemPosition() != day - 1)
			showDate();
		notifyListener();
	}

	private Spinner createSpinner(Context context, List<String> items, String tag) {
		Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setTag(tag);
		addView(spinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		spinner.setOnItemSelectedListener(selectionListener);
		return spinner;
	}

	private List<String> buildYears() {
		List<String> years = new ArrayList<String>();
		for (int y = firstYear; y <= lastYear; y++)
			years.add(String.valueOf(y));
		return years;
	}

	public void setDateChangedListener(DateWatcher listener) {
		this.listener = listener;
	}

	/**
	 * Shows the given date (month 0-based) and reports it to the DateWatcher. A day past the
	 * month's end is moved back to its last day, and a year outside the list widens it.
	 */
	public void initData(int dayOfMonth, int month0, int year) {
		if (year < firstYear || year > lastYear) {
			firstYear = Math.min(firstYear, year);
			lastYear = Math.max(lastYear, year);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, buildYears());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			showing = true;
			try {
				spinyear.setAdapter(adapter);
			} finally {
				showing = false;
			}
		}
		this.month = Math.max(Calendar.JANUARY, Math.min(Calendar.DECEMBER, month0));
		this.year = year;
		this.day = Math.max(1, Math.min(dayOfMonth, daysInMonth(this.year, this.month)));
		showDate();
		notifyListener();
	}

	private void showDate() {
		showing = true;
		try {
			spinday.setSelection(day - 1);
			spinmonth.setSelection(month);
			spinyear.setSelection(year - firstYear);
		} finally {
			showing = false;
		}
	}

	private void notifyListener() {
		if (listener != null)
			listener.onDateChanged(obtainCalendar());
	}

	private Calendar obtainCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c;
	}

	private static int daysInMonth(int year, int month0) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month0, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}

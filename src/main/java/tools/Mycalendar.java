/*
 * Drives a month-and-year picker whose widgets live in a view handed in from outside.
 * RefreshCalendar takes a Calendar, moves it to the 1st of its month, and writes the month and
 * year labels. It then highlights the selected month and gives every label a click listener
 * holding a cloned Calendar shifted by a month or a year, so each click runs RefreshCalendar again
 * with that date. Each refresh ends by reporting the month number and year to the
 * I_CalendarRefresh listener as a JSON object. init must run before the first refresh, because
 * every widget lookup goes through the stored view and every style through the stored activity.
 */
package tools;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import cysaLia.I_CalendarRefresh;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shown code uses this class only through the constructor, init and RefreshCalendar; styles
 * come from the Activity passed to init, not from this instance.
 */
public class Mycalendar extends Activity {
	private View view;
	private Activity activity;
	private TextView txt_m_moins_1, txt_m, txt_m_plus_1, txt_year_moins_1, txt_year_plus_1;
	private TextView txt_janvier, txt_fevrier, txt_mars, txt_avril, txt_mai, txt_juin, txt_juillet, txt_aout, txt_septembre,
			txt_octobre, txt_novembre, txt_decembre;
	private TextView txt_y_plus_1, txt_y, txt_y_moins_1, txt_y_moins_2, txt_y_moins_3, txt_y_moins_4, txt_y_moins_5;
	private EditText search;
	private LinearLayout Lin_calendar;

	/**
	 * Called at the end of every refresh with no null check, so it must be non-null before
	 * RefreshCalendar runs.
	 */
	private I_CalendarRefresh listener;

	public Mycalendar(I_CalendarRefresh listener) {
		this.listener = listener;
	}

	/**
	 * Stores the context and root view used by every later lookup; calling RefreshCalendar before
	 * this fails on the null view.
	 */
	public void init(Activity a, View view) {
		this.activity = a;
		this.view = view;
	}

	/**
	 * Mutates the caller's Calendar (day set to 1), and the captured clones outlive this call:
	 * each click listener fires later and re-enters this method with its own clone, rebinding all
	 * listeners and re-fetching every widget each time.
	 */
	public void RefreshCalendar(final Calendar cal) {
		// Only the month and year count: on the 1st, picking a shorter month cannot overflow into
		// the next one (31 January set to February would give 3 March).
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Five or more M letters give the full month name in the default locale; the single "M"
		// below gives the unpadded month number, e.g. "1" for January and "12" for December.
		SimpleDateFormat month_date = new SimpleDateFormat("MMMMM");
		SimpleDateFormat month_and_year = new SimpleDateFormat("MMMMM yyyy");
		SimpleDateFormat year_date = new SimpleDateFormat("yyyy");
		SimpleDateFormat number_month = new SimpleDateFormat("M");

		txt_m_moins_1 = (TextView) view.findViewById(R.id.m_moins_1);
		txt_m = (TextView) view.findViewById(R.id.month);
		txt_m_plus_1 = (TextView) view.findViewById(R.id.m_plus_1);

		// The centre label carries both month name and year, while the neighbouring month labels
		// below show only the name.
		String month_name = month_and_year.format(cal.getTime());
		txt_m.setText(month_name);
		// Cloned so the shift leaves cal untouched for the remaining labels and the final report;
		// the clone is captured by the listener and used only on click.
		final Calendar cal_month_plus_1 = (Calendar) cal.clone();
		// add on MONTH carries into the year, so December plus one gives January of the next year,
		// and because the day is 1 no day clamping can occur.
		cal_month_plus_1.add(Calendar.MONTH, +1);
		String month_plus_1 = month_date.format(cal_month_plus_1.getTime());
		txt_m_plus_1.setText(month_plus_1);
		txt_m_plus_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_month_plus_1);
			}
		});

		// Going back from January gives December of the previous year by the same carry.
		final Calendar cal_month_moins_1 = (Calendar) cal.clone();
		cal_month_moins_1.add(Calendar.MONTH, -1);
		String month_moins_1 = month_date.format(cal_month_moins_1.getTime());
		txt_m_moins_1.setText(month_moins_1);
		txt_m_moins_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_month_moins_1);
			}
		});

		// These two year arrows show only a year and move a whole year while keeping the month.
		txt_year_moins_1 = (TextView) view.findViewById(R.id.y_moins_1);
		txt_year_plus_1 = (TextView) view.findViewById(R.id.y_plus_1);

		// With the day fixed at 1, shifting the year keeps the same month exactly, even starting
		// from February.
		final Calendar cal_year_moins_1 = (Calendar) cal.clone();
		cal_year_moins_1.add(Calendar.YEAR, -1);
		String year_moins_1 = year_date.format(cal_year_moins_1.getTime());
		txt_year_moins_1.setText(year_moins_1);
		txt_year_moins_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_year_moins_1);
			}
		});

		final Calendar cal_year_plus_1 = (Calendar) cal.clone();
		cal_year_plus_1.add(Calendar.YEAR, +1);
		String year_plus_1 = year_date.format(cal_year_plus_1.getTime());
		txt_year_plus_1.setText(year_plus_1);
		txt_year_plus_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_year_plus_1);
			}
		});

		txt_janvier = (TextView) view.findViewById(R.id.id_txt_janvier);
		txt_fevrier = (TextView) view.findViewById(R.id.id_txt_fevrier);
		txt_mars = (TextView) view.findViewById(R.id.id_txt_mars);
		txt_avril = (TextView) view.findViewById(R.id.id_txt_avril);
		txt_mai = (TextView) view.findViewById(R.id.id_txt_mai);
		txt_juin = (TextView) view.findViewById(R.id.id_txt_juin);
		txt_juillet = (TextView) view.findViewById(R.id.id_txt_juillet);
		txt_aout = (TextView) view.findViewById(R.id.id_txt_aout);
		txt_septembre = (TextView) view.findViewById(R.id.id_txt_septembre);
		txt_octobre = (TextView) view.findViewById(R.id.id_txt_octobre);
		txt_novembre = (TextView) view.findViewById(R.id.id_txt_novembre);
		txt_decembre = (TextView) view.findViewById(R.id.id_txt_decembre);

		Log.e("int month", 2 + " ");
		// MONTH is zero-based: 0 is January and 11 is December, which is why the cases run from 0
		// to 11.
		int month = cal.get(Calendar.MONTH);

		// Reset every month label, then highlight the current one
		initTextApparence();

		// initTextApparence must have run first, otherwise the previously highlighted month would
		// keep its MonthSelected style after the selection moves.
		switch (month) {
		case 0:
			txt_janvier.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 1:
			txt_fevrier.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 2:
			txt_mars.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 3:
			txt_avril.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 4:
			txt_mai.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 5:
			txt_juin.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 6:
			txt_juillet.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 7:
			txt_aout.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 8:
			txt_septembre.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 9:
			txt_octobre.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 10:
			txt_novembre.setTextAppearance(activity, R.style.MonthSelected);
			break;
		case 11:
			txt_decembre.setTextAppearance(activity, R.style.MonthSelected);
			break;

		}

		// Only the month is replaced here. The year, day (the 1st) and time-of-day stay as in cal,
		// so the selected year is kept when picking a month.
		final Calendar cal_set_janvier = (Calendar) cal.clone();
		cal_set_janvier.set(Calendar.MONTH, 0);
		txt_janvier.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_janvier);
			}
		});

		final Calendar cal_set_fevrier = (Calendar) cal.clone();
		cal_set_fevrier.set(Calendar.MONTH, 1);
		txt_fevrier.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_fevrier);
			}
		});

		final Calendar cal_set_mars = (Calendar) cal.clone();
		cal_set_mars.set(Calendar.MONTH, 2);
		txt_mars.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_mars);
			}
		});

		final Calendar cal_set_avril = (Calendar) cal.clone();
		cal_set_avril.set(Calendar.MONTH, 3);
		txt_avril.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_avril);
			}
		});

		final Calendar cal_set_mai = (Calendar) cal.clone();
		cal_set_mai.set(Calendar.MONTH, 4);
		txt_mai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_mai);
			}
		});

		final Calendar cal_set_juin = (Calendar) cal.clone();
		cal_set_juin.set(Calendar.MONTH, 5);
		txt_juin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_juin);
			}
		});

		final Calendar cal_set_juillet = (Calendar) cal.clone();
		cal_set_juillet.set(Calendar.MONTH, 6);
		txt_juillet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_juillet);
			}
		});

		final Calendar cal_set_aout = (Calendar) cal.clone();
		cal_set_aout.set(Calendar.MONTH, 7);
		txt_aout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_aout);
			}
		});

		final Calendar cal_set_septembre = (Calendar) cal.clone();
		cal_set_septembre.set(Calendar.MONTH, 8);
		txt_septembre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_septembre);
			}
		});

		final Calendar cal_set_octobre = (Calendar) cal.clone();
		cal_set_octobre.set(Calendar.MONTH, 9);
		txt_octobre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_octobre);
			}
		});

		final Calendar cal_set_novembre = (Calendar) cal.clone();
		cal_set_novembre.set(Calendar.MONTH, 10);
		txt_novembre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_novembre);
			}
		});

		final Calendar cal_set_decembre = (Calendar) cal.clone();
		cal_set_decembre.set(Calendar.MONTH, 11);
		txt_decembre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_set_decembre);
			}
		});

		// Seven year labels form a strip around the selected year Y, showing Y+1, Y, then Y-1 down
		// to Y-5; every one keeps the selected month.
		txt_y_plus_1 = (TextView) view.findViewById(R.id.id_txt_y_plus_1);
		txt_y = (TextView) view.findViewById(R.id.id_txt_y);
		txt_y_moins_1 = (TextView) view.findViewById(R.id.id_txt_y_moins_1);
		txt_y_moins_2 = (TextView) view.findViewById(R.id.id_txt_y_moins_2);
		txt_y_moins_3 = (TextView) view.findViewById(R.id.id_txt_y_moins_3);
		txt_y_moins_4 = (TextView) view.findViewById(R.id.id_txt_y_moins_4);
		txt_y_moins_5 = (TextView) view.findViewById(R.id.id_txt_y_moins_5);

		final Calendar cal_y_plus_1 = (Calendar) cal.clone();
		cal_y_plus_1.add(Calendar.YEAR, +1);
		String y_plus_1 = year_date.format(cal_y_plus_1.getTime());
		txt_y_plus_1.setText(y_plus_1);
		txt_y_plus_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_plus_1);
			}
		});

		// Unshifted clone: clicking the current year redraws with the same date and reports it to
		// the listener again.
		final Calendar cal_y = (Calendar) cal.clone();
		String y = year_date.format(cal_y.getTime());
		txt_y.setText(y);
		txt_y.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y);
			}
		});

		final Calendar cal_y_moins_1 = (Calendar) cal.clone();
		cal_y_moins_1.add(Calendar.YEAR, -1);
		String y_moins_1 = year_date.format(cal_y_moins_1.getTime());
		txt_y_moins_1.setText(y_moins_1);
		txt_y_moins_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_moins_1);
			}
		});

		final Calendar cal_y_moins_2 = (Calendar) cal.clone();
		cal_y_moins_2.add(Calendar.YEAR, -2);
		String y_moins_2 = year_date.format(cal_y_moins_2.getTime());
		txt_y_moins_2.setText(y_moins_2);
		txt_y_moins_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_moins_2);
			}
		});

		final Calendar cal_y_moins_3 = (Calendar) cal.clone();
		cal_y_moins_3.add(Calendar.YEAR, -3);
		String y_moins_3 = year_date.format(cal_y_moins_3.getTime());
		txt_y_moins_3.setText(y_moins_3);
		txt_y_moins_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_moins_3);
			}
		});

		final Calendar cal_y_moins_4 = (Calendar) cal.clone();
		cal_y_moins_4.add(Calendar.YEAR, -4);
		String y_moins_4 = year_date.format(cal_y_moins_4.getTime());
		txt_y_moins_4.setText(y_moins_4);
		txt_y_moins_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_moins_4);
			}
		});

		// Five years back from year Y gives Y-5, the lowest year the strip offers; earlier years
		// are reached through repeated clicks.
		final Calendar cal_y_moins_5 = (Calendar) cal.clone();
		cal_y_moins_5.add(Calendar.YEAR, -5);
		String y_moins_5 = year_date.format(cal_y_moins_5.getTime());
		txt_y_moins_5.setText(y_moins_5);
		txt_y_moins_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RefreshCalendar(cal_y_moins_5);
			}
		});
		ArrayList<String> list = new ArrayList<String>();
		list.add(number_month.format(cal.getTime()));
		list.add(year_date.format(cal.getTime()));

		// Notify the listener of the selected month and year
		JSONObject jObject = new JSONObject();
		try {
			// Both values are stored as strings, and the month is one-based: MONTH field 2 is
			// formatted by "M" as "3".
			jObject.put("month", number_month.format(cal.getTime()));
			jObject.put("year", year_date.format(cal.getTime()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Runs synchronously at the end of each refresh, so every label click produces exactly one
		// notification.
		listener.onTaskCompleted(jObject);
	}

	/**
	 * Resets all twelve month labels to MonthDefault; it reads the txt_ month fields, so it works
	 * only after RefreshCalendar has looked them up, or those fields are null.
	 */
	private void initTextApparence() {
		txt_janvier.setTextAppearance(activity, R.style.MonthDefault);
		txt_fevrier.setTextAppearance(activity, R.style.MonthDefault);
		txt_mars.setTextAppearance(activity, R.style.MonthDefault);
		txt_avril.setTextAppearance(activity, R.style.MonthDefault);
		txt_mai.setTextAppearance(activity, R.style.MonthDefault);
		txt_juin.setTextAppearance(activity, R.style.MonthDefault);
		txt_juillet.setTextAppearance(activity, R.style.MonthDefault);
		txt_aout.setTextAppearance(activity, R.style.MonthDefault);
		txt_septembre.setTextAppearance(activity, R.style.MonthDefault);
		txt_octobre.setTextAppearance(activity, R.style.MonthDefault);
		txt_novembre.setTextAppearance(activity, R.style.MonthDefault);
		txt_decembre.setTextAppearance(activity, R.style.MonthDefault);
	}
}

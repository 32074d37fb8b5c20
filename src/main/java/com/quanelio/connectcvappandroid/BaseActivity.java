package com.quanelio.connectcvappandroid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quanelio.connectcvappandroid.careerassets.CoverLetterActivity;
import com.quanelio.connectcvappandroid.careerassets.CvListActivity;
import com.quanelio.connectcvappandroid.cv.CvMainActivity;
import com.quanelio.connectcvappandroid.jobs.ApplicationsActivity;
import com.quanelio.connectcvappandroid.message.MessageActivity;
import com.quanelio.connectcvappandroid.portfolio.PortfolioActivity;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.Tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of every screen: loads the stored user data, owns the progress dialog and the sliding menu,
 * maps the action bar's check item to save() and its home icon to cancel(), and offers the shared
 * tips, date and country/state widgets. Subclasses call super.onCreate first, then set their
 * layout, then the init methods they need.
 */
public class BaseActivity extends Activity {

	protected ActionBar actionBar;

	/**
	 * Side menu with the dashboard entries; sliding is disabled until a screen enables it.
	 */
	protected SlidingMenu menu;

	protected SharedPreferences shared;

	protected SharedPreferences.Editor editor;

	protected CustomDialog pd;

	protected String sharedPersonId;

	protected String sharedResumeId;

	protected String sharedCountries;

	protected String sharedIndustries;

	protected String sharedPrefId;

	protected String sharedPersonResumeId;

	protected String sharedToken;

	protected String sharedEmail;

	protected String sharedPassword;

	protected String sharedFirstName;

	protected String sharedUserName;

	protected TextView tips;

	protected LinearLayout emptyListTips;

	protected TextView emptyListTitleTips;

	protected TextView emptyListSubTitleTips;

	protected Spinner countrySpinner;

	protected Spinner stateSpinner;

	protected String countryId;

	protected String stateId;

	/**
	 * States of the selected country as a packed "id-name;" list.
	 */
	protected String currentStates;

	protected Button startDate;

	protected Button endDate;

	protected int startYear;

	protected int startMonth;

	protected int startDay;

	protected int endYear;

	protected int endMonth;

	protected int endDay;

	/**
	 * Country whose states the state spinner holds, so the country listener can tell a new choice
	 * from the selection a screen has just restored.
	 */
	private String statesCountryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getActionBar();
		if (actionBar != null) {
			// The home icon is the cancel control, see onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		shared = getSharedPreferences(Constant.URL.FILENAME, MODE_PRIVATE);
		editor = shared.edit();
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
		sharedResumeId = shared.getString(SharedParameters.sharedResumeId.name(), null);
		sharedCountries = shared.getString(SharedParameters.sharedCountries.name(), null);
		sharedIndustries = shared.getString(SharedParameters.sharedIndustries.name(), null);
		sharedPrefId = shared.getString(SharedParameters.sharedPrefId.name(), null);
		sharedPersonResumeId = shared.getString(SharedParameters.sharedPersonResumeId.name(), null);
		sharedToken = shared.getString(SharedParameters.sharedToken.name(), null);
		sharedEmail = shared.getString(SharedParameters.sharedEmail.name(), null);
		sharedPassword = shared.getString(SharedParameters.sharedPassword.name(), null);
		sharedFirstName = shared.getString(SharedParameters.sharedFirstName.name(), null);
		sharedUserName = shared.getString(SharedParameters.sharedUserName.name(), null);

		pd = new CustomDialog(this, R.layout.custom_progress_dialog);

		// Date pickers open at today until a screen loads a stored date.
		Calendar today = Calendar.getInstance();
		startYear = endYear = today.get(Calendar.YEAR);
		startMonth = endMonth = today.get(Calendar.MONTH);
		startDay = endDay = today.get(Calendar.DAY_OF_MONTH);

		menu = new SlidingMenu(this);
		View menuPanel = getLayoutInflater().inflate(R.layout.layout_menu_entries, null);
		bindMenuEntries(this, menuPanel);
		menu.setMenu(menuPanel);
	}

	@Override
	protected void onPause() {
		// Closes the side menu, e.g. when one of its entries opened another screen.
		menu.showContent();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_action, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.item_check) {
			save();
			return true;
		} else if (id == android.R.id.home) {
			cancel();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Run by the check item; does nothing unless the screen overrides it.
	 */
	protected void save() {
	}

	/**
	 * Run by the home icon; closes the screen unless the screen overrides it.
	 */
	protected void cancel() {
		finish();
	}

	/**
	 * Wires the six dashboard entries found in panel (the layout_menu_entries views) to their
	 * screens. Used by the dashboard and by the sliding menu.
	 */
	public static void bindMenuEntries(final Activity activity, View panel) {
		bindMenuEntry(activity, panel, R.id.menuCv, CvMainActivity.class);
		bindMenuEntry(activity, panel, R.id.menuCvList, CvListActivity.class);
		bindMenuEntry(activity, panel, R.id.menuCoverLetters, CoverLetterActivity.class);
		bindMenuEntry(activity, panel, R.id.menuPortfolio, PortfolioActivity.class);
		bindMenuEntry(activity, panel, R.id.menuApplications, ApplicationsActivity.class);
		bindMenuEntry(activity, panel, R.id.menuMessages, MessageActivity.class);
	}

	private static void bindMenuEntry(final Activity activity, View panel, int buttonId,
			final Class<?> target) {
		panel.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, target));
			}
		});
	}

	/**
	 * Binds the tips text and the empty-list block of the current layout; each may be absent and
	 * is then null.
	 */
	public void initTipsWidget() {
		tips = (TextView) findViewById(R.id.tips);
		emptyListTips = (LinearLayout) findViewById(R.id.emptyListTips);
		emptyListTitleTips = (TextView) findViewById(R.id.emptyListTitleTips);
		emptyListSubTitleTips = (TextView) findViewById(R.id.emptyListSubTitleTips);
	}

	/**
	 * Binds startDate and, when the layout has it, endDate. A click opens a date picker at the
	 * current start or end fields, and a pick writes them back and shows the date as dd/MM/yyyy.
	 */
	public void initDateWidget() {
		startDate = (Button) findViewById(R.id.startDate);
		endDate = (Button) findViewById(R.id.endDate);
		if (startDate != null) {
			startDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showStartDatePicker();
				}
			});
		}
		if (endDate != null) {
			endDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showEndDatePicker();
				}
			});
		}
	}

	/**
	 * A loaded blank date leaves year 0, so the picker then opens at today.
	 */
	private void showStartDatePicker() {
		if (startYear == 0) {
			Calendar today = Calendar.getInstance();
			startYear = today.get(Calendar.YEAR);
			startMonth = today.get(Calendar.MONTH);
			startDay = today.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				startYear = year;
				startMonth = monthOfYear;
				startDay = dayOfMonth;
				startDate.setText(CalendarHelper.formatDate(year, monthOfYear, dayOfMonth));
			}
		}, startYear, startMonth, startDay);
		datePickerDialog.show();
	}

	/**
	 * Same as the start picker, on the end fields.
	 */
	private void showEndDatePicker() {
		if (endYear == 0) {
			Calendar today = Calendar.getInstance();
			endYear = today.get(Calendar.YEAR);
			endMonth = today.get(Calendar.MONTH);
			endDay = today.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				endDate.setText(CalendarHelper.formatDate(year, monthOfYear, dayOfMonth));
			}
		}, endYear, endMonth, endDay);
		datePickerDialog.show();
	}

	/**
	 * Fills countrySpinner with the stored countries (no placeholder, so positions match
	 * Tools.getIndexById without the select flag). Choosing a country sets countryId and, when the
	 * layout has a state spinner, loads that country's states into currentStates and the state
	 * spinner. A screen that restores a country with setSelection and then calls initStateSpinner
	 * itself keeps its restored state: the listener fires later for the same country and skips the
	 * reload.
	 */
	public void initCountryStateSpinner() {
		countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
		if (countrySpinner == null) {
			return;
		}
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner,
				Tools.getNameList(sharedCountries));
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String countryName = parent.getItemAtPosition(position).toString();
				countryId = Tools.getIdByName(countryName, sharedCountries);
				if (stateSpinner == null || StringUtils.equals(countryId, statesCountryId)) {
					return;
				}
				currentStates = countryId == null ? "" : HttpHelper.getStatesByCountryId(countryId);
				initStateSpinner(currentStates, null);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				countryId = null;
			}
		});
	}

	/**
	 * Fills the state spinner with states (a packed "id-name;" list) and selects selectedStateId,
	 * or the first state when it is not in the list; stateId follows the selection and is null
	 * when the country has no states. Does nothing when the layout has no state spinner.
	 */
	public void initStateSpinner(final String states, String selectedStateId) {
		if (stateSpinner == null) {
			return;
		}
		statesCountryId = selectedCountryId();
		List<String> names = Tools.getNameList(states);
		ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, names);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String stateName = parent.getItemAtPosition(position).toString();
				stateId = Tools.getIdByName(stateName, states);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				stateId = null;
			}
		});
		if (names.isEmpty()) {
			stateId = null;
		} else {
			int index = Tools.getIndexById(selectedStateId, states);
			stateSpinner.setSelection(index);
			stateId = Tools.getIdByName(names.get(index), states);
		}
	}

	/**
	 * Id of the country the country spinner shows (or is about to show after setSelection).
	 */
	private String selectedCountryId() {
		if (countrySpinner == null) {
			return null;
		}
		Object item = countrySpinner.getSelectedItem();
		return item == null ? null : Tools.getIdByName(item.toString(), sharedCountries);
	}

	private void dismissProgress() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Request task of a screen: shows the progress dialog while it runs (unless built with false)
	 * and dismisses it in onPostExecute, which subclasses call first through super.
	 */
	public abstract class BasicAsync extends AsyncTask<HashMap<String, String>, Void, String> {

		private final boolean showDialog;

		public BasicAsync() {
			this(true);
		}

		public BasicAsync(Boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog && !isFinishing()) {
				pd.show();
			}
		}

		/**
		 * Dismisses the dialog this task showed.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (showDialog) {
				dismissProgress();
			}
		}
	}
}

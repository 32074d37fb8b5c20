/*
 * Base screen for editing a person's key profile details: names or username and postcode, an
 * employment status of student, employee or job seeker with its own detail section, dates and an
 * industry. Subclasses set a layout and then call initWidget, which looks up every widget; the
 * null checks on firstNameText, firstName and postcode decide which fields apply to a layout. The
 * three status handlers record employStatus, rebuild the industry spinner and show one detail
 * section through toggleLayoutStatus. Date buttons open pickers that store the choice in the
 * inherited start and end fields, and validationForms turns the current form into a request map or
 * an error message.
 */
package com.quanelio.connectcvappandroid.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.EmployStatus;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class BaseProfileKeyInfoActivity extends BaseActivity {

	protected TextView firstNameText;

	protected TextView jobSeekerLayout;

	protected TextView employeeLayout;

	protected TextView studentLayout;

	protected TextView textIndustry;

	protected LinearLayout studentDetails;

	protected LinearLayout employeeDetails;

	protected LinearLayout jobSeekerDetails;

	protected EditText firstName;

	protected EditText lastName;

	protected EditText studentNumber;

	protected EditText schoolName;

	protected EditText courseName;

	protected EditText jobSeekerJobTitle;

	protected EditText employeeJobTitle;

	protected EditText jobSeekerCompany;

	protected EditText employeeCompany;

	protected Button studentStartDate;

	protected Button studentEndDate;

	protected Button jobSeekerStartDate;

	protected Button jobSeekerEndDate;

	protected Button employeeStartDate;

	protected CheckBox jobSeekerSelfEmployed;

	protected CheckBox employeeSelfEmployed;

	protected EditText userName;

	protected EditText postcode;

	/**
	 * Status string from EmployStatus, set by the three option handlers; validationForms uses it
	 * to choose which detail section to check and send.
	 */
	protected String employStatus;

	protected Spinner industrySpinner;

	protected String industryName;

	/**
	 * Kept in step with the spinner by its selection listener; initIndustrySpinner also reads
	 * industryId to restore the selection, and validationForms sends it as the industry value.
	 */
	protected String industryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initWidget() {
		firstNameText = (TextView) findViewById(R.id.firstNameText);
		textIndustry = (TextView) findViewById(R.id.textIndustry);
		jobSeekerLayout = (TextView) findViewById(R.id.jobSeekerLayout);
		studentLayout = (TextView) findViewById(R.id.studentLayout);
		employeeLayout = (TextView) findViewById(R.id.employeeLayout);
		userName = (EditText) findViewById(R.id.userName);
		postcode = (EditText) findViewById(R.id.postcode);
		firstName = (EditText) findViewById(R.id.firstName);
		lastName = (EditText) findViewById(R.id.lastName);
		studentNumber = (EditText) findViewById(R.id.studentNumber);
		schoolName = (EditText) findViewById(R.id.schoolName);
		courseName = (EditText) findViewById(R.id.courseName);
		jobSeekerCompany = (EditText) findViewById(R.id.jobSeekerCompany);
		jobSeekerJobTitle = (EditText) findViewById(R.id.jobSeekerJobTitle);
		employeeCompany = (EditText) findViewById(R.id.employeeCompany);
		employeeJobTitle = (EditText) findViewById(R.id.employeeJobTitle);
		studentDetails = (LinearLayout) findViewById(R.id.studentDetails);
		employeeDetails = (LinearLayout) findViewById(R.id.employeeDetails);
		jobSeekerDetails = (LinearLayout) findViewById(R.id.jobSeekerDetails);
		studentStartDate = (Button) findViewById(R.id.studentStartDate);
		studentEndDate = (Button) findViewById(R.id.studentEndDate);
		jobSeekerStartDate = (Button) findViewById(R.id.jobSeekerStartDate);
		jobSeekerEndDate = (Button) findViewById(R.id.jobSeekerEndDate);
		employeeStartDate = (Button) findViewById(R.id.employeeStartDate);
		employeeSelfEmployed = (CheckBox) findViewById(R.id.employeeSelfEmployed);
		jobSeekerSelfEmployed = (CheckBox) findViewById(R.id.jobSeekerSelfEmployed);
		industrySpinner = (Spinner) findViewById(R.id.industrySpinner);

		// firstNameText exists only in some layouts. When it is present, performClick fires the
		// listener bound to the student option so that option starts selected, and the username
		// field is prefilled from the inherited shared value.
		if (firstNameText != null) {
			firstNameText.setText("Hello " + this.sharedFirstName);
			studentLayout.performClick();
			userName.setText(sharedUserName);
		}

	}

	/**
	 * These five handlers take the tapped View, as layout click handlers must, and ignore it; the
	 * start buttons share one picker path and the end buttons another.
	 */
	public void studentStartDate(View view) {
		initStartDatePickerDialog(studentStartDate);
	}

	public void studentEndDate(View view) {
		initEndDatePickerDialog(studentEndDate);
	}

	public void jobSeekerStartDate(View view) {
		initStartDatePickerDialog(jobSeekerStartDate);
	}

	public void jobSeekerEndDate(View view) {
		initEndDatePickerDialog(jobSeekerEndDate);
	}

	public void employeeStartDate(View view) {
		initStartDatePickerDialog(employeeStartDate);
	}

	private void initStartDatePickerDialog(final Button button) {
		// The dialog opens on the inherited startYear, startMonth and startDay, and the callback
		// writes the picked date back into them, so the student, job seeker and employee start
		// buttons share one remembered start date. monthOfYear uses DatePicker's zero-based months
		// (March arrives as 2) and is passed unchanged to CalendarHelper.formatDate.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				startYear = year;
				startMonth = monthOfYear;
				startDay = dayOfMonth;
				button.setText(CalendarHelper.formatDate(year, monthOfYear, dayOfMonth));

			}
		}, startYear, startMonth, startDay);
		datePickerDialog.show();
	}

	private void initEndDatePickerDialog(final Button button) {
		// Works like the start picker but over endYear, endMonth and endDay, so the student and
		// job seeker end buttons share one end date.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				button.setText(CalendarHelper.formatDate(year, monthOfYear, dayOfMonth));

			}
		}, endYear, endMonth, endDay);
		datePickerDialog.show();
	}

	public void studentBtn(View view) {
		employStatus = EmployStatus.Student.getStatus();
		textIndustry.setText(R.string.industry);
		this.initIndustrySpinner(true);
		// toggleLayoutStatus makes the selected option unclickable, so a repeat tap skips the
		// toggle, though the status and spinner above are still reset.
		if (studentLayout.isClickable()) {
			toggleLayoutStatus(studentLayout, studentDetails);
		}
	}

	public void employeeBtn(View view) {
		employStatus = EmployStatus.Employed.getStatus();
		// Unlike the other two options, Employed passes false and uses the industry_star label
		// instead of industry.
		this.initIndustrySpinner(false);
		textIndustry.setText(R.string.industry_star);
		if (employeeLayout.isClickable()) {
			toggleLayoutStatus(employeeLayout, employeeDetails);
		}

	}

	public void jobSeekerBtn(View view) {
		employStatus = EmployStatus.JobSeeker.getStatus();
		this.initIndustrySpinner(true);
		textIndustry.setText(R.string.industry);
		if (jobSeekerLayout.isClickable()) {
			toggleLayoutStatus(jobSeekerLayout, jobSeekerDetails);
		}
	}

	private void toggleLayoutStatus(TextView textViewLayout, LinearLayout details) {

		// All three sections are hidden and all three options are reset to white and clickable
		// before the chosen option is highlighted with white_press, shown and made unclickable.
		// This keeps one section visible whichever option was open before.
		employeeDetails.setVisibility(View.GONE);
		jobSeekerDetails.setVisibility(View.GONE);
		studentDetails.setVisibility(View.GONE);
		studentLayout.setClickable(true);
		employeeLayout.setClickable(true);
		jobSeekerLayout.setClickable(true);
		studentLayout.setBackgroundColor(getResources().getColor(R.color.white));
		employeeLayout.setBackgroundColor(getResources().getColor(R.color.white));
		jobSeekerLayout.setBackgroundColor(getResources().getColor(R.color.white));

		textViewLayout.setBackgroundColor(getResources().getColor(R.color.white_press));
		details.setVisibility(View.VISIBLE);
		textViewLayout.setClickable(false);
	}

	protected void initIndustrySpinner(boolean addSelect) {
		// addSelect goes to both Tools.getNameList and Tools.getIndexById, so the entries shown
		// and the index restored from industryId are computed with the same setting.
		ArrayAdapter<String> industryAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner,
				Tools.getNameList(sharedIndustries, addSelect));
		industrySpinner.setAdapter(industryAdapter);
		industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The chosen display name is mapped back to an id through sharedIndustries, so
				// validationForms sends the id, not the name.
				industryName = parent.getItemAtPosition(position).toString();
				industryId = Tools.getIdByName(industryName, sharedIndustries);

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Setting the selection after the listener is attached lets the listener refresh
		// industryName and industryId when the spinner reports the restored item.
		industrySpinner.setSelection(Tools.getIndexById(industryId, sharedIndustries, addSelect));
		if (addSelect) {
			textIndustry.setText(R.string.industry);
		} else {
			textIndustry.setText(R.string.industry_star);
		}

	}

	/**
	 * Returns a map that always holds an "error" key. A blank value means the form passed and the
	 * map is a full updateBasicInfo request; otherwise the map may still hold section fields but
	 * lacks the stage and person entries. Checks run in order and a later failure replaces an
	 * earlier message, so a missing school name is reported even when the first name is also
	 * blank.
	 */
	protected HashMap<String, String> validationForms() {
		HashMap<String, String> map = new HashMap<String, String>();
		String error = "";
		String firstNameStr = null;
		String lastNameStr = null;
		String postcodeStr = null;
		String userNameStr = null;
		// Only one pair is read. If firstName exists, the username and postcode are skipped, so
		// their strings stay null and go into the map as null values.
		if (firstName != null) {
			firstNameStr = firstName.getText().toString();
			lastNameStr = lastName.getText().toString();
			if (StringUtils.isBlank(firstNameStr)) {
				error = this.getString(R.string.error_first_name);
			} else if (StringUtils.isBlank(lastNameStr)) {
				error = this.getString(R.string.error_last_name);
			}
		} else if (postcode != null) {
			postcodeStr = postcode.getText().toString();
			userNameStr = userName.getText().toString();
			if (StringUtils.isBlank(userNameStr)) {
				error = this.getString(R.string.error_username);
			} else if (StringUtils.isBlank(postcodeStr)) {
				error = this.getString(R.string.error_postcode);
			}
		}

		// Each branch puts its section fields only when all of its checks pass. Job seekers need
		// only a job title, so their company and both dates may be sent blank.
		if (employStatus == EmployStatus.Student.getStatus()) {
			String schoolNameStr = schoolName.getText().toString();
			String courseNameStr = courseName.getText().toString();
			String startDate = studentStartDate.getText().toString();
			String endDate = studentEndDate.getText().toString();
			if (StringUtils.isBlank(schoolNameStr)) {
				error = this.getString(R.string.error_school_uni);
			} else if (StringUtils.isBlank(courseNameStr)) {
				error = this.getString(R.string.error_course);
			} else if (StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)) {
				error = this.getString(R.string.error_student_date);
			} else {
				map.put("schoolName", schoolNameStr);
				map.put("studentNo", studentNumber.getText().toString());
				map.put("courseName", courseNameStr);
				map.put("startCourseDate", startDate);
				map.put("finishCourseDate", endDate);
			}
		} else if (employStatus == EmployStatus.Employed.getStatus()) {
			String employeeJobTitleStr = employeeJobTitle.getText().toString();
			String employeeCompanyStr = employeeCompany.getText().toString();
			String employeeStartDateStr = employeeStartDate.getText().toString();
			if (StringUtils.isBlank(employeeJobTitleStr)) {
				error = this.getString(R.string.error_job_title);
			} else if (StringUtils.isBlank(employeeCompanyStr)) {
				error = this.getString(R.string.error_company);
			} else if (StringUtils.isBlank(employeeStartDateStr)) {
				error = this.getString(R.string.error_start_date);
			} else {
				map.put("startEmployedDate", employeeStartDateStr);
				map.put("recentJobTitle", employeeJobTitleStr);
				map.put("recentCompanyName", employeeCompanyStr);
				map.put("isSelfEmployed", String.valueOf(employeeSelfEmployed.isChecked()));
			}
		} else if (employStatus == EmployStatus.JobSeeker.getStatus()) {
			String jobSeekerJobTitleStr = jobSeekerJobTitle.getText().toString();
			String jobSeekerCompanyStr = jobSeekerCompany.getText().toString();
			String jobSeekerStartDateStr = jobSeekerStartDate.getText().toString();
			String jobSeekerEndDateStr = jobSeekerEndDate.getText().toString();
			if (StringUtils.isBlank(jobSeekerJobTitleStr)) {
				error = this.getString(R.string.error_job_title);
			} else {
				map.put("recentJobTitle", jobSeekerJobTitleStr);
				map.put("recentCompanyName", jobSeekerCompanyStr);
				map.put("startJobDate", jobSeekerStartDateStr);
				map.put("finishJobDate", jobSeekerEndDateStr);
				map.put("isSelfEmployed", String.valueOf(jobSeekerSelfEmployed.isChecked()));
			}
		}

		map.put("error", error);

		// Shared fields are added only when there is no error. countryId and sharedPersonId are
		// inherited.
		if (StringUtils.isBlank(error)) {
			map.put("stage", "updateBasicInfo");
			map.put("personId", this.sharedPersonId);
			map.put("firstName", firstNameStr);
			map.put("lastName", lastNameStr);
			map.put("employStatus", employStatus);
			map.put("industry", industryId);
			map.put("userName", userNameStr);
			map.put("homePostCode", postcodeStr);
			map.put("homeCountry", countryId);
		}

		return map;
	}
}

/*
 * Loads a person's contact details from the server, shows them in an editable form, and sends the
 * edited values back. The form has an address, a town, a postcode, an email, up to three phones,
 * three IM accounts, three websites and five social links, each with a checkbox. onCreate binds
 * the widgets and fills the spinners, then starts GetProfileContactInfoTask, whose JSON result
 * feeds initValues. The first row of each repeatable group is always present; rows two and up sit
 * in layouts that the add and remove handlers show or hide. Only visible rows are written into the
 * map that save hands to SaveContactDetailsTask.
 */
package com.quanelio.connectcvappandroid.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.IM;
import com.quanelio.enums.Phone;
import com.quanelio.enums.Social;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds one set of widget references per contact slot, plus string fields that mirror each
 * spinner's choice, because initSaveMap reads those strings and not the spinners themselves.
 */
public class ProfileContactInfoActivity extends BaseActivity {

	/**
	 * Each slot follows one pattern: an EditText for the value and a CheckBox for its flag, plus a
	 * Spinner for the type in the phone, IM and social groups. All of them are bound in
	 * initWidget.
	 */
	private EditText addressLine1;
	private EditText addressLine2;
	private CheckBox cboxAddress1;
	private CheckBox cboxAddress2;
	private EditText townCity;
	private EditText postcode;
	private EditText phone1;
	private EditText phone2;
	private EditText phone3;
	private CheckBox cboxPhone1;
	private CheckBox cboxPhone2;
	private CheckBox cboxPhone3;
	private EditText email;
	private CheckBox cboxEmail;
	private EditText im1;
	private EditText im2;
	private EditText im3;
	private CheckBox cboxIm1;
	private CheckBox cboxIm2;
	private CheckBox cboxIm3;
	private Spinner phone1Spinner;
	private Spinner phone2Spinner;
	private Spinner phone3Spinner;
	private Spinner im1Spinner;
	private Spinner im2Spinner;
	private Spinner im3Spinner;
	private Spinner social1Spinner;
	private Spinner social2Spinner;
	private Spinner social3Spinner;
	private Spinner social4Spinner;
	private Spinner social5Spinner;
	/**
	 * Containers for the optional rows only; first rows have no layout because they are never
	 * hidden. Their visibility both drives the add handlers and decides which rows initSaveMap
	 * sends.
	 */
	private LinearLayout addPhone2Layout;
	private LinearLayout addPhone3Layout;
	private LinearLayout addIm2Layout;
	private LinearLayout addIm3Layout;
	private LinearLayout addWebsite2Layout;
	private LinearLayout addWebsite3Layout;
	private LinearLayout addSocial2Layout;
	private LinearLayout addSocial3Layout;
	private LinearLayout addSocial4Layout;
	private LinearLayout addSocial5Layout;
	/**
	 * One adapter per kind is shared by every spinner of that kind, so getPosition on it finds the
	 * index for any row of the group.
	 */
	private ArrayAdapter<String> phoneAdapter;
	private ArrayAdapter<String> imAdapter;
	private ArrayAdapter<String> socialAdapter;
	/**
	 * Last type label each spinner reported through its listener; null until that spinner reports
	 * a selection.
	 */
	private String phone1SpinnerValue;
	private String phone2SpinnerValue;
	private String phone3SpinnerValue;
	private String im1SpinnerValue;
	private String im2SpinnerValue;
	private String im3SpinnerValue;
	private String social1SpinnerValue;
	private String social2SpinnerValue;
	private String social3SpinnerValue;
	private String social4SpinnerValue;
	private String social5SpinnerValue;
	private EditText website1;
	private EditText website2;
	private EditText website3;
	private CheckBox cboxWebsite1;
	private CheckBox cboxWebsite2;
	private CheckBox cboxWebsite3;
	private EditText social1;
	private EditText social2;
	private EditText social3;
	private EditText social4;
	private EditText social5;
	private CheckBox cboxSocial1;
	private CheckBox cboxSocial2;
	private CheckBox cboxSocial3;
	private CheckBox cboxSocial4;
	private CheckBox cboxSocial5;
	/**
	 * Master box whose change sets or clears every per-field checkbox through
	 * toggleCheckBoxStatus.
	 */
	private CheckBox cboxShowAll;
	/**
	 * Labels beside the social inputs, rewritten by socialSpinnerListener with
	 * Social.getHostByType for the chosen network.
	 */
	private TextView social1Text;
	private TextView social2Text;
	private TextView social3Text;
	private TextView social4Text;
	private TextView social5Text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initWidget, since findViewById only finds views after the
		// layout is inflated.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_profile_contact_info);
		// The country spinner must be set up here, before the GET result arrives, because
		// initValues selects a country on it.
		initTipsWidget();
		initCountryStateSpinner();
		actionBar.setTitle(R.string.contact_information);
		// initWidget must come before initSpinner, which sets adapters on the spinner fields it
		// binds.
		initWidget();
		initSpinner();

		// initialize value
		HashMap<String, String> params = new HashMap<String, String>();
		// The adapters are already built at this point, which initValues needs for its getPosition
		// lookups when the response comes back.
		params.put("stage", "getContactInfo");
		params.put("personId", sharedPersonId);
		new GetProfileContactInfoTask().execute(params);
	}

	/**
	 * Runs on the UI thread from the GET task's onPostExecute. Every getString, getBoolean and
	 * getJSONObject throws when its key is missing, so one absent key stops filling partway, and
	 * the task's catch shows a general error toast.
	 */
	public void initValues(JSONObject json) throws Exception {
		JSONObject data = json.getJSONObject("data");
		addressLine1.setText(data.getString("addressLine1"));
		cboxAddress1.setChecked(data.getBoolean("addressLine1Checked"));
		addressLine2.setText(data.getString("addressLine2"));
		cboxAddress2.setChecked(data.getBoolean("addressLine2Checked"));
		townCity.setText(data.getString("cityName"));
		postcode.setText(data.getString("postCode"));
		email.setText(data.getString("contactEmail"));
		cboxEmail.setChecked(data.getBoolean("contactEmailChecked"));

		// init country and state spinner
		String countryId = data.getString("countryId");
		// A blank country id leaves the country and state spinners as initCountryStateSpinner set
		// them.
		if (StringUtils.isNotBlank(countryId)) {
			countrySpinner
					.setSelection(Tools.getIndexById(countryId, sharedCountries));
			// Loads the states of the chosen country into the inherited currentStates, then
			// preselects stateId in the state spinner.
			currentStates = HttpHelper.getStatesByCountryId(countryId);
			initStateSpinner(currentStates, data.getString("stateId"));
		}

		// phone
		JSONObject phoneDto1 = data.getJSONObject("phoneDto1");
		// A null layout marks the always-visible first row; initPhone then only fills values and
		// never changes visibility.
		initPhone(phoneDto1, null, phone1Spinner, phone1, cboxPhone1);
		JSONObject phoneDto2 = data.getJSONObject("phoneDto2");
		initPhone(phoneDto2, addPhone2Layout, phone2Spinner, phone2,
				cboxPhone2);
		JSONObject phoneDto3 = data.getJSONObject("phoneDto3");
		initPhone(phoneDto3, addPhone3Layout, phone3Spinner, phone3,
				cboxPhone3);

		// IM
		JSONObject imDto1 = data.getJSONObject("imDto1");
		initIm(imDto1, null, im1Spinner, im1, cboxIm1);
		JSONObject imDto2 = data.getJSONObject("imDto2");
		initIm(imDto2, addIm2Layout, im2Spinner, im2, cboxIm2);
		JSONObject imDto3 = data.getJSONObject("imDto3");
		initIm(imDto3, addIm3Layout, im3Spinner, im3, cboxIm3);

		// web site
		website1.setText(data.getString("webSite1"));
		cboxWebsite1.setChecked(data.getBoolean("webSite1Checked"));
		// A blank second website leaves its row in whatever visibility the layout gives it, and
		// its checkbox unchanged.
		if (StringUtils.isNotBlank(data.getString("webSite2"))) {
			addWebsite2Layout.setVisibility(View.VISIBLE);
			website2.setText(data.getString("webSite2"));
			cboxWebsite2.setChecked(data.getBoolean("webSite2Checked"));

		}
		if (StringUtils.isNotBlank(data.getString("webSite3"))) {
			addWebsite3Layout.setVisibility(View.VISIBLE);
			website3.setText(data.getString("webSite3"));
			cboxWebsite3.setChecked(data.getBoolean("webSite3Checked"));
		}

		// social network
		JSONObject snDto1 = data.getJSONObject("netWorkLinksDto1");
		initSocialNetWork(snDto1, null, social1Spinner, social1, cboxSocial1);
		JSONObject snDto2 = data.getJSONObject("netWorkLinksDto2");
		initSocialNetWork(snDto2, addSocial2Layout, social2Spinner, social2,
				cboxSocial2);
		JSONObject snDto3 = data.getJSONObject("netWorkLinksDto3");
		initSocialNetWork(snDto3, addSocial3Layout, social3Spinner, social3,
				cboxSocial3);
		JSONObject snDto4 = data.getJSONObject("netWorkLinksDto4");
		initSocialNetWork(snDto4, addSocial4Layout, social4Spinner, social4,
				cboxSocial4);
		JSONObject snDto5 = data.getJSONObject("netWorkLinksDto5");
		initSocialNetWork(snDto5, addSocial5Layout, social5Spinner, social5,
				cboxSocial5);
	}

	@Override
	public void save() {
		if (StringUtils.isBlank(townCity.getText().toString())) {
			Tools.toastMsg(this, getString(R.string.error_town_city), null);
			return;
		}
		if (StringUtils.isBlank(email.getText().toString())) {
			Tools.toastMsg(this, getString(R.string.error_email), null);
			return;
		}
		HashMap<String, String> params = initSaveMap();
		new SaveContactDetailsTask().execute(params);

	}

	/**
	 * Add phone related click events start *
	 */
	public void addPhone1(View v) {
		boolean phone2Shown = addPhone2Layout.isShown();
		boolean phone3Shown = addPhone3Layout.isShown();
		if (!phone2Shown) {
			addPhone2Layout.setVisibility(View.VISIBLE);
		} else if (!phone3Shown) {
			addPhone3Layout.setVisibility(View.VISIBLE);
		}
	}

	public void addPhone2(View v) {
		// Hides phone row 2 with GONE; the EditText text and checkbox keep their values, but
		// initSaveMap leaves hidden rows out, so the row is not sent.
		addPhone2Layout.setVisibility(View.GONE);
	}

	public void addPhone3(View v) {
		addPhone3Layout.setVisibility(View.GONE);
	}

	/* Add phone related click events end */

	/**
	 * Add IM related click events start *
	 */
	public void addIm1(View v) {
		boolean im2Shown = addIm2Layout.isShown();
		boolean im3Shown = addIm3Layout.isShown();
		if (!im2Shown) {
			addIm2Layout.setVisibility(View.VISIBLE);
		} else if (!im3Shown) {
			addIm3Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides IM row 2; it leaves initSaveMap's output while hidden, but its contents stay for a
	 * later re-add.
	 */
	public void addIm2(View v) {
		addIm2Layout.setVisibility(View.GONE);
	}

	public void addIm3(View v) {
		addIm3Layout.setVisibility(View.GONE);
	}

	/* Add IM related click events end */

	/**
	 * Add website related click events start *
	 */
	public void addWebsite1(View v) {
		boolean website2Shown = addWebsite2Layout.isShown();
		boolean website3Shown = addWebsite3Layout.isShown();
		if (!website2Shown) {
			addWebsite2Layout.setVisibility(View.VISIBLE);
		} else if (!website3Shown) {
			addWebsite3Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides website row 2, so initSaveMap leaves out website2 and ppwebsite2.
	 */
	public void addWebsite2(View v) {
		addWebsite2Layout.setVisibility(View.GONE);
	}

	public void addWebsite3(View v) {
		addWebsite3Layout.setVisibility(View.GONE);
	}

	/* Add website related click events end */

	/**
	 * Add social network related click events start * 
	 */
	public void addSocial1(View v) {
		boolean social2Shown = addSocial2Layout.isShown();
		boolean social3Shown = addSocial3Layout.isShown();
		boolean social4Shown = addSocial4Layout.isShown();
		boolean social5Shown = addSocial5Layout.isShown();
		if (!social2Shown) {
			addSocial2Layout.setVisibility(View.VISIBLE);
		} else if (!social3Shown) {
			addSocial3Layout.setVisibility(View.VISIBLE);
		} else if (!social4Shown) {
			addSocial4Layout.setVisibility(View.VISIBLE);
		} else if (!social5Shown) {
			addSocial5Layout.setVisibility(View.VISIBLE);
		}
		
		// scroll to the bottom
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollView));
	    // The scroll is queued with post, so it runs after this click handler returns rather than
	    // against the layout as it stood before the row appeared.
	    scrollview.post(new Runnable() {
	        public void run() {
	            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
	        }
	    });
	}

	/**
	 * Hides social row 2; rows 3 to 5 keep their own visibility, so gaps in the numbering are
	 * allowed and are sent as such.
	 */
	public void addSocial2(View v) {
		addSocial2Layout.setVisibility(View.GONE);
	}

	public void addSocial3(View v) {
		addSocial3Layout.setVisibility(View.GONE);
	}

	public void addSocial4(View v) {
		addSocial4Layout.setVisibility(View.GONE);
	}

	public void addSocial5(View v) {
		addSocial5Layout.setVisibility(View.GONE);
	}

	/* Add Social network related click events end */

	private void initSpinner() {
		// Builds three adapters from the enum lists on item_spinner. Each listener gets its row
		// number, which selects the field it writes.
		phoneAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner,
				Phone.getPhoneList());
		imAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner,
				IM.getImList());
		socialAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner,
				Social.getSocialList());

		// init phone spinners
		phone1Spinner.setAdapter(phoneAdapter);
		phone2Spinner.setAdapter(phoneAdapter);
		phone3Spinner.setAdapter(phoneAdapter);
		phone1Spinner.setOnItemSelectedListener(phoneSpinnerListener(1));
		phone2Spinner.setOnItemSelectedListener(phoneSpinnerListener(2));
		phone3Spinner.setOnItemSelectedListener(phoneSpinnerListener(3));
		// init IM spinners
		im1Spinner.setAdapter(imAdapter);
		im2Spinner.setAdapter(imAdapter);
		im3Spinner.setAdapter(imAdapter);
		im1Spinner.setOnItemSelectedListener(imSpinnerListener(1));
		im2Spinner.setOnItemSelectedListener(imSpinnerListener(2));
		im3Spinner.setOnItemSelectedListener(imSpinnerListener(3));
		// init social network spinners
		social1Spinner.setAdapter(socialAdapter);
		social2Spinner.setAdapter(socialAdapter);
		social3Spinner.setAdapter(socialAdapter);
		social4Spinner.setAdapter(socialAdapter);
		social5Spinner.setAdapter(socialAdapter);
		social1Spinner.setOnItemSelectedListener(socialSpinnerListener(1));
		social2Spinner.setOnItemSelectedListener(socialSpinnerListener(2));
		social3Spinner.setOnItemSelectedListener(socialSpinnerListener(3));
		social4Spinner.setOnItemSelectedListener(socialSpinnerListener(4));
		social5Spinner.setOnItemSelectedListener(socialSpinnerListener(5));

	}

	/**
	 * Binds every widget by id. It must run before initSpinner, initValues or any click handler,
	 * all of which use these fields without null checks.
	 */
	private void initWidget() {
		addressLine1 = (EditText) findViewById(R.id.addressLine1);
		addressLine2 = (EditText) findViewById(R.id.addressLine2);
		townCity = (EditText) findViewById(R.id.townCity);
		postcode = (EditText) findViewById(R.id.postcode);
		email = (EditText) findViewById(R.id.email);
		phone1 = (EditText) findViewById(R.id.phone1);
		phone2 = (EditText) findViewById(R.id.phone2);
		phone3 = (EditText) findViewById(R.id.phone3);
		im1 = (EditText) findViewById(R.id.im1);
		im2 = (EditText) findViewById(R.id.im2);
		im3 = (EditText) findViewById(R.id.im3);
		website1 = (EditText) findViewById(R.id.website1);
		website2 = (EditText) findViewById(R.id.website2);
		website3 = (EditText) findViewById(R.id.website3);
		social1 = (EditText) findViewById(R.id.social1);
		social2 = (EditText) findViewById(R.id.social2);
		social3 = (EditText) findViewById(R.id.social3);
		social4 = (EditText) findViewById(R.id.social4);
		social5 = (EditText) findViewById(R.id.social5);

		cboxShowAll = (CheckBox) findViewById(R.id.cboxShowAll);
		cboxAddress1 = (CheckBox) findViewById(R.id.cboxAddress1);
		cboxAddress2 = (CheckBox) findViewById(R.id.cboxAddress2);
		cboxPhone1 = (CheckBox) findViewById(R.id.cboxPhone1);
		cboxPhone2 = (CheckBox) findViewById(R.id.cboxPhone2);
		cboxPhone3 = (CheckBox) findViewById(R.id.cboxPhone3);
		cboxEmail = (CheckBox) findViewById(R.id.cboxEmail);
		cboxIm1 = (CheckBox) findViewById(R.id.cboxIm1);
		cboxIm2 = (CheckBox) findViewById(R.id.cboxIm2);
		cboxIm3 = (CheckBox) findViewById(R.id.cboxIm3);
		cboxWebsite1 = (CheckBox) findViewById(R.id.cboxWebsite1);
		cboxWebsite2 = (CheckBox) findViewById(R.id.cboxWebsite2);
		cboxWebsite3 = (CheckBox) findViewById(R.id.cboxWebsite3);
		cboxSocial1 = (CheckBox) findViewById(R.id.cboxSocial1);
		cboxSocial2 = (CheckBox) findViewById(R.id.cboxSocial2);
		cboxSocial3 = (CheckBox) findViewById(R.id.cboxSocial3);
		cboxSocial4 = (CheckBox) findViewById(R.id.cboxSocial4);
		cboxSocial5 = (CheckBox) findViewById(R.id.cboxSocial5);
		// Only this master box drives the others. Ticking a single field's box never changes
		// cboxShowAll.
		cboxShowAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							toggleCheckBoxStatus(true);
						} else {
							toggleCheckBoxStatus(false);
						}
					}
				});

		social1Text = (TextView) findViewById(R.id.social1Text);
		social2Text = (TextView) findViewById(R.id.social2Text);
		social3Text = (TextView) findViewById(R.id.social3Text);
		social4Text = (TextView) findViewById(R.id.social4Text);
		social5Text = (TextView) findViewById(R.id.social5Text);

		phone1Spinner = (Spinner) findViewById(R.id.phone1Spinner);
		phone2Spinner = (Spinner) findViewById(R.id.phone2Spinner);
		phone3Spinner = (Spinner) findViewById(R.id.phone3Spinner);
		im1Spinner = (Spinner) findViewById(R.id.im1Spinner);
		im2Spinner = (Spinner) findViewById(R.id.im2Spinner);
		im3Spinner = (Spinner) findViewById(R.id.im3Spinner);
		social1Spinner = (Spinner) findViewById(R.id.social1Spinner);
		social2Spinner = (Spinner) findViewById(R.id.social2Spinner);
		social3Spinner = (Spinner) findViewById(R.id.social3Spinner);
		social4Spinner = (Spinner) findViewById(R.id.social4Spinner);
		social5Spinner = (Spinner) findViewById(R.id.social5Spinner);

		addPhone2Layout = (LinearLayout) findViewById(R.id.addPhone2Layout);
		addPhone3Layout = (LinearLayout) findViewById(R.id.addPhone3Layout);
		addIm2Layout = (LinearLayout) findViewById(R.id.addIm2Layout);
		addIm3Layout = (LinearLayout) findViewById(R.id.addIm3Layout);
		addWebsite2Layout = (LinearLayout) findViewById(R.id.addWebsite2Layout);
		addWebsite3Layout = (LinearLayout) findViewById(R.id.addWebsite3Layout);
		addSocial2Layout = (LinearLayout) findViewById(R.id.addSocial2Layout);
		addSocial3Layout = (LinearLayout) findViewById(R.id.addSocial3Layout);
		addSocial4Layout = (LinearLayout) findViewById(R.id.addSocial4Layout);
		addSocial5Layout = (LinearLayout) findViewById(R.id.addSocial5Layout);
	}

	/**
	 * Phone spinner *
	 */
	private AdapterView.OnItemSelectedListener phoneSpinnerListener(final int value) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (value) {
				case 1:
					phone1SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				case 2:
					phone2SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				case 3:
					phone3SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
	}

	/**
	 * Same as phoneSpinnerListener for IM rows 1 to 3, writing imNSpinnerValue.
	 */
	private AdapterView.OnItemSelectedListener imSpinnerListener(final int value) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (value) {
				case 1:
					im1SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				case 2:
					im2SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				case 3:
					im3SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
	}

	/**
	 * For social rows 1 to 5 it stores the chosen type and also updates that row's label with the
	 * host string from Social.getHostByType. The label and the stored type therefore always change
	 * together.
	 */
	private AdapterView.OnItemSelectedListener socialSpinnerListener(final int value) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (value) {
				case 1:
					social1SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					social1Text.setText(Social
							.getHostByType(social1SpinnerValue));
					break;
				case 2:
					social2SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					social2Text.setText(Social
							.getHostByType(social2SpinnerValue));
					break;
				case 3:
					social3SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					social3Text.setText(Social
							.getHostByType(social3SpinnerValue));
					break;
				case 4:
					social4SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					social4Text.setText(Social
							.getHostByType(social4SpinnerValue));
					break;
				case 5:
					social5SpinnerValue = parent.getItemAtPosition(position)
							.toString();
					social5Text.setText(Social
							.getHostByType(social5SpinnerValue));
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
	}

	/**
	 * Initialize fields *
	 */
	private void initSocialNetWork(JSONObject object, LinearLayout layout,
			Spinner spinner, EditText editText, CheckBox cbox)
			throws Exception {
		// Does nothing when socialValue is blank, so the row keeps its current visibility and
		// defaults. Otherwise it shows the row, selects the spinner item whose text equals
		// socialName, and fills the value and checkbox.
		if (StringUtils.isNotBlank(object.getString("socialValue"))) {
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			spinner.setSelection(socialAdapter.getPosition(object.getString("socialName")));
			editText.setText(object.getString("socialValue"));
			cbox.setChecked(object.getBoolean("socialChecked"));
		}
	}

	/**
	 * Same rule as initSocialNetWork for IM keys imValue, imChecked and imName; the order of
	 * setting text, checkbox and spinner does not affect the result.
	 */
	private void initIm(JSONObject object, LinearLayout layout, Spinner spinner,
			EditText editText, CheckBox cbox) throws Exception {
		if (StringUtils.isNotBlank(object.getString("imValue"))) {
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			editText.setText(object.getString("imValue"));
			cbox.setChecked(object.getBoolean("imChecked"));
			spinner.setSelection(imAdapter.getPosition(object.getString("imName")));
		}
	}

	/**
	 * Same rule for phone keys phValue, phChecked and phName, matched against phoneAdapter's items
	 * by text.
	 */
	private void initPhone(JSONObject object, LinearLayout layout,
			Spinner spinner, EditText editText, CheckBox cbox) throws Exception {
		if (StringUtils.isNotBlank(object.getString("phValue"))) {
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			editText.setText(object.getString("phValue"));
			cbox.setChecked(object.getBoolean("phChecked"));
			spinner.setSelection(phoneAdapter.getPosition(object.getString("phName")));
		}
	}

	/**
	 * Sets all seventeen field checkboxes to flag, including those in hidden rows, so a row
	 * revealed later already carries the flag.
	 */
	private void toggleCheckBoxStatus(boolean flag) {
		cboxAddress1.setChecked(flag);
		cboxAddress2.setChecked(flag);
		cboxPhone1.setChecked(flag);
		cboxPhone2.setChecked(flag);
		cboxPhone3.setChecked(flag);
		cboxEmail.setChecked(flag);
		cboxIm1.setChecked(flag);
		cboxIm2.setChecked(flag);
		cboxIm3.setChecked(flag);
		cboxWebsite1.setChecked(flag);
		cboxWebsite2.setChecked(flag);
		cboxWebsite3.setChecked(flag);
		cboxSocial1.setChecked(flag);
		cboxSocial2.setChecked(flag);
		cboxSocial3.setChecked(flag);
		cboxSocial4.setChecked(flag);
		cboxSocial5.setChecked(flag);
	}
	
	/**
	 * Save params *
	 */
	private HashMap<String, String> initSaveMap() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "updateContactInfo");
		params.put("personId", sharedPersonId);
		params.put("homeSuburb", townCity.getText().toString());
		// countryId and stateId are inherited fields, set outside this class by the country and
		// state spinners.
		params.put("homeCountry", countryId);
		params.put("homeState", stateId);
		params.put("homePostCode", postcode.getText().toString());
		params.put("homeAddress1", addressLine1.getText().toString());
		params.put("pphomeAddress1", String.valueOf(cboxAddress1.isChecked()));
		params.put("homeAddress2", addressLine2.getText().toString());
		params.put("pphomeAddress2", String.valueOf(cboxAddress2.isChecked()));
		params.put("contactEmail", email.getText().toString());
		params.put("ppprimaryEmail", String.valueOf(cboxEmail.isChecked()));

		// May put a null value if phone row 1's spinner never reported a selection.
		params.put("ph11", phone1SpinnerValue);
		params.put("ph12", phone1.getText().toString());
		params.put("ppph1", String.valueOf(cboxPhone1.isChecked()));
		if (addPhone2Layout.isShown()) {
			params.put("ph21", phone2SpinnerValue);
			params.put("ph22", phone2.getText().toString());
			params.put("ppph2", String.valueOf(cboxPhone2.isChecked()));
		}
		if (addPhone3Layout.isShown()) {
			params.put("ph31", phone3SpinnerValue);
			params.put("ph32", phone3.getText().toString());
			params.put("ppph3", String.valueOf(cboxPhone3.isChecked()));
		}

		params.put("im11", im1SpinnerValue);
		params.put("im12", im1.getText().toString());
		params.put("ppim1", String.valueOf(cboxIm1.isChecked()));
		if (addIm2Layout.isShown()) {
			params.put("im21", im2SpinnerValue);
			params.put("im22", im2.getText().toString());
			params.put("ppim2", String.valueOf(cboxIm2.isChecked()));
		}
		if (addIm3Layout.isShown()) {
			params.put("im31", im3SpinnerValue);
			params.put("im32", im3.getText().toString());
			params.put("ppim3", String.valueOf(cboxIm3.isChecked()));
		}

		params.put("website1", website1.getText().toString());
		params.put("ppwebsite1", String.valueOf(cboxWebsite1.isChecked()));
		if (addWebsite2Layout.isShown()) {
			params.put("website2", website2.getText().toString());
			params.put("ppwebsite2", String.valueOf(cboxWebsite2.isChecked()));
		}
		if (addWebsite3Layout.isShown()) {
			params.put("website3", website3.getText().toString());
			params.put("ppwebsite3", String.valueOf(cboxWebsite3.isChecked()));
		}

		params.put("sn11", social1SpinnerValue);
		params.put("sn12", social1.getText().toString());
		params.put("ppsn1", String.valueOf(cboxSocial1.isChecked()));
		if (addSocial2Layout.isShown()) {
			params.put("sn21", social2SpinnerValue);
			params.put("sn22", social2.getText().toString());
			params.put("ppsn2", String.valueOf(cboxSocial2.isChecked()));
		}
		if (addSocial3Layout.isShown()) {
			params.put("sn31", social3SpinnerValue);
			params.put("sn32", social3.getText().toString());
			params.put("ppsn3", String.valueOf(cboxSocial3.isChecked()));
		}
		if (addSocial4Layout.isShown()) {
			params.put("sn41", social4SpinnerValue);
			params.put("sn42", social4.getText().toString());
			params.put("ppsn4", String.valueOf(cboxSocial4.isChecked()));
		}
		if (addSocial5Layout.isShown()) {
			params.put("sn51", social5SpinnerValue);
			params.put("sn52", social5.getText().toString());
			params.put("ppsn5", String.valueOf(cboxSocial5.isChecked()));
		}
		return params;
	}

	/** GET HTTP call *
	 */
	public class GetProfileContactInfoTask extends BasicAsync {

		/**
		 * Runs off the UI thread and uses only the first map passed to execute.
		 */
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST
					+ "/person-details.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// initValues runs only when JsonHelper.checkJsonStatus accepts the response; otherwise
			// the form keeps its empty defaults.
			if (JsonHelper.checkJsonStatus(result,
					ProfileContactInfoActivity.this)) {
				try {
					initValues(new JSONObject(result));
				} catch (Exception e) {
					Tools.toastMsg(getApplication(),
							getString(R.string.error_general), e);
				}
			}
		}

	}

	public class SaveContactDetailsTask extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST
					+ "/person-details-submit.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the screen only when the response passes checkJsonStatus; on failure the
			// activity stays open with the user's edits.
			if (JsonHelper.checkJsonStatus(result,
					ProfileContactInfoActivity.this)) {
				ProfileContactInfoActivity.this.finish();
			}
		}

	}

}

// Part of a small replacement of the app's web service (for tests and local runs): account and profile requests.
package com.quanelio.stub;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quanelio.enums.EmployStatus;

/**
 * Account and profile requests: login.do, dictionary.do, signup.do,
 * update_user_details.do, person-details.do, person-details-submit.do and user_profile.do.
 * <p>
 * A person is one JSONObject in the "persons" table, keyed by its id. The
 * contact info is kept under the names getContactInfo returns (postCode, countryId, phoneDto1, ...), so
 * other groups read e.g. {@code firstName}, {@code lastName}, {@code imagePath} ("" when none),
 * {@code employStatus}, {@code recentJobTitle}, {@code cityName}, {@code countryId} directly.
 */
final class AccountEndpoints {
	static final String PERSONS = "persons";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String[] ROLE_FIELDS = { "schoolName", "studentNo", "courseName", "startCourseDate",
			"finishCourseDate", "recentJobTitle", "recentCompanyName", "startEmployedDate", "startJobDate", "finishJobDate" };

	private final Store store;

	private AccountEndpoints(Store store) {
		this.store = store;
	}

	static void register(ServiceStub s) {
		AccountEndpoints a = new AccountEndpoints(s.getStore());
		a.addUnlinkedAccounts();
		s.on("login", a::login);
		s.on("dictionary", a::dictionary);
		s.on("signup", a::signup);
		s.on("update_user_details", r -> "updateBasicInfo".equals(r.get("stage")) ? a.updateBasicInfo(r, true) : unknownStage(r));
		s.on("person-details", a::personDetails);
		s.on("person-details-submit", a::personDetailsSubmit);
		s.on("user_profile", a::userProfile);
	}

	/** Accounts made elsewhere than by sign-up (seed "unlinkedAccounts"): not yet linked, key information done. */
	private void addUnlinkedAccounts() {
		JSONArray seeded = store.seed.optJSONArray("unlinkedAccounts");
		try {
			for (int i = 0; seeded != null && i < seeded.length(); i++) {
				JSONObject a = seeded.getJSONObject(i);
				String id = store.nextId();
				String email = a.getString("email");
				store.table(PERSONS).put(id, newPerson(id, email, a.getString("password"), a.getString("firstName"),
						a.getString("lastName"), email.substring(0, email.indexOf('@')))
						.put("isConnectCVAccount", false).put("keyInfoComplete", true));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed unlinkedAccounts", e);
		}
	}

	private static JSONObject unknownStage(Request r) {
		return Envelope.fail("Unknown request: " + r.name + " stage=" + r.get("stage", ""));
	}

	/** The person with that id, or null. */
	static JSONObject person(Store store, String personId) {
		return personId == null ? null : store.table(PERSONS).get(personId);
	}

	private JSONObject findByEmailOrUserName(String key) {
		if (key == null)
			return null;
		for (JSONObject p : store.table(PERSONS).values())
			if (key.equalsIgnoreCase(p.optString("email")) || key.equalsIgnoreCase(p.optString("userName")))
				return p;
		return null;
	}

	private boolean userNameTaken(String userName, String exceptId) {
		for (JSONObject p : store.table(PERSONS).values())
			if (userName.equalsIgnoreCase(p.optString("userName")) && !p.optString("id").equals(exceptId))
				return true;
		return false;
	}

	// ---- login.do, dictionary.do, signup.do

	/** Sign in (email or user name, case-insensitive; exact password); type=forgotPassword. */
	private JSONObject login(Request r) throws JSONException {
		if ("forgotPassword".equals(r.get("type"))) {
			String key = r.get("forgotUserNameEmail", "").trim();
			if (key.isEmpty())
				return Envelope.fail("Please enter your e-mail address or user name");
			JSONObject p = findByEmailOrUserName(key);
			if (p == null)
				return Envelope.fail("No account found for " + key);
			return Envelope.ok();
		}
		String email = r.get("email", "").trim();
		String password = r.get("password", "");
		JSONObject p = findByEmailOrUserName(email);
		if (email.isEmpty() || p == null || !p.getString("password").equals(password))
			return Envelope.fail("Invalid email or password");
		return Envelope.ok(userInfo(p)
				.put("keyInfomationComplete", p.getBoolean("keyInfoComplete"))
				.put("isConnectCVAccount", p.getBoolean("isConnectCVAccount"))
				.put("linkConnectCVAccountMsg", store.seed.optString("linkConnectCVAccountMsg", "")));
	}

	private static JSONObject userInfo(JSONObject p) throws JSONException {
		JSONObject d = new JSONObject();
		for (String k : new String[] { "id", "email", "firstName", "lastName", "userName" })
			d.put(k, p.getString(k));
		return d;
	}

	/** Countries/industries/languages at top level; stage=getStates&amp;countryId → stateList. */
	private JSONObject dictionary(Request r) throws JSONException {
		if ("getStates".equals(r.get("stage"))) {
			String countryId = r.get("countryId");
			if (countryId == null)
				return Envelope.fail("Please choose a country");
			if (!hasId(store.seed.getJSONArray("countryList"), countryId))
				return Envelope.fail("Unknown country " + countryId);
			JSONArray states = store.seed.getJSONObject("statesByCountry").optJSONArray(countryId);
			return Envelope.ok().put("stateList", states == null ? new JSONArray() : states);
		}
		if (r.get("stage") != null)
			return unknownStage(r);
		return Envelope.ok().put("countryList", store.seed.getJSONArray("countryList"))
				.put("industryList", store.seed.getJSONArray("industryList"))
				.put("languageList", store.seed.getJSONArray("languageList"));
	}

	private static boolean hasId(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("id").equals(id))
				return true;
		return false;
	}

	/** Sign up: creates the person with a generated unique userName; the e-mail must be new. */
	private JSONObject signup(Request r) throws JSONException {
		String firstName = r.get("firstName", "").trim(), lastName = r.get("lastName", "").trim();
		String email = r.get("email", "").trim(), password = r.get("password", "");
		if (firstName.isEmpty() || lastName.isEmpty())
			return Envelope.fail("Please enter your first and last name");
		if (!EMAIL.matcher(email).matches())
			return Envelope.fail("Please enter a valid e-mail address");
		if (password.trim().length() < 5)
			return Envelope.fail("The password must have at least 5 characters");
		for (JSONObject p : store.table(PERSONS).values())
			if (email.equalsIgnoreCase(p.optString("email")))
				return Envelope.fail("An account with the e-mail " + email + " already exists");
		String base = email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		if (base.isEmpty())
			base = "user";
		String userName = base;
		for (int n = 2; userNameTaken(userName, null); n++)
			userName = base + n;
		String id = store.nextId();
		JSONObject p = newPerson(id, email, password, firstName, lastName, userName);
		store.table(PERSONS).put(id, p);
		return Envelope.ok(userInfo(p));
	}

	/** A new person with every field that this group owns, at its default. */
	private static JSONObject newPerson(String id, String email, String password, String firstName, String lastName,
			String userName) throws JSONException {
		JSONObject p = new JSONObject().put("id", id).put("email", email).put("password", password)
				.put("firstName", firstName).put("lastName", lastName).put("userName", userName)
				.put("keyInfoComplete", false).put("isConnectCVAccount", true)
				.put("employStatus", "").put("industry", "")
				.put("isSelfEmployed", false).put("imagePath", "")
				.put("summaryProfileTitle", "").put("summaryProfileDesc", "")
				.put("skills", new JSONArray()).put("internshipAnswers", new JSONObject())
				.put("employmentProfile", new JSONObject().put("rightToWork", 0).put("preferredJobTitle", "")
						.put("workType", "").put("salary", "").put("availability", "").put("countryId", "").put("stateId", ""));
		for (String k : ROLE_FIELDS)
			p.put(k, "");
		for (String k : new String[] { "addressLine1", "addressLine2", "cityName", "postCode", "countryId", "stateId",
				"webSite1", "webSite2", "webSite3" })
			p.put(k, "");
		for (String k : new String[] { "addressLine1Checked", "addressLine2Checked", "contactEmailChecked",
				"webSite1Checked", "webSite2Checked", "webSite3Checked" })
			p.put(k, false);
		p.put("contactEmail", email);
		for (int n = 1; n <= 3; n++) {
			p.put("phoneDto" + n, row("ph", "", "", false));
			p.put("imDto" + n, row("im", "", "", false));
		}
		for (int n = 1; n <= 5; n++)
			p.put("netWorkLinksDto" + n, row("social", "", "", false));
		return p;
	}

	private static JSONObject row(String prefix, String name, String value, boolean checked) throws JSONException {
		return new JSONObject().put(prefix + "Name", name).put(prefix + "Value", value).put(prefix + "Checked", checked);
	}

	// ---- basic info

	/**
	 * Key information (keyInfo: userName and postcode required, sets keyInfoComplete) and basic info: a
	 * partial update. Shared keys change only when provided; the role's own keys are set whenever they are
	 * sent (a job seeker's blank date clears it). The role is the EmployStatus sent as employStatus.
	 */
	private JSONObject updateBasicInfo(Request r, boolean keyInfo) throws JSONException {
		JSONObject p = person(store, r.get("personId"));
		if (p == null)
			return Envelope.fail("Unknown person, please sign in again");
		String userName = trimmed(r, "userName"), postCode = trimmed(r, "homePostCode");
		if (keyInfo && userName == null)
			return Envelope.fail("Please enter a user name");
		if (keyInfo && postCode == null)
			return Envelope.fail("Please enter your postcode");
		if (userName != null && userNameTaken(userName, p.getString("id")))
			return Envelope.fail("The user name " + userName + " is already taken");
		String country = r.get("homeCountry");
		if (country != null && !hasId(store.seed.getJSONArray("countryList"), country))
			return Envelope.fail("Unknown country " + country);
		for (String k : new String[] { "startCourseDate", "finishCourseDate", "startEmployedDate", "startJobDate", "finishJobDate" })
			if (r.get(k) != null && parseDate(r.get(k)) == null)
				return Envelope.fail("Invalid date " + r.get(k) + ", expected dd/MM/yyyy");
		String role = r.get("employStatus");
		if (EmployStatus.Student.getStatus().equals(role) && (r.get("schoolName") == null || r.get("courseName") == null
				|| r.get("startCourseDate") == null || r.get("finishCourseDate") == null))
			return Envelope.fail("Please enter your school, course and course dates");
		if (EmployStatus.Employed.getStatus().equals(role) && (r.get("recentJobTitle") == null || r.get("recentCompanyName") == null
				|| r.get("startEmployedDate") == null))
			return Envelope.fail("Please enter your job title, company and start date");
		if (EmployStatus.JobSeeker.getStatus().equals(role) && r.get("recentJobTitle") == null)
			return Envelope.fail("Please enter your most recent job title");

		setIfGiven(p, "firstName", trimmed(r, "firstName"));
		setIfGiven(p, "lastName", trimmed(r, "lastName"));
		setIfGiven(p, "userName", userName);
		setIfGiven(p, "postCode", postCode);
		if (country != null && !country.equals(p.getString("countryId")))
			p.put("countryId", country).put("stateId", "");
		setIfGiven(p, "employStatus", role);
		setIfGiven(p, "industry", r.get("industry"));
		for (String k : ROLE_FIELDS)
			if (r.params.containsKey(k))
				p.put(k, r.get(k, ""));
		if (r.params.containsKey("isSelfEmployed"))
			p.put("isSelfEmployed", bool(r, "isSelfEmployed"));
		if (keyInfo)
			p.put("keyInfoComplete", true);
		return Envelope.ok();
	}

	/** getBasicInfo, getContactInfo. */
	private JSONObject personDetails(Request r) throws JSONException {
		JSONObject p = person(store, r.get("personId"));
		String stage = r.get("stage", "");
		if (!stage.equals("getBasicInfo") && !stage.equals("getContactInfo"))
			return unknownStage(r);
		if (p == null)
			return Envelope.fail("Unknown person, please sign in again");
		JSONObject d = new JSONObject();
		if (stage.equals("getBasicInfo")) {
			for (String k : new String[] { "firstName", "lastName", "industry", "employStatus", "studentNo", "schoolName",
					"courseName", "recentJobTitle", "recentCompanyName", "isSelfEmployed" })
				d.put(k, p.get(k));
			String role = p.getString("employStatus");
			boolean student = role.equals(EmployStatus.Student.getStatus()), employed = role.equals(EmployStatus.Employed.getStatus());
			String start = student ? "startCourseDate" : employed ? "startEmployedDate" : "startJobDate";
			String finish = student ? "finishCourseDate" : "finishJobDate";
			putDate(d, "start", p.getString(start));
			putDate(d, "finish", employed ? "" : p.getString(finish));
			return Envelope.ok(d);
		}
		for (String k : new String[] { "addressLine1", "addressLine1Checked", "addressLine2", "addressLine2Checked",
				"cityName", "postCode", "contactEmail", "contactEmailChecked", "countryId", "stateId",
				"webSite1", "webSite1Checked", "webSite2", "webSite2Checked", "webSite3", "webSite3Checked" })
			d.put(k, p.get(k));
		for (int n = 1; n <= 3; n++)
			d.put("phoneDto" + n, p.get("phoneDto" + n)).put("imDto" + n, p.get("imDto" + n));
		for (int n = 1; n <= 5; n++)
			d.put("netWorkLinksDto" + n, p.get("netWorkLinksDto" + n));
		return Envelope.ok(d);
	}

	/** updateBasicInfo (partial), updateContactInfo (replaces the contact record; absent rows are cleared). */
	private JSONObject personDetailsSubmit(Request r) throws JSONException {
		String stage = r.get("stage", "");
		if (stage.equals("updateBasicInfo"))
			return updateBasicInfo(r, false);
		if (!stage.equals("updateContactInfo"))
			return unknownStage(r);
		JSONObject p = person(store, r.get("personId"));
		if (p == null)
			return Envelope.fail("Unknown person, please sign in again");
		String city = trimmed(r, "homeSuburb"), email = trimmed(r, "contactEmail");
		if (city == null)
			return Envelope.fail("Please enter your town or city");
		if (email == null || !EMAIL.matcher(email).matches())
			return Envelope.fail("Please enter a valid contact e-mail address");
		String country = r.get("homeCountry", "");
		if (!country.isEmpty() && !hasId(store.seed.getJSONArray("countryList"), country))
			return Envelope.fail("Unknown country " + country);
		p.put("cityName", city).put("contactEmail", email).put("contactEmailChecked", bool(r, "ppprimaryEmail"))
				.put("countryId", country).put("stateId", country.isEmpty() ? "" : r.get("homeState", ""))
				.put("postCode", r.get("homePostCode", "").trim())
				.put("addressLine1", r.get("homeAddress1", "")).put("addressLine1Checked", bool(r, "pphomeAddress1"))
				.put("addressLine2", r.get("homeAddress2", "")).put("addressLine2Checked", bool(r, "pphomeAddress2"));
		for (int n = 1; n <= 3; n++) {
			p.put("phoneDto" + n, rowFrom(r, "ph", "ph" + n + "1", "ph" + n + "2", "ppph" + n));
			p.put("imDto" + n, rowFrom(r, "im", "im" + n + "1", "im" + n + "2", "ppim" + n));
			p.put("webSite" + n, r.get("website" + n, "")).put("webSite" + n + "Checked", bool(r, "ppwebsite" + n));
		}
		for (int n = 1; n <= 5; n++)
			p.put("netWorkLinksDto" + n, rowFrom(r, "social", "sn" + n + "1", "sn" + n + "2", "ppsn" + n));
		return Envelope.ok();
	}

	private static JSONObject rowFrom(Request r, String prefix, String nameKey, String valueKey, String checkedKey)
			throws JSONException {
		String value = r.get(valueKey, "").trim();
		return value.isEmpty() ? row(prefix, "", "", false) : row(prefix, r.get(nameKey, ""), value, bool(r, checkedKey));
	}

	// ---- user_profile.do

	private JSONObject userProfile(Request r) throws JSONException {
		String stage = r.get("stage", "");
		JSONObject p = person(store, r.get("personId"));
		if (p == null)
			return stage.isEmpty() ? unknownStage(r) : Envelope.fail("Unknown person, please sign in again");
		JSONObject tips = store.seed.getJSONObject("profileTips");
		switch (stage) {
		case "getElevatorPitch":
			return Envelope.ok(new JSONObject().put("summaryProfileTitle", p.getString("summaryProfileTitle"))
					.put("summaryProfileDesc", p.getString("summaryProfileDesc"))).put("tips", tips.getString("elevatorPitch"));
		case "updateElevatorPitch":
			p.put("summaryProfileTitle", r.get("summaryProfileTitle", "").trim()).put("summaryProfileDesc",
					r.get("summaryProfileDesc", ""));
			return Envelope.ok();
		case "getSkills":
			return Envelope.ok(p.getJSONArray("skills")).put("tips", tips.getString("skills"));
		case "updateSkills":
			return updateSkills(r, p);
		case "getPreferences":
			return Envelope.ok(preferences(p)).put("tips", tips.getString("preferences"));
		case "updateEmploymentPreference":
			return updateEmploymentPreference(r, p);
		case "updateInternshipPreference":
			return updateInternshipPreference(r, p);
		case "uploadPhoto":
			return uploadPhoto(r, p);
		case "removePhoto":
			p.put("imagePath", "");
			return Envelope.ok();
		default:
			return unknownStage(r);
		}
	}

	/** Adds, updates (renames) or deletes one profile skill {id, name}. */
	private JSONObject updateSkills(Request r, JSONObject p) throws JSONException {
		String type = r.get("type", ""), id = r.get("id"), name = trimmed(r, "name");
		JSONArray skills = p.getJSONArray("skills");
		int index = -1;
		for (int i = 0; id != null && i < skills.length(); i++)
			if (skills.getJSONObject(i).getString("id").equals(id))
				index = i;
		if (!type.equals("add") && !type.equals("update") && !type.equals("delete"))
			return Envelope.fail("Unknown skill operation " + type);
		if (!type.equals("add") && index < 0)
			return Envelope.fail("This skill no longer exists");
		if (!type.equals("delete") && name == null)
			return Envelope.fail("Please enter a skill");
		if (type.equals("add"))
			skills.put(new JSONObject().put("id", store.nextId()).put("name", name));
		else if (type.equals("update"))
			skills.getJSONObject(index).put("name", name);
		else
			skills.remove(index);
		return Envelope.ok();
	}

	/** getPreferences data: one answer for both preference screens. */
	private JSONObject preferences(JSONObject p) throws JSONException {
		JSONObject answers = p.getJSONObject("internshipAnswers");
		JSONArray defs = store.seed.getJSONArray("internshipPreferences"), prefs = new JSONArray();
		for (int i = 0; i < defs.length(); i++) {
			JSONObject def = defs.getJSONObject(i);
			String id = String.valueOf(def.getInt("id"));
			JSONObject o = new JSONObject().put("id", def.getInt("id")).put("name", def.getString("name"))
					.put("displayType", def.getInt("displayType"));
			if (def.getInt("displayType") == 1)
				o.put("value", answers.optString(id, ""));
			else if (def.getInt("displayType") == 2) {
				JSONArray options = def.getJSONArray("options"), box = new JSONArray();
				for (int j = 0; j < options.length(); j++) {
					JSONObject opt = options.getJSONObject(j);
					box.put(new JSONObject().put("id", opt.getString("id")).put("name", opt.getString("name"))
							.put("selected", opt.getString("id").equals(answers.optString(id))));
				}
				o.put("profileListbox", box);
			}
			prefs.put(o);
		}
		return new JSONObject().put("employStatus", p.getString("employStatus")).put("internshipPreferences", prefs)
				.put("employmentPreferences", new JSONObject().put("personEmploymentProfile", p.getJSONObject("employmentProfile"))
						.put("workTypes", store.seed.getJSONArray("workTypes"))
						.put("salaryRanges", store.seed.getJSONArray("salaryRanges"))
						.put("availabilities", store.seed.getJSONArray("availabilities")));
	}

	/** Replaces the employment preferences; rightToWork "true"/"false" is kept as 1/0; labels must be seed values. */
	private JSONObject updateEmploymentPreference(Request r, JSONObject p) throws JSONException {
		String[][] lists = { { "workType", "workTypes" }, { "salary", "salaryRanges" }, { "availability", "availabilities" } };
		for (String[] l : lists)
			if (r.get(l[0]) != null && !contains(store.seed.getJSONArray(l[1]), r.get(l[0])))
				return Envelope.fail("Unknown " + l[0] + " " + r.get(l[0]));
		String country = r.get("countryId", "");
		if (!country.isEmpty() && !hasId(store.seed.getJSONArray("countryList"), country))
			return Envelope.fail("Unknown country " + country);
		JSONObject e = new JSONObject().put("rightToWork", bool(r, "rightToWork") ? 1 : 0)
				.put("preferredJobTitle", r.get("preferredJobTitle", "").trim());
		for (String[] l : lists)
			e.put(l[0], r.get(l[0], ""));
		p.put("employmentProfile", e.put("countryId", country).put("stateId", country.isEmpty() ? "" : r.get("stateId", "")));
		return Envelope.ok();
	}

	private static boolean contains(JSONArray a, String s) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(s))
				return true;
		return false;
	}

	/** Internship preferences: parameters named by a preference id carry the text (type 1) or the chosen option id (type 2). */
	private JSONObject updateInternshipPreference(Request r, JSONObject p) throws JSONException {
		JSONArray defs = store.seed.getJSONArray("internshipPreferences");
		JSONObject answers = new JSONObject(p.getJSONObject("internshipAnswers").toString());
		for (int i = 0; i < defs.length(); i++) {
			JSONObject def = defs.getJSONObject(i);
			String id = String.valueOf(def.getInt("id"));
			if (!r.params.containsKey(id))
				continue;
			String value = r.get(id, "");
			if (def.getInt("displayType") == 2) {
				if (value.isEmpty())
					continue;
				if (!hasId(def.getJSONArray("options"), value))
					return Envelope.fail("Unknown choice " + value + " for " + def.getString("name"));
			} else if (def.getInt("displayType") != 1)
				continue;
			answers.put(id, value.trim());
		}
		p.put("internshipAnswers", answers);
		return Envelope.ok();
	}

	/** uploadPhoto: stores the PNG/JPEG under a new unique path and makes it the person's imagePath. */
	private JSONObject uploadPhoto(Request r, JSONObject p) throws JSONException {
		byte[] b = r.fileBytes;
		if (b == null || b.length == 0)
			return Envelope.fail("No photo received");
		boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		if (!png && !jpeg)
			return Envelope.fail("The photo must be a PNG or JPEG image");
		if (b.length > 2 * 1024 * 1024)
			return Envelope.fail("The photo must not be larger than 2 MB");
		String path = "/upload/photo/p" + p.getString("id") + "_" + store.nextId() + (png ? ".png" : ".jpg");
		store.putFile(path, b);
		p.put("imagePath", path);
		return Envelope.ok();
	}

	// ---- helpers

	private static String trimmed(Request r, String key) {
		String v = r.get(key);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	private static void setIfGiven(JSONObject p, String key, String value) throws JSONException {
		if (value != null)
			p.put(key, value);
	}

	private static boolean bool(Request r, String key) {
		return "true".equalsIgnoreCase(r.get(key, "").trim());
	}

	/** dd/MM/yyyy → {year, month (1-12), day}, or null. */
	private static int[] parseDate(String s) {
		String[] f = s.trim().split("/");
		try {
			int[] d = { Integer.parseInt(f[2]), Integer.parseInt(f[1]), Integer.parseInt(f[0]) };
			return f.length == 3 && d[0] > 0 && d[1] >= 1 && d[1] <= 12 && d[2] >= 1 && d[2] <= 31 ? d : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Puts prefix+Year, prefix+Month (0-based) and prefix+Date (day of month); 0,0,0 when blank. */
	private static void putDate(JSONObject d, String prefix, String date) throws JSONException {
		int[] v = date.isEmpty() ? null : parseDate(date);
		d.put(prefix + "Year", v == null ? 0 : v[0]).put(prefix + "Month", v == null ? 0 : v[1] - 1)
				.put(prefix + "Date", v == null ? 0 : v[2]);
	}
}

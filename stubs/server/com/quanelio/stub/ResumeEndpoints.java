// Part of a small replacement of the app's web service (for tests and local runs): the CV (resume) requests.
package com.quanelio.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quanelio.enums.EmployStatus;

/**
 * The CV requests (resume-details, -details-submit, -details-delete, -sorting, -function, -list,
 * -build) plus the download and the public CV page DOMAIN/&lt;resumeName&gt;.
 * <p>
 * Table "resumes": resumeId → {resumeId, personId, resumeName, lastMod, isMain, templateId, prefId,
 * resId, personResumeId, skillSummary, current (opening tick), sections [{rcpId, categoryId, name,
 * displayed, tips, desc, title, subTitle}] in display order, comments []}.
 * Table "resumeItems": itemId → {itemId, resumeId, categoryId, the category's fields}, in creation
 * order. Table "resumePrivacy": personId → the 12 visibility flags. Seed keys: resumeTemplates,
 * resumeSections, resumeCustomSectionTips, resumeHiddenSectionsTips, resumeComments, resumeShare,
 * resumeVisibility.
 */
final class ResumeEndpoints {
	/** A refusal: becomes {"success":"false","msg":…}. */
	static final class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	/** Fields stored and read back per list category; the first ones are required on save. */
	private static final Map<String, String[]> FIELDS = new HashMap<>();
	private static final Map<String, Integer> REQUIRED = new HashMap<>();
	static {
		field("1", 2, "jobTitle", "companyName", "companyCity", "jobDesc", "startDateYear", "startDateMonth", "endDateYear",
				"endDateMonth", "countryId", "stateId", "presentJob");
		field("2", 2, "title", "instituteName", "instituteCity", "status", "dateYear", "dateMonth", "countryId", "stateId", "level",
				"desc");
		field("3", 1, "title", "skillYear", "level", "desc");
		field("4", 1, "title", "author", "publisher", "place", "webLink", "pubDateYear", "pubDateMonth", "typeId", "countryId");
		field("5", 1, "awardName", "institute", "city", "awardNum", "awardDateYear", "awardDateMonth", "countryId", "stateId", "desc");
		field("6", 0, "countryId", "eligibility", "expiryYear", "expiryMonth");
		field("10", 1, "fullName", "jobTitle", "company", "city", "email", "phone", "contactOption", "countryId", "stateId");
		field("20", 1, "languageId", "level");
		for (String c : new String[] { "19", "21", "22" })
			field(c, 1, "title", "desc");
	}
	/** Description-only categories (one text per section, keyed by rcpId). */
	private static final List<String> DESC = List.of("26", "18", "24", "25", "27", "7", "8", "30");
	private static final String[] FLAGS = { "profilePrivacyNetwork", "profilePrivacyWhitelabel", "profilePrivacyConnectCV",
			"profilePrivacyWeblink", "cvPrivacyNetwork", "cvPrivacyWhitelabel", "cvPrivacyConnectCV", "cvPrivacyWeblink",
			"portfolioPrivacyNetwork", "portfolioPrivacyWhitelabel", "portfolioPrivacyConnectCV", "portfolioPrivacyWeblink" };
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private static final String[] EDU = { "", "Graduated", "Enrolled", "Deferred" };
	private static final String[] SKILL = { "Beginner", "Intermediate", "Advanced", "Expert" };
	private static final String[] LANG = { "Beginner", "Conversational", "Fluent", "Native" };
	private static final String[] PUB = { "Book", "Book Contributions / Chapters", "Journal", "Magazine", "Newspaper", "Report",
			"Thesis", "Website", "Other" };
	private static final String[] IMMI = { "Citizen", "Permanent Resident", "Bridging Visa", "Student Visa", "Work Visa Holder",
			"Work Visa Required", "Other" };

	private final Store store;
	private final JSONObject seed;
	/** Increases on every explicit opening, so the latest opened (or created) CV is the "current" one. */
	private long tick;

	private ResumeEndpoints(Store store) {
		this.store = store;
		this.seed = store.seed;
	}

	private static void field(String cat, int required, String... names) {
		FIELDS.put(cat, names);
		REQUIRED.put(cat, required);
	}

	static void register(ServiceStub s) {
		ResumeEndpoints h = new ResumeEndpoints(s.getStore());
		s.on("resume-details", guard(h::details));
		s.on("resume-details-submit", guard(h::submit));
		s.on("resume-details-delete", guard(h::deleteItem));
		s.on("resume-sorting", guard(h::sorting));
		s.on("resume-function", guard(h::function));
		s.on("resume-list", guard(h::list));
		s.on("resume-build", guard(h::build));
		s.onRoot(h::publicPage);
	}

	static Endpoint guard(Endpoint e) {
		return r -> {
			try {
				return e.handle(r);
			} catch (Fail f) {
				return Envelope.fail(f.getMessage());
			}
		};
	}

	// ---------------------------------------------------------------- resume-details.do

	private Object details(Request r) throws Exception {
		JSONObject cv = ownResume(r, person(r));
		String cat = need(r, "categoryId");
		if (r.get("itemId") != null) {
			JSONObject item = ownItem(cv, r.get("itemId"));
			JSONObject d = new JSONObject();
			for (String f : FIELDS.get(item.getString("categoryId")))
				d.put(f, item.get(f));
			return Envelope.ok(d);
		}
		if (r.get("rcpId") != null) {
			JSONObject sec = section(cv, r.get("rcpId"));
			return Envelope.ok(new JSONObject().put("desc", sec.optString("desc")).put("title", sec.optString("title"))
					.put("subTitle", sec.optString("subTitle")));
		}
		JSONArray list = new JSONArray();
		for (JSONObject item : items(cv, cat))
			list.put(new JSONObject().put("itemId", item.getString("itemId")).put("title", itemTitle(item)));
		if (cat.equals("3"))
			return Envelope.ok(new JSONObject().put("skillSummary", cv.optString("skillSummary")).put("skillList", list));
		return Envelope.ok(list);
	}

	// ---------------------------------------------------------------- resume-details-submit.do

	private Object submit(Request r) throws Exception {
		if ("updateSkillSummary".equals(r.get("stage"))) { // no personId: the resume identifies the owner
			JSONObject cv = store.table("resumes").get(need(r, "resumeId"));
			if (cv == null || r.get("personId") != null && !cv.getString("personId").equals(r.get("personId")))
				throw new Fail("This CV no longer exists.");
			touch(cv.put("skillSummary", r.get("skillSummary", "")));
			return Envelope.ok();
		}
		JSONObject cv = ownResume(r, person(r));
		if (r.get("rcpId") != null) {
			JSONObject sec = section(cv, r.get("rcpId"));
			if (!DESC.contains(sec.getString("categoryId")))
				throw new Fail("This section has no description.");
			sec.put("desc", r.get("content", "")).put("title", r.get("title", "")).put("subTitle", r.get("subTitle", ""));
			touch(cv);
			return Envelope.ok();
		}
		String cat = need(r, "categoryId");
		String[] fields = FIELDS.get(cat);
		if (fields == null)
			throw new Fail("Unknown CV section.");
		for (int i = 0; i < REQUIRED.get(cat); i++)
			if (r.get(fields[i]) == null || r.get(fields[i]).trim().isEmpty())
				throw new Fail("Please fill in all required fields.");
		JSONObject item;
		if (r.get("itemId") != null) {
			item = ownItem(cv, r.get("itemId"));
			if (!item.getString("categoryId").equals(cat))
				throw new Fail("This entry belongs to another section.");
		} else {
			item = new JSONObject().put("itemId", store.nextId()).put("resumeId", cv.getString("resumeId")).put("categoryId", cat);
			store.table("resumeItems").put(item.getString("itemId"), item);
		}
		for (String f : fields)
			item.put(f, r.get(f, ""));
		normalise(item);
		touch(cv);
		return Envelope.ok();
	}

	/** The stored forms (presentJob, eligibility and language level as ints, numeric skillYear) and defaults. */
	private static void normalise(JSONObject item) throws JSONException {
		String cat = item.getString("categoryId");
		for (String f : FIELDS.get(cat))
			if (!item.has(f))
				item.put(f, "");
		switch (cat) {
		case "1":
			item.put("presentJob", "true".equalsIgnoreCase(item.getString("presentJob")) || "1".equals(item.getString("presentJob")) ? 1 : 0);
			break;
		case "2":
			item.put("status", num(item.getString("status"), 0, 3, 0) + "");
			break;
		case "3": // read back with Double.valueOf: a non-numeric label (untouched new entry) becomes "0"
			try {
				Double.parseDouble(item.getString("skillYear").trim());
			} catch (NumberFormatException e) {
				item.put("skillYear", "0");
			}
			item.put("level", num(item.getString("level"), 1, 4, 1) + "");
			break;
		case "4":
			item.put("typeId", num(item.getString("typeId"), 1, 9, 1) + "");
			break;
		case "6":
			item.put("eligibility", num(item.getString("eligibility"), 1, 7, 1));
			break;
		case "20":
			item.put("level", num(item.getString("level"), 1, 4, 1));
			break;
		}
	}

	private static int num(String s, int min, int max, int def) {
		try {
			int v = Integer.parseInt(s.trim());
			return v < min || v > max ? def : v;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- resume-details-delete.do

	private Object deleteItem(Request r) throws Exception {
		JSONObject p = person(r);
		JSONObject item = store.table("resumeItems").get(need(r, "itemId"));
		JSONObject cv = item == null ? null : store.table("resumes").get(item.getString("resumeId"));
		if (cv == null || !cv.getString("personId").equals(p.getString("id")))
			throw new Fail("This entry no longer exists.");
		store.table("resumeItems").remove(item.getString("itemId"));
		touch(cv);
		return Envelope.ok();
	}

	// ---------------------------------------------------------------- resume-sorting.do

	private Object sorting(Request r) throws Exception {
		JSONObject p = person(r);
		String stage = need(r, "stage");
		if (stage.equals("sortItemList")) {
			// rcpIds = the displayed sections in their new order ("12,15,9,"); the others follow in their old order
			List<String> ids = new ArrayList<>();
			for (String id : need(r, "rcpIds").split(","))
				if (!id.trim().isEmpty())
					ids.add(id.trim());
			if (ids.isEmpty())
				throw new Fail("Nothing to sort.");
			JSONObject cv = sectionOwner(p, ids.get(0));
			JSONArray old = cv.getJSONArray("sections"), sorted = new JSONArray();
			for (String id : ids)
				sorted.put(section(cv, id));
			for (int i = 0; i < old.length(); i++)
				if (!ids.contains(old.getJSONObject(i).getString("rcpId")))
					sorted.put(old.getJSONObject(i));
			cv.put("sections", sorted);
			touch(cv);
			return Envelope.ok();
		}
		if (stage.equals("getHidedItem")) {
			JSONObject cv = layout(r, p);
			JSONArray hidden = new JSONArray();
			JSONArray secs = cv.getJSONArray("sections");
			for (int i = 0; i < secs.length(); i++) {
				JSONObject s = secs.getJSONObject(i);
				if (!s.getBoolean("displayed"))
					hidden.put(new JSONObject().put("categoryName", s.getString("name")).put("categoryId", s.getString("categoryId"))
							.put("rcpId", s.getString("rcpId")));
			}
			return Envelope.ok(hidden).put("tips", seed.optString("resumeHiddenSectionsTips"));
		}
		if (stage.equals("addCustomItem")) {
			JSONObject cv = layout(r, p);
			String name = sectionName(r);
			// categoryId must be 27 (the client only knows the CvCategoryItem ids); created hidden, so it shows in the list the user returns to
			cv.getJSONArray("sections").put(new JSONObject().put("rcpId", store.nextId()).put("categoryId", "27").put("name", name)
					.put("displayed", false).put("tips", seed.optString("resumeCustomSectionTips")).put("desc", "").put("title", "")
					.put("subTitle", ""));
			touch(cv);
			return Envelope.ok();
		}
		String rcpId = need(r, "rcpId");
		JSONObject cv = sectionOwner(p, rcpId), sec = section(cv, rcpId);
		switch (stage) {
		case "removeItem":
			sec.put("displayed", false);
			break;
		case "addDisplayItem": // shown again, at the end of the order
			JSONArray old = cv.getJSONArray("sections"), moved = new JSONArray();
			for (int i = 0; i < old.length(); i++)
				if (old.getJSONObject(i) != sec)
					moved.put(old.getJSONObject(i));
			cv.put("sections", moved.put(sec.put("displayed", true)));
			break;
		case "removeCustom":
			if (!sec.getString("categoryId").equals("27"))
				throw new Fail("Only your own sections can be deleted.");
			JSONArray rest = new JSONArray();
			JSONArray all = cv.getJSONArray("sections");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i) != sec)
					rest.put(all.getJSONObject(i));
			cv.put("sections", rest);
			break;
		case "renameItem":
			sec.put("name", sectionName(r));
			break;
		default:
			throw new Fail("Unknown request.");
		}
		touch(cv);
		return Envelope.ok();
	}

	private static String sectionName(Request r) throws Fail {
		String n = r.get("sectionName", "").trim();
		if (n.isEmpty())
			throw new Fail("Please enter a section name.");
		return n;
	}

	/** The resume whose section layout is prefId. */
	private JSONObject layout(Request r, JSONObject p) throws Exception {
		String prefId = r.get("prefId");
		for (JSONObject cv : resumes(p.getString("id")))
			if (cv.getString("prefId").equals(prefId))
				return cv;
		throw new Fail("Please open the CV again.");
	}

	/** The person's resume holding section rcpId. */
	private JSONObject sectionOwner(JSONObject p, String rcpId) throws Exception {
		for (JSONObject cv : resumes(p.getString("id"))) {
			JSONArray secs = cv.getJSONArray("sections");
			for (int i = 0; i < secs.length(); i++)
				if (secs.getJSONObject(i).getString("rcpId").equals(rcpId))
					return cv;
		}
		throw new Fail("This section no longer exists.");
	}

	// ---------------------------------------------------------------- resume-function.do

	private Object function(Request r) throws Exception {
		String stage = need(r, "stage");
		JSONObject p = person(r);
		String pid = p.getString("id");
		switch (stage) {
		case "overView":
			return Envelope.ok(overView(p, r.get("resumeId")));
		case "changeTemplate": {
			JSONObject cv = ownResume(r, p);
			String t = need(r, "templateType");
			if (template(t) == null)
				throw new Fail("Unknown template.");
			touch(cv.put("templateId", t));
			return Envelope.ok();
		}
		case "delete": {
			JSONObject cv = ownResume(r, p);
			List<JSONObject> all = resumes(pid);
			if (all.size() <= 1)
				throw new Fail("You cannot delete your only CV.");
			deleteResume(cv);
			if (cv.getBoolean("isMain")) // promote the oldest remaining CV
				resumes(pid).get(0).put("isMain", true);
			return Envelope.ok();
		}
		case "download": {
			JSONObject cv = store.table("resumes").get(r.get("resumeId", ""));
			if (cv == null || !cv.getString("personId").equals(pid))
				return null; // 404: DownloadTask reports a network error instead of saving a JSON body
			boolean doc = "DOC".equalsIgnoreCase(r.get("fileType"));
			List<String[]> c = content(cv, p);
			return doc ? new Reply("application/msword", html(c, true).getBytes(StandardCharsets.UTF_8))
					: new Reply("application/pdf", pdf(c));
		}
		case "showComments": {
			JSONObject cv = null;
			for (JSONObject x : resumes(pid))
				if (x.getString("personResumeId").equals(r.get("personResumeId")))
					cv = x;
			if (cv == null)
				throw new Fail("This CV no longer exists.");
			return Envelope.ok(cv.getJSONArray("comments"));
		}
		case "initSendEmail": {
			JSONObject share = seed.optJSONObject("resumeShare");
			JSONArray letters = new JSONArray();
			for (JSONObject l : store.table("coverLetters").values())
				if (pid.equals(l.optString("personId")))
					letters.put(new JSONObject().put("name", l.optString("name")).put("id", l.optString("id")));
			return Envelope.ok(new JSONObject().put("systemMsg", share == null ? "" : share.optString("systemMsg"))
					.put("messageSubject", (share == null ? "My CV" : share.optString("messageSubject")).replace("{name}", fullName(p)))
					.put("coverLetterList", letters));
		}
		case "sendEmail":
			return sendEmail(r, p);
		case "getVisibility":
			return Envelope.ok(privacy(pid).put("tips", seed.getJSONObject("resumeVisibility").getJSONObject("tips")));
		case "updateVisibility": {
			JSONObject flags = flags(pid);
			boolean any = false;
			for (String f : FLAGS)
				if (r.get(f) != null) {
					flags.put(f, Boolean.parseBoolean(r.get(f)));
					any = true;
				}
			if (!any)
				throw new Fail("Nothing to change.");
			return Envelope.ok(privacy(pid));
		}
		case "submitVisibleToNoOne": {
			JSONObject flags = flags(pid);
			for (String f : FLAGS)
				flags.put(f, false);
			return Envelope.ok(privacy(pid));
		}
		default:
			throw new Fail("Unknown request.");
		}
	}

	/** overView: without (or with an unknown) resumeId the current CV; a person without CVs gets one. */
	private JSONObject overView(JSONObject p, String resumeId) throws Exception {
		String pid = p.getString("id");
		JSONObject cv = store.table("resumes").get(resumeId == null ? "" : resumeId);
		if (cv != null && cv.getString("personId").equals(pid))
			cv.put("current", ++tick);
		else
			cv = current(pid);
		if (cv == null)
			cv = create(p);
		JSONArray meta = new JSONArray(), secs = cv.getJSONArray("sections");
		for (int i = 0; i < secs.length(); i++) {
			JSONObject s = secs.getJSONObject(i);
			String cat = s.getString("categoryId");
			int n;
			if (DESC.contains(cat))
				n = blank(s.optString("desc")) && blank(s.optString("title")) && blank(s.optString("subTitle")) ? 0 : 1;
			else
				n = items(cv, cat).size() + (cat.equals("3") && !blank(cv.optString("skillSummary")) ? 1 : 0);
			meta.put(new JSONObject().put("categoryDisplay", s.getBoolean("displayed") ? "1" : "0").put("categoryName", s.getString("name"))
					.put("categoryId", cat).put("rcpId", s.getString("rcpId")).put("tips", s.optString("tips")).put("complete", n == 0 ? -1 : n));
		}
		JSONArray templates = new JSONArray(), seeded = seed.getJSONArray("resumeTemplates");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject t = seeded.getJSONObject(i);
			templates.put(new JSONObject().put("name", t.getString("name")).put("select", t.getString("id").equals(cv.getString("templateId")))
					.put("id", t.getString("id")));
		}
		String[] head = header(p);
		return new JSONObject().put("employStatus", p.optString("employStatus")).put("resumeListSize", resumes(pid).size())
				.put("resumeName", cv.getString("resumeName")).put("resumeMataInfo", meta).put("resumeId", cv.getString("resumeId"))
				.put("prefId", cv.getString("prefId")).put("resId", cv.getString("resId")).put("personResumeId", cv.getString("personResumeId"))
				.put("imagePath", p.optString("imagePath")).put("fullName", head[0]).put("personTitle", head[1])
				.put("areaAddressOrJobTitleInfo", head[2]).put("resumeTemplates", templates);
	}

	/** Sends the CV by e-mail (none is sent here); with applyJobSave it also files an application. */
	private Object sendEmail(Request r, JSONObject p) throws Exception {
		JSONObject cv = ownResume(r, p);
		String to = need(r, "sendEmailAddress").trim();
		if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail("Please enter a valid e-mail address.");
		String expiry = r.get("resumeExpiredDate", "");
		if (!expiry.isEmpty() && !expiry.matches("\\d{2}/\\d{2}/\\d{4}"))
			throw new Fail("Please enter the expiry date as dd/MM/yyyy.");
		JSONObject letter = r.get("coverLetterId") == null ? null : store.table("coverLetters").get(r.get("coverLetterId"));
		if (letter != null && !p.getString("id").equals(letter.optString("personId")))
			letter = null;
		String subject = r.get("messageSubject", ""), today = Store.day(0);
		if ("true".equals(r.get("applyJobSave"))) {
			String id = store.nextId();
			store.table("applications").put(id, new JSONObject().put("id", id).put("type", "email").put("personId", p.getString("id"))
					.put("applyDate", today).put("status", "Sent").put("libCatName", subject.isEmpty() ? "Email to " + to : subject)
					.put("libCatType", "Email").put("resumeName", cv.getString("resumeName"))
					.put("coverLetterName", letter == null ? "" : letter.optString("name")).put("companyName", "").put("details", "")
					.put("emailAddress", to).put("location", "").put("expiry", expiry).put("emailSubject", subject)
					.put("overviewTitle", "Message").put("overview", r.get("personMessage", "")));
		}
		return Envelope.ok();
	}

	private JSONObject flags(String pid) throws JSONException {
		Map<String, JSONObject> t = store.table("resumePrivacy");
		if (!t.containsKey(pid))
			t.put(pid, new JSONObject(seed.getJSONObject("resumeVisibility").getJSONObject("defaults").toString()));
		return t.get(pid);
	}

	/** {visibleToNoOne, personPrivacy}; visibleToNoOne is true exactly when all 12 flags are off. */
	private JSONObject privacy(String pid) throws JSONException {
		JSONObject f = flags(pid), pp = new JSONObject();
		boolean none = true;
		for (String k : FLAGS) {
			pp.put(k, f.optBoolean(k));
			none &= !f.optBoolean(k);
		}
		return new JSONObject().put("visibleToNoOne", none).put("personPrivacy", pp);
	}

	// ---------------------------------------------------------------- resume-list.do, resume-build.do

	private Object list(Request r) throws Exception {
		JSONObject p = person(r);
		String pid = p.getString("id");
		if (r.get("stage") == null) { // empty until the first CV is opened or created: the list shows its empty-list tips
			JSONArray a = new JSONArray();
			for (JSONObject cv : resumes(pid))
				a.put(new JSONObject().put("resumeId", cv.getString("resumeId")).put("lastMod", cv.getString("lastMod"))
						.put("resumeName", cv.getString("resumeName")).put("isMainResume", cv.getBoolean("isMain")));
			return Envelope.ok(a);
		}
		if (!r.get("stage").equals("setMainResume"))
			throw new Fail("Unknown request.");
		JSONObject cv = ownResume(r, p), old = null;
		for (JSONObject x : resumes(pid))
			if (x.getBoolean("isMain"))
				old = x;
		if (old != null && old != cv) { // the main CV keeps the person's canonical public name: the two swap names
			String n = old.getString("resumeName");
			old.put("isMain", false).put("resumeName", cv.getString("resumeName"));
			cv.put("resumeName", n);
		}
		cv.put("isMain", true);
		return Envelope.ok(new JSONObject().put("oldResumeName", (old == null ? cv : old).getString("resumeName"))
				.put("mainResumeName", cv.getString("resumeName")));
	}

	private Object build(Request r) throws Exception {
		JSONObject p = person(r);
		if (r.get("resumeId") == null) { // never the main one, as the list shows it
			JSONObject cv = create(p).put("isMain", false);
			return Envelope.ok(new JSONObject().put("newResumeId", cv.getString("resumeId")).put("newResumeDate", cv.getString("lastMod"))
					.put("newResumeName", cv.getString("resumeName")));
		}
		// duplicate: deep copy with new ids, not main, and made current so overView without resumeId shows it
		JSONObject src = ownResume(r, p), cv = new JSONObject(src.toString());
		String id = store.nextId();
		cv.put("resumeId", id).put("isMain", false).put("resumeName", uniqueName(p)).put("prefId", store.nextId())
				.put("resId", store.nextId()).put("personResumeId", store.nextId()).put("current", ++tick)
				.put("comments", new JSONArray()).put("lastMod", Store.day(0));
		JSONArray secs = cv.getJSONArray("sections");
		for (int i = 0; i < secs.length(); i++)
			secs.getJSONObject(i).put("rcpId", store.nextId());
		store.table("resumes").put(id, cv);
		for (String cat : FIELDS.keySet())
			for (JSONObject item : items(src, cat)) {
				JSONObject copy = new JSONObject(item.toString()).put("itemId", store.nextId()).put("resumeId", id);
				store.table("resumeItems").put(copy.getString("itemId"), copy);
			}
		return Envelope.ok();
	}

	/** A new CV with the default section layout; the person's first CV is main (resume-build then clears it) and gets the seeded comments. */
	private JSONObject create(JSONObject p) throws Exception {
		String pid = p.getString("id"), id = store.nextId();
		boolean first = resumes(pid).isEmpty();
		JSONArray secs = new JSONArray(), cat = seed.getJSONArray("resumeSections");
		for (int i = 0; i < cat.length(); i++) {
			JSONObject c = cat.getJSONObject(i);
			secs.put(new JSONObject().put("rcpId", store.nextId()).put("categoryId", c.getString("categoryId")).put("name", c.getString("name"))
					.put("displayed", c.getBoolean("displayed")).put("tips", c.getString("tips")).put("desc", "").put("title", "")
					.put("subTitle", ""));
		}
		JSONArray comments = new JSONArray(), seeded = seed.optJSONArray("resumeComments");
		for (int i = 0; first && seeded != null && i < seeded.length(); i++) {
			JSONObject c = seeded.getJSONObject(i);
			if (pid.equals(c.optString("personId")) || "*".equals(c.optString("personId"))) // "*": every person
				comments.put(new JSONObject().put("author", c.getString("author")).put("resumeCatStr", c.getString("resumeCatStr"))
						.put("comment", c.getString("comment")).put("createdDate", Store.day(c.optInt("daysAgo")))
						.put("candidateAction", c.getInt("candidateAction")));
		}
		JSONObject cv = new JSONObject().put("resumeId", id).put("personId", pid).put("resumeName", uniqueName(p)).put("lastMod", Store.day(0))
				.put("isMain", first).put("templateId", seed.getJSONArray("resumeTemplates").getJSONObject(0).getString("id"))
				.put("prefId", store.nextId()).put("resId", store.nextId()).put("personResumeId", store.nextId()).put("skillSummary", "")
				.put("current", ++tick).put("sections", secs).put("comments", comments);
		store.table("resumes").put(id, cv);
		return cv;
	}

	private void deleteResume(JSONObject cv) {
		String id = cv.optString("resumeId");
		store.table("resumes").remove(id);
		store.table("resumeItems").values().removeIf(i -> id.equals(i.optString("resumeId")));
	}

	/** Public names are unique across all persons and built from [A-Za-z0-9._-] only: userName, userName-2, … */
	private String uniqueName(JSONObject p) {
		String base = p.optString("userName").replaceAll("[^A-Za-z0-9._-]", "");
		if (base.isEmpty() || base.startsWith("."))
			base = (p.optString("firstName") + p.optString("lastName")).replaceAll("[^A-Za-z0-9]", "");
		if (base.isEmpty())
			base = "cv";
		for (int n = 1;; n++) {
			String name = n == 1 ? base : base + "-" + n;
			boolean used = name.equalsIgnoreCase("app_v2");
			for (JSONObject cv : store.table("resumes").values())
				used |= name.equalsIgnoreCase(cv.optString("resumeName"));
			if (!used)
				return name;
		}
	}

	// ---------------------------------------------------------------- public CV page

	/** DOMAIN/&lt;resumeName&gt;: the CV as HTML, or a short notice when the person hid it (cvPrivacyWeblink off). */
	private Object publicPage(Request r) throws Exception {
		String name = r.name.startsWith("/") ? r.name.substring(1) : r.name;
		for (JSONObject cv : store.table("resumes").values())
			if (cv.getString("resumeName").equals(name)) {
				JSONObject p = store.table("persons").get(cv.getString("personId"));
				if (p == null)
					return null;
				if (!flags(p.getString("id")).optBoolean("cvPrivacyWeblink"))
					return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>CV</title></head><body><p>This CV is not public.</p></body></html>";
				return html(content(cv, p), false);
			}
		return null;
	}

	// ---------------------------------------------------------------- rendering

	/**
	 * The CV as blocks {kind, text}: kind is h1 (name), sub (header line), h2 (section), h3 (entry), meta (plain line) or
	 * html (stored HTML text). Only displayed sections with content, in display order.
	 */
	private List<String[]> content(JSONObject cv, JSONObject p) throws Exception {
		List<String[]> out = new ArrayList<>();
		String[] head = header(p);
		out.add(new String[] { "h1", head[0] });
		for (String s : new String[] { head[1], head[2], contacts(p) })
			if (!blank(s))
				out.add(new String[] { "sub", s });
		JSONArray secs = cv.getJSONArray("sections");
		for (int i = 0; i < secs.length(); i++) {
			JSONObject s = secs.getJSONObject(i);
			if (!s.getBoolean("displayed"))
				continue;
			String cat = s.getString("categoryId");
			List<String[]> body = new ArrayList<>();
			if (DESC.contains(cat)) {
				add(body, "h3", s.optString("title"));
				add(body, "meta", s.optString("subTitle"));
				add(body, "html", s.optString("desc"));
			} else {
				if (cat.equals("3"))
					add(body, "html", cv.optString("skillSummary"));
				for (JSONObject it : items(cv, cat))
					entry(body, it);
			}
			if (!body.isEmpty()) {
				out.add(new String[] { "h2", s.getString("name") });
				out.addAll(body);
			}
		}
		return out;
	}

	private void entry(List<String[]> b, JSONObject it) throws JSONException {
		String place = join(", ", it.optString("companyCity", it.optString("instituteCity", it.optString("city"))), state(it), country(it));
		switch (it.getString("categoryId")) {
		case "1":
			add(b, "h3", join(" – ", it.optString("jobTitle"), it.optString("companyName")));
			add(b, "meta", join(" · ", place, join(" – ", date(it, "startDate"),
					it.optInt("presentJob") != 0 ? "Present" : date(it, "endDate"))));
			add(b, "html", it.optString("jobDesc"));
			break;
		case "2":
			add(b, "h3", it.optString("title"));
			add(b, "meta", join(" · ", join(", ", it.optString("instituteName"), place), it.optString("level"),
					EDU[num(it.optString("status"), 0, 3, 0)], date(it, "date")));
			add(b, "html", it.optString("desc"));
			break;
		case "3":
			double y = 0;
			try {
				y = Double.parseDouble(it.optString("skillYear"));
			} catch (NumberFormatException e) {
			}
			add(b, "h3", join(" – ", it.optString("title"), SKILL[num(it.optString("level"), 1, 4, 1) - 1]
					+ (y > 10 ? ", 10+ years" : y > 0 ? ", " + it.optString("skillYear").replaceAll("\\.0$", "") + " years" : "")));
			add(b, "html", it.optString("desc"));
			break;
		case "4":
			add(b, "h3", it.optString("title"));
			add(b, "meta", join(" · ", it.optString("author"), join(", ", it.optString("publisher"), it.optString("place"), country(it)),
					date(it, "pubDate"), PUB[num(it.optString("typeId"), 1, 9, 1) - 1]));
			add(b, "meta", it.optString("webLink"));
			break;
		case "5":
			add(b, "h3", it.optString("awardName"));
			add(b, "meta", join(" · ", join(", ", it.optString("institute"), place), it.optString("awardNum"), date(it, "awardDate")));
			add(b, "html", it.optString("desc"));
			break;
		case "6":
			add(b, "h3", itemTitle(it));
			add(b, "meta", blank(date(it, "expiry")) ? "" : "Valid until " + date(it, "expiry"));
			break;
		case "10":
			add(b, "h3", it.optString("fullName"));
			add(b, "meta", join(", ", it.optString("jobTitle"), it.optString("company"), place));
			add(b, "meta", "0".equals(it.optString("contactOption")) ? "Contact details available on request"
					: join(" · ", it.optString("email"), it.optString("phone")));
			break;
		default: // 20, 19, 21, 22
			add(b, "h3", itemTitle(it));
			add(b, "html", it.optString("desc"));
		}
	}

	private static void add(List<String[]> b, String kind, String text) {
		if (!blank(kind.equals("html") ? text(text) : text))
			b.add(new String[] { kind, text });
	}

	private static String html(List<String[]> blocks, boolean word) {
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html")
				.append(word ? " xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:w=\"urn:schemas-microsoft-com:office:word\"" : "")
				.append("><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(blocks.get(0)[1]))
				.append("</title><style>body{font-family:sans-serif;margin:2em;color:#222}h1{margin:0}h2{border-bottom:1px solid #222;")
				.append("margin-top:1.4em}h3{margin:.8em 0 .2em}.sub,.meta{color:#666;margin:.1em 0}</style></head><body>");
		for (String[] b : blocks)
			switch (b[0]) {
			case "html":
				s.append("<div>").append(b[1]).append("</div>"); // stored as written by Html.toHtml on the device
				break;
			case "sub":
			case "meta":
				s.append("<p class=\"").append(b[0]).append("\">").append(esc(b[1])).append("</p>");
				break;
			default:
				s.append('<').append(b[0]).append('>').append(esc(b[1])).append("</").append(b[0]).append('>');
			}
		return s.append("</body></html>").toString();
	}

	/** A minimal PDF 1.4 written by hand: A4 pages, the standard Type 1 font Helvetica, WinAnsi text. */
	private static byte[] pdf(List<String[]> blocks) {
		List<StringBuilder> pages = new ArrayList<>();
		StringBuilder page = null;
		float y = 0;
		for (String[] b : blocks) {
			float size = b[0].equals("h1") ? 20 : b[0].equals("h2") ? 14 : b[0].equals("h3") ? 11.5f : 10;
			float gap = b[0].equals("h2") ? 14 : b[0].equals("h3") ? 6 : 0;
			List<String> lines = new ArrayList<>();
			for (String para : (b[0].equals("html") ? text(b[1]) : b[1]).split("\n"))
				lines.addAll(wrap(para, (int) (495 / (size * 0.52f))));
			for (int i = 0; i < lines.size(); i++) {
				float need = size * 1.35f + (i == 0 ? gap : 0);
				if (page == null || y - need < 50) {
					pages.add(page = new StringBuilder());
					y = 792;
				} else if (i == 0)
					y -= gap;
				y -= size * 1.35f;
				page.append("BT /F1 ").append(size).append(" Tf 50 ").append(Math.round(y * 10) / 10.0).append(" Td (")
						.append(pdfText(lines.get(i))).append(") Tj ET\n");
			}
		}
		List<String> objs = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add(null); // pages, below
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (StringBuilder pg : pages) {
			int n = objs.size() + 1;
			kids.append(n).append(" 0 R ");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (n + 1) + " 0 R >>");
			byte[] stream = pg.toString().getBytes(StandardCharsets.ISO_8859_1);
			objs.add("<< /Length " + stream.length + " >>\nstream\n" + pg + "endstream");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		StringBuilder s = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(s.length());
			s.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = s.length();
		s.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			s.append(String.format("%010d 00000 n \n", o));
		s.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return s.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Latin-1 only (others become '?'), with ( ) \ escaped; one char per byte so the xref offsets hold. */
	private static String pdfText(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.replace('–', '-').replace('·', '|').replace('’', '\'').toCharArray())
			b.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c < 32 || c > 255 ? "?" : String.valueOf(c));
		return b.toString();
	}

	private static List<String> wrap(String s, int width) {
		List<String> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String w : s.trim().split("\\s+")) {
			if (line.length() > 0 && line.length() + 1 + w.length() > width) {
				out.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(w);
		}
		if (line.length() > 0)
			out.add(line.toString());
		return out;
	}

	/** Html.toHtml output as plain text: paragraphs and breaks become newlines, tags dropped, basic entities decoded. */
	private static String text(String html) {
		String s = html.replaceAll("(?i)<br\\s*/?>|</p>|</li>|</div>", "\n").replaceAll("<[^>]*>", "");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(\\d+);").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, java.util.regex.Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(b);
		return b.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
				.replaceAll("\n{2,}", "\n").trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- lookups

	private JSONObject person(Request r) throws Exception {
		JSONObject p = store.table("persons").get(need(r, "personId"));
		if (p == null)
			throw new Fail("Please sign in again.");
		return p;
	}

	static String need(Request r, String key) throws Fail {
		String v = r.get(key);
		if (v == null)
			throw new Fail("Missing " + key + ".");
		return v;
	}

	private JSONObject ownResume(Request r, JSONObject p) throws Exception {
		JSONObject cv = store.table("resumes").get(need(r, "resumeId"));
		if (cv == null || !cv.getString("personId").equals(p.getString("id")))
			throw new Fail("This CV no longer exists.");
		return cv;
	}

	private JSONObject ownItem(JSONObject cv, String itemId) throws Exception {
		JSONObject item = store.table("resumeItems").get(itemId);
		if (item == null || !item.getString("resumeId").equals(cv.getString("resumeId")))
			throw new Fail("This entry no longer exists.");
		return item;
	}

	private static JSONObject section(JSONObject cv, String rcpId) throws Exception {
		JSONArray secs = cv.getJSONArray("sections");
		for (int i = 0; i < secs.length(); i++)
			if (secs.getJSONObject(i).getString("rcpId").equals(rcpId))
				return secs.getJSONObject(i);
		throw new Fail("This section no longer exists.");
	}

	/** The person's CVs in creation order. */
	private List<JSONObject> resumes(String pid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject cv : store.table("resumes").values())
			if (pid.equals(cv.optString("personId")))
				out.add(cv);
		return out;
	}

	/** The CV opened or created last, else the main one; null when the person has none. */
	private JSONObject current(String pid) {
		JSONObject best = null;
		for (JSONObject cv : resumes(pid))
			if (best == null || cv.optLong("current") > best.optLong("current")
					|| cv.optLong("current") == best.optLong("current") && cv.optBoolean("isMain"))
				best = cv;
		return best;
	}

	private List<JSONObject> items(JSONObject cv, String cat) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : store.table("resumeItems").values())
			if (cv.optString("resumeId").equals(i.optString("resumeId")) && cat.equals(i.optString("categoryId")))
				out.add(i);
		return out;
	}

	private JSONObject template(String id) {
		JSONArray a = seed.optJSONArray("resumeTemplates");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("id").equals(id))
				return a.optJSONObject(i);
		return null;
	}

	/** The list title of an item, derived because several editors send no title. */
	private String itemTitle(JSONObject it) throws JSONException {
		String t;
		switch (it.getString("categoryId")) {
		case "1":
			t = join(" – ", it.optString("jobTitle"), it.optString("companyName"));
			break;
		case "3": // the skill list shows each skill with its proficiency
			t = join(" – ", it.optString("title"), SKILL[num(it.optString("level"), 1, 4, 1) - 1]);
			break;
		case "5":
			t = it.optString("awardName");
			break;
		case "6":
			t = join(": ", country(it), IMMI[num(it.optString("eligibility"), 1, 7, 1) - 1]);
			break;
		case "10":
			t = it.optString("fullName");
			break;
		case "20":
			t = join(" – ", dict("languageList", it.optString("languageId")), LANG[num(it.optString("level"), 1, 4, 1) - 1]);
			break;
		default:
			t = it.optString("title");
		}
		return blank(t) ? "Untitled" : t;
	}

	/** {fullName, personTitle, area}: the course (students) or the recent job title, then "City, Country". */
	private String[] header(JSONObject p) {
		boolean student = EmployStatus.Student.getStatus().equalsIgnoreCase(p.optString("employStatus"));
		String title = student ? p.optString("courseName") : p.optString("recentJobTitle");
		String area = join(", ", p.optString("cityName"), dict("countryList", p.optString("countryId")));
		if (blank(area))
			area = student ? p.optString("schoolName") : p.optString("recentCompanyName");
		return new String[] { fullName(p), title, area };
	}

	private static String fullName(JSONObject p) {
		String n = join(" ", p.optString("firstName"), p.optString("lastName"));
		return blank(n) ? p.optString("userName") : n;
	}

	/** The contact details the person ticked "show" for (account group's fields: contactEmail, phoneDtoN, webSiteN). */
	private static String contacts(JSONObject p) {
		List<String> c = new ArrayList<>();
		if (p.optBoolean("contactEmailChecked"))
			c.add(p.optString("contactEmail"));
		for (int n = 1; n <= 3; n++) {
			JSONObject ph = p.optJSONObject("phoneDto" + n);
			if (ph != null && ph.optBoolean("phChecked"))
				c.add(join(" ", ph.optString("phName"), ph.optString("phValue")));
			if (p.optBoolean("webSite" + n + "Checked"))
				c.add(p.optString("webSite" + n));
		}
		return join(" · ", c.toArray(new String[0]));
	}

	private String country(JSONObject it) {
		return dict("countryList", it.optString("countryId"));
	}

	private String state(JSONObject it) {
		JSONObject all = seed.optJSONObject("statesByCountry");
		JSONArray a = all == null ? null : all.optJSONArray(it.optString("countryId"));
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("id").equals(it.optString("stateId")))
				return a.optJSONObject(i).optString("name");
		return "";
	}

	/** The name of id in a seeded [{id, name}] list, or "". */
	private String dict(String key, String id) {
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && !blank(id) && i < a.length(); i++)
			if (id.equals(a.optJSONObject(i).optString("id")))
				return a.optJSONObject(i).optString("name");
		return "";
	}

	/** "Mon yyyy" from the {prefix}Year / {prefix}Month strings (month 0-11), or "". */
	private static String date(JSONObject it, String prefix) {
		String y = it.optString(prefix + "Year"), m = it.optString(prefix + "Month");
		if (blank(y))
			return "";
		int mi = num(m, 0, 11, -1);
		return mi < 0 ? y : MONTHS[mi] + " " + y;
	}

	private static String join(String sep, String... parts) {
		StringBuilder b = new StringBuilder();
		for (String s : parts)
			if (!blank(s))
				b.append(b.length() > 0 ? sep : "").append(s.trim());
		return b.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private void touch(JSONObject cv) throws JSONException {
		cv.put("lastMod", Store.day(0));
	}
}

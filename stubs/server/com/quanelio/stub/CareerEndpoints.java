// Part of a small replacement of the app's web service, used only for tests and local runs.
package com.quanelio.stub;

import static com.quanelio.stub.ResumeEndpoints.guard;
import static com.quanelio.stub.ResumeEndpoints.need;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quanelio.enums.PortfolioSelectionCategory;
import com.quanelio.stub.ResumeEndpoints.Fail;

/**
 * Cover letters, applications, messages and portfolio.
 * <p>
 * Messages and applications that other parties create come from the seed keys {@code seedMessages}
 * and {@code seedApplications}. Each entry has {@code "personId":"*"} (every person) and is copied,
 * with a fresh id and a date {@code daysAgo} days before the copy, to a person the first time that
 * person reaches {@code msg.do} or {@code application-mgt.do}.
 * <p>
 * Lists: cover letters oldest first (the client appends a new letter at the end); applications and
 * messages newest first. Rows of every table carry {@code personId}.
 */
final class CareerEndpoints {
	/** Rows per page of the three paged lists. */
	static final int PAGE_SIZE = 10;
	/** Largest accepted upload, as the client checks (2 MB). */
	private static final int MAX_UPLOAD = 2 * 1024 * 1024;
	private static final String IMAGE_DIR = "/upload/portfolio/";
	private static final Pattern YOUTUBE_ID = Pattern.compile(
			"(?:youtu\\.be/|[?&]v=|/embed/|/v/|^)([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])");

	private final Store store;

	private CareerEndpoints(ServiceStub s) {
		store = s.getStore();
	}

	static void register(ServiceStub s) {
		CareerEndpoints c = new CareerEndpoints(s);
		s.on("coverletter-mgt", guard(c::coverLetter));
		s.on("application-mgt", guard(c::application));
		s.on("msg", guard(c::message));
		s.on("portfolio", guard(c::portfolio));
	}

	// ---- coverletter-mgt.do ----

	private Object coverLetter(Request r) throws Exception {
		switch (r.get("stage", "")) {
		case "coverLetterList": {
			List<JSONObject> rows = rows("coverLetters", person(r));
			JSONArray out = new JSONArray();
			for (JSONObject l : rows) {
				out.put(new JSONObject().put("id", l.getString("id")).put("name", l.optString("name"))
						.put("updateDateStr", l.optString("updateDateStr")).put("mainCoverLetter", l.optBoolean("isMain")));
			}
			return page(out, r);
		}
		case "coverLetterDetail": {
			String pid = person(r), id = r.get("coverLetterId");
			if (id == null) {
				return Envelope.ok(new JSONObject().put("name", "").put("text", ""));
			}
			JSONObject l = owned("coverLetters", id, pid, "Cover letter");
			return Envelope.ok(new JSONObject().put("name", l.optString("name")).put("text", l.optString("text")));
		}
		case "saveOrUpdateCoverLetter": {
			String pid = person(r), id = r.get("coverLetterId"), name = r.get("name");
			if (name == null || name.trim().isEmpty()) {
				throw new Fail("Please enter a headline.");
			}
			JSONObject l;
			if (id == null) {
				id = store.nextId();
				l = new JSONObject().put("id", id).put("personId", pid).put("isMain", false);
				store.table("coverLetters").put(id, l);
			} else {
				l = owned("coverLetters", id, pid, "Cover letter");
			}
			l.put("name", name).put("text", r.get("content", "")).put("updateDateStr", Store.day(0));
			return Envelope.ok(new JSONObject().put("id", id).put("name", name).put("updateDateStr", l.getString("updateDateStr")));
		}
		case "setMainCoverLetter": {
			String pid = person(r);
			JSONObject main = owned("coverLetters", need(r, "coverLetterId"), pid, "Cover letter");
			for (JSONObject l : rows("coverLetters", pid)) {
				l.put("isMain", l == main);
			}
			return Envelope.ok();
		}
		case "deleteCoverLetter":
			owned("coverLetters", need(r, "coverLetterId"), null, "Cover letter");
			store.table("coverLetters").remove(r.get("coverLetterId"));
			return Envelope.ok();
		default:
			throw new Fail("Unknown request.");
		}
	}

	// ---- application-mgt.do ----

	private static final String[] APPLICATION_ROW = {"id", "applyDate", "status", "libCatName", "libCatType",
			"resumeName", "coverLetterName", "type", "companyName"};
	private static final String[] APPLICATION_DETAIL = {"details", "companyName", "emailAddress", "location",
			"expiry", "emailSubject", "overviewTitle", "overview"};

	private Object application(Request r) throws Exception {
		switch (r.get("stage", "")) {
		case "applicationList": {
			List<JSONObject> rows = rows("applications", person(r));
			Collections.reverse(rows);
			// Seeded rows are copied on the first list, after those the person saved before: newest by applyDate.
			rows.sort(Comparator.comparing((JSONObject a) -> {
				String d = a.optString("applyDate");
				return d.substring(6) + d.substring(3, 5) + d.substring(0, 2);
			}).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject a : rows) {
				out.put(pick(a, APPLICATION_ROW));
			}
			return page(out, r);
		}
		case "applicationDetail":
			return Envelope.ok(pick(applicationOf(r), APPLICATION_DETAIL));
		case "deleteApplication":
			store.table("applications").remove(applicationOf(r).getString("id"));
			return Envelope.ok();
		default:
			throw new Fail("Unknown request.");
		}
	}

	/** The application named by applicationId; a given type must match the stored one. */
	private JSONObject applicationOf(Request r) throws Exception {
		JSONObject a = owned("applications", need(r, "applicationId"), null, "Application");
		String type = r.get("type");
		if (type != null && !a.optString("type").isEmpty() && !type.equals(a.optString("type"))) {
			throw new Fail("Application not found.");
		}
		return a;
	}

	// ---- msg.do ----

	private static final String[] MESSAGE_VIEW = {"email", "subject", "read", "isStar", "title", "date"};

	private Object message(Request r) throws Exception {
		String stage = r.get("stage", "");
		if (stage.equals("messageWebview")) {
			return webview(r);
		}
		String pid = person(r);
		switch (stage) {
		case "messageList": {
			List<JSONObject> rows = rows("messages", pid);
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject m : rows) {
				out.put(messageJson(m));
			}
			return page(out, r);
		}
		case "messageView": {
			JSONObject m = owned("messages", need(r, "msgId"), pid, "Message");
			m.put("read", true);
			return Envelope.ok(pick(messageJson(m), MESSAGE_VIEW));
		}
		case "updateMessageStatus": {
			JSONObject m = owned("messages", need(r, "msgId"), pid, "Message");
			String read = r.get("read"), star = r.get("isStar");
			if (read == null && star == null) {
				throw new Fail("Nothing to update.");
			}
			if (read != null) {
				m.put("read", bool(read));
			}
			if (star != null) {
				m.put("isStar", bool(star));
			}
			return Envelope.ok();
		}
		case "getMessageStatus":
			return Envelope.ok(messageJson(owned("messages", need(r, "msgId"), pid, "Message")));
		case "deleteMessage":
			owned("messages", need(r, "msgId"), pid, "Message");
			store.table("messages").remove(r.get("msgId"));
			return Envelope.ok();
		default:
			throw new Fail("Unknown request.");
		}
	}

	private static JSONObject messageJson(JSONObject m) throws Exception {
		return new JSONObject().put("msgId", m.getString("msgId")).put("content", m.optString("content"))
				.put("subject", m.optString("subject")).put("date", m.optString("date")).put("from", m.optString("from"))
				.put("title", m.optString("title")).put("email", m.optString("email")).put("read", m.optBoolean("read"))
				.put("isStar", m.optBoolean("isStar")).put("isAlert", m.optBoolean("isAlert"));
	}

	/** The message body as a whole HTML page; an unknown message gives a page that says so. */
	private String webview(Request r) throws Exception {
		JSONObject m = r.get("msgId") == null ? null : store.table("messages").get(r.get("msgId"));
		boolean mine = m != null && m.optString("personId").equals(r.get("personId"));
		String title = mine ? m.optString("subject") : "Message not found";
		String body = mine ? m.optString("bodyHtml") : "<p>This message is no longer available.</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ title.replace("&", "&amp;").replace("<", "&lt;") + "</title></head><body>" + body + "</body></html>";
	}

	// ---- portfolio.do ----

	private Object portfolio(Request r) throws Exception {
		String pid = person(r);
		switch (r.get("stage", "")) {
		case "initPortfolioBoard": {
			JSONArray out = new JSONArray();
			for (JSONObject p : rows("projects", pid)) {
				out.put(new JSONObject().put("id", p.getString("id")).put("title", p.optString("title"))
						.put("thumbnail", p.optString("thumbnail")).put("status", p.optInt("status")));
			}
			return Envelope.ok(out);
		}
		case "changeProjectStatus": {
			JSONObject p = owned("projects", need(r, "projectId"), pid, "Project");
			String s = r.get("status", "");
			if (!s.matches("[012]")) {
				throw new Fail("Unknown project status.");
			}
			p.put("status", Integer.parseInt(s));
			return Envelope.ok();
		}
		case "deleteProject": {
			JSONObject p = owned("projects", need(r, "projectId"), pid, "Project");
			store.table("projects").remove(p.getString("id"));
			for (JSONObject i : images(p.getString("id"))) {
				store.table("projectImages").remove(i.getString("id"));
			}
			return Envelope.ok();
		}
		case "getProjectDetail":
			return Envelope.ok(projectDetail(pid, r.get("projectId")));
		case "addSelectionCategory":
			return Envelope.ok(addCategory(pid, need(r, "categoryType"), need(r, "categoryTitle").trim()));
		case "uploadProjectImage":
			return uploadImage(r, pid);
		case "uploadProjectVideo": {
			Matcher m = YOUTUBE_ID.matcher(r.get("videoUrl", "").trim());
			if (!m.find()) {
				throw new Fail("Please enter a valid YouTube video code.");
			}
			JSONObject p = projectFor(r, pid);
			JSONObject img = addImage(p, pid, "YouTube video", m.group(1), "http://img.youtube.com/vi/" + m.group(1) + "/0.jpg");
			return Envelope.ok(new JSONObject().put("projectId", p.getString("id")).put("projectImage", imageJson(img)));
		}
		case "deleteProjectImage": {
			JSONObject img = owned("projectImages", need(r, "imagesId"), pid, "Image");
			store.table("projectImages").remove(img.getString("id"));
			JSONObject p = store.table("projects").get(img.getString("projectId"));
			if (p != null && img.optBoolean("isThumbnail")) {
				p.put("thumbnail", "");
			}
			return Envelope.ok();
		}
		case "saveThumbnail": {
			JSONObject p = owned("projects", need(r, "projectId"), pid, "Project");
			JSONObject chosen = owned("projectImages", need(r, "imageId"), pid, "Image");
			if (!chosen.getString("projectId").equals(p.getString("id"))) {
				throw new Fail("Image not found.");
			}
			String ext = imageExt(r);
			String path = IMAGE_DIR + "tn_" + uniqueName() + ext;
			store.putFile(path, r.fileBytes);
			p.put("thumbnail", path);
			for (JSONObject i : images(p.getString("id"))) {
				i.put("isThumbnail", i == chosen);
			}
			return Envelope.ok();
		}
		case "submitProjectInfo":
			return submitProject(r, pid);
		default:
			throw new Fail("Unknown request.");
		}
	}

	private JSONObject projectDetail(String pid, String projectId) throws Exception {
		JSONObject p = projectId == null ? null : owned("projects", projectId, pid, "Project");
		JSONObject data = new JSONObject();
		for (PortfolioSelectionCategory category : PortfolioSelectionCategory.values()) {
			String kind = category.getType();
			Set<String> chosen = p == null ? Collections.emptySet() : ids(p.optString(kind + "Ids"));
			JSONArray list = new JSONArray();
			for (JSONObject c : rows("selectionCategories", pid)) {
				if (c.getString("kind").equals(kind)) {
					list.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
							.put("selected", chosen.contains(c.get("id").toString())));
				}
			}
			data.put(kind + "CategoryList", list);
		}
		JSONObject project = new JSONObject();
		if (p != null) {
			JSONArray imgs = new JSONArray();
			for (JSONObject i : images(p.getString("id"))) {
				imgs.put(imageJson(i));
			}
			project.put("content", p.optString("content")).put("profession", p.optString("profession")).put("imageList", imgs);
		}
		JSONArray types = store.seed.optJSONArray("professionTypeList");
		return data.put("project", project).put("professionTypeList", types == null ? new JSONArray() : types);
	}

	/**
	 * Categories belong to the person and are shared by all of their projects; kind is the
	 * PortfolioSelectionCategory type sent as categoryType. The int id doubles as an Android view id:
	 * positive and unique per person.
	 */
	private JSONObject addCategory(String pid, String kind, String title) throws Exception {
		if (title.isEmpty()) {
			throw new Fail("Please enter a name.");
		}
		int max = 0;
		for (JSONObject c : rows("selectionCategories", pid)) {
			if (c.getString("kind").equals(kind) && c.getString("title").equalsIgnoreCase(title)) {
				throw new Fail("\"" + title + "\" is already in the list.");
			}
			max = Math.max(max, c.getInt("id"));
		}
		JSONObject c = new JSONObject().put("id", max + 1).put("personId", pid).put("kind", kind).put("title", title);
		store.table("selectionCategories").put(store.nextId(), c);
		return new JSONObject().put("id", max + 1).put("title", title).put("selected", false);
	}

	/** Stores the image and a {@code thumb_} copy under a new unique name; returns the thumb path. */
	private Object uploadImage(Request r, String pid) throws Exception {
		String ext = imageExt(r);
		JSONObject p = projectFor(r, pid);
		String name = uniqueName() + ext;
		store.putFile(IMAGE_DIR + name, r.fileBytes);
		store.putFile(IMAGE_DIR + "thumb_" + name, r.fileBytes);
		String title = r.fileName == null || r.fileName.isEmpty() ? "Image" : r.fileName;
		JSONObject img = addImage(p, pid, title, "image", IMAGE_DIR + "thumb_" + name);
		return Envelope.ok(new JSONObject().put("projectId", p.getString("id")).put("projectImage", imageJson(img)));
	}

	private Object submitProject(Request r, String pid) throws Exception {
		JSONObject p = owned("projects", need(r, "projectId"), pid, "Project");
		String title = r.get("title", "").trim(), saveType = r.get("saveType", "");
		if (title.isEmpty()) {
			throw new Fail("Please enter a title.");
		}
		if (!saveType.matches("[01]")) {
			throw new Fail("Unknown save type.");
		}
		List<JSONObject> imgs = images(p.getString("id"));
		if (imgs.isEmpty()) {
			throw new Fail("Please add at least one image or video.");
		}
		if (p.optString("thumbnail").isEmpty()) {
			throw new Fail("Please choose a thumbnail image.");
		}
		p.put("title", title).put("content", r.get("content", "")).put("profession", r.get("profession", ""))
				.put("awardIds", r.get("chosenAwardId", "")).put("clientIds", r.get("chosenClientId", ""))
				.put("collaboratorIds", r.get("chosenCollaboratorId", "")).put("status", Integer.parseInt(saveType));
		return Envelope.ok();
	}

	/** The project named by projectId, or a new draft one when it is absent. */
	private JSONObject projectFor(Request r, String pid) throws Exception {
		String id = r.get("projectId");
		if (id != null) {
			return owned("projects", id, pid, "Project");
		}
		id = store.nextId();
		JSONObject p = new JSONObject().put("id", id).put("personId", pid).put("title", "").put("content", "")
				.put("profession", "").put("status", 0).put("thumbnail", "");
		store.table("projects").put(id, p);
		return p;
	}

	private JSONObject addImage(JSONObject p, String pid, String title, String imageOrVideo, String path) throws Exception {
		String id = store.nextId();
		JSONObject i = new JSONObject().put("id", id).put("projectId", p.getString("id")).put("personId", pid)
				.put("title", title).put("isThumbnail", false).put("imageOrVideo", imageOrVideo).put("path", path);
		store.table("projectImages").put(id, i);
		return i;
	}

	private List<JSONObject> images(String projectId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : store.table("projectImages").values()) {
			if (i.optString("projectId").equals(projectId)) {
				out.add(i);
			}
		}
		return out;
	}

	private static JSONObject imageJson(JSONObject i) throws Exception {
		return pick(i, new String[] {"id", "title", "isThumbnail", "imageOrVideo", "path"});
	}

	/** The file extension of the uploaded picture, after checking it is a PNG, JPEG or GIF of at most 2 MB. */
	private static String imageExt(Request r) throws Exception {
		byte[] b = r.fileBytes;
		if (b == null || b.length < 4) {
			throw new Fail("Please choose an image.");
		}
		if (b.length > MAX_UPLOAD) {
			throw new Fail("The image must not be larger than 2 MB.");
		}
		if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return ".png";
		}
		if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return ".jpg";
		}
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return ".gif";
		}
		throw new Fail("Only PNG, JPEG or GIF images can be uploaded.");
	}

	/** Globally unique across restarts too, because the client caches images by file name forever. */
	private String uniqueName() {
		return store.nextId() + "_" + Long.toString(System.currentTimeMillis(), 36);
	}

	// ---- shared helpers ----

	/** The signed-in person's id; the first call for a person also gives them the seeded rows. */
	private String person(Request r) throws Exception {
		String pid = r.get("personId");
		if (pid == null || !store.table("persons").containsKey(pid)) {
			throw new Fail("Please sign in again.");
		}
		Map<String, JSONObject> done = store.table("careerSeeded");
		if (!done.containsKey(pid)) {
			done.put(pid, new JSONObject());
			copySeed("seedMessages", "messages", "msgId", "date", pid);
			copySeed("seedApplications", "applications", "id", "applyDate", pid);
		}
		return pid;
	}

	private void copySeed(String key, String table, String idKey, String dateKey, String pid) throws Exception {
		JSONArray seed = store.seed.optJSONArray(key);
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			if (!"*".equals(s.optString("personId"))) {
				continue;
			}
			JSONObject row = new JSONObject(s.toString());
			String id = store.nextId();
			row.put(idKey, id).put("personId", pid).put(dateKey, Store.day(row.optInt("daysAgo"))).remove("daysAgo");
			store.table(table).put(id, row);
		}
	}

	/** The person's rows of a table, oldest first. */
	private List<JSONObject> rows(String table, String pid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : store.table(table).values()) {
			if (pid.equals(o.optString("personId"))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The row with this id; when pid is given it must also belong to that person. */
	private JSONObject owned(String table, String id, String pid, String what) throws Exception {
		JSONObject o = store.table(table).get(id);
		if (o == null || pid != null && !pid.equals(o.optString("personId"))) {
			throw new Fail(what + " not found.");
		}
		return o;
	}

	/**
	 * One page of rows for pageNo (from 1) with the next page number at top level, 0 when this is
	 * the last page. nextPage is never 1: the client reads 1 as "first page".
	 */
	private static JSONObject page(JSONArray all, Request r) throws Exception {
		int no;
		try {
			no = Integer.parseInt(r.get("pageNo", "1"));
		} catch (NumberFormatException e) {
			throw new Fail("Unknown page.");
		}
		if (no < 1) {
			throw new Fail("Unknown page.");
		}
		JSONArray out = new JSONArray();
		int from = (no - 1) * PAGE_SIZE;
		for (int i = from; i < Math.min(all.length(), from + PAGE_SIZE); i++) {
			out.put(all.get(i));
		}
		return Envelope.ok(out).put("nextPage", from + PAGE_SIZE < all.length() ? no + 1 : 0);
	}

	private static JSONObject pick(JSONObject o, String[] keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			Object v = o.opt(k);
			out.put(k, v == null || v == JSONObject.NULL ? "" : v);
		}
		return out;
	}

	private static boolean bool(String v) throws Exception {
		if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
			throw new Fail("Expected true or false.");
		}
		return Boolean.parseBoolean(v);
	}

	private static Set<String> ids(String commaList) {
		Set<String> s = new HashSet<>();
		for (String id : commaList.split(",")) {
			if (!id.trim().isEmpty()) {
				s.add(id.trim());
			}
		}
		return s;
	}
}

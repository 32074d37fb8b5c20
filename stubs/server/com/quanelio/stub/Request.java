// Part of a small replacement of the app's web service (for tests and local runs): one incoming request.
package com.quanelio.stub;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One incoming request to {@code /app_v2/<name>.do} (or, for {@link ServiceStub#onRoot}, any other path).
 * Query and form (multipart or URL-encoded) text fields are merged into {@link #params}; the single multipart
 * file part, whatever its field name, is in {@link #fileBytes}/{@link #fileName}.
 */
public final class Request {
	/** "login" for /app_v2/login.do; the raw path (e.g. "/x/y.png") for root requests. */
	public final String name;
	public final Map<String, String> params;
	public final byte[] fileBytes;
	public final String fileName;
	/** The URL's raw query (null when it has none), as a server's log shows it. */
	public final String query;

	public Request(String name, String query, Map<String, String> params, byte[] fileBytes, String fileName) {
		this.name = name;
		this.query = query;
		this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
		this.fileBytes = fileBytes;
		this.fileName = fileName;
	}

	/** The value, or null when absent, "" or the literal "null" (all mean "not provided"). */
	public String get(String key) {
		String v = params.get(key);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	public String get(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}

	@Override
	public String toString() {
		return name + " " + params + (fileBytes == null ? "" : " +file " + fileName + " (" + fileBytes.length + " bytes)");
	}
}

// Part of a small replacement of the app's web service (for tests and local runs): the JSON envelope.
package com.quanelio.stub;

import org.json.JSONException;
import org.json.JSONObject;

/** The service's response envelope; success is the string "true"/"false". */
public final class Envelope {
	private Envelope() {}

	/** {"success":"true"} */
	public static JSONObject ok() {
		return put(new JSONObject(), "success", "true");
	}

	/** {"success":"true","data":data} */
	public static JSONObject ok(Object data) {
		return put(ok(), "data", data);
	}

	/** {"success":"false","msg":msg} */
	public static JSONObject fail(String msg) {
		return put(put(new JSONObject(), "success", "false"), "msg", msg);
	}

	private static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

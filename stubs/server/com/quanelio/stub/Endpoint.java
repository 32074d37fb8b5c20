// Part of a small replacement of the app's web service (for tests and local runs): a request handler.
package com.quanelio.stub;

/**
 * Handles one request. Returns a {@code JSONObject} (sent as JSON), a {@code String} (sent as
 * text/html; charset=utf-8), a {@link Reply} for raw bytes, or null for a 404.
 * Runs while holding the store's monitor.
 */
public interface Endpoint {
	Object handle(Request r) throws Exception;
}

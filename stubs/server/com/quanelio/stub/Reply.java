// Part of a small replacement of the app's web service (for tests and local runs): a raw-bytes response.
package com.quanelio.stub;

/** Raw response body, e.g. a generated PDF. */
public final class Reply {
	public final String contentType;
	public final byte[] body;

	public Reply(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}
}

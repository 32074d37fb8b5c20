// Part of a small replacement of the app's web service (for tests and local runs): a raw-bytes response.
package com.quanelio.stub;

/** Raw response body, e.g. a generated PDF; a non-null fileName adds a Content-Disposition header. */
public final class Reply {
	public final String contentType;
	public final byte[] body;
	public final String fileName;

	public Reply(String contentType, byte[] body, String fileName) {
		this.contentType = contentType;
		this.body = body;
		this.fileName = fileName;
	}
}

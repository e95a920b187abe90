// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.nio.charset.StandardCharsets;

/** What a route answers: a status, a content type and a body. */
public class Response {

	final int code;
	final String contentType;
	final byte[] body;
	/** Whether a "Range: bytes=N-" request header is honoured (files). */
	final boolean ranges;

	private Response(int code, String contentType, byte[] body, boolean ranges) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
		this.ranges = ranges;
	}

	public static Response json(String jsonText) {
		return new Response(200, "application/json; charset=utf-8", jsonText.getBytes(StandardCharsets.UTF_8), false);
	}

	/** A file's bytes, with Content-Length; a "Range: bytes=N-" request gets 206 and Content-Range. */
	public static Response bytes(String contentType, byte[] b) {
		return new Response(200, contentType, b, true);
	}

	public static Response status(int code) {
		return new Response(code, null, null, false);
	}
}

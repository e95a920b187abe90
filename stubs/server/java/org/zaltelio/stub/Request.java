// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** One request as the server sees it; it arrives as a proxy request with an absolute URI. */
public class Request {

	private final HttpExchange ex;
	private final Store store;
	private final String host, path;
	private final byte[] body;
	private final Map<String, String> query, form;
	private final Map<String, String> outHeaders = new LinkedHashMap<String, String>();

	Request(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		URI uri = ex.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') > 0)
				h = h.substring(0, h.indexOf(':'));
		}
		host = h == null ? "" : h.toLowerCase(Locale.ROOT);
		path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		body = ex.getRequestBody().readAllBytes();
		// a client that sends unencoded text in the query sends its UTF-8 bytes, read here as ISO-8859-1
		String rawQuery = uri.getRawQuery();
		query = parse(rawQuery == null ? null : new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		String type = header("Content-Type");
		form = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
				? parse(new String(body, StandardCharsets.ISO_8859_1)) : new LinkedHashMap<String, String>();
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!m.containsKey(k))
				m.put(k, v);
		}
		return m;
	}

	/** URL-decodes as UTF-8; text that is not well-formed stays as it came. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	public String host() {
		return host;
	}

	public String path() {
		return path;
	}

	public String method() {
		return ex.getRequestMethod();
	}

	/** Query first, then the urlencoded form body; null if absent. Names match case-insensitively. */
	public String param(String name) {
		String v = lookup(query, name);
		return v != null ? v : lookup(form, name);
	}

	private static String lookup(Map<String, String> m, String name) {
		if (m.containsKey(name))
			return m.get(name);
		for (Map.Entry<String, String> e : m.entrySet())
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		return null;
	}

	public byte[] body() {
		return body;
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The session id the client sent in its cookie "SID", or null. */
	private String sid() {
		String c = header("Cookie");
		if (c == null)
			return null;
		for (String part : c.split(";")) {
			String p = part.trim();
			if (p.startsWith("SID="))
				return p.substring(4);
		}
		return null;
	}

	/** The user whose session the client's cookie names, or null. */
	public String user() {
		String sid = sid();
		return sid == null ? null : store.sessionUser(sid);
	}

	/**
	 * A new session cookie bound to the user. The placeholder hosts are all this one server, so the
	 * cookie covers every host under .example: one login serves them all, the next replaces it.
	 */
	public void login(String user) {
		outHeaders.put("Set-Cookie", "SID=" + store.newSession(user) + "; Domain=.example; Path=/");
	}

	Map<String, String> responseHeaders() {
		return outHeaders;
	}
}

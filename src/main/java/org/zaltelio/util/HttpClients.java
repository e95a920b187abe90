package org.zaltelio.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * GET and POST to the school server over HttpURLConnection (so the JVM's and the device's proxy
 * setting applies). Replies are read as UTF-8 text; a failed request gives "网络异常！".
 * <p>
 * All instances share one cookie store for the whole app, kept per host as a browser does: a
 * cookie set by a host goes back only to that host (or, with a Domain attribute, to that domain and
 * its sub-domains). So a login made on one host carries its session to later calls on that host.
 */
public class HttpClients {

	/** The text every caller gets back when the request fails. */
	public static final String NET_ERROR = "网络异常！";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Cookie store of the app: host (or "." + domain) -> cookie name -> cookie. */
	private static final Map<String, Map<String, HttpCookie>> COOKIES = new HashMap<String, Map<String, HttpCookie>>();

	private Context mContext;
	private HttpURLConnection mConnection;

	public HttpClients(Context context) {
		mContext = context;
	}

	public String doGet(String url) {
		return request("GET", url, null);
	}

	/** GET with the given query parameters appended (URL-encoded as UTF-8). */
	public String doGet(String url, HashMap<String, String> parmas) {
		String query = encodeForm(parmas);
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request("GET", url, null);
	}

	/** POST of the form fields as application/x-www-form-urlencoded (UTF-8). */
	public String doPost(String url, Map<String, String> parmas) {
		return request("POST", url, encodeForm(parmas));
	}

	/** Releases the connection of the last request. */
	public void shutDownClient() {
		HttpURLConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Logs the stored user in again with the login URL the caller gives (a shoujiapp
	 * memberlogin.asp URL carrying uid and pwd). It blocks until the reply is in, so the caller can
	 * retry its request right after. The handler gets a message whose data holds "result" ("1"
	 * when the login worked).
	 */
	public static boolean LoginAgain(Handler handler, Context context, String url) {
		boolean ok = login(context, url);
		sendResult(handler, 0, ok);
		return ok;
	}

	/**
	 * Logs the stored user in again on an api/chapter Login URL. It blocks until the reply is in and
	 * then sends the handler a message whose data holds "mode" (the caller's mode) and "result"
	 * ("1" when the login worked, otherwise "0").
	 */
	public static boolean NetLoginAgain(String url, Handler handler, int mode, Context context) {
		boolean ok = login(context, url);
		sendResult(handler, mode, ok);
		return ok;
	}

	private static boolean login(Context context, String url) {
		HttpClients vHttpClients = new HttpClients(context);
		String result = vHttpClients.doGet(url);
		vHttpClients.shutDownClient();
		if (!UniversalMethod.IsConOk(result)) {
			return false;
		}
		try {
			JSONObject vJsonObject = new JSONObject(result);
			return "1".equals(vJsonObject.optString("S"))
					|| "1".equals(vJsonObject.optString("LogState"));
		} catch (Exception e) {
			return false;
		}
	}

	private static void sendResult(Handler handler, int mode, boolean ok) {
		if (handler == null) {
			return;
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		bundle.putString("result", ok ? "1" : "0");
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private String request(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			URL vUrl = new URL(escapeUrl(url.trim()));
			connection = (HttpURLConnection) vUrl.openConnection();
			mConnection = connection;
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			String cookie = cookieHeader(vUrl.getHost());
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = connection.getResponseCode();
			saveCookies(vUrl.getHost(), connection.getHeaderFields());
			if (code < 200 || code >= 300) {
				return NET_ERROR;
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return NET_ERROR;
		}
	}

	/** All bytes of in, which is closed after. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String encodeForm(Map<String, String> parmas) {
		StringBuilder form = new StringBuilder();
		if (parmas == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : parmas.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return form.toString();
	}

	/**
	 * Percent-encodes (as UTF-8) the characters a URL may not carry, such as spaces and Chinese
	 * text in a query, the way a browser sends them. Existing %xx escapes stay as they are.
	 */
	private static String escapeUrl(String url) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				out.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					out.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return out.toString();
	}

	private static String cookieHeader(String host) {
		if (host == null) {
			return null;
		}
		host = host.toLowerCase();
		StringBuilder header = new StringBuilder();
		synchronized (COOKIES) {
			for (Map.Entry<String, Map<String, HttpCookie>> entry : COOKIES.entrySet()) {
				String key = entry.getKey();
				boolean match = key.equals(host)
						|| (key.startsWith(".") && (host.equals(key.substring(1)) || host.endsWith(key)));
				if (!match) {
					continue;
				}
				Iterator<HttpCookie> cookies = entry.getValue().values().iterator();
				while (cookies.hasNext()) {
					HttpCookie cookie = cookies.next();
					if (cookie.hasExpired()) {
						cookies.remove();
						continue;
					}
					if (header.length() > 0) {
						header.append("; ");
					}
					header.append(cookie.getName()).append('=').append(cookie.getValue());
				}
			}
		}
		return header.length() > 0 ? header.toString() : null;
	}

	private static void saveCookies(String host, Map<String, List<String>> headers) {
		if (host == null || headers == null) {
			return;
		}
		host = host.toLowerCase();
		List<String> setCookies = new ArrayList<String>();
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
				setCookies.addAll(entry.getValue());
			}
		}
		synchronized (COOKIES) {
			for (String setCookie : setCookies) {
				List<HttpCookie> cookies;
				try {
					cookies = HttpCookie.parse(setCookie);
				} catch (Exception e) {
					continue;
				}
				for (HttpCookie cookie : cookies) {
					String key = host;
					String domain = cookie.getDomain();
					if (domain != null && domain.length() > 0) {
						domain = domain.toLowerCase();
						if (domain.startsWith(".")) {
							domain = domain.substring(1);
						}
						// A host may only set a cookie for its own domain.
						if (!host.equals(domain) && !host.endsWith("." + domain)) {
							continue;
						}
						key = "." + domain;
					}
					Map<String, HttpCookie> jar = COOKIES.get(key);
					if (jar == null) {
						jar = new LinkedHashMap<String, HttpCookie>();
						COOKIES.put(key, jar);
					}
					if (cookie.hasExpired()) {
						jar.remove(cookie.getName());
					} else {
						jar.put(cookie.getName(), cookie);
					}
				}
			}
		}
	}
}

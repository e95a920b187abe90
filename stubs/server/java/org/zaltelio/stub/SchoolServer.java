// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
// The app reaches it through the HTTP proxy setting, so it answers whatever host a request names.
package org.zaltelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store = new Store();
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final List<Object[]> prefixRoutes = new ArrayList<Object[]>();

	private SchoolServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Binds 127.0.0.1 on a free port, registers all families and starts serving. */
	public static SchoolServer start() throws IOException {
		SchoolServer s = new SchoolServer();
		AccountRoutes.register(s);
		VersionRoutes.register(s);
		CourseRoutes.register(s);
		MediaRoutes.register(s);
		// ---- question families ----
		QuestionHomeRoutes.register(s);
		ChapterRoutes.register(s);
		PaperRoutes.register(s);
		DailyRoutes.register(s);
		FavouriteRoutes.register(s);
		// ---- end of question families ----
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public Store store() {
		return store;
	}

	/** Exact path match, case-insensitive, e.g. "/search/api/app/account/Login". */
	public void route(String path, Route r) {
		routes.put(key(path), r);
	}

	/** Every path that starts with the prefix (case-insensitive), e.g. "/search/upload/". */
	public void routePrefix(String prefix, Route r) {
		synchronized (prefixRoutes) {
			prefixRoutes.add(new Object[] { key(prefix), r });
		}
	}

	/** Path as matched: repeated slashes joined, no trailing slash, lower case. */
	static String key(String path) {
		String p = path.replaceAll("/{2,}", "/");
		if (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p.toLowerCase(Locale.ROOT);
	}

	private Route find(String path) {
		String k = key(path);
		Route r = routes.get(k);
		if (r != null)
			return r;
		synchronized (prefixRoutes) {
			for (Object[] pr : prefixRoutes)
				if (k.startsWith((String) pr[0]))
					return (Route) pr[1];
		}
		return null;
	}

	/** A shipped data file (stubs/server/data/NAME), as text; null when absent. */
	public static String data(String name) {
		try (InputStream in = SchoolServer.class.getResourceAsStream("/stubdata/" + name)) {
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request req = new Request(ex, store);
			Route r = find(req.path());
			Response res;
			if (r == null) {
				res = Response.status(404);
			} else {
				try {
					res = r.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					res = Response.status(500);
				}
			}
			send(ex, req, res == null ? Response.status(404) : res);
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, Request req, Response res) throws IOException {
		for (Map.Entry<String, String> h : req.responseHeaders().entrySet())
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		if (res.contentType != null)
			ex.getResponseHeaders().set("Content-Type", res.contentType);
		byte[] body = res.body;
		int code = res.code;
		int from = 0, len = body == null ? 0 : body.length;
		if (body != null && res.ranges) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			String range = req.header("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				try {
					long start = se[0].isEmpty() ? body.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
					long end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(se[1]), body.length - 1);
					if (start < 0)
						start = 0;
					if (start >= body.length || end < start) {
						ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
						ex.sendResponseHeaders(416, -1);
						return;
					}
					from = (int) start;
					len = (int) (end - start + 1);
					code = 206;
					ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
				} catch (NumberFormatException e) {
					// an unreadable range: the whole file
				}
			}
		}
		if (body == null || "HEAD".equals(req.method())) {
			if (body != null)
				ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, len == 0 ? -1 : len);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body, from, len);
		} catch (IOException e) {
			// the client stopped reading (paused download)
		}
	}

	/** Standalone: start and serve until killed. */
	public static void main(String[] a) throws IOException {
		SchoolServer s = start();
		System.out.println("stub school server on 127.0.0.1:" + s.port());
	}
}

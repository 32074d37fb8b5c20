// Part of a small replacement of the app's web service (for tests and local runs): the HTTP server.
package com.quanelio.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement of the app's web service on the JDK HTTP server.
 * Serves {@code /app_v2/<name>.do} (GET and POST) through registered {@link Endpoint}s, and any other
 * path from the {@link Store}'s files, else the root endpoint, else 404.
 * Handlers run one at a time: each call holds the store's monitor.
 */
public class ServiceStub {
	private static final String PREFIX = "/app_v2/";
	private final HttpServer server;
	private final ExecutorService executor;
	private final String domain;
	private final Store store;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
	private volatile Endpoint root;

	private ServiceStub(HttpServer server, ExecutorService executor, String domain, Store store) {
		this.server = server;
		this.executor = executor;
		this.domain = domain;
		this.store = store;
		AccountEndpoints.register(this);
		ResumeEndpoints.register(this);
		CareerEndpoints.register(this);
	}

	/** Starts the service on host:port (port 0 = a free port) with the seed from {@link Store#loadSeed()}. */
	public static ServiceStub start(String host, int port) throws IOException {
		Store store = new Store();
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		ExecutorService executor = Executors.newFixedThreadPool(4);
		ServiceStub s = new ServiceStub(server, executor, "http://" + host + ":" + server.getAddress().getPort(), store);
		server.createContext("/", s::serve);
		server.setExecutor(executor);
		server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What the app uses as Constant.DOMAIN, e.g. "http://127.0.0.1:8080"; HOST is DOMAIN + "/app_v2". */
	public String getDomain() {
		return domain;
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Serves /app_v2/&lt;name&gt;.do. */
	public void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	/** The endpoint serving /app_v2/&lt;name&gt;.do, or null. */
	public Endpoint endpoint(String name) {
		return endpoints.get(name);
	}

	/** Fallback for paths that are neither a registered .do nor a stored file; r.name is the raw path. */
	public void onRoot(Endpoint e) {
		root = e;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Object result;
			Request r = null;
			Endpoint e = null;
			if (path.startsWith(PREFIX) && path.endsWith(".do")) {
				String name = path.substring(PREFIX.length(), path.length() - 3);
				e = endpoints.get(name);
				r = parse(ex, name);
			} else {
				String decoded = decode(path);
				byte[] file;
				synchronized (store) {
					file = store.getFile(decoded);
				}
				if (file != null) {
					send(ex, 200, contentType(decoded, file), file);
					return;
				}
				e = root;
				r = parse(ex, decoded);
			}
			if (e == null) {
				send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				synchronized (store) {
					result = e.handle(r);
				}
			} catch (Exception err) {
				System.err.println("ServiceStub: " + r + " failed: " + err);
				err.printStackTrace();
				result = Envelope.fail("Server error: " + err);
			}
			if (result instanceof JSONObject)
				send(ex, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
			else if (result instanceof String)
				send(ex, 200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
			else if (result instanceof Reply)
				send(ex, 200, ((Reply) result).contentType, ((Reply) result).body);
			else
				send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | IOException err) {
			err.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// response already started
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
	}

	private static String contentType(String path, byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".html") || p.endsWith(".htm"))
			return "text/html; charset=utf-8";
		if (p.endsWith(".pdf"))
			return "application/pdf";
		return "application/octet-stream";
	}

	/** Merges query and form (multipart or URL-encoded) fields; form fields override query ones. */
	private static Request parse(HttpExchange ex, String name) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		// Note: the JDK server keeps only the first space-free token of the request target, so an unencoded
		// space in a query cuts the query there; the client must encode spaces.
		parseQuery(ex.getRequestURI().getRawQuery(), params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			in.transferTo(bo);
			body = bo.toByteArray();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
		byte[] fileBytes = null;
		String fileName = null;
		if (lower.startsWith("multipart/") && lower.contains("boundary=")) {
			String boundary = type.substring(lower.indexOf("boundary=") + 9).split(";")[0].trim();
			// ISO-8859-1 maps bytes 1:1 to chars, so indexes are byte offsets.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			String delim = "--" + boundary;
			int pos = all.indexOf(delim);
			while (pos >= 0) {
				int start = pos + delim.length();
				if (all.startsWith("--", start))
					break;
				int next = all.indexOf("\r\n" + delim, start);
				if (next < 0)
					break;
				int headEnd = all.indexOf("\r\n\r\n", start);
				if (headEnd >= 0 && headEnd < next) {
					String headers = all.substring(start, headEnd);
					byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
					String field = headerParam(headers, "name");
					String fn = headerParam(headers, "filename");
					if (fn != null) {
						fileBytes = content;
						fileName = fn;
					} else if (field != null)
						params.put(field, new String(content, StandardCharsets.UTF_8));
				}
				pos = next + 2;
			}
		} else if (lower.startsWith("application/x-www-form-urlencoded"))
			parseQuery(new String(body, StandardCharsets.UTF_8), params);
		return new Request(name, ex.getRequestURI().getRawQuery(), params, fileBytes, fileName);
	}

	private static String headerParam(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|([^;\\r\\n]*))").matcher(headers);
		if (!m.find())
			return null;
		String v = m.group(2) != null ? m.group(2) : m.group(3).trim();
		return new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** Lenient: split on '&' and the first '='; percent-decode when valid, else keep the raw text. */
	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty())
			return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s.replace('+', ' ');
		}
	}

	/** Starts on 127.0.0.1:&lt;args[0] or 8080&gt; and prints the domain to configure in the app. */
	public static void main(String[] args) throws IOException {
		ServiceStub s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Service stub running. DOMAIN = " + s.getDomain() + "  (HOST = " + s.getDomain() + "/app_v2)");
	}
}

package com.hc360.sessiondata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's cookie service, which can't be had: serves /SessionData/cookieService
 * on 127.0.0.1 and keeps the values in memory by index id, domain and key. The expiry is not kept.
 * Start: java com.hc360.sessiondata.CookieService PORT
 */
public class CookieService implements HttpHandler {

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SessionData/cookieService", new CookieService());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(readBody(exchange.getRequestBody()));
		String id = indexId(exchange.getRequestHeaders().getFirst("Cookie"));
		String action = params.get("action");
		String entry = id + "\n" + params.get("domain") + "\n" + params.get("key");
		String answer;
		if ("set".equals(action)) {
			values.put(entry, params.get("cookievalue"));
			answer = "true";
		} else if ("get".equals(action)) {
			answer = String.valueOf(values.get(entry));
		} else if ("del".equals(action)) {
			answer = String.valueOf(values.remove(entry) != null);
		} else {
			answer = null;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		// getCookie decodes the body's bytes as GBK
		byte[] body = ("cb({value:\"" + answer.replace("\"", "&quot;") + "\"})").getBytes("GBK");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The body comes in the client's default charset.
	 */
	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray());
	}

	/**
	 * Decodes the form body as a servlet container does: '+' is a space.
	 */
	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/**
	 * The id is the hckIndex cookie's text before its first '#'.
	 */
	private static String indexId(String cookieHeader) {
		if (cookieHeader == null) {
			return null;
		}
		for (String part : cookieHeader.split(";")) {
			part = part.trim();
			if (part.startsWith("hckIndex=")) {
				String index = part.substring("hckIndex=".length());
				return index.indexOf('#') < 0 ? index : index.substring(0, index.indexOf('#'));
			}
		}
		return null;
	}
}

/*
 * Drives CookieHelper's set, get and delete calls end to end against a local CookieService HTTP
 * server. The JVM's proxy properties send every request there, so URLs naming portal.example reach
 * it. Setup starts the server and sets the proxy properties before any test, and teardown undoes
 * both. The tests cover three paths: an index id passed directly, the hckIndex cookie built and
 * read through servlet request and response objects, and the errors and null results.
 */
package com.hc360.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hc360.cookie.exception.CookieException;
import com.hc360.cookie.utils.HttpUtils;
import com.hc360.sessiondata.CookieService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs CookieHelper against the cookie service stand-in, reached through the JVM's HTTP proxy
 * settings.
 */
public class CookieHelperTest {

	private static final String DOMAIN = "portal.example";

	private static HttpServer server;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the system pick a free port; the proxy port below reads the chosen one back
		// from the server's address.
		server = CookieService.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void setGetDelWithIndexValue() throws Exception {
		// Holds '&', '=', '%', '+', quotes, spaces and non-ASCII text, so the round trip checks
		// that the value comes back unchanged through the service's form decoding and GBK answer.
		String value = "a&b=c%25d+e \"f\" 中文 +";
		assertTrue(CookieHelper.setCookie("k1", value, null, 3600, "index1"));
		assertEquals(value, CookieHelper.getCookie("k1", null, "index1"));
		// The service keys values by index id, domain and key, so another id finds nothing.
		assertNull(CookieHelper.getCookie("k1", DOMAIN, "index2"));
		assertTrue(CookieHelper.delCookie("k1", null, "index1"));
		assertNull(CookieHelper.getCookie("k1", DOMAIN, "index1"));
		// The value is already gone, so the service answers false.
		assertEquals(false, CookieHelper.delCookie("k1", DOMAIN, "index1"));
	}

	@Test
	public void setGetDelWithRequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertTrue(CookieHelper.setCookie("k1", "v+1", null, 3600, request, response));
		Cookie first = response.getCookie("hckIndex");
		// The id is random, so it is read back as the text before the first '#'. The rest shows
		// that a null domain became portal.example and that each entry is '#1#' domain '#2#' key
		// '#2#' expiry.
		String id = first.getValue().substring(0, first.getValue().indexOf('#'));
		assertEquals(id + "#1#portal.example#2#k1#2#3600", first.getValue());
		assertEquals(".portal.example", first.getDomain());
		assertEquals("/", first.getPath());
		// The index cookie is also kept on the request, and the next setCookie on this request
		// appends its entry to this cookie's text.
		assertSame(first, request.getAttribute("hckIndex"));

		assertTrue(CookieHelper.setCookie("k2", "v2", DOMAIN, 60, request, response));
		Cookie index = (Cookie) request.getAttribute("hckIndex");
		assertEquals(first.getValue() + "#1#portal.example#2#k2#2#60", index.getValue());

		request = new MockHttpServletRequest();
		// A fresh request carrying only the index cookie acts as the next visit.
		request.setCookies(index);
		assertEquals("v+1", CookieHelper.getCookie("k1", null, request, new MockHttpServletResponse()));

		response = new MockHttpServletResponse();
		assertTrue(CookieHelper.delCookie("k1", null, request, response));
		// Deleting sends a rewritten index without k1's entry.
		assertEquals(id + "#1#portal.example#2#k2#2#60", response.getCookie("hckIndex").getValue());
		assertNull(CookieHelper.getCookie("k1", DOMAIN, request, response));
		assertEquals("v2", CookieHelper.getCookie("k2", DOMAIN, request, response));
	}

	@Test
	public void errors() throws Exception {
		assertError("cookie名为空", null, "index1");
		assertError("获得索引cookie失败", "k1", "");
		// A request with no index cookie reads as null rather than an error.
		assertNull(CookieHelper.getCookie("k1", DOMAIN, new MockHttpServletRequest(), new MockHttpServletResponse()));

		// a page that is not the service's answer
		server.createContext("/maintenance", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "<p>Closed (maintenance)</p>".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		// A 200 answer not in the service's callback form yields null, not an exception.
		assertNull(HttpUtils.getHtmlCallback("http://portal.example/maintenance", "index1", "action=get"));

		// Opening and closing a socket gives a port nothing listens on, so the proxy connection
		// fails.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			CookieHelper.getCookie("k1", DOMAIN, "index1");
			fail();
		} catch (CookieException e) {
			assertEquals("读取超时", e.getMessage());
		} finally {
			// Restored even when the assertion fails, since later tests need the live proxy port.
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
	}

	/**
	 * Set, get and delete must each reject the same bad key or index with the same message.
	 */
	private static void assertError(String message, String key, String index) {
		try {
			CookieHelper.setCookie(key, "v", DOMAIN, 3600, index);
			fail();
		} catch (CookieException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			CookieHelper.getCookie(key, DOMAIN, index);
			fail();
		} catch (CookieException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			CookieHelper.delCookie(key, DOMAIN, index);
			fail();
		} catch (CookieException e) {
			assertEquals(message, e.getMessage());
		}
	}
}

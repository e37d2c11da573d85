/*
 * Plain JUnit test with the JDK's HttpServer. /moved answers 302 with a body and a Location
 * pointing to /feed; every other path answers "found". getRequestResult must return the final
 * body, and lastAccessUrl must hold the URL it was redirected to.
 */
package net.soldavio.addtogr.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpRequestUtilTest {

	@Test
	public void getFollowsARedirectThatCarriesABody() throws Exception {
		// Port 0 lets the system pick a free port, read back on the next line.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			boolean moved = exchange.getRequestURI().getPath().equals("/moved");
			byte[] body = (moved ? "moved" : "found").getBytes("UTF-8");
			if (moved) {
				exchange.getResponseHeaders().add("Location", base + "/feed");
			}
			exchange.sendResponseHeaders(moved ? 302 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HttpRequestUtil request = new HttpRequestUtil();
			assertEquals("found", request.getRequestResult(base + "/moved"));
			assertEquals(base + "/feed", request.lastAccessUrl);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}

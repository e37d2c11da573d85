package net.soldavio.addtogr;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;

import stubs.FeedReaderStub;

/**
 * The feed-reader stand-in from stubs/, started once in this JVM on the port that the setting
 * addtogr.service.url (set by the build) names.
 */
public final class StandIn {

	/**
	 * Created on first use and kept for the JVM, because binding the port a second time would
	 * fail.
	 */
	private static FeedReaderStub stub = null;

	public static synchronized FeedReaderStub get() {
		if (null == stub) {
			try {
				// The setting must name an explicit port: without one getPort gives -1 and binding
				// throws.
				int port = URI.create(System.getProperty("addtogr.service.url")).getPort();
				stub = new FeedReaderStub(port, Paths.get("stubs", "catalogue.tsv"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return stub;
	}

	/** Does the WebView's part of the sign-in: requests url without following the redirect and returns its Location. */
	public static String signInRedirect(String url) throws IOException {
		get();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The redirect target need not be reachable, since only the Location header is needed.
		connection.setInstanceFollowRedirects(false);
		return connection.getHeaderField("Location");
	}
}

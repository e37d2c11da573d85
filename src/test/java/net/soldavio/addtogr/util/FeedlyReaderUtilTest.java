/*
 * Robolectric tests of FeedlyReaderUtil's network calls against the StandIn server. signIn gets a
 * fresh code from the sign-in redirect. The tests check several things: a code can be exchanged
 * only once, a refresh token yields a different access token, and an unknown token is refused.
 * They also check that search finds a site ignoring case and returns null when nothing matches,
 * and that addUrl keeps a title with quotes and non-ASCII text.
 */
package net.soldavio.addtogr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import net.soldavio.addtogr.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedlyReaderUtilTest {

	/** Does the sign-in page's part: the code from the stand-in's redirect. */
	private static String signIn() throws IOException {
		String location = StandIn.signInRedirect(FeedlyReaderUtil.FIRST_ACCESS_URL);
		// Takes the text between "?code=" (6 characters) and "&state=", which relies on the code
		// coming before the state in the Location.
		return location.substring(location.indexOf("?code=") + 6, location.indexOf("&state="));
	}

	@Test
	public void codeIsExchangedOnceAndTheRefreshTokenGivesNewAccessTokens() throws Exception {
		String code = signIn();
		JSONObject first = FeedlyReaderUtil.getAccessTokenByCode(code);
		assertTrue(first.has("access_token"));
		// StandIn drops a code after its first exchange. The reuse still returns a JSON object,
		// just without access_token.
		assertFalse(FeedlyReaderUtil.getAccessTokenByCode(code).has("access_token"));

		JSONObject refreshed = FeedlyReaderUtil.getAccessTokenByRefreshToken(first.getString("refresh_token"));
		assertNotEquals(first.getString("access_token"), refreshed.getString("access_token"));
		assertFalse(FeedlyReaderUtil.getAccessTokenByRefreshToken("unknown").has("access_token"));
	}

	@Test
	public void searchFindsACatalogueFeedBySiteOrNothing() throws Exception {
		// Starts the server, since this test calls search without signIn.
		StandIn.get();
		assertEquals("feed/https://diary.example.net/feed",
				FeedlyReaderUtil.search("HTTPS://diary.example.net/").getString("feedId"));
		assertNull(FeedlyReaderUtil.search("https://nowhere.example/"));
	}

	@Test
	public void addUrlLeavesTheSubscriptionWithItsTitle() throws Exception {
		String token = FeedlyReaderUtil.getAccessTokenByCode(signIn()).getString("access_token");
		// Quotes and non-ASCII characters in the title check that the JSON escaping survives the
		// round trip.
		FeedlyReaderUtil.addUrl(token, "Example \"日記\"", "feed/https://diary.example.net/feed");

		assertTrue(StandIn.get().holds("feed/https://diary.example.net/feed", "Example \"日記\""));
	}
}

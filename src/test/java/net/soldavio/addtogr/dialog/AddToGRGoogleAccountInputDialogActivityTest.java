/*
 * Robolectric tests of the sign-in screen on its own. setUp first stores the refresh token "old"
 * so the tests can see whether a sign-in clears it. A redirect to the local address carrying a
 * code must store that code, empty the refresh token and finish with RESULT_OK. An error redirect,
 * or a code on another host, must change nothing and leave the screen open.
 */
package net.soldavio.addtogr.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import net.soldavio.addtogr.R;
import net.soldavio.addtogr.util.FeedlyReaderUtil;
import net.soldavio.addtogr.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddToGRGoogleAccountInputDialogActivityTest {

	private AddToGRGoogleAccountInputDialogActivity screen;
	private WebView web;
	private PreferencesUtil prefs;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(AddToGRGoogleAccountInputDialogActivity.class).setup().get();
		web = screen.findViewById(R.id.web);
		prefs = new PreferencesUtil(screen.getApplicationContext());
		prefs.setRefreshToken("old");
	}

	@Test
	public void codeFromTheRedirectIsStoredAndFinishes() {
		assertEquals("AddToGR - Sign in", screen.getTitle().toString());
		// The screen loads FIRST_ACCESS_URL when it starts.
		assertEquals(FeedlyReaderUtil.FIRST_ACCESS_URL, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost/?code=C&state=", null);

		assertEquals("C", prefs.getOAuthCode());
		// A new code discards the refresh token saved from an earlier sign-in.
		assertEquals("", prefs.getRefreshToken());
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void otherPagesStoreNothingAndStay() {
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost/?error=access_denied", null);
		// Same query on another host: only a redirect to the local address counts.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/login?code=C&state=", null);

		assertEquals("", prefs.getOAuthCode());
		assertEquals("old", prefs.getRefreshToken());
		assertFalse(screen.isFinishing());
	}
}

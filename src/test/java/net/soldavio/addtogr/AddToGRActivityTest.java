/*
 * Robolectric tests that drive AddToGRActivity through the whole add against the StandIn server.
 * enterUrl clicks the add button, builds the URL dialog from the Intent the activity started,
 * presses OK and hands the dialog's result back. signIn does the same for the sign-in screen,
 * feeding it the redirect that StandIn returns. awaitAdd waits for the worker to finish. The
 * helpers must run in flow order, because each takes the next started activity off the shadow's
 * queue.
 */
package net.soldavio.addtogr;

import static net.soldavio.addtogr.dialog.AddToGRUrlInputDialogActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.soldavio.addtogr.dialog.AddToGRGoogleAccountInputDialogActivity;
import net.soldavio.addtogr.dialog.AddToGRUrlInputDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher taken through the URL screen, the sign-in and the add, against the stand-in.
 * This is the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToGRActivityTest {

	private AddToGRActivity main;
	private Button button;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(AddToGRActivity.class).setup().get();
		button = main.findViewById(R.id.btn_add_to_gr);
	}

	/** Presses the add button and enters url on the URL screen. */
	private void enterUrl(String url) {
		button.performClick();
		// getNextStartedActivityForResult removes the request from the queue, so signIn later
		// finds only the sign-in request.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(AddToGRUrlInputDialogActivity.class, request).setup().get();
		((EditText) screen.findViewById(R.id.url)).setText(url);
		press(screen, screen.getString(android.R.string.ok));
		// Passing back the same request Intent lets Robolectric match it to the request code the
		// activity used, so onActivityResult sees REQUEST_URL.
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Signs in on the sign-in screen; the test does the WebView's part. */
	private void signIn() throws Exception {
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AddToGRGoogleAccountInputDialogActivity.class.getName(), request.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(AddToGRGoogleAccountInputDialogActivity.class, request).setup().get();
		WebView web = screen.findViewById(R.id.web);
		// The Location from StandIn is the redirect the sign-in page would reach, given to the
		// screen's WebViewClient as a page start.
		shadowOf(web).getWebViewClient().onPageStarted(web, StandIn.signInRedirect(shadowOf(web).getLastLoadedUrl()), null);
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Lets AddUrl run until it enables the button again; returns what rssurl shows. */
	private String awaitAdd() throws InterruptedException {
		// addUrl disables the button before its thread starts, so it must already be off here.
		assertFalse(button.isEnabled());
		// Polls at most 300 times with 50 ms sleeps, about 15 s. idle() runs whatever the worker
		// posted to the main looper through mHandler.
		for (int i = 0; i < 300 && !button.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(button.isEnabled());
		return ((TextView) main.findViewById(R.id.rssurl)).getText().toString();
	}

	@Test
	public void addsAfterSignInThenThroughTheStoredRefreshToken() throws Exception {
		enterUrl("https://blog.example.com/");
		signIn();
		// Expected text: the entered url, a blank line, the success message, then the feed id that
		// the search found.
		assertEquals("url : https://blog.example.com/\n\n" + main.getString(R.string.message_rssadd_success)
				+ "\nfeed url : feed/https://blog.example.com/atom.xml", awaitAdd());
		assertTrue(StandIn.get().holds("feed/https://blog.example.com/atom.xml", "Example Blog"));

		enterUrl("https://news.example.org/");
		// The first sign-in left a non-empty code stored, so the second URL goes straight to
		// addUrl and no sign-in screen is started.
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		assertTrue(awaitAdd().endsWith("feed url : feed/https://news.example.org/rss"));
		assertTrue(StandIn.get().holds("feed/https://news.example.org/rss", "Example News"));
	}

	@Test
	public void aSiteTheCatalogueLacksFails() throws Exception {
		enterUrl("https://nowhere.example/");
		signIn();
		// On failure the text ends with a newline after the message and has no feed url line.
		assertEquals("url : https://nowhere.example/\n\n" + main.getString(R.string.message_rssadd_failed) + "\n",
				awaitAdd());
	}
}

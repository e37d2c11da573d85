/*
 * Robolectric tests of the URL input dialog. OK returns the text exactly as typed in the "url"
 * extra with RESULT_OK. Whitespace-only text shows the message_noinput alert and keeps the screen
 * open. Cancel finishes with RESULT_CANCELED. press is public and static so AddToGRActivityTest
 * can click the same dialog's buttons.
 */
package net.soldavio.addtogr.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import net.soldavio.addtogr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddToGRUrlInputDialogActivityTest {

	private AddToGRUrlInputDialogActivity screen;

	/** Clicks the button labelled label, as a user would. */
	public static void press(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
		// search covers only the activity's own window, not separate dialog windows.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// Views that merely show the label, such as a TextView, are skipped, and the first
			// matching Button is clicked.
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		// Fails the test when no button carries the label.
		throw new AssertionError("no button " + label);
	}

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(AddToGRUrlInputDialogActivity.class).setup().get();
	}

	@Test
	public void okReturnsTheUntrimmedText() {
		assertEquals("AddToGR - Enter URL", screen.getTitle().toString());
		((EditText) screen.findViewById(R.id.url)).setText(" https://blog.example.com/ ");
		press(screen, screen.getString(android.R.string.ok));

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The extra keeps the leading and trailing spaces as typed.
		assertEquals(" https://blog.example.com/ ", shadowOf(screen).getResultIntent().getStringExtra("url"));
	}

	@Test
	public void blankTextShowsTheMessageAndStays() {
		((EditText) screen.findViewById(R.id.url)).setText("   ");
		press(screen, screen.getString(android.R.string.ok));

		// getLatestAlertDialog gives the last AlertDialog shown, which here is the one the blank
		// input opened.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(screen.getString(R.string.message_noinput), shadowOf(alert).getMessage().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cancelGivesCanceled() {
		((EditText) screen.findViewById(R.id.url)).setText("https://blog.example.com/");
		press(screen, screen.getString(android.R.string.cancel));

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}

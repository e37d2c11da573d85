/*
 * Robolectric tests of PreferencesUtil over the app's default SharedPreferences. Values never set,
 * and "" once stored, both read back as "". Stored values round-trip unchanged. The raw strings
 * under the AddToGRConst keys must not contain the plain values, which the tests check by reading
 * those keys directly.
 */
package net.soldavio.addtogr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.soldavio.addtogr.AddToGRConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

	private final PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());

	@Test
	public void nothingStoredReadsAsEmpty() {
		assertEquals("", prefs.getOAuthCode());
		assertEquals("", prefs.getRefreshToken());
		// Storing "" must still read back as "", the same as a value never set.
		prefs.setRefreshToken("");
		assertEquals("", prefs.getRefreshToken());
	}

	@Test
	public void valuesComeBackAndAreNotStoredAsPlainText() {
		prefs.setOAuthCode("code-1");
		prefs.setRefreshToken("refresh-2");

		assertEquals("code-1", prefs.getOAuthCode());
		assertEquals("refresh-2", prefs.getRefreshToken());
		SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertFalse(raw.getString(AddToGRConst.PREF_OAUTH_CODE, "").contains("code-1"));
		assertFalse(raw.getString(AddToGRConst.PREF_REFRESH_TOKEN, "").contains("refresh-2"));
	}
}

/*
 * Reads and writes the OAuth code and the refresh token in the app's default SharedPreferences.
 * Each value goes through EncryptUtil with the key and IV from AddToGRConst before it is stored
 * and after it is read. Both keys fall back to DEF_OAUTH_CODE when unset. Each setter commits
 * synchronously, so the value is saved by the time it returns.
 */
package net.soldavio.addtogr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.soldavio.addtogr.AddToGRConst;

/**
 * 共通設定値操作
 */
public class PreferencesUtil {

	/** 初期値 - OAuthCode */
	public static final String DEF_OAUTH_CODE = "";

	/** Preference */
	private SharedPreferences pref = null;

	/**
	 * コンストラクタ
	 *
	 * @param appContext
	 *            アプリケーションコンテキスト
	 */
	public PreferencesUtil(Context appContext) {
		// 共通設定値の取得
		pref = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/**
	 * OAuthCode取得
	 *
	 * @return OAuthCode
	 */
	public String getOAuthCode() {
		// An unset key hands the plain default to decrypt rather than an encrypted value.
		String ret = EncryptUtil.decrypt(
				AddToGRConst.CIPHER_KEY,
				AddToGRConst.CIPHER_IV,
				pref.getString(AddToGRConst.PREF_OAUTH_CODE, DEF_OAUTH_CODE));
		return ret;
	}

	/**
	 * OAuthCode設定
	 *
	 * @param val
	 *            OAuthCode
	 */
	public void setOAuthCode(String val) {

		// 共通設定値の取得
		final SharedPreferences.Editor e = pref.edit();

		// 設定値の更新
		e.putString(
				AddToGRConst.PREF_OAUTH_CODE,
				EncryptUtil.encrypt(
						AddToGRConst.CIPHER_KEY,
						AddToGRConst.CIPHER_IV,
						val));

		// 設定値の保存
		e.commit();
	}

	/**
	 * RefreshToken取得
	 *
	 * @return RefreshToken
	 */
	public String getRefreshToken() {
		// The refresh token shares DEF_OAUTH_CODE as its default, the same value the authorization
		// screen writes to clear it.
		String ret = EncryptUtil.decrypt(
				AddToGRConst.CIPHER_KEY,
				AddToGRConst.CIPHER_IV,
				pref.getString(AddToGRConst.PREF_REFRESH_TOKEN, DEF_OAUTH_CODE));
		return ret;
	}

	/**
	 * RefreshToken設定
	 *
	 * @param val
	 *            RefreshToken
	 */
	public void setRefreshToken(String val) {

		// 共通設定値の取得
		final SharedPreferences.Editor e = pref.edit();

		// 設定値の更新
		e.putString(
				AddToGRConst.PREF_REFRESH_TOKEN,
				EncryptUtil.encrypt(
						AddToGRConst.CIPHER_KEY,
						AddToGRConst.CIPHER_IV,
						val));

		// 設定値の保存
		e.commit();
	}
}

package net.soldavio.addtogr;

/**
 * 定数定義インターフェース
 */
public interface AddToGRConst {

	//==========================================================================
	//	Preferences関連定数

	/** エンコード・デコードキー(16桁:AES128) */
	public static final String CIPHER_KEY = "YOUR_CIPHER_KEY_";

	/** エンコード・デコード初期ベクトル(16桁:AES128) */
	public static final String CIPHER_IV = "greadergreaderee";

	/** Preferences - OAuthCode */
	public static final String PREF_OAUTH_CODE = "o_c";

	/** Preferences - RefreshToken */
	public static final String PREF_REFRESH_TOKEN = "r_t";
}

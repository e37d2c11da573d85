/*
 * Wraps the feed service's v3 REST endpoints. There are two token exchanges, one by authorization
 * code and one by refresh token, each posting form fields to the token URL, plus a feed search by
 * GET and a subscription add that posts a hand-built JSON body with an Authorization header. Each
 * call makes its own HttpRequestUtil and either parses the response text or returns it unchanged.
 * The base URL comes from the system property addtogr.service.url, read once when the class loads,
 * so setting the property later leaves every derived URL unchanged.
 */
package net.soldavio.addtogr.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedlyリーダー操作
 */
public class FeedlyReaderUtil {

	// サービスURL(システムプロパティ addtogr.service.url で変更可)
	private static final String _SERVICE_URL = System.getProperty("addtogr.service.url", "https://cloud.feedly.com");
	// トークン取得URL
	private static final String _TOKEN_URL = _SERVICE_URL + "/v3/auth/token";
	// フィード検索
	private static final String _SEARCH_URL = _SERVICE_URL + "/v3/search/feeds";
	// フィード追加
	private static final String _SUBSCRIPTIONS_URL = _SERVICE_URL + "/v3/subscriptions";
	// client_id
	public static final String _client_id = "YOUR_CLIENT_ID";
	// client_secret
	private static final String _client_secret = "YOUR_CLIENT_SECRET";
	// FIRST_ACCESS_URL
	public static final String FIRST_ACCESS_URL =
			_SERVICE_URL + "/v3/auth/auth?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://localhost&scope=https://cloud.feedly.com/subscriptions";


	/**
	 * アクセストークン取得(認証code指定)
	 *
	 * @param code 認証のCode
	 * @return アクセストークン情報（JSON形式）
	 */
	public static JSONObject getAccessTokenByCode(String code) throws UnsupportedEncodingException, IOException, JSONException {
		HttpRequestUtil request = new HttpRequestUtil();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("code", code));
		nameValuePairs.add(new BasicNameValuePair("client_id", _client_id));
		nameValuePairs.add(new BasicNameValuePair("client_secret", _client_secret));
		nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
		// This redirect_uri must equal the one in FIRST_ACCESS_URL, because the code was issued
		// for that redirect.
		nameValuePairs.add(new BasicNameValuePair("redirect_uri", "http://localhost"));

		// postRequestResult returns the body whatever the status, so an error reply is parsed too.
		// An empty or non-JSON body makes the JSONObject constructor throw JSONException.
		String result = request.postRequestResult(_TOKEN_URL, null, nameValuePairs);
		JSONObject jsonResult = new JSONObject(result);
		return jsonResult;
	}

	/**
	 * アクセストークン取得(リフレッシュトークン指定)
	 * @return アクセストークン情報（JSON形式）
	 */
	public static JSONObject getAccessTokenByRefreshToken(String refreshToken) throws UnsupportedEncodingException, IOException, JSONException {
		HttpRequestUtil request = new HttpRequestUtil();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("refresh_token", refreshToken));
		nameValuePairs.add(new BasicNameValuePair("client_id", _client_id));
		nameValuePairs.add(new BasicNameValuePair("client_secret", _client_secret));
		nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));

		// Same exchange as the code path, but with the refresh token as the grant and no
		// redirect_uri.
		String result = request.postRequestResult(_TOKEN_URL, null, nameValuePairs);
		JSONObject jsonResult = new JSONObject(result);
		return jsonResult;
	}

	/**
	 * フィード検索
	 *
	 * @return フィード情報
	 */
	@SuppressWarnings("null")
	public static JSONObject search(String url) throws UnsupportedEncodingException, IOException, JSONException {
		HttpRequestUtil request = new HttpRequestUtil();
		String result = request.getRequestResult(_SEARCH_URL + "?q=" + URLEncoder.encode(url, "UTF-8") + "&n=1");
		JSONObject jsonResult = new JSONObject(result);

		JSONArray results = null;
		JSONObject ret = null;

		// getJSONArray throws JSONException when "results" is missing or is not an array.
		results = jsonResult.getJSONArray("results");

		// Returns the first result, or null when the array is empty.
		if (null != results && 0 < results.length()) {
			ret = results.getJSONObject(0);
		}

		return ret;
	}

	/**
	 * 指定URLのフィード追加
	 *
	 * @return レスポンス文字列
	 */
	public static String addUrl(String token, String title, String url) throws UnsupportedEncodingException, IOException, JSONException {
		HttpRequestUtil request = new HttpRequestUtil();

		List<NameValuePair> headerValuePairs = new ArrayList<NameValuePair>();
		// The token string becomes the Authorization header value exactly as given, so any scheme
		// prefix must already be part of it.
		headerValuePairs.add(new BasicNameValuePair("Authorization", token));

		StringBuffer sbStr = new StringBuffer();
		sbStr.append("{");
		sbStr.append("\"id\" : \"" + unicodeEscape(url) + "\"");
		sbStr.append(", \"title\" : \"" + unicodeEscape(title) + "\"");
		sbStr.append("}");

		// The raw response text is returned whatever the status, for the caller to interpret.
		String result = request.postStringResult(_SUBSCRIPTIONS_URL, headerValuePairs, sbStr.toString());

		return result;
	}

	/**
	* Unicodeへエスケープ
	* @param value 変換対象文字列
	* @return Unicode文字列
	*/
	private static String unicodeEscape(String value) {
		if (value != null) {
			char[] charValue = value.toCharArray();
			StringBuilder result = new StringBuilder();
			for (char ch : charValue) {
				if ((ch == '_') || ('0' <= ch && ch <= '9') || ('a' <= ch && ch <= 'z')
						|| ('A' <= ch && ch <= 'Z')) {
					result.append(ch);
				} else {
					String unicodeCh = Integer.toHexString(ch);
					result.append("\\u");
					for (int i = 0; i < 4 - unicodeCh.length(); i++) {
						result.append("0");
					}
					result.append(unicodeCh);
				}
			}
			return result.toString();
		}
		// A null input yields an empty string, which makes an empty JSON value.
		return "";
	}

}

/*
 * Three blocking HTTP helpers on Apache HttpClient: a GET that follows redirects by hand, a form
 * POST and a raw string POST. Each call builds its own DefaultHttpClient with 15 second timeouts,
 * a fixed browser user agent and automatic redirects turned off. It reads the whole body into a
 * byte buffer, decodes it as UTF-8 and shuts the connection manager down in finally. The only
 * instance state is lastAccessUrl, which the GET sets to the last URL it requested. Network
 * failures propagate as IOException, while errors on closing are only printed.
 */
package net.soldavio.addtogr.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Httpリクエスト処理
 */
public class HttpRequestUtil {

	/** バッファサイズ */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * 前回アクセスしたURL
	 */
	public String lastAccessUrl = null;

	/**
	 * getメソッドでHttpリクエストを実行 Httpクライアントを利用 リダイレクトあわせ
	 *
	 * @param accessUrl
	 *            リクエストURL
	 * @return 取得文字列
	 */
	public String getRequestResult(String accessUrl)
			throws ClientProtocolException, IOException {


		InputStream inStream = null;
		HttpResponse response = null;
		BufferedInputStream inBuff = null;
		ByteArrayOutputStream baos = null;
		byte[] buff = null;
		String result = "";

		// A fresh client per call means no connections or cookies carry over between requests.
		HttpClient httpClient = new DefaultHttpClient();
		try {

			// タイムアウト指定
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(15000));
			// 15000 ms applies both to opening the connection and to each wait for data while
			// reading (SO_TIMEOUT).
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(15000));

			// userAgent
			httpClient.getParams().setParameter("http.useragent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)");

			// リダイレクト自動無効化
			httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

			// リダイレクト処理をループで
			lastAccessUrl = accessUrl;
			// Each pass sends one GET. It repeats while the reply has a Location header and stops
			// at the first reply without one.
			while (true) {

				HttpGet httpGet = new HttpGet(lastAccessUrl);
				response = httpClient.execute(httpGet);
				// Any reply with a Location header is followed, whatever its status code, and the
				// next request goes to that header value.
				Header responseHeader = response.getFirstHeader("Location");
				if (null != responseHeader) {

					// リダイレクトヘッダが含まれている場合、ループ再度アクセス処理
					// The redirect's body is read off first, so the connection is free for the next request.
					response.getEntity().consumeContent();
					// After the call, lastAccessUrl holds the URL of the final request, which the
					// caller can read.
					lastAccessUrl = responseHeader.getValue();

				} else {
					// 正常時のみ処理
					int statusCode = response.getStatusLine().getStatusCode();
					// Only a 200 body is read. Any other status leaves baos null, so the method
					// returns an empty string.
					if (HttpStatus.SC_OK == statusCode) {
						//コンテンツ取得
						int size;
						inStream = response.getEntity().getContent();
						inBuff = new BufferedInputStream(inStream, BUFFER_SIZE);
						baos = new ByteArrayOutputStream();
						buff = new byte[BUFFER_SIZE];

						// Copies the body in chunks of up to 1024 bytes until read returns -1.
						while (-1 != (size = inBuff.read(buff))) {
						    baos.write(buff, 0, size);
						}
						baos.flush();
						inBuff.close();
						inStream.close();

						// ストリーム系を初期化
						inBuff = null;
						// Clearing the references after closing keeps the finally block from
						// closing them a second time.
						inStream = null;
						break;
					} else {
						// 処理無し
						break;
					}
				}
			}

	    } finally {
	    	// バッファ
	    	if (null != inBuff) {
	    		try {
	    			inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}

	    	// ストリーム
	    	if (null != inStream) {
	    		try {
	    			inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	// The client's connections are closed, whatever the response was.
	    	httpClient.getConnectionManager().shutdown();
	    }

		// レスポンスがある場合のみ文字列化
		if (null != baos) {
			// The bytes are decoded as UTF-8 whatever charset the response declares.
			result = new String(baos.toByteArray(), "UTF-8");
		}

		return result;
	}

	/**
	 * postメソッドでHttpリクエストを実行 Httpクライアントを利用
	 *
	 * @param accessUrl
	 *            リクエストURL
	 * @return 取得文字列
	 */
	public String postRequestResult(String accessUrl, List<NameValuePair> headerValuePairs,
			List<NameValuePair> nameValuePairs) throws ClientProtocolException,
			IOException {

		InputStream inStream = null;
		BufferedInputStream inBuff = null;
		ByteArrayOutputStream baos = null;
		byte[] buff = null;
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		try {

			// タイムアウト指定
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(15000));
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(15000));

			// userAgent
			httpClient.getParams().setParameter("http.useragent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)");

			// リダイレクト自動無効化
			httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

			// ヘッダ付きアクセス処理
			HttpPost httpPost = new HttpPost(accessUrl);
			// With null pairs no entity is set, so the POST goes out with an empty body.
			if (nameValuePairs != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			if (headerValuePairs != null) {
				for (NameValuePair nvp : headerValuePairs) {
					// addHeader appends, so repeated names in the list produce repeated headers
					// rather than replacing one another.
					httpPost.addHeader(nvp.getName(), nvp.getValue());
				}
			}

			// Redirects are not followed here, so a 3xx reply is read and returned as it is.
			HttpResponse response = httpClient.execute(httpPost);

			// ステータスに関わらずコンテンツ取得
			int size;
			// The body is read whatever the status, so error replies also reach the caller as
			// text.
			inStream = response.getEntity().getContent();
			inBuff = new BufferedInputStream(inStream, BUFFER_SIZE);
			baos = new ByteArrayOutputStream();
			buff = new byte[BUFFER_SIZE];

			while (-1 != (size = inBuff.read(buff))) {
			    baos.write(buff, 0, size);
			}

			baos.flush();
			inBuff.close();
			inStream.close();

			// ストリーム系を初期化
			inBuff = null;
			// Cleared so the finally block does not close these streams again.
			inStream = null;

	    } finally {

	    	// バッファ
	    	if (null != inBuff) {
	    		try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}

	    	// ストリーム
	    	if (null != inStream) {
	    		try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	// The client's connections are closed, whatever the response was.
	    	httpClient.getConnectionManager().shutdown();
	    }

		if (null != baos) {
			// Decoded as UTF-8 regardless of the response's declared charset.
			result = new String(baos.toByteArray(), "UTF-8");
		}

		return result;
	}

	/**
	 * postメソッドでHttpリクエストを実行 Httpクライアントを利用
	 *
	 * @param accessUrl
	 *            リクエストURL
	 * @return 取得文字列
	 */
	public String postStringResult(String accessUrl, List<NameValuePair> headerValuePairs, String postString)
			throws ClientProtocolException,
			IOException {

		InputStream inStream = null;
		BufferedInputStream inBuff = null;
		ByteArrayOutputStream baos = null;
		byte[] buff = null;
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		try {

			// タイムアウト指定
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(15000));
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(15000));

			// userAgent
			httpClient.getParams().setParameter("http.useragent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)");

			// リダイレクト自動無効化
			httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

			// ヘッダ付きアクセス処理
			HttpPost httpPost = new HttpPost(accessUrl);
			if (headerValuePairs != null) {
				for (NameValuePair nvp : headerValuePairs) {
					httpPost.addHeader(nvp.getName(), nvp.getValue());
				}
			}

			// The JSON built by addUrl is plain ASCII after escaping, so the entity's default
			// character set leaves it unchanged.
			httpPost.setEntity(new StringEntity(postString));

			HttpResponse response = httpClient.execute(httpPost);

			// ステータスに関わらずコンテンツ取得
			int size;
			// As in the form POST, the body is read whatever the status.
			inStream = response.getEntity().getContent();
			inBuff = new BufferedInputStream(inStream, BUFFER_SIZE);
			baos = new ByteArrayOutputStream();
			buff = new byte[BUFFER_SIZE];

			while (-1 != (size = inBuff.read(buff))) {
			    baos.write(buff, 0, size);
			}

			baos.flush();
			inBuff.close();
			inStream.close();

			// ストリーム系を初期化
			inBuff = null;
			// Cleared so the finally block does not close these streams again.
			inStream = null;

	    } finally {
	    	// バッファ
	    	if (null != inBuff) {
	    		try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}

	    	// ストリーム
	    	if (null != inStream) {
	    		try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	// The client's connections are closed, whatever the response was.
	    	httpClient.getConnectionManager().shutdown();
	    }

		if (null != baos) {
			// Decoded as UTF-8 regardless of the response's declared charset.
			result = new String(baos.toByteArray(), "UTF-8");
		}

		return result;
	}

}

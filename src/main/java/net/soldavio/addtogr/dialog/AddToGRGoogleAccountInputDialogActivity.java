package net.soldavio.addtogr.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.soldavio.addtogr.AddToGRConst;
import net.soldavio.addtogr.R;
import net.soldavio.addtogr.util.FeedlyReaderUtil;
import net.soldavio.addtogr.util.PreferencesUtil;

/**
 * Googleアカウント 入力画面/認証画面
 */
public class AddToGRGoogleAccountInputDialogActivity extends Activity implements AddToGRConst {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトファイルあわせ
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// requestWindowFeature has to run before any content is set, so it must stay ahead of
		// setContentView, or the platform rejects the feature request.
		setContentView(R.layout.googleaccount);

		// アプリ名+入力画面
		StringBuilder sbTitle = new StringBuilder();
		sbTitle.append(getResources().getString(R.string.app_name));
		sbTitle.append(" - ");
		sbTitle.append(getResources().getString(R.string.oauth));
		setTitle(sbTitle.toString());

		// WebView設定
		WebView web = (WebView)findViewById(R.id.web);
		WebSettings settings = web.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setPluginsEnabled(true);
	    settings.setSupportZoom(true);
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
	    // The custom client keeps every navigation inside this view, so onPageStarted sees each
	    // URL, including the final localhost redirect.
	    web.setWebViewClient(new WebViewCallback());
	    web.setVerticalScrollbarOverlay(true);

	    //URL指定して開く
	    web.loadUrl(FeedlyReaderUtil.FIRST_ACCESS_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class WebViewCallback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps link navigation in this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView wv, String url) {
			super.onLoadResource(wv, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (0 == url.indexOf("http://localhost")) {

				// code取得
				int startPos = url.indexOf("?code=");
				int endPos = url.indexOf("&state=");

				if ((startPos >= 0) && (endPos >= 0)) {
					String code = url.substring(startPos+6, endPos);

					// 保存
					PreferencesUtil prefUtil = new PreferencesUtil(getApplicationContext());
					prefUtil.setOAuthCode(code);
					// Any refresh token kept from an earlier login is replaced by the empty
					// default, so only the new code remains stored.
					prefUtil.setRefreshToken(PreferencesUtil.DEF_OAUTH_CODE);

					// リザルト
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);

					finish();
				}
			}

			//  プログレスバー
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// プログレスバー
			setProgressBarIndeterminateVisibility(false);
		}
	}
}

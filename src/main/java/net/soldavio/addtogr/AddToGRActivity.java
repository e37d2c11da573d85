/*
 * Main screen that adds a feed for an entered URL. The add button opens the URL input dialog for a
 * result, and an OK result stores the URL in the url field. If no OAuth code is saved yet, the
 * sign-in screen opens next and its OK result starts the add; otherwise the add starts at once. A
 * cancel at either step ends the flow. addUrl disables the button and runs AddUrl's worker thread,
 * which gets mHandler to reach the UI thread.
 */
package net.soldavio.addtogr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.soldavio.addtogr.dialog.AddToGRGoogleAccountInputDialogActivity;
import net.soldavio.addtogr.dialog.AddToGRUrlInputDialogActivity;
import net.soldavio.addtogr.util.PreferencesUtil;
import net.soldavio.addtogr.util.gr.AddUrl;

/**
 * メイン画面
 */
public class AddToGRActivity extends Activity {

	/** リクエストコード - URL入力 */
	private static final int REQUEST_URL = 1;

	/** リクエストコード - 認証 */
	private static final int REQUEST_OAUTH = 2;

	/** 画面更新用ハンドラ(UIスレッド) */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 追加対象URL */
	private String url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトファイルあわせ
		setContentView(R.layout.main);
	}

	/**
	 * This handler is bound from the layout file. It opens the URL input screen.
	 */
	public void onClickFromLayoutFileAdd(View v) {
		startActivityForResult(new Intent(this, AddToGRUrlInputDialogActivity.class), REQUEST_URL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// キャンセル時は処理無し
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (REQUEST_URL == requestCode) {
			url = data.getStringExtra("url");

			// 未認証の場合は認証画面へ
			if (0 >= new PreferencesUtil(getApplicationContext()).getOAuthCode().length()) {
				startActivityForResult(
						new Intent(this, AddToGRGoogleAccountInputDialogActivity.class), REQUEST_OAUTH);
			} else {
				addUrl();
			}
		} else if (REQUEST_OAUTH == requestCode) {
			addUrl();
		}
	}

	/**
	 * フィード追加開始
	 */
	private void addUrl() {
		// Disabled before the thread starts, so the button can't start a second add while this one
		// runs.
		findViewById(R.id.btn_add_to_gr).setEnabled(false);
		new AddUrl().makeStart(this, mHandler, url).start();
	}
}

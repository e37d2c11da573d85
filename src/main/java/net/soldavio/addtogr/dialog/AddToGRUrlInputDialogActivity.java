/*
 * Shows a URL entry screen titled with the app name and an input label. OK rejects text that is
 * empty or only whitespace with an alert, and otherwise returns the text under the extra "url"
 * with RESULT_OK. Cancel closes the screen without a result.
 */
package net.soldavio.addtogr.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.soldavio.addtogr.R;

/**
 * URL 入力画面
 */
public class AddToGRUrlInputDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトファイルあわせ
		setContentView(R.layout.urlinputdialog);

		// アプリ名+入力画面
		StringBuilder sbTitle = new StringBuilder();
		sbTitle.append(getResources().getString(R.string.app_name));
		sbTitle.append(" - ");
		sbTitle.append(getResources().getString(R.string.inputurl));
		setTitle(sbTitle.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick handler declared in a
	 * layout must have.
	 */
	public void onClickFromLayoutFileOK(View v) {

		// 入力情報取得
		EditText txtUrl = (EditText) findViewById(R.id.url);

		// 入力チェック
		if (0 >= txtUrl.getText().toString().trim().length()) {
			// The check trims first, so "   " counts as empty; the alert's OK button does nothing
			// and the screen stays open for another try.
			final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getTitle());
			dlg.setMessage(getResources().getString(R.string.message_noinput));
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// 処理無し
				}
			});
			dlg.show();
		} else {
			// URL取得
			String url = txtUrl.getText().toString();

			//リザルト
			Intent intent = new Intent();
			// The untrimmed text is returned, so surrounding spaces reach the caller as typed.
			intent.putExtra("url", url);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public void onClickFromLayoutFileCancel(View v) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}
}

/*
 * Checks the account, password and repeated password on the phone, then posts the encrypted
 * account and password to /register.php. "re" of "1" toasts and closes the screen. "2" reports
 * that the account exists, any other value a general error, and a null result a time-out.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.sydefen.comm.MyHttp;
import com.ui.pack.MyDialog2;
import com.video.h264.GlobalUtil;

/**
 * Registers an account on the user server (/register.php): "1" done, "2" the account exists.
 */
public class RegisActivity extends Activity implements MyHttp.MyHttpCallBack {
	private EditText account, password, password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regis);
		((TextView) findViewById(R.id.title_center_dev)).setText(R.string.register);
		account = (EditText) findViewById(R.id.et_account);
		password = (EditText) findViewById(R.id.et_password);
		password2 = (EditText) findViewById(R.id.et_password2);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		// The account is trimmed but the password is not, so spaces in it are kept and compared
		// exactly as typed.
		String ue = account.getText().toString().trim(), up = password.getText().toString();
		if (ue.isEmpty()) {
			Toast.makeText(this, R.string.account_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 0 passes. -1 is reported as a character error, and any other non-zero result as the 5 to
		// 20 length message.
		int result = MyHttp.spaceVerification(up, new int[] { 5, 20 });
		if (result != 0) {
			Toast.makeText(this, getString(R.string.input_err) + getString(R.string.IDS_Password)
					+ getString(result == -1 ? R.string.char_err : R.string.len_5_20), Toast.LENGTH_SHORT).show();
			return;
		}
		// The checks run in a fixed order, so only the first failure is shown: empty account, then
		// password format, then mismatch.
		if (!up.equals(password2.getText().toString())) {
			Toast.makeText(this, R.string.password_differ, Toast.LENGTH_SHORT).show();
			return;
		}
		new MyHttp(this, GlobalUtil.userURL, "/register.php", String.format("{\"ue\":\"%s\",\"up\":\"%s\"}",
				MyHttp.encryption(ue), MyHttp.encryption(up))).startPost();
	}

	@Override
	public void onGetHttpResult(String result) {
		String[] resolve = result == null ? null : MyHttp.parseJSONDecryption(result, new String[] { "re" });
		if (resolve != null && resolve[0].equals("1")) {
			Toast.makeText(this, R.string.register_ok, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			MyDialog2.initMyDialogBy1Buttoon(this, "", getString(resolve == null ? R.string.IDS_Time_Out
					: resolve[0].equals("2") ? R.string.account_exists : R.string.com_err), false, getString(R.string.sure));
		}
	}
}

/*
 * Posts the trimmed, encrypted account to /getpwd.php, with the field prefilled from the "account"
 * extra. The answer is written into a text view instead of a dialog, and the screen stays open so
 * the user can retry.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.gooclient.annicam.R;
import com.sydefen.comm.MyHttp;
import com.video.h264.GlobalUtil;

/**
 * Password recovery: asks the user server (/getpwd.php) for the account; "1" the password is sent
 * to the account's mail, "2" no such account.
 */
public class GetPasswordActivity extends Activity implements MyHttp.MyHttpCallBack {
	private EditText account;
	private TextView answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_password);
		((TextView) findViewById(R.id.title_center_dev)).setText(R.string.forget_password);
		account = (EditText) findViewById(R.id.et_account);
		answer = (TextView) findViewById(R.id.txt_result);
		String extra = getIntent().getStringExtra("account");
		// A missing extra leaves the field empty instead of putting null into it.
		account.setText(extra == null ? "" : extra);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MyHttp(GetPasswordActivity.this, GlobalUtil.userURL, "/getpwd.php", String.format("{\"ue\":\"%s\"}",
						MyHttp.encryption(account.getText().toString().trim()))).startPost();
			}
		});
	}

	@Override
	public void onGetHttpResult(String result) {
		String[] resolve = result == null ? null : MyHttp.parseJSONDecryption(result, new String[] { "re" });
		// Only "re" of "1" counts as sent. Any other value, not just "2", shows the
		// unknown-account text, and a null result shows the time-out.
		answer.setText(resolve == null ? R.string.IDS_Time_Out
				: resolve[0].equals("1") ? R.string.getpwd_sent : R.string.getpwd_unknown);
	}
}

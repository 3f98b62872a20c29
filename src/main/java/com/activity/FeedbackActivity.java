/*
 * Sends feedback to /feedback.php on the user server. The trimmed text and contact are each run
 * through MyHttp.encryption and placed in a JSON body. The answer comes back through
 * onGetHttpResult: "re" of "1" toasts and closes the screen, and anything else shows a one-button
 * dialog.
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
 * Feedback: a text and an optional contact, sent to the user server (/feedback.php).
 */
public class FeedbackActivity extends Activity implements MyHttp.MyHttpCallBack {
	private EditText text, contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		((TextView) findViewById(R.id.title_center_dev)).setText(R.string.feedback);
		text = (EditText) findViewById(R.id.et_text);
		contact = (EditText) findViewById(R.id.et_contact);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String t = text.getText().toString().trim();
				// Only the text is required. An empty contact is still sent, as an empty string.
				if (t.isEmpty()) {
					Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				new MyHttp(FeedbackActivity.this, GlobalUtil.userURL, "/feedback.php",
						String.format("{\"text\":\"%s\",\"contact\":\"%s\"}", MyHttp.encryption(t),
								MyHttp.encryption(contact.getText().toString().trim()))).startPost();
			}
		});
	}

	@Override
	public void onGetHttpResult(String result) {
		// A null result means no answer arrived and is shown as a time-out. A parsed answer whose
		// "re" is not "1" is shown as a general error.
		String[] resolve = result == null ? null : MyHttp.parseJSONDecryption(result, new String[] { "re" });
		if (resolve != null && resolve[0].equals("1")) {
			Toast.makeText(this, R.string.feedback_ok, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			MyDialog2.initMyDialogBy1Buttoon(this, "", getString(resolve == null ? R.string.IDS_Time_Out : R.string.com_err),
					false, getString(R.string.sure));
		}
	}
}

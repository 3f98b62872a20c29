/*
 * Entry screen that starts the Glnk client SDK on creation when MyRuntime reports support, and
 * opens Push2Activity from a button. Each time it resumes it shows the saved "is_started" flag,
 * and it releases the client on destroy. Back must be pressed twice within two seconds to finish.
 */
package com.obvaLia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.sydefen.utils.PreferenceUtil;

import glnk.client.GlnkClient;
import glnk.rt.MyRuntime;

public class MainActivity extends Activity {
    private long mExitTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_push);
        
        initLibSDK();
		
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,Push2Activity.class);
				startActivity(intent);
			}
		});
    }
    
	@Override
	protected void onResume() {
		
		// Read on every resume, so the label picks up changes made while another activity was in
		// front; it is false when never saved.
		boolean isStart = PreferenceUtil.getBoolean(this, "is_started", false);
		TextView txtview = (TextView)findViewById(R.id.txt_start_status);
		txtview.setText("\u05f4\u032c:" + isStart);
		
		super.onResume();
	}
    
	private void initLibSDK() {
		if (!MyRuntime.supported()) {
			Toast.makeText(this, "\ufffd\u0772\ufffd\u05a7\ufffd\u05b5\ufffd\ufffd\u05bb\ufffd", Toast.LENGTH_SHORT).show();
		} else {
			GlnkClient gClient = GlnkClient.getInstance();
			// The client is initialised, set to auto-update status, then started; onDestroy
			// releases it even when this branch was skipped.
			gClient.init(this.getApplication(), "YOUR_USER", "YOUR_PASSWORD", "YOUR_APP_ID", 1, 1);
			gClient.setStatusAutoUpdate(true);
			gClient.start();
		}
	}
	
    @Override
    protected void onDestroy() {
    	//释放 GlnkClient
    	GlnkClient.getInstance().release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 0 ms and 1500 ms finish the activity, while presses at 0 ms and
			// 2500 ms only show the toast again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "\ufffd\u0670\ufffd\u04bb\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the key, so the default back handling does not close the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

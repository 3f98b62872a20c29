/*
 * Shows a help page in a WebView under a titled header whose left image closes the screen. The
 * page is loaded from the app's bundled assets, and the Chinese, Brazilian Portuguese or English
 * copy is chosen from the default locale's language and country.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gooclient.annicam.R;

import java.util.Locale;

public class AcHelperHtml extends Activity {

	private ImageView mBack;

	private TextView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_helper);

		mBack = (ImageView) findViewById(R.id.title_left_image);
		mTitle = (TextView) findViewById(R.id.title_center_dev);

		mTitle.setText(R.string.help);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		WebView wv = (WebView) findViewById(R.id.helper_device_webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);

		// 设置系统语言,根绝不同的语言访问不同的语言
		if (getLocaleLanguage().equals("zh-CN")) {
			wv.loadUrl("file:///android_asset/help/html-zh/help_MyDevs.html");
		} else if (getLocaleLanguage().equals("pt-BR")) {
			wv.loadUrl("file:///android_asset/help/html-br/help_MyDevs.html");
		} else {
			wv.loadUrl("file:///android_asset/help/html-en/help_MyDevs.html");
		}

	};

	/**
	 * Joins language and country with a hyphen, so a default locale of pt_BR yields "pt-BR"; any
	 * other pair, including zh-TW or a bare "pt-", falls through to the English page.
	 */
	private String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}

}

/*
 * Builds the help-and-more page of a sliding-menu app, with rows for help, feedback, settings,
 * external pages and an app update check. onCreateView inflates the layout once and keeps it.
 * prepare then binds every row, attaches one shared click listener, shows the installed version
 * name and sets up the Umeng update listener, after which branding by app_name shows or hides
 * rows. For the version check, a worker thread fetches XML, parses it into AppBean.app entries and
 * posts them to handler, which compares version codes and may open updateApp's dialog. setSm must
 * be called before the close button is tapped.
 */
package com.quarevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AcHelperHtml;
import com.activity.FeedbackActivity;
import com.activity.SoftSetting;
import com.bean.AppBean;
import com.gooclient.annicam.R;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.util.NetUtils;
import com.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FgMore extends Fragment {

	/**
	 * Kept across onCreateView calls; the layout is inflated only while this is null, but prepare
	 * rebinds the fields and listeners each time.
	 */
	private View view;// 本页面布局view

	private static final String TAG = "FgMore";

	private Activity con;// 声明上下文

	ImageView close;// 关闭按钮

	RelativeLayout feedback;// 关于用户反馈

	RelativeLayout help;// 关于帮助
	
	RelativeLayout setting;

	RelativeLayout mCheckVersion;// 检查版本更新
	
	RelativeLayout banquan;// 版权声明
	RelativeLayout guanfang;// 官方网站
	
	RelativeLayout greatek_site1;// 认证主页
	RelativeLayout greatek_site2;// 认证主页
	RelativeLayout greatek_site3;// 认证主页
	RelativeLayout help_and_feedback_rel;

	/**
	 * Set from outside through setSm. The close button calls showMenu on it, so it must be set
	 * first.
	 */
	private SlidingMenu sm;
	
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private ImageView imageView7;
	private ImageView imageView9;
	ImageView imageView_greatek5;// 认证主页
	ImageView imageView_greatek6;// 认证主页
	ImageView imageView_greatek7;// 认证主页
	private TextView help_and_feedback_help_txt;
	private Dialog dialog;
	private Window dialogWindow;
	

	// 检查App版本更新地址
	private static final String UPDATE_URL = "https://common.vendor-one.example/appInfo/getinfo.aspx?name=Camviews";
	// 用于处理app升级服务器返回数据的整型常量
	protected static final int UPDATE_VERSION = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.help_and_feedback_activity,
					container, false);
		}

		// prepare must run before the branding block below, since that block uses the widget
		// fields it assigns.
		con = getActivity();
		prepare();// 页面布局准备

		// Branding by the app_name string: the first match wins and sets row and image visibility.
		// An unmatched name hides the version row and the same image views as one of the branded
		// cases.
		if (getString(R.string.app_name).equals("Greatek HD+ PRO")) {
			mCheckVersion.setVisibility(View.GONE);
			greatek_site1.setVisibility(View.VISIBLE);
			greatek_site2.setVisibility(View.VISIBLE);
			greatek_site3.setVisibility(View.VISIBLE);
			imageView_greatek5.setVisibility(View.VISIBLE);
			imageView_greatek6.setVisibility(View.VISIBLE);
			imageView_greatek7.setVisibility(View.VISIBLE);
		} else if (getString(R.string.app_name).equals("CamViews")) {
			mCheckVersion.setVisibility(View.VISIBLE);
		} else if(getString(R.string.app_name).equals("HIFOCUS HD")){
			// This branch also recolors the help text, the version text and the background. It
			// looks up about_version itself, since prepare keeps no field for it.
			help_and_feedback_help_txt.setTextColor(getResources().getColor(R.color.white));
			help.setBackgroundResource(R.drawable.cameralist_list_bg_selector_hifocus);
			TextView about_version = (TextView) view.findViewById(R.id.about_version);
			about_version.setTextColor(getResources().getColor(R.color.white));
			help_and_feedback_rel.setBackgroundColor(getResources().getColor(R.color.bc_hifocusgray));
			mCheckVersion.setVisibility(View.GONE);
			imageView5.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
			imageView6.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView9.setVisibility(View.GONE);
			
			
		} else if (getString(R.string.app_name).equals("AnniCam")) {
			banquan.setVisibility(View.VISIBLE);
			guanfang.setVisibility(View.VISIBLE);
			imageView9.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.VISIBLE);
			mCheckVersion.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
			
		}  else {
			mCheckVersion.setVisibility(View.GONE);
			imageView5.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
			imageView6.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView9.setVisibility(View.GONE);
		}

		return view;
	}

	private void prepare() {
		close = (ImageView) view.findViewById(R.id.help_and_feedback_close);
		if(getString(R.string.app_name).equals("HIFOCUS HD")){
			close.setBackgroundResource(R.drawable.title_menu_btn_hifocus);
		}

		help = (RelativeLayout) view.findViewById(R.id.help_and_feedback_help);

		feedback = (RelativeLayout) view
				.findViewById(R.id.help_and_feedback_feedback);
		
		setting = (RelativeLayout) view
				.findViewById(R.id.setting);
		
		banquan = (RelativeLayout) view
				.findViewById(R.id.banquan);

		guanfang = (RelativeLayout) view
				.findViewById(R.id.guanfang);

		help_and_feedback_help_txt = (TextView) view.findViewById(R.id.help_and_feedback_help_txt);
		 imageView1= (ImageView) view.findViewById(R.id.imageView1);
		 imageView2= (ImageView) view.findViewById(R.id.imageView2);
		 imageView3= (ImageView) view.findViewById(R.id.imageView3);
		 imageView5= (ImageView) view.findViewById(R.id.imageView5);
		 imageView4= (ImageView) view.findViewById(R.id.imageView4);
		 imageView7= (ImageView) view.findViewById(R.id.imageView7);
		 imageView6= (ImageView) view.findViewById(R.id.imageView6);
		 imageView9= (ImageView) view.findViewById(R.id.imageView9);
		
		mCheckVersion = (RelativeLayout) view
				.findViewById(R.id.help_and_feedback_version_layout);
		
		greatek_site1 = (RelativeLayout) view
				.findViewById(R.id.greatek_site1);
		greatek_site2 = (RelativeLayout) view
				.findViewById(R.id.greatek_site2);
		greatek_site3 = (RelativeLayout) view
				.findViewById(R.id.greatek_site3);
		help_and_feedback_rel = (RelativeLayout) view.findViewById(R.id.help_and_feedback_rel);
		
		imageView_greatek5 = (ImageView)  view
				.findViewById(R.id.imageView_greatek5);
		imageView_greatek6 = (ImageView)  view
				.findViewById(R.id.imageView_greatek6);
		imageView_greatek7 = (ImageView)  view
				.findViewById(R.id.imageView_greatek7);
		

		// All rows share one listener, which tells them apart by comparing the clicked view with
		// these fields. banquan, help_and_feedback_rel and the image views get no click handler.
		close.setOnClickListener(onclickListener);
		help.setOnClickListener(onclickListener);
		feedback.setOnClickListener(onclickListener);
		mCheckVersion.setOnClickListener(onclickListener);
		setting.setOnClickListener(onclickListener);
		greatek_site1.setOnClickListener(onclickListener);
		greatek_site2.setOnClickListener(onclickListener);
		greatek_site3.setOnClickListener(onclickListener);
		guanfang.setOnClickListener(onclickListener);

		// A failure to read the package info is ignored, leaving about_version unchanged.
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getActivity()
					.getPackageName(), 16384);
			String versionName = pinfo.versionName;
			int versionCode = pinfo.versionCode;
			if (getString(R.string.app_name).equals("Greatek HD+ PRO")) {
				((TextView) view.findViewById(R.id.about_version))
						.setText(getResources().getString(R.string.app_name) + " " + versionName);
			} else {
				((TextView) view.findViewById(R.id.about_version))
						.setText(getResources().getString(R.string.app_name) + " " + versionName);
			}

		} catch (PackageManager.NameNotFoundException e) {
		}

		prepareUmengUpdate();

	}

	/**
	 * 程序的升级更新配置，用umeng的升级服务器,弹出提示。
	 */
	private void prepareUmengUpdate() {
		// With auto popup off, the agent shows no dialog of its own; the listener below decides
		// what to show, and status codes not listed do nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// The dialog and toasts use the application context reached through
					// getActivity, so the fragment must still be attached when the answer arrives.
					UmengUpdateAgent.showUpdateDialog(getActivity()
							.getApplicationContext(), updateInfo);
					break;
				case 1: // has no update

					Toast.makeText(getActivity().getApplicationContext(),
							R.string.newest_version, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.not_at_wifi, Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.IDS_Time_Out, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Rows are matched by identity against the fields prepare assigned; a view not listed
			// falls through and does nothing.
			if (v == close) {// 点击关闭按钮，显示侧滑菜单
				sm.showMenu();
			} else if (v == help) {// 点击help按钮，进入help页面

				intent = new Intent(getActivity(), AcHelperHtml.class);
				startActivity(intent);
			} else if (v == feedback) {// 点击feedback按钮，进入feedback页面
				intent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent);
			} else if (v == mCheckVersion) {// 点击check version按钮，检查当前是否为最新版本

				// The check runs only for one app_name; for any other name, the row does nothing
				// even if shown.
				if (getString(R.string.app_name).equals("CamViews")) {
					checkAppVersion();
				}
			}else if (v == setting) {
				intent = new Intent(getActivity(), SoftSetting.class);
				startActivity(intent);
			} else if (v == greatek_site1) {// 认证主页
				// Each external-site row builds an ACTION_VIEW intent for its fixed address and
				// lets the system pick the app that opens it.
				Uri uri = Uri
						.parse("http://www.brand-one.example/ebook/guide.pdf");
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent1);

			} else if (v == greatek_site2) {
				Uri uri = Uri
						.parse("https://www.youtube.com/brandchannel");
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent2);

			} else if (v == greatek_site3) {
				Uri uri = Uri
						.parse("http://www.brand-one.example");
				Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent3);

			}else if (v == guanfang) {
				
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.vendor-two.example/");
				intent2.setData(content_url);
				startActivity(intent2);
			}
		}
	};

	/**
	 * 检测APP是否存在新版本
	 * 
	 */
	private void checkAppVersion() {
		// The network call and XML parse run on this worker so the main thread is not blocked.
		// Results go back only through handler, since views may be touched only on the main
		// thread.
		final Thread thread = new Thread() {

			@Override
			public void run() {
				String result = NetUtils.getHttp(UPDATE_URL);
				Log.i(TAG, "checkAppVersion   result=" + result);
				// A null or blank response yields a null stream here, which is passed to
				// XmlUtil.parse as is.
				InputStream is = getStringStream(result);

				List<String> fields = new ArrayList<String>();
				List<String> elements = new ArrayList<String>();
				fields.add("appVersion");
				fields.add("appVersionCode");
				fields.add("androidPath");
				fields.add("iosPath");
				fields.add("defaultPath");
				elements.add("appVersion");
				elements.add("appVersionCode");
				elements.add("androidPath");
				elements.add("iosPath");
				elements.add("defaultPath");
				List<AppBean.app> apps = XmlUtil.parse(is,
						AppBean.app.class, fields, elements, "app");

				for (AppBean.app type : apps) {
					Log.e(TAG, type.toString());
				}

				// obtainMessage takes a pooled Message bound to handler; what and obj carry the
				// parsed list to handleMessage.
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_VERSION;
				msg.obj = apps;
				handler.sendMessage(msg);
			}
		};

		thread.start();

	}

	// 检测版本升级的handler
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String verisonCode = "";
			String curVersion;
			String androidPath;
			// The user may have left the page before the answer came.
			if (getActivity() == null)
				return;

			switch (msg.what) {
			case UPDATE_VERSION:// 服务器返回的版本信息
				try {
					// The installed versionCode is read fresh and kept as text, then parsed back
					// to int for the comparison.
					verisonCode = String.valueOf(con.getPackageManager()
							.getPackageInfo(
									con.getPackageName(), 0).versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				List<AppBean.app> apps = (List<AppBean.app>) msg.obj;
				// Each server entry is checked on its own. For example, installed 12 and server 13
				// opens the update dialog, while installed 13 or higher shows the newest-version
				// toast; several entries give several prompts.
				for (AppBean.app app1 : apps) {
					curVersion = app1.getAppVersionCode();
					androidPath = app1.getAndroidPath();
					Log.i(TAG, "APP版本代码" + Integer.parseInt(verisonCode)
							+ ";服务器版本代码" + Integer.parseInt(curVersion));
					if (Integer.parseInt(verisonCode) < Integer
							.parseInt(curVersion)) {

						
							updateApp(androidPath);// 升级APP
										
					} else {
						Toast.makeText(
								getActivity().getApplicationContext(),
								R.string.newest_version, Toast.LENGTH_SHORT)
								.show();
					}

				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a full-screen dialog with later and now buttons. Both button listeners read the
	 * dialog field when clicked, so they act on the dialog most recently built here.
	 */
	private void updateApp(final String androidPath) {
		// 加载提示框布局
		View view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_update_app_version, null);
		dialog = new Dialog(getActivity(),
				R.style.Dialog_Fullscreen);
		TextView tv = (TextView) view2.findViewById(R.id.hint_tv);
		TextView img_quit = (TextView) view2.findViewById(R.id.img_quit);
		img_quit.setText(R.string.update_it_later);
		TextView img_order = (TextView) view2.findViewById(R.id.img_order);
		img_order.setText(R.string.update_it_now);

		tv.setText(R.string.new_version_to_update);
		// 点击"稍后更新"
		img_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// 点击立即更新，升级APP到最新版本
		img_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse(androidPath);
				intent.setData(content_url);
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no stock browser: any browser opens the link
					intent.setComponent(null);
					startActivity(intent);
				}
			}
		});

		// The animation and content are set on the window before show, so the first appearance
		// already uses them.
		dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setContentView(view2);
		dialog.setCancelable(true);
		dialog.show();
	}

	public InputStream getStringStream(String result) {
		// Returns null for a null, empty or whitespace-only result; otherwise it wraps the bytes
		// in the platform default charset, which is UTF-8 on Android.
		if (result != null && !result.trim().equals("")) {
			try {
				return new ByteArrayInputStream(result.getBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public SlidingMenu getSm() {
		return sm;
	}

	/**
	 * Stores the menu that the close button opens; nothing in this class clears it.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
}

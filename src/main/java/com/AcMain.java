/*
 * Hosts the main screen: a content container plus a sliding left menu of six entries, each
 * switching the container to a different fragment. onCreate gets the user name, then builds the
 * menu and the fragments, and shows the device fragment first. Menu clicks go through
 * MyOnClickListener to switchFragment, which tracks currentFg, recolours the menu and sets
 * orientation and screen-on flags. The back key and a result code of 2 both run exitApp, which
 * marks the app as exiting, releases the client on a background thread and finishes the activity.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AcLogin;
import com.quarevex.FgMore;
import com.quarevex.FgMyDev;
import com.quarevex.FgPicAndVideo;
import com.quarevex.FgRemotePlayback;
import com.quarevex.FgSetting;
import com.quarevex.FgUserInfo;
import com.gooclient.annicam.R;
import com.sydefen.comm.UpdataStatus;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.util.CircularImage;
import com.video.h264.GlobalUtil;

import common.db.GLog;
import common.device.EyeDeviceManager;
import common.util.Utils;

import glnk.client.GlnkClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AcMain extends SlidingFragmentActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Message codes handled by MainHandler; FINISH_TO_LOGIN also opens the login screen before
	 * finishing.
	 */
	private static final int FINISH_APP = 102;
	private static final int FINISH_TO_LOGIN = 103;
	private final String TAG = getClass().getSimpleName();
	private TextView title1_text;
	private String username;
	private SlidingMenu.CanvasTransformer mTransformer, mTransformer2;
	private SlidingMenu sm;
	private int screenWidth;
	/**
	 * Static reference set to this activity in onCreate; MainHandler uses it to build the login
	 * intent.
	 */
	public static Context mContext;
	/**
	 * Both codes reach the handler below, whose cases take no action.
	 */
	protected static final int REFRESH = 0;
	protected static final int UPDATE_VERSION = 1;

	FgPicAndVideo fgPicAndVideo;
	FgUserInfo fgUserInfo;
	FgMyDev fgMyDev;
	FgRemotePlayback fgRemotePlayback;
	FgMore fgMore;
	FgSetting fgSetting;
	private View view;
	/**
	 * The fragment passed as "from" on the next switch; it is first set when initView shows the
	 * device fragment.
	 */
	private Fragment currentFg = null;
	public MainHandler mHandler;
	private CircularImage user_img;
	private ImageView user_img_stealth;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				break;
			case UPDATE_VERSION:
				break;
			}
		}
	};
	/**
	 * Position in this array is the menu index used everywhere else, so title5 is index 4 and
	 * title6 is index 5.
	 */
	private int[] leftMenusId = { R.id.title1, R.id.title2, R.id.title3,
			R.id.title4, R.id.title5, R.id.title6

	};
	/**
	 * Entries stay null until initMenu fills them, so recolouring the menu before initSlidingMenu
	 * has run would fail.
	 */
	public View[] leftMenus = new View[leftMenusId.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every creation; exitApp is what sets it back to true.
		AppConfig.isExit = false;
		mHandler = new MainHandler();
		mContext = this;
		username = getIntent().getStringExtra("user_information");

		// Falls back to the stored name when the launching intent carries none, and stays null if
		// neither has one.
		if (username == null) {
			SharedPreferences mSettings = mContext.getSharedPreferences(
					"user_information", Context.MODE_PRIVATE);
			username = mSettings.getString("user_information", null);
		}

		// Order matters: username must be read before initSlidingMenu writes it into the menu
		// header, and initSlidingMenu must fill sm and leftMenus before initView hands sm to the
		// fragments and highlights an entry.
		initSlidingMenu();
		initView();
	}

	private InputStream stringTOInputStream(String in) {
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		handler.sendEmptyMessage(REFRESH);
		GLog.I(TAG, "+++++++++++onResume");
		super.onResume();
		// Attaches the same inflated menu view again on every resume.
		setBehindContentView(view);

		MobclickAgent.onResume(this);
		// Clears the "list" entry of the "void" preferences on each resume, as onDestroy also
		// does.
		SharedPreferences mySharedPreferences = getSharedPreferences("void",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("list", null);
		editor.commit();
	}

	private void initView() {

		// fgUserInfo built here is the instance the title1 click reuses; the other entries build
		// fresh fragments when clicked.
		fgUserInfo = new FgUserInfo();
		fgUserInfo.setSm(sm);

		fgMyDev = new FgMyDev();
		fgMyDev.setSm(sm);

		fgRemotePlayback = new FgRemotePlayback();
		fgRemotePlayback.setSm(sm);

		fgPicAndVideo = new FgPicAndVideo();
		fgPicAndVideo.setSm(sm);

		fgMore = new FgMore();
		fgMore.setSm(sm);

		fgSetting = new FgSetting();
		fgSetting.setSm(sm);

		// The first screen is the device fragment at menu index 1, put in with replace; later
		// switches remove the current one and add or show the next instead.
		fragmentTransaction(fgMyDev, 1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 滑动菜单颜色控制以及屏幕亮屏设置 */
	public void setMenuBkgColorAndScreenAttr(Fragment fg, int menuIndex) {
		// Highlights menuIndex and clears the others, so an index outside 0..5 leaves no entry
		// highlighted. The fg argument is not read: currentFg is, and it must be set first.
		int color_select = R.color.main_category_textview_selected;
		int color_unselect = R.color.transparent;
		for (int i = 0; i < leftMenus.length; i++) {
			int color = i == menuIndex ? color_select : color_unselect;
			leftMenus[i].setBackgroundColor(getResources().getColor(color));
		}

		// The screen is kept on while currentFg is a device or user info fragment (menu indices 1
		// and 0).
		if (currentFg instanceof FgMyDev || currentFg instanceof FgUserInfo) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	public void fragmentTransaction(Fragment fg, int index) {
		GLog.I("AcMain", "[fragmentTransaction] Switch Fragment");
		// currentFg is set before the recolour because setMenuBkgColorAndScreenAttr decides the
		// screen flag from currentFg, not from its argument.
		currentFg = fg;
		setMenuBkgColorAndScreenAttr(currentFg, index);

		// Closes the sliding menu so the new fragment is visible.
		showContent();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_layout, fg);
		transaction.commit();
	}

	/**
	 * Example: toindex 2 asks for portrait and adds FLAG_TURN_SCREEN_ON, while 0 or 1 adds
	 * keep-screen-on and follows the sensor. These flags are set even when "to" is null or equal
	 * to "from", but the menu, currentFg and the container change only when both differ.
	 */
	public void switchFragment(Fragment from, Fragment to, int toindex) {
		if (toindex == 0 || toindex == 1) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		showContent();
		if (from != null) {
			if (to != null) {
				// Fragment equality is identity, and clicks other than title1 create a new
				// instance, so this is false for them even when the same entry is clicked twice.
				if (!from.equals(to)) {
					currentFg = to;
					setMenuBkgColorAndScreenAttr(to, toindex);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (!to.isAdded()) { // 先判断是否被add过
						// The current fragment is removed, so the container holds only the new one.
						transaction.remove(from).add(R.id.main_layout, to)
								.commit(); // 移除当前的fragment，add下一个到Activity中
					} else {
						// A hidden fragment stays in the manager, keeping its state for a later
						// show.
						transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
					}
				}
			}
		}
	}

	private void initMenu(View view) {
		GLog.I("AcMain", "[initMenu]");
		// For some app_name values the circular image is hidden and a plain image shows the logo
		// instead.
		user_img = (CircularImage) view.findViewById(R.id.userimg);
		user_img_stealth = (ImageView) view.findViewById(R.id.userimg_stealth);
		if (getString(R.string.app_name).equals("Stealth CCTV Pro")
				|| getString(R.string.app_name).equals("Brocscctv")) {
			user_img.setVisibility(View.GONE);
			user_img_stealth.setVisibility(View.VISIBLE);
			user_img_stealth.setImageResource(R.drawable.soft_icon_logo);
		} else {
			user_img.setImageResource(R.drawable.soft_icon_logo);
		}
		for (int i = 0; i < leftMenusId.length; i++) {
			leftMenus[i] = view.findViewById(leftMenusId[i]);
			// Each entry gets its own listener instance; all of them dispatch on the clicked
			// view's id.
			leftMenus[i].setOnClickListener(new MyOnClickListener());
			if (i == 0) {
				if (getString(R.string.app_name).equals("Greatek HD+ PRO")
						|| getString(R.string.app_name).equals("PPA CAM PRO")
						|| getString(R.string.app_name).equals("VIGIA ONLINE")) {
					// For some app_name values entry 0, the user info entry, is disabled.
					leftMenus[i].setEnabled(false);
				}

			}
		}
	}

	private void initSlidingMenu() {
		GLog.I("AcMain", "[initSlidingMenu]");
		sm = getSlidingMenu();
		// The content view is set before the menu is inflated and attached behind it.
		setContentView(R.layout.ac_main);
		view = getLayoutInflater().inflate(R.layout.sliding_menu_left, null);
		initMenu(view);
		title1_text = (TextView) view.findViewById(R.id.title1_text);
		if (username != null) {
			title1_text.setText(username);
		}

		setBehindContentView(view);

		sm.setMode(SlidingMenu.LEFT);// 设置菜单栏在左边还是右边。
		sm.setFadeDegree(0.05f);// 描述的是SlidingMenu的visibility属性为Visibility的属性为View.VISIBLE时的"淡入/淡出"大小
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // 控制主界面触摸屏幕时候是否有反应

		mTransformer = new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float interpolatedRatio = (float) (1.0 - percentOpen * .25);
				canvas.scale(interpolatedRatio, interpolatedRatio,
						canvas.getWidth() / 100, canvas.getHeight() / 2);
			}
		};
		mTransformer2 = new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu from 0.75 when closed to 1.0 when open, pivoting at the left
				// edge and vertical middle; at percentOpen 0.5 the scale is 0.875.
				float interpolatedRatio = (float) (.75 + percentOpen * .25);
				canvas.scale(interpolatedRatio, interpolatedRatio, 0,
						canvas.getHeight() / 2);
			}

		};
		sm.setBehindCanvasTransformer(mTransformer2);
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wManager.getDefaultDisplay().getWidth();
		float screenHeight = (float) wManager.getDefaultDisplay().getHeight();
		// The menu takes half of the shorter screen side, so a 1080x1920 screen gives 540 in
		// either orientation.
		if (screenHeight < screenWidth) {
			sm.setBehindWidth((int) (screenHeight * 0.5));
		} else {
			sm.setBehindWidth((int) (screenWidth * 0.5));
		}

		// The edge margin used by TOUCHMODE_MARGIN is 10% of the width measured here once, for
		// example 108 at a width of 1080.
		sm.setTouchmodeMarginThreshold((int) (screenWidth * 0.1));
	}

	// 初始化本地数据
	private void initLocalData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences mySharedPreferences = getSharedPreferences("void",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("list", null);
		editor.commit();
	}

	/**
	 * Sets the exit flag and closes UpdataStatus before finishing.
	 */
	private void exitApp() {
		GLog.I("AcMain", "exitApp");
		AppConfig.isExit = true;
		EyeDeviceManager.getInstance();
		UpdataStatus.close(true);
		GLog.I("AcMain", "UpdataStatus close");
		// The release runs on a new thread, so finish() is reached without waiting for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				GlnkClient.getInstance().release();
			}
		}).start();
		GLog.I("AcMain", "getInstance release");
		finish();
	}

	/**
	 * The back key always returns true, so the default back behaviour never runs. When logged in,
	 * Utils.isFastDoubleClick with a 2000 ms window decides whether this press exits; otherwise a
	 * toast asks for another press. When not logged in, one press exits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mTag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (GlobalUtil.hasLogin) {
				if (Utils.isFastDoubleClick(null, 2000)) {
					exitApp();
					GLog.I("AcMain", "sendEmptyMessage FINISH_APP ");
					GLog.I("AcMain", "sendEmptyMessage FINISH_APP ALL");
				} else {
					Toast.makeText(
							this,
							getResources().getString(R.string.press_again_exit),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				exitApp();
			}
		} else {
			mTag = super.onKeyDown(keyCode, event);
		}
		return mTag;
	}

	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AcMain.this);
		builder.setMessage(getResources().getString(R.string.ExitMessage));
		builder.setTitle(getResources().getString(R.string.message));
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming ends the whole process, not just this activity; the negative
						// button only dismisses the dialog.
						System.exit(0);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.create().show();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {

	}

	/**
	 * Created in onCreate, so its messages are handled on the thread that ran onCreate.
	 */
	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_APP:
				finish();
				break;
			case FINISH_TO_LOGIN:
				Intent intent = new Intent(mContext, AcLogin.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps the clicked id to a fragment and menu index. fg stays null for title1 without an
	 * account and for unknown ids, so switchFragment then only applies the index 0 flags and
	 * orientation.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Fragment fg = null;
			int index = 0;
			int idClick = v.getId();
			GLog.I("AcMain", "[MyOnClickListener] idClick=0x"
					+ Integer.toHexString(idClick));
			switch (idClick) {
			case R.id.title1:
				// Without ISACCOUNT in "sharefile", auto login is switched off and the app goes
				// back to the login screen, ending this activity.
				SharedPreferences mSettings = getSharedPreferences(
						"sharefile", Context.MODE_PRIVATE);
				boolean isAccount = mSettings.getBoolean("ISACCOUNT", false);
				if (!isAccount) {
					mSettings.edit().putBoolean("AUTOLOGINSTATUS", false)
							.commit();
					Intent intent = new Intent(AcMain.this, AcLogin.class);
					AcMain.this.startActivity(intent);
					AcMain.this.finish();
				} else {
					fg = fgUserInfo;
					index = 0;
				}

				break;
			case R.id.title2:
				fg = new FgMyDev();
				index = 1;
				((FgMyDev) fg).setSm(AcMain.this.sm);

				break;
			case R.id.title3:
				fg = new FgRemotePlayback();
				index = 2;
				((FgRemotePlayback) fg).setSm(AcMain.this.sm);

				break;
			case R.id.title4:
				fg = new FgPicAndVideo();
				index = 3;
				((FgPicAndVideo) fg).setSm(AcMain.this.sm);

				break;
			case R.id.title6:
				fg = new FgSetting();
				index = 5;
				((FgSetting) fg).setSm(AcMain.this.sm);
				break;
			case R.id.title5:

				fg = new FgMore();
				index = 4;
				((FgMore) fg).setSm(AcMain.this.sm);

				break;
			default:
				break;
			}
			switchFragment(currentFg, fg, index);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AcMain", "[onActivityResult] arg0:" + requestCode + ",arg1:" + resultCode);
		// exitApp finishes at once; the queued FINISH_TO_LOGIN is handled after this method
		// returns, which opens the login screen.
		if (resultCode == 2) {
			exitApp();
			mHandler.sendEmptyMessage(FINISH_TO_LOGIN);
		}
	}
}

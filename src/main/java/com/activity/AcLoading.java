/*
 * Shows a full-screen splash, then after three seconds sends the user to the login screen or,
 * after signing in with stored credentials, to the main screen. onCreate first checks a build-wide
 * expiry date. If that date has passed, a dialog that can't be dismissed ends the process and
 * nothing is scheduled. Otherwise MyTimerTask runs on the main Handler and picks a sign-in path:
 * newlogin through HttpUtils, or login through MyHttp, whose reply comes back in onGetHttpResult.
 * On success both paths rebuild the shared EyeDeviceManager device list, start GlnkClient with the
 * push key from the manifest meta-data, start the push service and open AcMain.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.AcMain;
import com.AppApplication;
import com.AppConfig;
import com.android.volley.VolleyError;
import com.entity.LoginDataEntity;
import com.entity.LoginInfoEntity;
import com.entity.NormalMsgEntity;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.MyProgressDialog;
import com.sydefen.comm.MyHttp;
import com.sydefen.comm.UpdataStatus;
import com.obvaLia.NewPushService;
import com.obvaLia.SoftInfo;
import com.ui.pack.MyDialog2;
import com.umeng.analytics.MobclickAgent;
import com.util.GsonUtils;
import com.util.HttpUtils;
import com.util.SharedUtils;
import com.video.h264.GlobalUtil;

import common.db.GLog;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;

import glnk.client.GlnkClient;
import glnk.rt.MyRuntime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyHttpCallBack so that login() can pass this activity as the callback for the sign-in
 * post, and the reply arrives in onGetHttpResult.
 */
public class AcLoading extends Activity implements MyHttp.MyHttpCallBack {
	public static final String TAG = AcLoading.class.getSimpleName();
	/**
	 * Created while the activity is constructed on the main thread, so posted tasks run on the UI
	 * thread and may start activities directly.
	 */
	public Handler H = new Handler();
	/**
	 * Holds the delayed routing task so that onDestroy can withdraw it if the activity goes away
	 * before the three seconds are up.
	 */
	public TimerTask task = null;
	private SharedPreferences mSettings;
	private Context mContext;
	private boolean mRePushRegister = false;
	/**
	 * Stays false unless MyTimerTask reads it from settings; onGetHttpResult only sends a failed
	 * sign-in back to AcLogin when it is true.
	 */
	private boolean autoLogin = false;
	private LoginInfoEntity loginInfoEntity;
	private NormalMsgEntity normalMsgEntity;
	/**
	 * Set by newlogin and read by NewloadAccountInfo, which passes it trimmed to AcMain as
	 * user_information.
	 */
	String account = "";
	String password = "";
	private AppApplication appApplication;
	private SharedUtils sharedUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 横竖屏切换Theme
		Configuration config = getResources().getConfiguration();
		// The theme is chosen from the current orientation before the layout is inflated, so the
		// first frame already has the matching splash background; any other orientation value
		// keeps the manifest theme.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			this.setTheme(R.style.Theme_AppStartLoad);
		else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			this.setTheme(R.style.Theme_AppStartLoad_land);

		GLog.I(TAG, "onCreate++++++++");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.loading);
		// The same preferences file holds the stored login account, password, auto-login flags and
		// device ID that are read below.
		mSettings = getSharedPreferences("sharefile", Context.MODE_PRIVATE);
		appApplication = (AppApplication) getApplication();
		sharedUtils = appApplication.getSharedUtils();
		mContext = this;

		// An expired build shows the exit dialog inside CheckTime and schedules nothing, so the
		// splash stays until the user taps exit.
		if (CheckTime()) {
			GLog.I(TAG, "CheckTime()++++++++");
		} else {
			// TimerTask is a Runnable, so it is posted to the Handler rather than run by a Timer,
			// and it runs once on the main thread after 3000 ms.
			task = new MyTimerTask();
			// 先清空再传递
			H.removeCallbacks(task);
			H.postDelayed(task, 3000);
			// A failed runtime check only shows a short notice; routing still goes ahead on the
			// timer.
			if (!MyRuntime.supported()) {
				Toast.makeText(this,
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
						Toast.LENGTH_SHORT).show();
				GLog.I(TAG, "MyRuntime.supported()++++++++");
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only when the activity handles orientation changes itself instead of being
		// recreated, so the theme is not reapplied and the loading view's background is swapped by
		// hand.
		super.onConfigurationChanged(newConfig);
		// 横竖屏Theme换背景图
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			findViewById(R.id.loading).setBackgroundResource(R.drawable.soft_loading);
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			findViewById(R.id.loading).setBackgroundResource(R.drawable.soft_loading_land);
	}

	/**
	 * Returns true, after showing OutOfTimeExitDialog, when GlobalUtil.TIMELIMIT is on and today
	 * is later than the year, month and day in GlobalUtil.TimeArray; the limit day itself still
	 * passes. Calendar.MONTH counts from zero, hence the +1. For a limit of month 6, day 15 in a
	 * given year, month 6 day 16 of that year trips it, while any date in an earlier year never
	 * does.
	 */
	private boolean CheckTime() {
		Calendar calendar = Calendar.getInstance();
		int newYear = calendar.get(Calendar.YEAR);
		int newMonth = calendar.get(Calendar.MONTH);
		int newDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (GlobalUtil.TIMELIMIT) {
			if (newYear > GlobalUtil.TimeArray[0]) {
				OutOfTimeExitDialog(this);
				return true;
			} else if (newYear == GlobalUtil.TimeArray[0]) {
				if ((newMonth + 1) > GlobalUtil.TimeArray[1]) {
					OutOfTimeExitDialog(this);
					return true;
				} else if ((newMonth + 1) == GlobalUtil.TimeArray[1]) {
					if ((newDay) > GlobalUtil.TimeArray[2]) {
						OutOfTimeExitDialog(this);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Compares the dotted parts of both strings pairwise as integers, up to the shorter length,
	 * and returns true at the first position where ver1's part is smaller; for example, "1.2"
	 * against "1.3" gives true at the second part. Returns false when either string is null, and a
	 * non-numeric part throws NumberFormatException.
	 */
	private boolean hasNewVersion(String ver1, String ver2) {
		String[] ver1s = split(ver1, ".");
		String[] ver2s = split(ver2, ".");
		if (ver1s == null || ver2s == null)
			return false;
		int length = (ver1s.length > ver2s.length) ? ver2s.length : ver1s.length;
		for (int i = 0; i < length; i++) {
			if (Integer.parseInt(ver1s[i]) < Integer.parseInt(ver2s[i]))
				return true;
		}
		return false;
	}

	/**
	 * Splits on every occurrence of the literal separator and keeps empty pieces: "1.2.3" gives 1,
	 * 2, 3; "a." gives "a" and ""; a string without the separator gives a one-element array. A
	 * null input or separator gives null.
	 */
	private String[] split(String data, String c) {
		if (data == null || c == null)
			return null;
		ArrayList<String> strs = new ArrayList<String>();
		while (true) {
			int index = data.indexOf(c);
			if (index == -1) {
				strs.add(data);
				break;
			}

			strs.add(data.substring(0, index));
			data = data.substring(index + c.length());
		}

		return strs.toArray(new String[0]);
	}

	@Override
	protected void onResume() {
		// Reports the screen to the analytics agent; this pairs with the call in onPause so that
		// session time is measured.
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Withdraws the routing task if it has not run yet, so a destroyed splash doesn't start
		// AcMain or AcLogin later.
		H.removeCallbacks(task);
		EyeDeviceManager.getInstance().setContext(this);
	}

	/**
	 * Decides the destination once the delay ends. autoLogin comes from AUTOLOGINSTATUS, except
	 * for three app names where it stays false. When autoLogin and the ISACCOUNT flag are both
	 * set, the app signs in with newlogin when GlobalUtil.PlatformFlag is on and with login("3")
	 * otherwise. Every other combination starts GlnkClient and opens AcLogin or AcMain without a
	 * network sign-in.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			// The multicast lock is created once per process and kept in GlobalUtil, so later
			// launches reuse it; creating it doesn't acquire it.
			if (GlobalUtil.lock == null) {
				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				GlobalUtil.lock = manager.createMulticastLock("test wifi");
				GLog.I("", "test wifi:" + GlobalUtil.lock.toString());
			}

			boolean PlatformFlag = GlobalUtil.PlatformFlag;

			if (!getString(R.string.app_name).equals("Greatek HD+ PRO")
					&& !getString(R.string.app_name).equals("PPA CAM PRO")
					&& !getString(R.string.app_name).equals("VIGIA ONLINE")) {
				autoLogin = mSettings.getBoolean("AUTOLOGINSTATUS", false);
			}

			boolean loginFlg = mSettings.getBoolean("ISACCOUNT", false);

			if (autoLogin && loginFlg) {
				if (PlatformFlag) {
					newlogin();
					return;
				}
				// "3" is encrypted and sent as the flag field of the sign-in body.
				login("3");
			} else if (!autoLogin) {
				if (getString(R.string.app_name).equals("Greatek HD+ PRO")
						|| getString(R.string.app_name).equals("PPA CAM PRO")
						|| getString(R.string.app_name).equals("VIGIA ONLINE")) {
					GLog.I(TAG, "getString(R.string.app_name)  :" + getString(R.string.app_name));
					// Each branch without a network sign-in repeats the same GlnkClient start-up
					// as the load methods: init, automatic status updates, the app key from the
					// LT_PUSH_KEY manifest meta-data entry, then start.
					GlnkClient gClient = GlnkClient.getInstance();
					gClient.init(getApplication(), "GLNK_USER", "GLNK_DATE", "GLNK_PASSWORD", 1, 1);
					gClient.setStatusAutoUpdate(true);
					GLog.I(TAG, "gClient init OK  :");
					ApplicationInfo appInfo = null;
					try {
						appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						GLog.I(TAG, "getPackageManager   :" + e.getMessage());
						e.printStackTrace();
					}
					String msg = appInfo.metaData.getString("LT_PUSH_KEY");
					GLog.I(TAG, "LT_PUSH_KEY:" + msg + "AcLoading====>Line232");
					gClient.setAppKey(msg);
					gClient.start();
					GLog.I(TAG, "gClient  start() :");
					Intent intent = new Intent(AcLoading.this, AcMain.class);
					intent.putExtra("user_information", "");
					startActivity(intent);
					// finish() keeps the splash off the back stack, so pressing Back on the next
					// screen doesn't return here.
					finish();
				} else {
					GlnkClient gClient = GlnkClient.getInstance();
					gClient.init(getApplication(), "GLNK_USER", "GLNK_DATE", "GLNK_PASSWORD", 1, 1);
					gClient.setStatusAutoUpdate(true);
					ApplicationInfo appInfo = null;
					try {
						appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String msg = appInfo.metaData.getString("LT_PUSH_KEY");
					GLog.I("NewPushService", "LT_PUSH_KEY:" + msg + "AcLoading====>Line232");
					gClient.setAppKey(msg);
					gClient.start();
					Intent intent = new Intent(AcLoading.this, AcLogin.class);
					startActivity(intent);
					finish();
				}

			} else if (autoLogin && !loginFlg) {
				GlnkClient gClient = GlnkClient.getInstance();
				gClient.init(getApplication(), "GLNK_USER", "GLNK_DATE", "GLNK_PASSWORD", 1, 1);
				gClient.setStatusAutoUpdate(true);
				ApplicationInfo appInfo = null;
				try {
					appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String msg = appInfo.metaData.getString("LT_PUSH_KEY");
				GLog.I("NewPushService", "LT_PUSH_KEY:" + msg + "AcLoading====>Line232");
				gClient.setAppKey(msg);
				gClient.start();
				Intent intent = new Intent(mContext, AcMain.class);
				intent.putExtra("user_information", "");
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Builds the expiry dialog, which can't be dismissed with Back or outside taps. Its positive
	 * button finishes the activity, tells the analytics agent the process is ending, then kills
	 * the process; the cancel listener does the same if the dialog is cancelled programmatically.
	 */
	public void OutOfTimeExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.soft_icon);
		builder.setTitle(R.string.softOutOfTimeTittle);
		builder.setMessage(context.getResources().getString(R.string.softOutOfTimeInfo));
		builder.setPositiveButton(R.string.softOutOfTimeExit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AcLoading.this.finish();
				// 友盟
				MobclickAgent.onKillProcess(AcLoading.this);
				// Killing the process ends every activity and service of the app, not just this
				// screen.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		Dialog dialog = builder.create();
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AcLoading.this.finish();
				// 友盟
				MobclickAgent.onKillProcess(AcLoading.this);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		};
		dialog.setCancelable(false);
		dialog.setOnCancelListener(onCancelListener);
		dialog.show();

	}

	/**
	 * Platform sign-in. Posts the stored account and password to user_login through the HttpUtils
	 * singleton and handles the reply in the listener below. The local password hides the field of
	 * the same name, and the final copies let the listener store exactly what was sent.
	 */
	public  void newlogin() {// 新的登录

		account = mSettings.getString(EditorKey.LOGINACCOUNT, "");
		String password = mSettings.getString(EditorKey.LOGINPASSWORD, "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", account);
		map.put("userpwd", password);
		map.put("terminaltype", "1");
		map.put("type", "1");
		final HttpUtils getHttpUtils = HttpUtils.getInstance();
		final String mAccount = account;
		final String mPassword = password;
		// Raised while the request is in flight; onFailure and NewloadAccountInfo lower it again.
		GlobalUtil.isLoging = true;

		MyProgressDialog.initMyProgressDialog(mContext, mContext.getResources().getString(R.string.wait),
				mContext.getResources().getString(R.string.loging), false, false, null, true);
		getHttpUtils.doInit(map, mContext, "user_login");
		getHttpUtils.setResposeListener(new HttpUtils.ResposeListener() {

			@Override
			public void onSuccess(JSONObject response) {
				MyProgressDialog.dismiss();
				String newMsg = null;
				try {
					// The whole reply is re-read as GBK and URL-decoded before it is mapped to
					// LoginInfoEntity, while the device list comes from the undecoded data field.
					// If GBK isn't available, newMsg stays null.
					newMsg = getURLDecoderString(new String(response.toString().getBytes(), "GBK"));
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				try {
					String data = response.getString("data");
					List<LoginDataEntity> loginDataEntities = GsonUtils.jsonToList(data, LoginDataEntity.class);
					loginInfoEntity = GsonUtils.jsonToEntity(newMsg, LoginInfoEntity.class);
					String retcode = loginInfoEntity.getRetcode();
					loginInfoEntity.getTerminaltype();

					// Only retcode "0" counts as success. The credentials are then saved both
					// through SharedUtils and in the settings file, where LOGINID gets the account
					// name.
					if (retcode.equals("0")) {
						sharedUtils.setString(SharedUtils.USERNAME, mAccount);
						sharedUtils.setString(SharedUtils.USERPWD, mPassword);
						sharedUtils.setString(SharedUtils.USERID, loginInfoEntity.getUserid());
						sharedUtils.setString(SharedUtils.SID, loginInfoEntity.getSid());

						GlobalUtil.hasLogin = true;

						MyProgressDialog.dismiss();

						mSettings.edit().putString(EditorKey.LOGINACCOUNT, mAccount).commit();
						mSettings.edit().putString(EditorKey.LOGINPASSWORD, mPassword).commit();
						mSettings.edit().putString(EditorKey.LOGINID, mAccount).commit();

						NewloadAccountInfo(loginDataEntities);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors reuse the network-failure handling with no tip, which sends the
					// user to AcLogin.
					onFailure(null, null);
				} catch (IOException e) {
					e.printStackTrace();
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(VolleyError error, String errStr) {
				MyProgressDialog.dismiss();
				if (errStr != null && errStr.length() > 0) {

					normalMsgEntity = GsonUtils.jsonToEntity(errStr, NormalMsgEntity.class);
					String retcode = normalMsgEntity.getRetcode();
					String errTip = "";

					if (retcode.equals("-1")) {
						errTip = mContext.getResources().getString(R.string.login_fail);
					} else if (retcode.equals("1003")) {
						errTip = mContext.getResources().getString(R.string.id_password_err);
					} else if (retcode.equals("1004")) {
						errTip = mContext.getResources().getString(R.string.com_err);
					}
					Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT).show();
				}
				GlobalUtil.isLoging = false;
				Intent intent = new Intent(AcLoading.this, AcLogin.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Sign-in through MyHttp. Validates the stored password, encrypts each field with
	 * MyHttp.encryption and posts a JSON body to GlobalUtil.userURL plus /sign.php with this
	 * activity as the callback, so the reply lands in onGetHttpResult.
	 */
	public void login(String type) {
		GLog.I(TAG, "login()++++++++" + type);

		String account = mSettings.getString(EditorKey.LOGINACCOUNT, "");
		;
		String password = mSettings.getString(EditorKey.LOGINPASSWORD, "");
		;

		String language = getResources().getString(R.string.push_language);
		String pushtype = "3";
		int[] len = new int[2];
		len[0] = 5;
		len[1] = 20;
		// spaceVerification returns 0 when the password passes; -1 selects the character-error
		// text and -2 the 5-to-20 length text, matching len. On failure only a toast is shown, no
		// request is sent, and the splash stays open.
		int result = MyHttp.spaceVerification(password, len);
		if (result != 0) {
			String string;
			string = getResources().getString(R.string.input_err);
			string += getResources().getString(R.string.IDS_Password);
			if (result == -1) {
				string += getResources().getString(R.string.char_err);
			} else if (result == -2) {
				string += getResources().getString(R.string.len_5_20);
			}
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
			GLog.I(TAG, "login()++++++++ errTip " + string);
		} else {
			account = MyHttp.encryption(account);
			password = MyHttp.encryption(password);
			language = MyHttp.encryption(language);
			pushtype = MyHttp.encryption(pushtype);
			type = MyHttp.encryption(type);
			String deviceID = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
			// The push token is the push ID prefix and the stored device ID joined by a slash,
			// encrypted like the other fields.
			String token = MyHttp.encryption(GlobalUtil.push_IDPrefix + "/" + deviceID);


			// The keys ue, up, token, ptype, plang and flag carry the account, password, token,
			// push type, language and the caller's type.
			final String postinfo = String.format(
					"{\"ue\":\"%s\",\"up\":\"%s\",\"token\":\"%s\",\"ptype\":\"%s\",\"plang\":\"%s\",\"flag\":\"%s\"}",
					account, password, token, pushtype, language, type);

			boolean firstInstall = false;
			GlobalUtil.isLoging = true;
			if (firstInstall) {
				final String canelpostinfo = String.format("{\"token\":\"%s\"}", token);
				MyHttp.MyHttpCallBack iMyHttpCallBack = new MyHttp.MyHttpCallBack() {
					@Override
					public void onGetHttpResult(String result) {
						GLog.E(TAG, "result :::::::::::::::: " + result);
						if (result == null || result == "" || result.length() == 0) {
							MyProgressDialog.dismiss();
							String errTip = mContext.getResources().getString(R.string.IDS_Time_Out);

							Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT).show();
						} else {
							String[] resolve = MyHttp.parseJSONDecryption(result, new String[] { "re" });
							String errTip;
							errTip = mContext.getResources().getString(R.string.login_fail);
							if (result == "" || result.length() == 0 || resolve == null)
								errTip = mContext.getResources().getString(R.string.IDS_Time_Out);
							else {
								if (resolve[0].equals("-1"))
									errTip = mContext.getResources().getString(R.string.com_err);
								else if (resolve[0].equals("1")) {
									MyHttp iMyHttp = new MyHttp(this, GlobalUtil.userURL, "/sign.php",
											postinfo);
									iMyHttp.startPost();
									mSettings.edit().putBoolean(EditorKey.FIRSTINSTALL, false).commit();
								} else if (resolve[0].equals("2")) {
									errTip = mContext.getResources().getString(R.string.login_fail) + ":"
											+ mContext.getResources().getString(R.string.id_password_err);
								} else if (resolve[0].equals("3")) {
									errTip = mContext.getResources().getString(R.string.id_password_err);
								}
							}
						}

					}

				};
				MyHttp iMyHttp = new MyHttp(iMyHttpCallBack, GlobalUtil.userURL, "/cancel.php", canelpostinfo);
				iMyHttp.startPost();
			} else {
				// Shows the blocking progress dialog before posting; onGetHttpResult or
				// loadAccountInfo dismisses it.
				MyProgressDialog.initMyProgressDialog(mContext, getResources().getString(R.string.wait),
						getResources().getString(R.string.loging), false, false, null, true);
				MyHttp iMyHttp = new MyHttp(this, GlobalUtil.userURL, "/sign.php", postinfo);
				iMyHttp.startPost();
			}

		}

	}

	/**********************************************************
	 * 实现MyHttpCallBack
	 **********************************************************/
	@Override
	public void onGetHttpResult(String result) {
		// A null or empty reply counts as a time-out and sends the user to AcLogin. Otherwise the
		// reply is decrypted into re, dlist and clist. An re of 1 or 5 loads the device lists and
		// moves on to AcMain, and 5 also sets mRePushRegister. Other codes show an error dialog,
		// except 4, which sends the sign-in again.
		GLog.E(TAG, "onGetHttpResult result :::::::::::::::: " + result);
		if (result == null || result == "" || result.length() == 0) {
			MyProgressDialog.dismiss();
			String errTip = getResources().getString(R.string.IDS_Time_Out);
			Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(AcLoading.this, AcLogin.class);
			startActivity(intent);
			finish();
		} else {
			String[] resolve = MyHttp.parseJSONDecryption(result, new String[] { "re", "dlist", "clist" });
			String errTip;
			try {
				if (resolve != null && (resolve[0].equals("1") || resolve[0].equals("5"))) {
						if (resolve != null && resolve[0].equals("5")) {
							mRePushRegister = true;
							GlobalUtil.hasLogin = true;
							loadAccountInfo(resolve);
						} else {
							mRePushRegister = false;
							GlobalUtil.hasLogin = true;
							loadAccountInfo(resolve);
						}

					} else {
						MyProgressDialog.dismiss();
						errTip = getResources().getString(R.string.login_fail);
						if (resolve[0].equals("-1")) {
							errTip = getResources().getString(R.string.com_err);
						} else if (resolve[0].equals("2")) {
							errTip = getResources().getString(R.string.login_fail) + ":"
									+ getResources().getString(R.string.id_password_err);
						} else if (resolve[0].equals("3")) {
							errTip = getResources().getString(R.string.id_password_err);
						} else if (resolve[0].equals("4")) {
							login("3");
							return;
						}
						// The error dialog appears in each failing case, but the screen only moves
						// to AcLogin when autoLogin is set; otherwise the splash stays behind the
						// dialog.
						MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
								getResources().getString(R.string.sure));
						if (autoLogin) {
							Intent intent = new Intent(AcLoading.this, AcLogin.class);
							startActivity(intent);
							finish();
						}
						GlobalUtil.isLoging = false;
					}
			} catch (Exception e) {
				// Any exception while reading resolve, including a null parse result reaching
				// resolve[0], ends here with the generic failure dialog and no navigation.
				e.printStackTrace();
				GLog.I(TAG, "login() Exception++++++++" + e.getMessage());
				MyProgressDialog.dismiss();
				errTip = getResources().getString(R.string.login_fail);
				MyDialog2.initMyDialogBy1Buttoon(AcLoading.this, "", errTip, false,
						getResources().getString(R.string.sure));
				GlobalUtil.isLoging = false;
			}

		}
	}

	/**
	 * Rebuilds the device list from the platform reply. removeAll(0) clears the manager first.
	 * Each entry is then found or created by name and filled with its ID, the account's user ID, a
	 * fixed device password, GlobalUtil.CompanyIdentity, one channel and alarms off, then saved;
	 * the device-info string comes out as "|<devid>||". An exception inside the loop ends the loop
	 * silently, and start-up continues with whatever was already saved.
	 */
	private void NewloadAccountInfo(List<LoginDataEntity> loginDataEntities) {
		try {
			String[] LongData;
			EyeDeviceManager manager = EyeDeviceManager.getInstance();
			manager.removeAll(0);
			for (LoginDataEntity loginDataEntity : loginDataEntities) {
				String deviceID = loginDataEntity.getDevid();
				String deviceName = loginDataEntity.getdevname();
				String deviceUser = loginDataEntity.getUserid();
				String deviceUserPwd = "admin";
				int pushSwitch = 0;
				String deviceInvitation = "";
				String facID = GlobalUtil.CompanyIdentity;
				EyeDeviceInfo info = manager.getDeviceInfo(deviceName);
				if (info == null) {
					info = manager.createDeviceInfo(deviceName);
				}
				info.set_devid(deviceID);
				GLog.I(TAG, "deviceName " + deviceName + " deviceId " + info.get_devid());

				info.setUser(deviceUser);
				info.setPassword(deviceUserPwd);
				info.setCompanyID(facID);
				LongData = new String[5];
				LongData[0] = "";
				LongData[1] = deviceID;
				LongData[2] = "";
				LongData[3] = "";
				LongData[4] = deviceInvitation;
				String deviceInfo = "|" + LongData[1] + "|" + LongData[2] + "|" + LongData[4];
				int chanTotal = 1;
				info.setChanTotal((byte) chanTotal);
				info.setDeviceInfo(deviceInfo);
				info.setAlarmOpen(pushSwitch);
				info.setCompanyID(facID);
				manager.setCompanyIDMapFor(info.getUID(), info.getCompanyID());
				manager.saveStore(deviceName);
			}
		} catch (Exception e) {
		}
		// Start-up after the list is in place: the status updater, GlnkClient with the manifest
		// push key and the push service run, then AcMain opens with the trimmed account as
		// user_information.
		SoftInfo.start();
		UpdataStatus.updataStatus(null, 1);
		GlnkClient gClient = GlnkClient.getInstance();
		gClient.init(getApplication(), "GLNK_USER", "GLNK_DATE", "GLNK_PASSWORD", 1, 1);
		gClient.setStatusAutoUpdate(true);
		ApplicationInfo appInfo = null;
		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String msg = appInfo.metaData.getString("LT_PUSH_KEY");
		gClient.setAppKey(msg);
		gClient.start();

		AppConfig config = new AppConfig();
		NewPushService.start(mContext);

		Intent intent = new Intent(mContext, AcMain.class);
		intent.putExtra("user_information", account.trim());
		startActivity(intent);
		GlobalUtil.isLoging = false;
		finish();

	}

	/**
	 * Rebuilds devices from the MyHttp reply. resolve[1] holds records separated by ';', each with
	 * fields separated by '|': 0 is the device ID, 1 the host:port or UID, 2 the name, 3 the user,
	 * 4 the password, 5 the channel count, 6 the push switch, 12 the company ID and 14 the remark.
	 * A record with fewer than 15 fields throws, and the outer catch shows the failure dialog.
	 */
	private void loadAccountInfo(String[] resolve) {
		try {
			String dlistJson = resolve[1];
			String[] dlistJsonData = MyHttp.split(dlistJson, ";");
			EyeDeviceManager manager = EyeDeviceManager.getInstance();
			manager.removeAll(0);
			if (dlistJsonData != null) {
				// The loop stops one short, so the piece after the final ';' is never read.
				for (int i = 0; i < dlistJsonData.length - 1; i++) {
					String[] LongData = MyHttp.split(dlistJsonData[i], "|");
					String deviceID = LongData[0];
					String deviceName = LongData[2];
					String deviceUser = LongData[3];
					String deviceUserPwd = LongData[4];
					String deviceChannel = LongData[5];
					String deviceRemark = LongData[14];
					Log.d(TAG, "parse dlistJson" + deviceName + deviceID);
					int pushSwitch = 0;
					try {
						// A missing or non-numeric push switch leaves alarms off (0).
						pushSwitch = Integer.parseInt(LongData[6]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String deviceInvitation = "";
					String facID = LongData[12];
					EyeDeviceInfo info = manager.getDeviceInfo(deviceName);
					if (info == null) {
						info = manager.createDeviceInfo(deviceName);
					}

					// "host:port" sets host and port, anything else is a UID
					if (LongData[1] != null && LongData[1].contains(":")) {
						String[] hostInfo = LongData[1].split(":");
						info.setHost(hostInfo[0]);
						try {
							// Only the part after the first colon is parsed as the port, so
							// cam:8000 gives port 8000; a trailing colon or a non-numeric port is
							// caught and leaves the port unset.
							int port = Integer.parseInt(hostInfo[1]);
							info.setPort(port);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						info.setUID(LongData[1]);
					}
					info.setUser(deviceUser);
					info.setPassword(deviceUserPwd);
					info.setCompanyID(facID);
					// The raw fields have all been read, so the array is reused to build the
					// device-info string "|<deviceID>||".
					LongData = new String[5];
					LongData[0] = "";
					LongData[1] = deviceID;
					LongData[2] = "";
					LongData[3] = "";
					LongData[4] = deviceInvitation;
					String deviceInfo = "|" + LongData[1] + "|" + LongData[2] + "|" + LongData[4];
					int chanTotal = 1;
					try {
						chanTotal = Integer.parseInt(deviceChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A non-blank remark is appended as |+remark+, with Tutk marked as +Tutk
					// unless already so; for example, remark Tutk gives "|<deviceID>|||++Tutk+".
					if (deviceRemark != null && !deviceRemark.trim().equals("")) {
						if (!deviceRemark.contains("+Tutk")) {
							deviceRemark = deviceRemark.replace("Tutk", "+Tutk");
						}
						deviceInfo += "|+" + deviceRemark + "+";
					}
					// The cast keeps only the low byte, so a channel count above 127 wraps to a
					// negative value; for example, 200 becomes -56.
					info.setChanTotal((byte) chanTotal);
					info.setDeviceInfo(deviceInfo);
					info.setAlarmOpen(pushSwitch);
					info.setCompanyID(facID);
					// Records the UID-to-company mapping in the manager as well as on the device
					// itself.
					manager.setCompanyIDMapFor(info.getUID(), info.getCompanyID());
					GLog.I("March", " name " + info.getDeviceName() + " UID " + info.getUID() + " pushState "
							+ info.getAlarmOpen());
					manager.saveStore(deviceName);

				}
			}
			// resolve[2] uses the same record format, but only fields 0 to 5 are read, and these
			// entries are added to the list built above without clearing it.
			dlistJson = resolve[2];
			dlistJsonData = MyHttp.split(dlistJson, ";");
			if (dlistJsonData != null) {
				for (int i = 0; i < dlistJsonData.length - 1; i++) {
					String[] LongData = MyHttp.split(dlistJsonData[i], "|");
					String deviceID = LongData[0];
					String deviceName = LongData[2];
					String deviceUser = LongData[3];
					String deviceUserPwd = LongData[4];
					String deviceChannel = LongData[5];
					Log.d(TAG, "parse clistJson" + deviceName + deviceID);
					int index = 0;
					EyeDeviceInfo info = null;
					String testName;
					// Finds a slot named "<n><C>" plus the device name, with n counting from 1.
					// The first unused name is created, or a name that already holds this UID is
					// reused, so entry X whose "1<C>X" belongs to another UID becomes "2<C>X".
					while (true) {
						index++;
						testName = String.format("%d<C>", index) + deviceName;
						info = manager.getDeviceInfo(testName);
						if (info == null) {
							info = manager.createDeviceInfo(testName);
							break;
						} else if (LongData[1].equals(info.getUID())) {
							break;
						}
					}
					deviceName = testName;

					// These entries get no company ID, alarm setting or host, and their
					// device-info string is "|<deviceID>||".
					info.setUID(LongData[1]);
					info.setUser(deviceUser);
					info.setPassword(deviceUserPwd);
					LongData = new String[5];
					LongData[0] = "";
					LongData[1] = deviceID;
					LongData[2] = "";
					LongData[3] = "";
					LongData[4] = "";
					String deviceInfo = "|" + LongData[1] + "|" + LongData[2] + "|" + LongData[4];
					int chanTotal = 1;
					try {
						chanTotal = Integer.parseInt(deviceChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
					info.setChanTotal((byte) chanTotal);
					info.setDeviceInfo(deviceInfo);
					manager.saveStore(deviceName);
				}
			}

			// Runs the same start-up as NewloadAccountInfo, then dismisses the progress dialog and
			// gives AcMain the stored login account as user_information.
			SoftInfo.start();
			UpdataStatus.updataStatus(null, 1);
			GlnkClient gClient = GlnkClient.getInstance();
			gClient.init(getApplication(), "GLNK_USER", "GLNK_DATE", "GLNK_PASSWORD", 1, 1);
			gClient.setStatusAutoUpdate(true);
			ApplicationInfo appInfo = null;
			try {
				appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String msg = appInfo.metaData.getString("LT_PUSH_KEY");
			GLog.I("NewPushService", "LT_PUSH_KEY:" + msg + "AcLoading====>Line701");
			gClient.setAppKey(msg);
			gClient.start();
			NewPushService.start(mContext);
			MyProgressDialog.dismiss();
			AppConfig config = new AppConfig();
			Log.i(TAG, "loadAccountInfo() ==> userID=" + mSettings.getString(EditorKey.LOGINACCOUNT, ""));
			Intent intent = new Intent(mContext, AcMain.class);
			String user_information = "";
			user_information = mSettings.getString(EditorKey.LOGINACCOUNT, "");
			intent.putExtra("user_information", user_information);
			startActivity(intent);
			GlobalUtil.isLoging = false;
			finish();
		} catch (Exception e) {
			// Any failure while parsing or starting services ends here: the failure dialog is
			// shown and the splash stays open.
			e.printStackTrace();
			MyProgressDialog.dismiss();
			String errTip = getResources().getString(R.string.login_fail);
			MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, getResources().getString(R.string.sure));
			GlobalUtil.isLoging = false;
		}
	}

	/**
	 * Returns "" for null and otherwise URL-decodes as GBK, turning %XX sequences into characters
	 * and + into spaces; if GBK isn't supported, the result stays "".
	 */
	public static String getURLDecoderString(String str) {
		String result = "";
		if (null == str) {
			return "";
		}
		try {
			result = URLDecoder.decode(str, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}

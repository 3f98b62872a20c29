/*
 * Runs the sign-in screen: it checks the typed password, sends the credentials, turns the reply
 * into entries in the shared EyeDeviceManager, saves the account, starts the GlnkClient and
 * background services, then opens AcMain and finishes itself. With GlobalUtil.PlatformFlag false,
 * login posts encrypted fields to sign.php, and onGetHttpResult hands the decoded device and share
 * lists to loadAccountInfo. With it true, HttpUtils posts plain fields and its listener hands the
 * "data" list to NewloadAccountInfo. A reply code of 5 sets mRePushRegister, so loadAccountInfo
 * registers the device list with the push server through devicesPushRegister before the screen
 * closes. The static mSettings preferences hold the stored account, password, device id and login
 * flags, and GlobalUtil.isLoging marks a request in flight.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.AcMain;
import com.AppApplication;
import com.AppConfig;
import com.android.volley.VolleyError;
import com.entity.LoginDataEntity;
import com.entity.LoginInfoEntity;
import com.entity.NormalMsgEntity;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.sydefen.comm.MyHttp;
import com.sydefen.comm.UpdataStatus;
import com.obvaLia.NewPushService;
import com.obvaLia.SoftInfo;
import com.ui.pack.MyDialog2;
import com.util.GsonUtils;
import com.util.HttpUtils;
import com.util.HttpUtils.ResposeListener;
import com.util.SharedUtils;
import com.video.h264.GlobalUtil;

import common.db.GLog;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;
import common.util.Utils;

import glnk.client.GlnkClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own MyHttp callback: login passes this to the sign.php request, so that reply
 * arrives in onGetHttpResult.
 */
public class AcLogin extends Activity implements MyHttp.MyHttpCallBack {
	private final String TAG = this.getClass().getSimpleName();
	private EditText mEtAccount;
	private EditText mEtPassword;
	private Button mBtnLogin;
	/**
	 * Static, so every instance shares one reference; initData assigns the private "sharefile"
	 * preferences to it, and every other read here sits in a listener, callback or method reached
	 * after that.
	 */
	static SharedPreferences mSettings;
	/**
	 * Install id read from preferences, or built from the millisecond clock when none is stored;
	 * login and devicesPushRegister send it as the token push_IDPrefix + "/" + id.
	 */
	private String mPhoneId;
	/**
	 * Set only when onGetHttpResult sees reply code 5; loadAccountInfo then calls
	 * devicesPushRegister instead of opening AcMain, and clears the flag.
	 */
	private boolean mRePushRegister = false;
	private TextView mBtnReg;
	private TextView mTvForget;
	private Context mContext;
	
	private LoginInfoEntity loginInfoEntity;
	private NormalMsgEntity normalMsgEntity;
	private AppApplication appApplication;
	private SharedUtils sharedUtils;
	
	private Button btn_login_local;
	private TextView mTxtLocalLogin;	// 文本

	/**
	 * Maps message codes to login outcomes: 0 opens AcMain with the typed account, 1 shows the
	 * login_fail dialog, 2 starts services and push registration, and 3 opens AcMain without the
	 * account extra.
	 */
	private Handler textHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// The services are started before the progress dialog closes, and setusername runs
			// before AcMain starts so the saved name is in place when it opens.
			if (what == 0) {
				SoftInfo.start();
				UpdataStatus.updataStatus(null, 1);
				MyProgressDialog.dismiss();
				setusername();
				Log.i(TAG, "458 ==> userID=" + mSettings.getString(EditorKey.LOGINACCOUNT, ""));
				Intent intent = new Intent(mContext, AcMain.class);
				intent.putExtra("user_information", mEtAccount.getText().toString().trim());
				startActivity(intent);
				GlobalUtil.isLoging = false;
				AcLogin.this.finish();
			} else if (what == 1) {
				MyProgressDialog.dismiss();
				String errTip = getResources().getString(R.string.login_fail);
				MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
						getResources().getString(R.string.sure));
				GlobalUtil.isLoging = false;
			} else if (what == 2) {
				SoftInfo.start();
				NewPushService.start(mContext);
				UpdataStatus.updataStatus(null, 1);
				devicesPushRegister();
			} else if (what == 3) {
				MyProgressDialog.dismiss();
				setusername();
				Log.i(TAG, "458 ==> userID=" + mSettings.getString(EditorKey.LOGINACCOUNT, ""));
				Intent intent = new Intent(mContext, AcMain.class);
				startActivity(intent);
				GlobalUtil.isLoging = false;
				AcLogin.this.finish();
			}
		}
	};
	
	/**
	 * Picks a layout by app name, then wires the views; the call order matters, because initData
	 * fills the account field that initUI found and watches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The string compare chooses one of two layouts; both must define the view ids that initUI
		// and findViews look up, or findViewById returns null and setup fails.
		if (getString(R.string.app_name).equals("DIGIVIEW")) {
			setContentView(R.layout.login_digiview);
		} else {
			setContentView(R.layout.login);
		}
		mContext = this;
		initUI();
		initData();
		
		// findViews attaches a second click listener to the same R.id.btn_login button; since it
		// runs last, its listener is the one the button keeps.
		findViews();
	}

	private void checkAppVersion() {
		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the input fields and buttons and attaches their listeners; also fetches the
	 * application's SharedUtils, which the platform login path uses to store the user name,
	 * password, user id and session id.
	 */
	@SuppressLint("ResourceAsColor")
	private void initUI() {
		appApplication = (AppApplication) this.getApplication();
		sharedUtils = appApplication.getSharedUtils();
		
		mEtAccount = (EditText) this.findViewById(R.id.et_account);
		mEtAccount.setSingleLine();
		// Auto-fills the password when "remember" is set: typing exactly the stored account fills
		// the stored password, and any other text clears it. Example: stored account "abc" —
		// typing "ab" clears the password field, and typing the final "c" fills it.
		mEtAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean mIsRember = mSettings.getBoolean(EditorKey.LOGINREMBER, false);
				if (mIsRember) {
					String account = mSettings.getString(EditorKey.LOGINACCOUNT, "");
					String password = mSettings.getString(EditorKey.LOGINPASSWORD, "");
					if (s.toString().equals(account)) {
						mEtPassword.setText(password);
					} else {
						mEtPassword.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }

			@Override
			public void afterTextChanged(Editable s) { }

		});
		mEtPassword = (EditText) this.findViewById(R.id.et_password);
		mEtPassword.setSingleLine();
		// Combining the text class with the password variation makes the field mask its
		// characters.
		mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mBtnLogin = (Button) this.findViewById(R.id.btn_login);
		//局域网登录添加
		mTxtLocalLogin = (TextView) findViewById(R.id.txt_local_login);
		// A second app-name check swaps the login button background and the local-login text
		// color.
		if(getString(R.string.app_name).equals("HIFOCUS HD")) {
			mBtnLogin.setBackgroundResource(R.drawable.button_back_selector_hifocus);
			mTxtLocalLogin.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		// With PlatformFlag false, a connected device goes through login("1") and onGetHttpResult;
		// with it true, the password is checked here and the fields go to HttpUtils under
		// "user_login".
		mBtnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断网络，如果没有网络，提示"网络不可用"
				if (!GlobalUtil.PlatformFlag)
				{
					int netType = Utils.getCurrentNetType();
					if (netType == -1) {
						// netType =-1 -> net disconnect
						textHandler.sendEmptyMessage(R.string.IDS_InternetOff);
						MyDialog.initMyDialogBy1Buttoon(mContext, "", getResources().getString(R.string.IDS_InternetOff), false,
								getResources().getString(R.string.sure));
					} else {
						login("1");
					}
				} else {
					final String username = mEtAccount.getText().toString();
					final String password = mEtPassword.getText().toString();
					// The password must be 5 to 20 characters: a result of -1 appends the char_err
					// text to the message, -2 appends the length text, and only 0 sends the
					// request.
					int veriResult = MyHttp.spaceVerification(password,
							new int[] { 5, 20 });
					if (veriResult != 0) {
						String errTip = mContext.getResources().getString(
								R.string.input_err);
						errTip = errTip
								+ mContext.getResources().getString(
										R.string.IDS_Password);
						if (veriResult == -1) {
							errTip = errTip
									+ mContext.getResources().getString(
											R.string.char_err);
						} else if (veriResult == -2) {
							errTip = errTip
									+ mContext.getResources().getString(
											R.string.len_5_20);
						}
						Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT)
								.show();
					} else {
						// The plain-field request carries the user name, password and terminal
						// type "1"; the progress dialog stays up until one of the listener methods
						// dismisses it.
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", username);
						map.put("userpwd", password);
						map.put("terminaltype", "1");
						HttpUtils utils = HttpUtils.getInstance();
						MyProgressDialog.initMyProgressDialog(
								mContext,
								mContext.getResources().getString(R.string.wait), mContext.getResources()
										.getString(R.string.loging), false,
								false, null, true);
						utils.doInit(map, mContext, "user_login");
						utils.setResposeListener(new ResposeListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								MyProgressDialog.dismiss();
								String jsonStr = jsonObject.toString();
								try {
									// A missing "data" key makes getString throw JSONException,
									// which the catch below turns into the login_fail dialog; the
									// whole object is parsed a second time for the return code,
									// user id and session id.
									String data = jsonObject
											.getString("data");
									List<LoginDataEntity> loginDataEntityList = GsonUtils
											.jsonToList(
													data,
													LoginDataEntity.class);
									loginInfoEntity = GsonUtils.jsonToEntity(jsonStr, LoginInfoEntity.class);
									String retcode = loginInfoEntity.getRetcode();
									loginInfoEntity.getTerminaltype();
									// Only return code "0" counts as success; the credentials,
									// user id and session id are saved through SharedUtils before
									// the device list is loaded.
									if (retcode.equals("0")) {
										sharedUtils.setString(SharedUtils.USERNAME, username);
										sharedUtils.setString(SharedUtils.USERPWD, password);
										sharedUtils.setString(SharedUtils.USERID, loginInfoEntity.getUserid());
										sharedUtils.setString(SharedUtils.SID, loginInfoEntity.getSid());

										GlobalUtil.hasLogin = true;
										MyProgressDialog.dismiss();
										setusername();
										// Rebuilds the device list from the reply and saves the
										// account fields, then the client is initialised again
										// here before AcMain opens.
										NewloadAccountInfo(loginDataEntityList);
										new AppConfig();
										GlnkClient gClient = GlnkClient.getInstance();
										
										gClient.init(AcLogin.this.getApplication(),
												"GLNK_APP_ID", "20141101", "1234567890", 1,
												1);
										gClient.setStatusAutoUpdate(true);
										
										Intent intent = new Intent(mContext, AcMain.class);			
										intent.putExtra("user_information", mEtAccount.getText().toString().trim());
										startActivity(intent);
										GlobalUtil.isLoging = false;
										AcLogin.this.finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", getString(R.string.login_fail), false, getString(R.string.sure));
								} catch (IOException e) {
									e.printStackTrace();
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", getString(R.string.login_fail), false, getString(R.string.sure));
								}	
							}

							@Override
							public void onFailure(VolleyError volleyError,
									String errStr) {
								MyProgressDialog.dismiss();
								// errStr is parsed as a JSON message: -1 maps to login_fail, 1003
								// to id_password_err and 1004 to com_err, and any other code
								// leaves the message empty.
								if (errStr != null&&errStr.length()>0) {
									normalMsgEntity = GsonUtils.jsonToEntity(errStr, NormalMsgEntity.class);
									String retcode = normalMsgEntity.getRetcode();
									String errTip = "";
									if (retcode.equals("-1")) {
										errTip = mContext.getResources().getString(
												R.string.login_fail);
									} else if (retcode.equals("1003")) {
										errTip = mContext.getResources().getString(
												R.string.id_password_err);
									} else if (retcode.equals("1004")) {
										errTip = mContext.getResources().getString(
												R.string.com_err);
									}
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
											mContext.getResources().getString(R.string.sure));
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
											getResources().getString(R.string.sure));
								}
								// Runs on every failure, whether or not a body came back, so
								// another attempt is allowed.
								GlobalUtil.isLoging = false;
							}
						});
					}
				}
			}
		});	
		
		// Local login skips the server: it marks the session as not logged in, stores
		// AUTOLOGINSTATUS true and ISACCOUNT false, starts the client, and opens AcMain with an
		// empty user.
		mTxtLocalLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalUtil.hasLogin = false;				
				mSettings.edit().putBoolean("AUTOLOGINSTATUS", true).commit();
				mSettings.edit().putBoolean("ISACCOUNT", false).commit();
				GlnkClient gClient = GlnkClient.getInstance();
				gClient.init(AcLogin.this.getApplication(),
						"GLNK_APP_ID", "20141101", "1234567890", 1,
						1);
				gClient.setStatusAutoUpdate(true);		
				ApplicationInfo appInfo = null;
				try {
					// GET_META_DATA is needed for appInfo.metaData to be filled; the push key is
					// read from the manifest entry "LT_PUSH_KEY" and set on the client before
					// start.
					appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);					
				} catch (NameNotFoundException e1) {
						e1.printStackTrace();
				}				
				String msg = appInfo.metaData.getString("LT_PUSH_KEY");
				GLog.I("NewPushService","LT_PUSH_KEY:"+msg+"AcLogin====>Line220");
				gClient.setAppKey(msg);
				gClient.start();
				Log.i(TAG, "410 ==> userID=" + mSettings.getString(EditorKey.LOGINACCOUNT, ""));
				Intent intent = new Intent(mContext, AcMain.class);			
				intent.putExtra("user_information", "");
				startActivity(intent);
				AcLogin.this.finish();
			}
		});
		
		// mBtnReg 跳到注册页面
		mBtnReg = (TextView) this.findViewById(R.id.btn_reg);
		mBtnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisActivity.class);
				startActivity(intent);
			}
		});
		// mTvForget 跳到忘记密码页面
		mTvForget = (TextView) this.findViewById(R.id.tv_forget_password);
		mTvForget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GetPasswordActivity.class);
				// Passes the typed account to the forgot-password screen so it need not be typed
				// again.
				intent.putExtra("account", mEtAccount.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the encrypted install token, push language, push type, empty pem and device list to
	 * pushURL + "/pda.php"; on reply code "1" it saves the user name and opens AcMain.
	 */
	private void devicesPushRegister() {
		// 加密算法：rc4(key, string)
		mPhoneId = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
		// A missing or blank stored id is replaced by the current millisecond clock as decimal
		// digits and saved, so later runs send the same token.
		if (mPhoneId == null || mPhoneId.trim().equals("")) {
			long l = System.currentTimeMillis();
			mPhoneId = l + "";
			mSettings.edit().putString(EditorKey.PREF_DEVICE_ID, mPhoneId).commit();
		}
		// Every field is RC4-encrypted with the same key, and the reply is decrypted with it too,
		// so both sides must agree on that key.
		String token = MyHttp.encryptionByRC4("PUSH_RC4_KEY", GlobalUtil.push_IDPrefix
				+ "/" + mPhoneId);
		String pLang = this.getResources().getString(R.string.push_language);
		pLang = MyHttp.encryptionByRC4("PUSH_RC4_KEY", pLang);
		// ptype = 3
		String pType = "3";
		pType = MyHttp.encryptionByRC4("PUSH_RC4_KEY", pType);
		String pem = "";
		pem = MyHttp.encryptionByRC4("PUSH_RC4_KEY", pem);
		// dlist = 公司ID|UID|设备名|推送开关;公司ID|UID|设备名|推送开关;
		String devicePushInfo = getDevicesPushInfos();
		if (devicePushInfo != null) {
			devicePushInfo = MyHttp.encryptionByRC4("PUSH_RC4_KEY",
					devicePushInfo);
		} else {
			Log.e(TAG, "devicePushInfo is null");
		}

		// The encrypted values go straight into the JSON text, so the encrypted strings must not
		// contain double quotes or backslashes.
		String postinfo = String
				.format("{\"token\":\"%s\",\"plang\":\"%s\",\"ptype\":\"%s\",\"pem\":\"%s\",\"dlist\":\"%s\"}",
						token, pLang, pType, pem, devicePushInfo);
		MyHttp.MyHttpCallBack devicesPushCallBack = new MyHttp.MyHttpCallBack() {
			@Override
			public void onGetHttpResult(String result) {
				Log.i(TAG, "Login ==> onGetHttpResult =" + result);
				// Decrypts the "re" field of the reply; "1" means registration succeeded, and any
				// other value or an undecodable reply shows an error dialog.
				if (result != null && result != "" && result.length() != 0) {
					String[] resolve = MyHttp.parseJSONDecryptionByRC4(
							"PUSH_RC4_KEY", result, new String[] { "re" });
					GLog.I(TAG, "devicesPushRegister resolve " + (resolve == null ? null : resolve[0]));
					if (resolve == null
							|| (resolve != null && !resolve[0].equals("1"))) {
						MyProgressDialog.dismiss();
						String errTip = mContext.getResources().getString(
								R.string.login_fail);
						if (resolve == null) {
							// a reply that does not parse keeps login_fail
						} else if (resolve[0].equals("-1")) {
							errTip = mContext.getResources().getString(R.string.com_err);
						} else if (resolve[0].equals("2")) {
							errTip = mContext.getResources().getString(
									R.string.login_fail)
									+ ":"
									+ mContext.getResources().getString(R.string.id_password_err);
						} else if (resolve[0].equals("3")) {
							errTip = mContext.getResources().getString(R.string.id_password_err);
						} else {
							// Codes with no message of their own are shown raw, e.g. "Other Error
							// 7".
							errTip = "Other Error " + resolve[0];
						}
						MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, mContext.getResources().getString(R.string.sure));
					} else {
						MyProgressDialog.dismiss();
						setusername();
						Log.i(TAG, "458 ==> userID="+ mSettings.getString(EditorKey.LOGINACCOUNT, ""));
						Intent intent = new Intent(mContext, AcMain.class);			
						intent.putExtra("user_information", mEtAccount.getText().toString().trim());
						startActivity(intent);
						GlobalUtil.isLoging = false;
						AcLogin.this.finish();
					}
				}else {
					// An empty reply triggers one retry through login("1"); resultNullCount is
					// never reset, so a second empty reply in the same activity shows the time-out
					// dialog.
					if (resultNullCount == 0) {
						Log.i(TAG, "第一次登陆连接超时，再次登陆");
						login("1");
						resultNullCount++;
					}else {
						MyProgressDialog.dismiss();
						String errTip = mContext.getResources().getString(R.string.IDS_Time_Out);
						MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, getResources().getString(R.string.sure));
					}
				}
			}
		};
		MyHttp myHttp = new MyHttp(devicesPushCallBack, GlobalUtil.pushURL,
				"/pda.php", postinfo);
		myHttp.startPost();
	}

	/**
	 * Sends the account login to userURL + "/sign.php"; flag is encrypted and posted as "flag",
	 * with "1" from the button and "3" from auto-login and from reply code 4. The reply arrives in
	 * onGetHttpResult.
	 */
	public void login(String flag) {
		String account = mEtAccount.getText().toString();
		String password = mEtPassword.getText().toString();

		String pLanguage = this.getResources().getString(R.string.push_language);
		String pType = "3";
		// Same 5–20 character password rule as the button paths; on failure only a toast is shown
		// and no request is sent.
		int veriResult = MyHttp.spaceVerification(password,
				new int[] { 5, 20 });
		if (veriResult != 0) {
			String errTip = this.getResources().getString(R.string.input_err);
			errTip = errTip
					+ this.getResources().getString(R.string.IDS_Password);
			if (veriResult == -1) {
				errTip = errTip
						+ this.getResources().getString(R.string.char_err);
			} else if (veriResult == -2) {
				errTip = errTip
						+ this.getResources().getString(R.string.len_5_20);
			}
			Toast.makeText(this, errTip, Toast.LENGTH_SHORT).show();
		} else {
			// Each value is encrypted separately with MyHttp.encryption before being placed in the
			// JSON body.
			account = MyHttp.encryption(account);
			password = MyHttp.encryption(password);
			pLanguage = MyHttp.encryption(pLanguage);
			pType = MyHttp.encryption(pType);
			String s1 = MyHttp.encryption(flag);

			// Reloads the install id from preferences when the field holds an empty string.
			if (mPhoneId.equals("") || mPhoneId == null) {
				mPhoneId = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
			}
			String token = MyHttp.encryption(GlobalUtil.push_IDPrefix + "/"
					+ mPhoneId);

			String postinfo = String
					.format("{\"ue\":\"%s\",\"up\":\"%s\",\"token\":\"%s\",\"ptype\":\"%s\",\"plang\":\"%s\",\"flag\":\"%s\"}",
							account, password, token, pType, pLanguage, s1);

			// Set before the request; the success paths and most error paths set it back to false.
			GlobalUtil.isLoging = true;
			boolean firstInstall = false;
			if (firstInstall) {
				String canelpostinfo = String.format(
						"{\"token\":\"%s\"}", token);
				MyHttp.MyHttpCallBack logoutCallBack = new MyHttp.MyHttpCallBack() {
					@Override
					public void onGetHttpResult(String result) {
						Log.e(TAG, "result :::::::::::::::: " + result);
						if (result != null && result != ""
								&& result.length() != 0) {
							String[] resolve = MyHttp.parseJSONDecryption(
									result, new String[] { "re" });
							String errTip = mContext.getResources().getString(
									R.string.login_fail);
							if (result != "" && result.length() != 0
									&& resolve != null) {
								if (resolve[0].equals("-1")) {
									errTip = mContext.getResources().getString(
											R.string.com_err);
								} else if (resolve[0].equals("1")) {
									MyHttp myHttp = new MyHttp(this,
											GlobalUtil.userURL, "/sign.php",
											postinfo);
									myHttp.startPost();
									mSettings
											.edit()
											.putBoolean(
													EditorKey.FIRSTINSTALL,
													false).commit();
								} else if (resolve[0].equals("2")) {
									errTip = mContext.getResources().getString(R.string.login_fail)
											+ ":"
											+ mContext.getResources().getString(
													R.string.id_password_err);
								} else if (resolve[0].equals("3")) {
									errTip = mContext.getResources().getString(
											R.string.id_password_err);
								}
							} else {
								errTip = mContext.getResources().getString(
										R.string.IDS_Time_Out);
							}
						} else {
							MyProgressDialog.dismiss();
							String errTip = mContext.getResources().getString(
									R.string.IDS_Time_Out);
							MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, getResources().getString(R.string.sure));
						}
					}
				};
				MyHttp myHttp = new MyHttp(logoutCallBack, GlobalUtil.userURL, "/cancel.php",
						canelpostinfo);
				myHttp.startPost();
			} else {
				// The progress dialog opened here is dismissed by onGetHttpResult or by the code
				// that leaves the screen.
				MyProgressDialog.initMyProgressDialog(mContext, getResources().getString(R.string.wait),
						getResources().getString(R.string.loging), false, false,
						null, true);
				MyHttp mMyHttp = new MyHttp(this, GlobalUtil.userURL, "/sign.php", postinfo);
				mMyHttp.startPost();
			}
		}
	}

	/**
	 * Joins every device that has a UID into "companyID|UID|name|alarm;" entries; a device with a
	 * null or empty UID is skipped, and an empty manager yields an empty string.
	 */
	private String getDevicesPushInfos() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		LinkedList<EyeDeviceInfo> deviceList = deviceMgr.findAllAtList();
		int DevSize = deviceList.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DevSize; i++) {
			EyeDeviceInfo device = deviceList.get(i);
			if (device == null) {
				Log.e(TAG, "getDevicesPushInfos Device null");
			} else {
				// A device without a company id takes the one the manager maps to its UID, if the
				// map has one.
				if (device.getCompanyID() == null) {
					String cid = deviceMgr.getCompanyIDMapBy(device.getUID());
					if (cid != null)
						device.setCompanyID(cid);
				}
				if (device.getUID() != null && !device.getUID().equals("")) {
					String devInfo = device.getCompanyID() + "|"
							+ device.getUID() + "|"
							+ device.getDeviceName() + "|"
							+ device.getAlarmOpen();
					sb.append(devInfo + ";");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Loads the stored install id and account, then either shows the kicked-out dialog or starts
	 * an automatic login.
	 */
	private void initData() {
		// Assigned before setText below, because the text watcher registered in initUI reads
		// mSettings.
		mSettings = this.getSharedPreferences("sharefile", MODE_PRIVATE);
		mPhoneId = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
		if (mPhoneId == null || mPhoneId.trim().equals("")) {
			long l = System.currentTimeMillis();
			mPhoneId = l + "";
			mSettings.edit().putString(EditorKey.PREF_DEVICE_ID, mPhoneId).commit();
		}
		String account = mSettings.getString(EditorKey.LOGINACCOUNT, "");
		mSettings.getString(EditorKey.LOGINPASSWORD, "");
		String userID = mSettings.getString(EditorKey.LOGINID, "");
		// setText fires the account watcher, which fills the password when "remember" is set and
		// the stored account matches; the auto-login test below depends on that.
		mEtAccount.setText(account);
		String tag = getIntent().getStringExtra("tag");
		// A "kickedout" tag in the intent shows the kicked-out message and skips the automatic
		// login.
		if (null != tag && tag.equals("kickedout")) {
			String errTip = mContext.getResources().getString(R.string.kicked_out);
			MyDialog2.initMyDialogBy1Buttoon(this, "", errTip, false, getResources().getString(R.string.sure));
		} else if (mEtPassword.getText().toString().length() > 0
				&& mEtAccount.getText().toString().length() > 0 && !userID.equals("")) {
			// Auto-login needs a filled account, a filled password and a stored login id; the
			// intent extra "bool" set to true turns it off.
			mRePushRegister = false;
			bool = getIntent().getBooleanExtra("bool", false);
			if (!bool) {
				login("3");
			}
		}
	}

	/**
	 * Handles the sign.php reply: the fields "re", "dlist" and "clist" are decrypted into
	 * resolve[0], [1] and [2].
	 */
	@Override
	public void onGetHttpResult(String result) {
		if (result != null && result != "" && result.length() != 0) {
			String[] resolve = MyHttp.parseJSONDecryption(result,
					new String[] { "re", "dlist", "clist" });
			try {
				// Codes 1 and 5 both load the account; 5 also makes loadAccountInfo register
				// pushes before leaving.
				if (resolve != null
						&& (resolve[0].equals("1") || resolve[0]
								.equals("5"))) {
					if (resolve != null && resolve[0].equals("5")) {
						Log.i(TAG, "mRePushRegister=true");
						mRePushRegister = true;
						GlobalUtil.hasLogin = true;
						loadAccountInfo(resolve);
					} else {
						mRePushRegister = false;
						Log.i(TAG, "mRePushRegister=false");
						GlobalUtil.hasLogin = true;
						loadAccountInfo(resolve);
					}
				} else {
					// Maps failure codes to messages: -1 is com_err, 2 is login_fail plus
					// id_password_err, 3 is id_password_err, and any other code keeps login_fail.
					MyProgressDialog.dismiss();
					String errTip = getResources().getString(R.string.login_fail);
					if (resolve[0].equals("-1")) {
						errTip = getResources().getString(R.string.com_err);
					} else if (resolve[0].equals("2")) {
						errTip = getResources().getString(R.string.login_fail) + ":"
								+ getResources().getString(R.string.id_password_err);
					} else if (resolve[0].equals("3")) {
						errTip = getResources().getString(R.string.id_password_err);
					} else if (resolve[0].equals("4")) {
						// Code 4 resends the login with flag "3" and returns without a dialog;
						// login opens a new progress dialog.
						login("3");
						return;
					}
					MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, getResources().getString(R.string.sure));
					GlobalUtil.isLoging = false;
				}
			} catch (Exception e) { // 防止程序崩溃
				// Catches any exception thrown while reading the reply, including a resolve that
				// came back null, and shows login_fail.
				e.printStackTrace();
				MyProgressDialog.dismiss();
				String errTip = getResources().getString(R.string.login_fail);
				MyDialog2.initMyDialogBy1Buttoon(this, "", errTip, false, getResources().getString(R.string.sure));
				GlobalUtil.isLoging = false;
			}
		} else {
			// An empty reply is treated as a time-out.
			MyProgressDialog.dismiss();
			String errTip = getResources().getString(R.string.IDS_Time_Out);
			MyDialog2.initMyDialogBy1Buttoon(this, "", errTip, false, getResources().getString(R.string.sure));
		}
	}
	
	/**
	 * Turns the platform login's device list into manager entries: each is found or created by
	 * name and given the server device id and user, the fixed password "admin", one channel, push
	 * off and GlobalUtil.CompanyIdentity. Nothing happens when the list is null.
	 */
	private void NewloadAccountInfo(List<LoginDataEntity> ll) {
		if(ll!=null){
		try {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			deviceMgr.removeAll(0);
			for (LoginDataEntity e : ll) {
				String deviceId = e.getDevid();
				String deviceName = e.getdevname();
				String deviceUser = e.getUserid();
				String devicePassword = "admin";
				String shareIDList = "";
				EyeDeviceInfo device = deviceMgr.getDeviceInfo(deviceName);
				if (device == null) {
					device = deviceMgr.createDeviceInfo(deviceName);
				}
				String companyID = GlobalUtil.CompanyIdentity;
				int pushState = 0;
				device.set_devid(deviceId);
				GLog.I(TAG, "deviceName " + deviceName + " deviceId " + device.get_devid());				
				device.setUser(deviceUser);
				device.setPassword(devicePassword);
				device.setCompanyID(companyID);
				// With no share ids the info string becomes "|" + id + "||", e.g. "|D1||".
				String deviceInfo = "|" + deviceId + "|" + "" + "|" + shareIDList;
				int chanTotal = 1;
				device.setChanTotal((byte) chanTotal);
				device.setDeviceInfo(deviceInfo);
				device.setAlarmOpen(pushState);
				device.setCompanyID(companyID);
				deviceMgr.setCompanyIDMapFor(device.getUID(), device.getCompanyID());
				deviceMgr.saveStore(deviceName);
			}
		} catch (Exception e) {
		}
		// Runs even when the loop threw, since the catch above is empty; the typed account is
		// stored both as the login account and as the login id.
		mSettings.edit().putString(EditorKey.LOGINACCOUNT, mEtAccount.getText().toString()).commit();
		mSettings.edit().putString(EditorKey.LOGINPASSWORD, mEtPassword.getText().toString()).commit();
		mSettings.edit().putString(EditorKey.LOGINID, mEtAccount.getText().toString()).commit();
		SoftInfo.start();
		UpdataStatus.updataStatus(null, 1);
		GlnkClient gClient = GlnkClient.getInstance();
		gClient.init(AcLogin.this.getApplication(),
				"GLNK_APP_ID", "20141101", "1234567890", 1,
				1);
		gClient.setStatusAutoUpdate(true);
	}
	}

	/**
	 * Rebuilds the device manager from the decrypted own-device and shared-device lists, saves the
	 * account and login flags, starts the client and push service, then leaves or registers
	 * pushes. Any exception shows login_fail.
	 */
	private void loadAccountInfo(String[] resolve) {
		try {			
			// 加载设备列表
			String dlistJson = resolve[1];
			String[] deviceArr = MyHttp.split(dlistJson, ";");
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			deviceMgr.removeAll(0);
			if (deviceArr != null) {
				// The loop stops one short of the array length, so the last piece from the split
				// is never parsed.
				for (int i = 0; i < deviceArr.length - 1; i++) {
					String[] infoArray = MyHttp.split(deviceArr[i], "|");
					String deviceId = infoArray[0];
					String deviceName = infoArray[2];
					String deviceUser = infoArray[3];
					String devicePassword = infoArray[4];
					String deviceChan = infoArray[5];
					String shareIDList = "";
					String remark = infoArray[14];
					
					Log.i(TAG, "parse dlistJson" + deviceName + deviceId);

					int pushState = 0;
					try {
						pushState = Integer.parseInt(infoArray[6]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String companyID = infoArray[12];

					EyeDeviceInfo device = deviceMgr
							.getDeviceInfo(deviceName);
					if (device == null) {
						device = deviceMgr.createDeviceInfo(deviceName);
					}
					// A value with a colon is treated as host and port, e.g. "abc:8000" gives host
					// "abc" and port 8000; a bad port is logged and the port is left unset. Any
					// other value becomes the UID.
					if (infoArray[1] != null && infoArray[1].contains(":")) {
						String[] hp = infoArray[1].split(":");
						device.setHost(hp[0]);
						try {
							int port = Integer.parseInt(hp[1]);
							device.setPort(port);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						device.setUID(infoArray[1]);
					}
					device.setUser(deviceUser);
					device.setPassword(devicePassword);
					device.setCompanyID(companyID);
					String deviceInfo = "|" + deviceId + "|" + "" + "|"
							+ shareIDList;
					int chanTotal = 1;
					try {
						chanTotal = Integer.parseInt(deviceChan);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A non-blank remark is marked with a "+" and appended between plus signs,
					// e.g. remark "X" turns "|D1||" into "|D1|||+X+".
					if (remark != null && !remark.trim().equals("")) {// 添加平台标示
						if (!remark.contains("+Tutk")) {
							remark = remark.replace("Tutk", "+Tutk");
						}
						deviceInfo += "|" + "+" + remark + "+";
					}
					device.setChanTotal((byte) chanTotal);
					device.setDeviceInfo(deviceInfo);
					device.setAlarmOpen(pushState);
					device.setCompanyID(companyID);
					deviceMgr.setCompanyIDMapFor(device.getUID(),
							device.getCompanyID());
					deviceMgr.saveStore(deviceName);
				}
			}

			// 加载设备共享列表
			deviceArr = MyHttp.split(resolve[2], ";");
			// Shared devices use the same field layout but read only fields 0 to 5, and get no
			// company id or push state.
			if (deviceArr != null) {
				for (int i = 0; i < deviceArr.length - 1; i++) {
					String[] infoArray = MyHttp.split(deviceArr[i], "|");
					String deviceId = infoArray[0];
					String deviceName = infoArray[2];
					String deviceUser = infoArray[3];
					String devicePassword = infoArray[4];
					String deviceChan = infoArray[5];
					
					Log.d(TAG, "parse clistJson" + deviceName + deviceId);

					// 依次尝试 "1<C>名称"、"2<C>名称"……，直到找到空位或同一UID的设备
					int index = 0;
					EyeDeviceInfo device;
					// Example: if "1<C>Cam" exists with a different UID and "2<C>Cam" is absent,
					// the shared device is created as "2<C>Cam"; if "1<C>Cam" had the same UID it
					// would be reused.
					while (true) {
						index++;
						String testName = String.format("%d<C>", index) + deviceName;
						device = deviceMgr.getDeviceInfo(testName);
						if (device == null) {
							device = deviceMgr.createDeviceInfo(testName);
							deviceName = testName;
							break;
						}
						if (infoArray[1].equals(device.getUID())) {
							deviceName = testName;
							break;
						}
					}

					device.setUID(infoArray[1]);
					device.setUser(deviceUser);
					device.setPassword(devicePassword);
					String deviceInfo = "|" + deviceId + "|" + "" + "|";
					int chanTotal = 1;
					try {
						chanTotal = Integer.parseInt(deviceChan);
					} catch (Exception e) {
						e.printStackTrace();
					}
					device.setChanTotal((byte) chanTotal);
					device.setDeviceInfo(deviceInfo);
					deviceMgr.saveStore(deviceName);
				}
			}
			// ISACCOUNT true marks an account login, while local login stores false.
			mSettings.edit().putString(EditorKey.LOGINACCOUNT, mEtAccount.getText().toString()).commit();
			mSettings.edit().putString(EditorKey.LOGINPASSWORD, mEtPassword.getText().toString()).commit();
			mSettings.edit().putString(EditorKey.LOGINID, mEtAccount.getText().toString()).commit();
			mSettings.edit().putBoolean("AUTOLOGINSTATUS", true).commit();
			mSettings.edit().putBoolean("ISACCOUNT", true).commit();
			SoftInfo.start();
			UpdataStatus.updataStatus(null, 1);
			GlnkClient gClient = GlnkClient.getInstance();
			gClient.init(AcLogin.this.getApplication(),
					"GLNK_APP_ID", "20141101", "1234567890", 1,
					1);
			gClient.setStatusAutoUpdate(true);		
			ApplicationInfo appInfo = null;
			try {
				appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);					
			} catch (NameNotFoundException e1) {
					e1.printStackTrace();
			}
			// Reads the same manifest push key as local login before starting the client and
			// NewPushService.
			String msg = appInfo.metaData.getString("LT_PUSH_KEY");
			GLog.I("NewPushService","LT_PUSH_KEY:"+msg+"AcLogin====>Line908");
			gClient.setAppKey(msg);
			gClient.start();
			NewPushService.start(mContext);
			
			// When the reply code was 5, navigation waits for the push server reply in
			// devicesPushRegister; otherwise AcMain opens here.
			if (mRePushRegister) {
				devicesPushRegister();
				mRePushRegister = false;
			} else {
				MyProgressDialog.dismiss();
				setusername();
				new AppConfig();
				Log.i(TAG, "loadAccountInfo() ==> userID="
						+ mSettings.getString(EditorKey.LOGINACCOUNT, ""));
				Intent intent = new Intent(mContext, AcMain.class);
				intent.putExtra("user_information", mEtAccount.getText().toString().trim());
				startActivity(intent);
				GlobalUtil.isLoging = false;
				AcLogin.this.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyProgressDialog.dismiss();
			String errTip = getResources().getString(R.string.login_fail);
			MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false, getResources().getString(R.string.sure));
			GlobalUtil.isLoging = false;
		}
	}

	/**
	 * Counts empty push-register replies so that only the first one triggers a retry.
	 */
	int resultNullCount = 0;
	/**
	 * Saves the trimmed account under "user_information" in its own preferences file, the same
	 * value AcMain receives as an extra.
	 */
	private void setusername() {
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("user_information", Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString("user_information", mEtAccount.getText().toString().trim());
		editor.commit();
	}
	/**
	 * Read from the intent extra "bool" in initData; when true, auto-login is skipped.
	 */
	private boolean bool = false;

	/**
	 * Replaces the login button listener set in initUI with one that checks the network before
	 * both login paths and, on platform success, also stores AUTOLOGINSTATUS and ISACCOUNT as
	 * true.
	 */
	private void findViews() {
		btn_login_local = (Button) findViewById(R.id.btn_login);
		btn_login_local.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// A net type of -1 shows the offline dialog and sends no request.
					int netType = Utils.getCurrentNetType();
					if (netType == -1) {
						// netType =-1 -> net disconnect
						textHandler.sendEmptyMessage(R.string.IDS_InternetOff);
						MyDialog2.initMyDialogBy1Buttoon(mContext, "", getResources().getString(R.string.IDS_InternetOff), false,
								getResources().getString(R.string.sure));
					} else {
			// Without the platform flag the legacy login("1") path runs; otherwise the same 5–20
			// character check and HttpUtils request as in initUI follow.
			if (!GlobalUtil.PlatformFlag) {
				login("1");
			} else {
				final String username = mEtAccount.getText().toString();
				final String password = mEtPassword.getText().toString();
				int veriResult = MyHttp.spaceVerification(password,
						new int[] { 5, 20 });
				if (veriResult != 0) {
					String errTip = mContext.getResources().getString(
							R.string.input_err);
					errTip = errTip
							+ mContext.getResources().getString(
									R.string.IDS_Password);
					if (veriResult == -1) {
						errTip = errTip
								+ mContext.getResources().getString(
										R.string.char_err);
					} else if (veriResult == -2) {
						errTip = errTip
								+ mContext.getResources().getString(
										R.string.len_5_20);
					}
					Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT)
							.show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username);
					map.put("userpwd", password);
					map.put("terminaltype", "1");
					HttpUtils utils = HttpUtils.getInstance();
					MyProgressDialog.initMyProgressDialog(
							mContext,
							mContext.getResources().getString(R.string.wait), mContext.getResources()
									.getString(R.string.loging), false,
							false, null, true);
					utils.doInit(map, mContext, "user_login");
					utils.setResposeListener(new ResposeListener() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							MyProgressDialog.dismiss();
							String jsonStr = jsonObject.toString();
							try {
								String data = jsonObject
										.getString("data");
								List<LoginDataEntity> loginDataEntityList = GsonUtils
										.jsonToList(
												data,
												LoginDataEntity.class);
								loginInfoEntity = GsonUtils.jsonToEntity(jsonStr, LoginInfoEntity.class);
								String retcode = loginInfoEntity.getRetcode();
								loginInfoEntity.getTerminaltype();
								if (retcode.equals("0")) {
									sharedUtils.setString(SharedUtils.USERNAME, username);
									sharedUtils.setString(SharedUtils.USERPWD, password);
									sharedUtils.setString(SharedUtils.USERID, loginInfoEntity.getUserid());
									sharedUtils.setString(SharedUtils.SID, loginInfoEntity.getSid());

									// These flags are written before the device list is loaded, so
									// a later start sees an account session.
									GlobalUtil.isLoging = true;
									mSettings.edit().putBoolean("AUTOLOGINSTATUS", true).commit();
									mSettings.edit().putBoolean("ISACCOUNT", true).commit();
									
									GlobalUtil.hasLogin = true;
									MyProgressDialog.dismiss();
									setusername();
									NewloadAccountInfo(loginDataEntityList);
									new AppConfig();
									Intent intent = new Intent(mContext, AcMain.class);			
									intent.putExtra("user_information", mEtAccount.getText().toString().trim());
									startActivity(intent);
									GlobalUtil.isLoging = false;
									AcLogin.this.finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								MyDialog2.initMyDialogBy1Buttoon(mContext, "", getString(R.string.login_fail), false, getString(R.string.sure));
							} catch (IOException e) {
								e.printStackTrace();
								MyDialog2.initMyDialogBy1Buttoon(mContext, "", getString(R.string.login_fail), false, getString(R.string.sure));
							}	
						}

						@Override
						public void onFailure(VolleyError volleyError,
								String errStr) {
							MyProgressDialog.dismiss();
							if (errStr != null&&errStr.length()>0) {
								normalMsgEntity = GsonUtils.jsonToEntity(errStr, NormalMsgEntity.class);
									String retcode = normalMsgEntity.getRetcode();
									String errTip = "";
									if (retcode.equals("-1")) {
										errTip = mContext.getResources().getString(
												R.string.login_fail);
									} else if (retcode.equals("1003")) {
										errTip = mContext.getResources().getString(
												R.string.id_password_err);
									} else if (retcode.equals("1004")) {
										errTip = mContext.getResources().getString(
												R.string.com_err);
									}
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
											mContext.getResources().getString(R.string.sure));
									MyDialog2.initMyDialogBy1Buttoon(mContext, "", errTip, false,
											getResources().getString(R.string.sure));
								}
							// Cleared after every failure callback so another attempt can start.
							GlobalUtil.isLoging = false;
						}
					});
				}
			}
					}
			}
		});
	}
}

package com.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyFrageStatePagerAdapter;
import com.bean.GidGetMacBean;
import com.quarevex.Play_FourFragment;
import com.quarevex.Play_FristFragment;
import com.quarevex.Play_TwoFragment;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.PathInfo;
import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.EyeSourceMgr;
import com.sydefen.comm.SourceIdent;
import com.sydefen.comm.UpdataStatus;
import com.sydefen.protocol.ParaseDms;
import com.sydefen.protocol.TransParantData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.user.AlarmListener;
import com.util.NetUtils;
import com.util.XmlUtil;
import com.video.h264.GlobalUtil;
import com.view.AllViewSet;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity receives callbacks from the play view, the alarm listener, the device manager, the
 * link client's status listener and the bottom fragment's button listener. It is also the click
 * handler for the split-screen buttons, the quality rows and the guide images.
 */
@SuppressLint("SimpleDateFormat")
public class VideoPlayActity extends FragmentActivity implements
		UpdataStatus.OnStatusCallBack, AllViewSet.viewCallBack, AlarmListener.AlarmCallBack,
		EyeDeviceManager.DeviceManagerCallBack, OnDeviceStatusChangedListener,
		Play_TwoFragment.OnButtonClickListener, View.OnClickListener {
	protected static final String TAG = "VideoPlayActity";

	/**
	 * Set by the back key while in landscape. The orientation listener then forces portrait and
	 * clears this flag, along with isFullScreen, mIsLand and isLockScreen.
	 */
	protected boolean isBack;

	/**
	 * Preference key under which the per-channel on/off JSON is stored, in the preference file
	 * named after the device plus "1".
	 */
	public static final String CH_INFO = "chinfo";

	/**
	 * Prefix of the serial lookup that getCnDevMacAdress uses; the device UID is appended
	 * directly.
	 */
	private static final String CN_URL = "http://devinfo-a.example/getdevinfo.aspx?p2pid=";
	/**
	 * Prefix of the serial lookup that getNetDevMacAdress uses; the device UID is appended
	 * directly.
	 */
	private static final String NET_URL = "http://devinfo-b.example/getdevinfo.aspx?p2pid=";

	/**
	 * Device list, reloaded from EyeDeviceManager in several callbacks; porition is used as an
	 * index into it each time.
	 */
	private LinkedList<EyeDeviceInfo> mDevices = null;
	/**
	 * Channel count of the device being played. initPlay and notifyUpChannelNum raise a reported 0
	 * to 1, so the grid and loop code always sees at least one channel.
	 */
	public byte nChan = 1;

	private EyeDeviceManager mDeviceMgr;
	private LinearLayout connect_lin;
	private ImageView connect;
	private TextView connect_txt;

	private AllViewSet mPadView;

	private ImageView talk_back;

	private TextView talk_back_txt;
	private ImageView audio_frequency;
	private TextView audio_frequency_txt;
	public static String clickCurrentName;

	private Context mContext;
	/**
	 * Created while the activity is constructed on the main thread, so its messages and posts run
	 * on the main looper. Callbacks from other threads use it to reach the UI.
	 */
	private MainHandler mHandler = new MainHandler();
	private ImageView playback;
	private TextView playback_txt;
	private LinearLayout fluent_lin0;
	private LinearLayout fluent_lin;

	/**
	 * 设备序列号
	 */
	private String devName;

	private ImageView fluent_img;
	private TextView fluent_txt;
	private TextView fluent;

	private View v;
	private Play_FristFragment play_FristFragment;
	private List<Fragment> fragmentList;

	private ImageView talkback_img;
	private TextView talkback_txt;
	private ImageView video_img;
	private TextView video_txt;
	private ImageView video;
	private TextView video_text;
	/**
	 * Current device, fetched again from mDevices.get(porition) in several callbacks so that it
	 * follows reloads of the list. The setting channel reads its UID, user and password.
	 */
	public EyeDeviceInfo info;
	/**
	 * Same list entry as info but fetched only in setViews and initPlay; the title, the playback
	 * search and the snapshot folder lookup read it.
	 */
	private EyeDeviceInfo entity;
	private ViewPager play_viewpager;
	private LinearLayout indicator_lin;
	/**
	 * Setting-channel state: REQ_QUERY_1 while the ability reply is still awaited, REQ_QUERY_2
	 * after any reply has arrived on that channel.
	 */
	public static final int REQ_QUERY_1 = 0x65;
	public static final int REQ_QUERY_2 = 0x66;
	/**
	 * Reset in onCreate as well. Only message 20 moves it to REQ_QUERY_2, and message 18 picks the
	 * next query from it.
	 */
	private int isConnetedForSetting = REQ_QUERY_1;

	/**
	 * Listener of the current setting channel. startConnect replaces it on each connect.
	 */
	private MyGlnkSettingDataSource SettingDataSource = null;
	/**
	 * At most one setting channel is kept. stop() releases it and sets this to null, so later
	 * sends and stops do nothing.
	 */
	private GlnkChannel SettingChannel = null;
	/**
	 * Reconnect budget for failed authorisation (message 17). It is only ever decremented, so at
	 * most three reconnects happen over the life of this activity.
	 */
	private int tryCnt = 3;
	/**
	 * System settings read once when the activity is built. Index 0 is logged, index 1 chooses
	 * real-time or quality framing, and index 4 is passed to setVideoStyle.
	 */
	boolean[] setting = SoftSettingDB.getParam_System();

	/**
	 * Index of the device in mDevices, taken from the "id" extra with a default of -1. The caller
	 * must pass a valid index because the value goes straight into mDevices.get.
	 */
	private int porition;
	/**
	 * Latest status per device UID, shared by all instances. setGidStatMapFor overwrites the entry
	 * for a repeated UID.
	 */
	private static HashMap<String, Integer> gidStatuMap = new HashMap<String, Integer>();

	private String filename;
	private File[] mFiles;
	/**
	 * Root of the snapshot folders. onDestroy lists it to decide whether every channel needs a
	 * fresh snapshot.
	 */
	private PathInfo imagesPath = new PathInfo(null, -1);
	private RelativeLayout public_lin;
	private ImageView gone_img;

	private RelativeLayout relative_layout0;
	private RelativeLayout relative_layout;
	private LinearLayout linear_0;
	private LinearLayout menu_second_viewnums;
	private RelativeLayout rl_title_bar;
	private ImageView iv_full_screen;
	private ImageView top_btu0;
	private ImageView lift_but0;
	private ImageView right_but;
	private ImageView but_but0;
	private ImageView top_btu00;
	private ImageView lift_but00;
	private ImageView right_but00;
	private ImageView but_but00;
	private ImageView iv_move_up;
	private ImageView iv_move_left;
	private ImageView iv_move_right;
	private ImageView iv_move_down;
	private RelativeLayout rl_gesture_detector;
	private ImageView iv_screen_lock;

	private LinearLayout video_lin0;
	private LinearLayout talkback_lin0;
	private LinearLayout playback_lin0;
	private LinearLayout landscape_ptz_ll;
	private ImageView landscape_ptz_iv;
	private TextView landscape_ptz_tv;
	/**
	 * Landscape gesture-PTZ toggle: 1 means the gesture panel is hidden and 2 means it is shown.
	 * Each tap on landscape_ptz_ll flips it.
	 */
	private int landscape_ptz_count = 1;
	/**
	 * 1 while the landscape layout is active and 0 in portrait. A tap on gone_img restores the
	 * hidden landscape controls only when this is 1.
	 */
	private int landscape0;

	private LinearLayout screenshot0;
	private LinearLayout video_but0;
	private LinearLayout light_small_but0;
	private LinearLayout light_big_but0;
	private LinearLayout shrink_but0;
	private LinearLayout magnify_but0;
	private LinearLayout focus_small_but0;
	private LinearLayout focus_big_but0;

	private LinearLayout lin_1;
	private LinearLayout lin_2;
	private LinearLayout talkback_lin;
	private LinearLayout video_lin;
	private LinearLayout playback_lin;
	private boolean boo;
	private ImageView lafter_img;
	private TextView middle_text;
	private ImageView right_img;
	private TextView txtHigh_definition;
	private TextView txtFluent;
	private ImageView zoom_first;
	private ImageView sliding_first;
	private ImageView home_four_windows;
	private ImageView home_nine_windows;
	private ImageView home_sixteen_windows;
	/**
	 * Number of times the guide has been finished. The sliding guide is shown only while the
	 * stored value is 0.
	 */
	int videoplaycount;
	SharedPreferences videoplayfirstTime;

	/**
	 * Message code on `handler` that slides the side menus out, sent 3 s after start and 5 s after
	 * each show().
	 */
	private final static int MSG_HIDE = 4;
	private final static int MSG_UPDATE_TIME = 5;

	/**
	 * MainHandler message codes. The TRANS* and VODSTREAMOUT values share that handler with the
	 * raw codes 17, 18 and 20, so any new code must avoid those numbers.
	 */
	private final static int FINISH_APP = 102;
	private final static int FINISH_TO_LOGIN = 103;
	private static final int TRANSFAIL = 106;// 文件传输失败
	private static final int TRANSREPEAT = 107;// 文件重复
	private static final int TRANSUPDATE = 108;// 查询在线和离线
	private static final int VODSTREAMOUT = 109;// 直播流程序切换为新版本
	/**
	 * Message code on `handler` that shows the device-check dialog again after the user dismisses
	 * it with the cancel button.
	 */
	private static final int DIALOG_ILLEGAL = 0X79;

	/**
	 * Main-thread handler for UI work. Code 1 hides the landscape overlay, 2 starts the idle
	 * poller, MSG_HIDE hides the side menus, 3 restarts playback, DIALOG_ILLEGAL shows the dialog
	 * again, and GET_MAC and GET_CN_MAC act on the serial lookups.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Sent by the idle poller. It hides the landscape control bars and shows gone_img, so
			// that a later tap can bring them back.
			case 1:

				linear_0.setVisibility(View.GONE);
				relative_layout.setVisibility(View.GONE);
				gone_img.setVisibility(View.VISIBLE);

				break;

			case 2:
				// One poller: a thread still running goes on for the new landscape turn.
				if (thread != null && thread.isAlive())
					break;
				// The poller checks the idle time once per second until autoHide turns false.
				// Example: with the last touch at t=0, the checks run at about 0, 1, 2 and 3 s,
				// each with idle of about 3000 or less, and the check near 4 s sends message 1.
				// While idle stays above 3 s it keeps sending 1; hiding views that are already
				// hidden changes nothing.
				thread = new Thread(new Runnable() {

					@Override
					public void run() {

						while (autoHide) {
							long idle = System.currentTimeMillis() - lastTouchTime;
							if (idle > 1000 * 3) {
								handler.sendEmptyMessage(1);
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				thread.start();
				break;

				
			// show() schedules this, and hide() removes any pending copy, so only the most recent
			// show counts.
			case MSG_HIDE:
				hide();
				break;
			// Stops any running play first, so initPlay always takes its start branch instead of
			// its stop branch.
			case 3:
				if (mPadView.isRun()) {
					mPadView.stopPlay();
				}
				initPlay();
				break;
			
			case DIALOG_ILLEGAL:
				dialog();
				break;
			
			// Result of the lookup in getNetDevMacAdress. A serial of "NULL" hands over to the
			// other lookup and ends the loop. Any other serial is compared with legalMac as a
			// string: only a result greater than zero locks the controls and shows the dialog.
			// Equal or smaller results are only logged.
			case GET_MAC:
				List<GidGetMacBean.appMac> apps = (List<GidGetMacBean.appMac>) msg.obj;
				for (GidGetMacBean.appMac app : apps) {
					String devMac = app.getDeviceSN();
					Log.i(TAG, "devMac = "+devMac);
					if("NULL".equals(devMac)){
						getCnDevMacAdress(info.getUID());
						break;
					}
					// String.compareTo orders by character codes, and only the sign of the result
					// is used. For example, a serial whose first differing character is later in
					// character order than legalMac's at that position counts as greater.
					int result = devMac.compareTo(legalMac);
					if (result == 0) { // 判断两个字符串是否相等  
						Log.i(TAG, "devMac等于合法值  ==> 合法设备");
					} else if (result > 0) { // 判断第一个字符串是否大于第二个字符串  
						Log.i(TAG, "devMac大于合法值  ==> 非法设备");
						prohibitOperation();
						dialog();
					} else { // 判断第一个字符串是否小于第二个字符串  
						Log.i(TAG, "devMac小于合法值  ==> 合法设备");
					}
				}
				break;
				
			// Result of the second lookup. It is the end of the chain, so a "NULL" serial here
			// locks the controls instead of trying another source. Otherwise it applies the same
			// comparison as GET_MAC.
			case GET_CN_MAC:
				List<GidGetMacBean.appMac> appsCN = (List<GidGetMacBean.appMac>) msg.obj;
				for (GidGetMacBean.appMac app : appsCN) {
					String devMac = app.getDeviceSN();
					Log.i(TAG, "devMac = "+devMac);
					if("NULL".equals(devMac)){
						prohibitOperation();
						dialog();
						break;
					}
					int result = devMac.compareTo(legalMac);
					if (result == 0) { // 判断两个字符串是否相等  
						Log.i(TAG, "devMac等于合法值  ==> 合法设备");
					} else if (result > 0) { // 判断第一个字符串是否大于第二个字符串  
						Log.i(TAG, "devMac大于合法值  ==> 非法设备");
						prohibitOperation();
						dialog();
					} else { // 判断第一个字符串是否小于第二个字符串  
						Log.i(TAG, "devMac小于合法值  ==> 合法设备");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Codes for the two serial lookup results posted to `handler`. They differ from its other
	 * codes 1, 2, 3, MSG_HIDE and DIALOG_ILLEGAL.
	 */
	protected static final int GET_MAC = 120;
	protected static final int GET_CN_MAC = 122;

	private boolean change;

	/**
	 * Idle poller thread. Message 2 starts a new one only when this one has finished.
	 */
	private Thread thread;

	private ConnectionChangeReceiver myReceiver;

	@Override
	@SuppressLint("Assert")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar);

		// Only sets up how update results are shown; an update status of 0 shows the dialog.
		prepareUmengUpdate();
		// Every stored device's UID is registered with the link client before any channel starts.
		addGidToGlnkClient();
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(this);
		UpdataStatus.updataAllStatus(this);
		// Only the build whose app_name matches this branded name draws a background bitmap in the
		// video views and uses the alternate layout and channel on/off storage.
		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
			GlobalUtil.IsDrawBgBitmap = true;
		}
		porition = this.getIntent().getIntExtra("id", -1);// 获取列表中设备的位置
		mContext = this;
		// With no window background, only the layout draws behind the video.
		getWindow().setBackgroundDrawable(null);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Enables the orientation listener before any view exists. The listener uses only fields
		// and setRequestedOrientation, so it does not depend on the views.
		startListener();

		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
			setContentView(R.layout.video_play_hifocus);
		} else {
			setContentView(R.layout.video_play);
		}

		mDeviceMgr = EyeDeviceManager.getInstance();
		// Java assertions are off by default on Android, so loadStoreAll on the next line is what
		// actually loads the list.
		assert (mDeviceMgr.isLoaded());
		mDeviceMgr.loadStoreAll();
		mDevices = mDeviceMgr.findAllAtList();

		isConnetedForSetting = REQ_QUERY_1;

		setViews();
		setListener();
		initIndicator();
		setadapter();
		initPlay();
		Log.i(TAG, "setting[0]" + setting[0]);
		// The ability flag is set by an earlier ability reply (message 20). When it is already
		// known, the settings icon that setViews hid is shown at once.
		if(info.getAbilityFlag()){  //查询到设备返回能力集
			right_img.setVisibility(View.VISIBLE);
		}
		handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
		
		// registerReceiver() builds its own receiver and stores it in myReceiver before
		// registering it, so onDestroy unregisters that later instance.
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver();
		// Matched by removeListener in exitApp.
		AlarmListener.addListener(this);
	}

	
	@Override
	protected void onStop() {  
		Log.i(TAG, "onStop");
		if (mPadView != null) {
			mPadView.stopPlay();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Dismisses any showing popup and hides both landscape PTZ overlays. Both orientation modes
	 * call this first, so no overlay carries over a rotation.
	 */
	private void clossmpop() {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		}
		if (popup0 != null) {
			if (popup0.isShowing()) {
				popup0.dismiss();
			}
		}
		relative_layout0.setVisibility(View.GONE);
		relative_layout.setVisibility(View.GONE);

	}

	/**
	 * Chooses the grid from the channel count, unless a saved choice exists, and starts every
	 * channel on the stream type from the receiveSetting preference. If play is already running,
	 * the call only stops it, which is why message 3 stops play first.
	 */
	private void initPlay() {
		// True selects the main (high-definition) stream for each channel started below; false
		// selects the other stream type.
		receiveSetting = this.getSharedPreferences("receiveSetting",
				Context.MODE_PRIVATE).getBoolean("receiveSetting", false);
		entity = mDevices.get(porition);
		screenSettingSwitch = SoftSettingDB.getViewNums();
		info = mDevices.get(porition);
		nChan = info.getChanTotal();
		Log.i(TAG,"播放的UID" + info.getUID() +" 画面nChan=" + nChan);
		mPadView.setChannelMax(nChan);
		devName = info.getDeviceName();
		selectDevice(porition, true);
		// A device that reports 0 channels is treated as one channel, and the view's
		// single-channel field is set to match.
		if (nChan == 0) {
			nChan = 1;
			mPadView.singelChan = 1;
		}
		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
			setCHINFO();
		}
		// onSetViewNums reads this to refuse grids with more panes than the device has channels.
		mChanDev = nChan;
		int screenSetting = 0;
		// Smallest grid that fits the channels. Example: 6 channels fall in 4 < 6 <= 9, so 9
		// panes. 1 gives 1, 2–4 give 4, and anything from 10 up gives 16.
		if (nChan == 1) {
			screenSetting = 1;
		} else if (1 < nChan && nChan <= 4) {
			screenSetting = 4;
		} else if (4 < nChan && nChan <= 9) {
			screenSetting = 9;
		} else {
			screenSetting = 16;
		}
		// Stores whether the automatic choice was a single view.
		if(screenSetting==1){
			SoftSettingDB.saveViewNums2(true);
		}else{
			SoftSettingDB.saveViewNums2(false);
		}

		Log.i(TAG, "initPlay() ==> screenSetting=" + screenSetting + " nChan=" + nChan);
		boolean isRun = mPadView.isRun();
		mPadView.setChannelMax(nChan);
		if (nChan > 1) {
			home_four_windows.setVisibility(View.VISIBLE);
			home_nine_windows.setVisibility(View.VISIBLE);
			home_sixteen_windows.setVisibility(View.VISIBLE);
		}
		// -1 means no saved grid, so the automatic size is kept. Any saved value replaces it.
		if (SoftSettingDB.getViewNums() != -1) {
			screenSetting = SoftSettingDB.getViewNums();
		}
		mPadView.changeView(screenSetting, false);
		 int  firstIndex = mPadView.getViewFirstIndex();
		 Log.i(TAG, "firstIndex="+firstIndex);
		mPadView.setDevName(info.getDeviceName());
		if (isRun) {
			pressStart = false;
			mPadView.stopPlay();
		} else {
			pressStart = true;
			// Starts channels 0 through nChan-1 and sets the stream type before each start, so
			// every channel opens on the same stream.
			for (int i = 0; i < nChan; i++) {
				if (receiveSetting) {
					mPadView.setFoceVidedeoStreamType(true);
				} else {
					mPadView.setFoceVidedeoStreamType(false);
				}
				mPadView.playByChannel(info.getDeviceName(), i);

			}

		}

		// The first pane takes focus, so single-channel controls act on channel 0.
		mPadView.setFoceView(0);

		// For one branded build with a non-empty UID, the date check in getNetTime runs on a
		// background thread. Both branches cover every UID except those starting with "bi",
		// compared without case. substring(0,2) needs a UID of at least two characters.
		if(getString(R.string.app_name).equals("CamViews") && !"".equals(info.getUID())){
			if((!"av".equalsIgnoreCase(info.getUID().substring(0,2))) && (!"bi".equalsIgnoreCase(info.getUID().substring(0,2)))){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						getNetTime();
					}
				}).start();
			}else{
				if("av".equalsIgnoreCase(info.getUID().substring(0,2))){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							getNetTime();
						}
					}).start();
				}
			}
		}

	}

	// 遍历添加gid
	private static void addGidToGlnkClient() {
		EyeDeviceManager deviceManager = EyeDeviceManager.getInstance();
		if (!deviceManager.isLoaded()) {
			deviceManager.loadStoreAll();
		}
		LinkedList<EyeDeviceInfo> devices = deviceManager.findAllAtList();
		int n = devices.size();
		for (int i = 0; i < n; i++) {
			String gid = devices.get(i).getUID();
			if (gid != null && !gid.isEmpty()) {
				if(!devices.get(i).getDeviceInfo().contains("+Tutk")){
					GlnkClient.getInstance().addGID(gid);	
				}
			}
		}
	}

	/**
	 * Automatic update popups are turned off. Status 0 shows the update dialog, 2 shows the
	 * not-on-Wi-Fi toast, 3 shows the time-out toast, and other statuses are ignored.
	 */
	private void prepareUmengUpdate() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(),
							updateInfo);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), R.string.not_at_wifi,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), R.string.IDS_Time_Out,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Records the index only when it lies within the device list. Out-of-range values leave
	 * selectDeviceIndex unchanged.
	 */
	public void selectDevice(int deviceIndex, boolean isScrollView) {
		int len = mDevices.size();
		if (deviceIndex < len && deviceIndex >= 0) {
			if (len > 0) {
				selectDeviceIndex = deviceIndex;
			}
		}
	}

	/**
	 * Fills fragmentList only once. The first fragment always comes first, a gateway fragment
	 * follows only for UIDs longer than two characters that start with "gw", and Play_TwoFragment
	 * always comes last. One 35×35 indicator dot with a 20-pixel left margin is added per
	 * fragment.
	 */
	private void initIndicator() {

		if (fragmentList == null) {

			fragmentList = new ArrayList<Fragment>();
			fragmentList.add(new Play_FristFragment());
			info = mDevices.get(porition);

			String gwUID = null;
			String uid = info.getUID();
			// An empty UID or one of two characters or fewer leaves gwUID null, so no gateway page
			// is added.
			if (!"".equals(uid) && uid.length() > 2) {
				gwUID = info.getUID().substring(0, 2);
				Log.e("播放的UID：", info.getUID());
				Log.e("截取后UID：", gwUID);
			}

			if (gwUID != null && gwUID.equals("gw")) {
				fragmentList.add(new Play_FourFragment());
			}
			fragmentList.add(new Play_TwoFragment());
		}
		for (int j = 0; j < fragmentList.size(); j++) {
			v = new View(this);
			v.setBackgroundResource(R.drawable.indicator_a);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 35);
			lp.leftMargin = 20;
			v.setLayoutParams(lp);
			v.setEnabled(false);
			indicator_lin.addView(v);
		}
		// Enables the first dot and records its index, so the page listener can disable it when
		// the page changes.
		k = 0;

		indicator_lin.getChildAt(k).setEnabled(true);
	}

	
	/**
	 * Press-and-hold controls use touch listeners, which send a start on press and a stop on
	 * release. Tap controls use onListener or the activity itself.
	 */
	private void setListener() {
		rl_gesture_detector.setOnTouchListener(gestureDetectorListener);

		light_small_but0.setOnTouchListener(controlTouchListener);
		light_big_but0.setOnTouchListener(controlTouchListener);
		shrink_but0.setOnTouchListener(controlTouchListener);
		magnify_but0.setOnTouchListener(controlTouchListener);
		focus_small_but0.setOnTouchListener(controlTouchListener);
		focus_big_but0.setOnTouchListener(controlTouchListener);
		iv_move_up.setOnTouchListener(controlTouchListener);
		iv_move_left.setOnTouchListener(controlTouchListener);
		iv_move_right.setOnTouchListener(controlTouchListener);
		iv_move_down.setOnTouchListener(controlTouchListener);
		top_btu0.setOnTouchListener(directionTouchListener);
		lift_but0.setOnTouchListener(directionTouchListener);
		but_but0.setOnTouchListener(directionTouchListener);
		right_but.setOnTouchListener(directionTouchListener);

		top_btu00.setOnTouchListener(controlTouchListener);
		lift_but00.setOnTouchListener(controlTouchListener);
		right_but00.setOnTouchListener(controlTouchListener);
		but_but00.setOnTouchListener(controlTouchListener);

		video_lin0.setOnClickListener(onListener);
		playback_lin0.setOnClickListener(onListener);
		landscape_ptz_ll.setOnClickListener(onListener);
		iv_full_screen.setOnClickListener(onListener);

		fluent_lin.setOnClickListener(VideoPlayActity.this);
		fluent_lin0.setOnClickListener(VideoPlayActity.this);
		screenshot0.setOnClickListener(onListener);
		video_but0.setOnClickListener(onListener);
		lafter_img.setOnClickListener(onListener);

		iv_screen_lock.setOnClickListener(onListener);
		right_img.setOnClickListener(onListener);
		connect_lin.setOnClickListener(onListener);
		talkback_lin.setOnTouchListener(controlTouchListener);
		talkback_lin0.setOnTouchListener(controlTouchListener);
		video_lin.setOnClickListener(onListener);
		playback_lin.setOnClickListener(onListener);

		// Replaces the onListener set on iv_full_screen above, so full-screen taps reach only this
		// handler.
		iv_full_screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The orientation listener treats the next change as user-requested. Example: a
				// tap in portrait requests landscape and sets mIsLand true and mClickLand false.
				// Portrait sensor readings are then ignored because !mIsLand || mClickLand is
				// false. A landscape reading sets mClickLand and clears mClick, and after that a
				// portrait reading returns to portrait.
				mClick = true;
				if (!mIsLand) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mIsLand = true;
					mClickLand = false;
					iv_full_screen.setImageResource(R.drawable.default_screen);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mIsLand = false;
					mClickPort = false;
					iv_full_screen.setImageResource(R.drawable.full_srceen);
				}
			}
		});

		// Moves the enabled state from the previous dot to the dot of the selected page. k is -1
		// only before initIndicator runs.
		play_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						if (k != -1) {

							indicator_lin.getChildAt(k).setEnabled(
									false);
						}
						indicator_lin.getChildAt(arg0).setEnabled(true);
						k = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		// Returns false, so the touch still reaches views underneath. Restoring the bars also
		// resets the idle clock, which restarts the 3-second hide countdown.
		gone_img.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (landscape0 == 1) {

						linear_0.setVisibility(View.VISIBLE);
						relative_layout.setVisibility(View.VISIBLE);
						gone_img.setVisibility(View.GONE);
						lastTouchTime = System.currentTimeMillis();
					}

				}

				return false;
			}
		});

		
		
	}
	
	/**
	 * Called on a single tap in the play view, so each tap flips the side menus between shown and
	 * hidden.
	 */
	private void updateHideAndShow() {
		if (isHide) {
			show(); 
		} else {
			hide(); 
		}
	}

	/**
	 * Slides the lock icon in from the left by leftW and the menu in from the right by rightW,
	 * both over 500 ms. The widths are 0 until onWindowFocusChanged measures them, so before that
	 * the slide covers no distance. The side menus are hidden again 5 s later unless hide() runs
	 * first.
	 */
	private void show() {
		if (isFullScreen) {
			iv_screen_lock.setVisibility(View.VISIBLE);
		} else {
			iv_screen_lock.setVisibility(View.INVISIBLE);
		}
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_screen_lock, "translationX", -leftW, 0);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(menu_second_viewnums, "translationX", rightW, 0);

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(500);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(anim2, anim3);
		animSet.start();
		isHide = false;
		handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
	}
	
	/**
	 * Moves both menus out by their widths and cancels any pending MSG_HIDE, so a later show()
	 * starts a fresh 5-second timer.
	 */
	private void hide() {
		if (isFullScreen) {
			iv_screen_lock.setVisibility(View.VISIBLE);
		} else {
			iv_screen_lock.setVisibility(View.INVISIBLE);
		}
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_screen_lock, "translationX", 0, -leftW);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(menu_second_viewnums, "translationX", 0, rightW);

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(500);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(anim2, anim3);
		animSet.start();
		isHide = true;
		handler.removeMessages(MSG_HIDE);
	}
	
	
	/**
	 * 退出程序，释放资源
	 */
	private void exitApp(){
		// Releasing the link client runs on a new thread, off the main thread. Stopping play and
		// removing the listeners happen first, on the calling thread.
		Log.i(TAG, "exitApp");
		mPadView.stopPlay();
		UpdataStatus.close(true);
		AlarmListener.removeListener(this);
		new Thread(new Runnable() {
			public void run() {
				GlnkClient.getInstance().release();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from a started activity shuts playback down and then moves to the login
		// screen through message FINISH_TO_LOGIN.
		if (resultCode == 2) {
			exitApp();
			mHandler.sendEmptyMessage(FINISH_TO_LOGIN);
		}
	}
	
	/**
	 * Toggles audio on the focused pane only while play runs; otherwise a failure toast is shown.
	 * The icons are refreshed either way.
	 */
	private void switchAudio() {
		EyeSourceMgr.getInstance();
		if (mPadView.isRun()) {
			isAudio = !mPadView.getFoceAudio();
			mPadView.setFoceAudio(isAudio);
		} else {
			Toast.makeText(this, R.string.audio_fail, Toast.LENGTH_SHORT).show();
		}
		setVodep();
	}
	
	/**
	 * Example: 40 dip at density 1.5 gives 40 × 1.5 + 0.5 = 60.5, which truncates to 60 px. The
	 * added 0.5 rounds to the nearest pixel.
	 */
	public  int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Reads isLockScreen before flipping it. Locking hides the full-screen button and shows the
	 * lock image. While locked, the orientation listener leaves the orientation alone once the
	 * talk, back-key and auto-rotate cases have been checked.
	 */
	protected void lockScreen() {
		if (isLockScreen) {
			iv_full_screen.setVisibility(View.VISIBLE);
			iv_screen_lock.setImageResource(R.drawable.unlock);
		} else {
			iv_full_screen.setVisibility(View.GONE);
			iv_screen_lock.setImageResource(R.drawable.lock);
		}
		isLockScreen = !isLockScreen;
	}

	/**
	 * Updates both the portrait audio button and the landscape audio button (video_img) from the
	 * focused pane's audio state.
	 */
	private void setVodep() {

		if (mPadView.getFoceAudio()) {
			((ImageView) findViewById(R.id.audio_frequency))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.set_icon_yinping_selected));
			((TextView) findViewById(R.id.audio_frequency_txt))
					.setTextColor(getResources().getColor(R.color.yellow));

			video_img.setImageDrawable(getResources().getDrawable(
					R.drawable.set_icon_yinping_selected));
			video_txt.setTextColor(getResources()
					.getColor(R.color.yellow_picture_trans));
		} else {
			if (getString(R.string.app_name).equals("HIFOCUS HD")) {

				((ImageView) findViewById(R.id.audio_frequency))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.set_icon_yinping_hifocus));

				((TextView) findViewById(R.id.audio_frequency_txt))
						.setTextColor(getResources().getColor(R.color.white));

			} else {
				((ImageView) findViewById(R.id.audio_frequency))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.set_icon_yinping));
				((TextView) findViewById(R.id.audio_frequency_txt))
						.setTextColor(getResources().getColor(R.color.gray));
			}

			video_img.setImageDrawable(getResources().getDrawable(
					R.drawable.maintab_fliptab_tab5_nm));
			video_txt.setTextColor(getResources().getColor(R.color.white));
		}

	}

	/**
	 * 通道连接
	 */
	private void setconnect() {
		// Both checks read the live state, so after a toggle the button shows whatever state the
		// play view reached.
		if (mPadView.isFoceVideoRun()) {
			((TextView) findViewById(R.id.connect_txt)).setText(R.string.IDS_Connect);
			if (getString(R.string.app_name).equals("HIFOCUS HD")) {

				((ImageView) findViewById(R.id.connect)).setImageDrawable(getResources()
						.getDrawable(R.drawable.channel_open_hifocus));

				((TextView) findViewById(R.id.connect_txt)).setTextColor(getResources()
						.getColor(R.color.white));

			} else {
				((ImageView) findViewById(R.id.connect))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.channel_open));

				((TextView) findViewById(R.id.connect_txt))
						.setTextColor(getResources().getColor(R.color.gray));
			}

		}

		if (!mPadView.isFoceVideoRun()) {
			((ImageView) findViewById(R.id.connect))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.channel_close));

			((TextView) findViewById(R.id.connect_txt)).setText(R.string.disconnect);

			((TextView) findViewById(R.id.connect_txt)).setTextColor(getResources()
					.getColor(R.color.yellow));
		}

	}

	/**
	 * Only the portrait talk button changes; in landscape the icons are left as they are.
	 */
	private void setTalkBack() {

		if (mPadView.getFoceTalk()) {// 语音对讲
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((ImageView) findViewById(R.id.talk_back))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.set_icon_duijiang_selected));
				((TextView) findViewById(R.id.talk_back_txt))
						.setTextColor(getResources().getColor(R.color.yellow));
			}

		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (getString(R.string.app_name).equals("HIFOCUS HD")) {

					((ImageView) findViewById(R.id.talk_back))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.set_icon_duijiang_hifocus));

					((TextView) findViewById(R.id.talk_back_txt))
							.setTextColor(getResources().getColor(R.color.white));
				} else {
					((ImageView) findViewById(R.id.talk_back))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.set_icon_duijiang));
					((TextView) findViewById(R.id.talk_back_txt))
							.setTextColor(getResources().getColor(R.color.gray));
				}

			}
		}

	}

	/**
	 * Rebuilds the fragment list every time, using the same gateway rule as initIndicator.
	 */
	private void getListFragmant() {
		info = mDevices.get(porition);
		String gwUID = null;
		String uid = info.getUID();
		if (!uid.equalsIgnoreCase("") && uid.length() > 2) {
			gwUID = info.getUID().substring(0, 2);
			Log.e("播放的UID：", info.getUID());
			Log.e("截取后UID：", gwUID);
		}
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new Play_FristFragment());
		if (gwUID != null && gwUID.equals("gw")) {
			fragmentList.add(new Play_FourFragment());
		}
		fragmentList.add(new Play_TwoFragment());
	}

	/**
	 * Needs a filled fragmentList, so onCreate calls it after initIndicator.
	 */
	private void setadapter() {
		MyFrageStatePagerAdapter adapter = new MyFrageStatePagerAdapter(
				getSupportFragmentManager(), fragmentList);
		play_viewpager.setAdapter(adapter);
	}

	/**
	 * Binds views and also loads the device list and entity, because the title shown below comes
	 * from that device.
	 */
	private void setViews() {
		connect_lin = (LinearLayout) findViewById(R.id.connect_lin);
		connect = (ImageView) findViewById(R.id.connect);
		connect_txt = (TextView) findViewById(R.id.connect_txt);

		talkback_img = (ImageView) findViewById(R.id.talkback_img);
		talkback_txt = (TextView) findViewById(R.id.talkback_txt);
		video_img = (ImageView) findViewById(R.id.video_img);
		landscape_ptz_iv = (ImageView) findViewById(R.id.landscape_ptz_iv);
		video_txt = (TextView) findViewById(R.id.video_txt);

		landscape_ptz_tv = (TextView) findViewById(R.id.landscape_ptz_tv);
		video = (ImageView) findViewById(R.id.video);
		video_text = (TextView) findViewById(R.id.video_text);

		mPadView = (AllViewSet) findViewById(R.id.com_ui_pack_allviewset);

		// The view gets this activity as its callback before anything plays, so focus, channel and
		// talk events reach the overrides below.
		mPadView.init(this);
		mPadView.initAnniCamMotion(this);

		mDeviceMgr = EyeDeviceManager.getInstance();

		assert (mDeviceMgr.isLoaded());
		mDeviceMgr.loadStoreAll();

		mDevices = mDeviceMgr.findAllAtList();
		entity = mDevices.get(porition);

		fluent_lin0 = (LinearLayout) findViewById(R.id.fluent_lin0);
		fluent_lin = (LinearLayout) findViewById(R.id.fluent_lin);
		fluent_img = (ImageView) findViewById(R.id.fluent_img);
		fluent_txt = (TextView) findViewById(R.id.fluent_txt);
		fluent = (TextView) findViewById(R.id.fluent);

		talk_back_txt = (TextView) findViewById(R.id.talk_back_txt);

		audio_frequency_txt = (TextView) findViewById(R.id.audio_frequency_txt);
		playback_txt = (TextView) findViewById(R.id.playback_txt);

		talk_back = (ImageView) findViewById(R.id.talk_back);
		audio_frequency = (ImageView) findViewById(R.id.audio_frequency);
		playback = (ImageView) findViewById(R.id.playback);
		gone_img = (ImageView) findViewById(R.id.gone_img);

		// Field relative_layout holds the view with id relative_layout0, and relative_layout0
		// holds the one with id relative_layout00. Keep this cross mapping in mind when changing
		// visibility code.
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout0);
		relative_layout0 = (RelativeLayout) findViewById(R.id.relative_layout00);

		iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);

		top_btu0 = (ImageView) findViewById(R.id.top_btu0);
		lift_but0 = (ImageView) findViewById(R.id.lift_but0);
		but_but0 = (ImageView) findViewById(R.id.but_but0);
		right_but = (ImageView) findViewById(R.id.right_but);

		top_btu00 = (ImageView) findViewById(R.id.top_btu00);
		lift_but00 = (ImageView) findViewById(R.id.lift_but00);
		right_but00 = (ImageView) findViewById(R.id.right_but00);
		but_but00 = (ImageView) findViewById(R.id.but_but00);
		iv_move_up = (ImageView) findViewById(R.id.iv_move_up);
		iv_move_left = (ImageView) findViewById(R.id.iv_move_left);
		iv_move_right = (ImageView) findViewById(R.id.iv_move_right);
		iv_move_down = (ImageView) findViewById(R.id.iv_move_down);
		rl_gesture_detector = (RelativeLayout) findViewById(R.id.rl_gesture_detector);

		iv_screen_lock = (ImageView) findViewById(R.id.iv_screen_lock);
		linear_0 = (LinearLayout) findViewById(R.id.linear_0);
		menu_second_viewnums = (LinearLayout) findViewById(R.id.menu_second_viewnums);
		rl_title_bar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		
		// The landscape control bar starts hidden; landscapeMode shows it.
		linear_0.setVisibility(View.GONE);

		talkback_lin0 = (LinearLayout) findViewById(R.id.talkback_lin0);

		video_lin0 = (LinearLayout) findViewById(R.id.video_lin0);
		landscape_ptz_ll = (LinearLayout) findViewById(R.id.landscape_ptz_ll);

		playback_lin0 = (LinearLayout) findViewById(R.id.playback_lin0);

		screenshot0 = (LinearLayout) findViewById(R.id.screenshot0);
		video_but0 = (LinearLayout) findViewById(R.id.video_but0);
		light_small_but0 = (LinearLayout) findViewById(R.id.light_small_but0);
		light_big_but0 = (LinearLayout) findViewById(R.id.light_big_but0);
		shrink_but0 = (LinearLayout) findViewById(R.id.shrink_but0);
		magnify_but0 = (LinearLayout) findViewById(R.id.magnify_but0);
		focus_small_but0 = (LinearLayout) findViewById(R.id.focus_small_but0);
		focus_big_but0 = (LinearLayout) findViewById(R.id.focus_big_but0);

		lin_1 = (LinearLayout) findViewById(R.id.lin_1);
		lin_2 = (LinearLayout) findViewById(R.id.lin_2);

		play_viewpager = (ViewPager) findViewById(R.id.play_viewpager);
		indicator_lin = (LinearLayout) findViewById(R.id.indicator_lin);
		talkback_lin = (LinearLayout) findViewById(R.id.talkback_lin);
		video_lin = (LinearLayout) findViewById(R.id.video_lin);
		playback_lin = (LinearLayout) findViewById(R.id.playback_lin);
		public_lin = (RelativeLayout) findViewById(R.id.public_lin);
		public_lin
				.setBackgroundColor(getResources().getColor(R.color.black_ash));
		lafter_img = (ImageView) findViewById(R.id.lafter_img);
		middle_text = (TextView) findViewById(R.id.middle_text);
		right_img = (ImageView) findViewById(R.id.right_img);
		// Stays hidden until an ability reply arrives or the ability flag is already known.
		right_img.setVisibility(View.INVISIBLE);
		middle_text.setTextSize(15);
		middle_text.setText(entity.getDeviceName());
		middle_text.setTextColor(getResources().getColor(R.color.white));
		zoom_first = (ImageView) findViewById(R.id.zoom_first);
		sliding_first = (ImageView) findViewById(R.id.sliding_first);
		home_four_windows = (ImageView) findViewById(R.id.home_four_windows);
		home_nine_windows = (ImageView) findViewById(R.id.home_nine_windows);
		home_sixteen_windows = (ImageView) findViewById(R.id.home_sixteen_windows);
		
		// 按语言切换引导图片
		if (getLocaleLanguage().equals("zh-CN")) {
			zoom_first.setImageResource(R.drawable.first_zoom);
			sliding_first.setImageResource(R.drawable.first_sliding);
		} else if (getLocaleLanguage().equals("pt-BR")) {
			zoom_first.setImageResource(R.drawable.first_zoom_br);
			sliding_first.setImageResource(R.drawable.first_sliding_br);
		} else {
			zoom_first.setImageResource(R.drawable.first_zoom_en);
			sliding_first.setImageResource(R.drawable.first_sliding_en);
		}
		
		zoom_first.setOnClickListener(this);
		sliding_first.setOnClickListener(this);
		home_four_windows.setOnClickListener(this);
		home_nine_windows.setOnClickListener(this);
		home_sixteen_windows.setOnClickListener(this);

		videoplayfirstTime = getSharedPreferences("videoplaycount",
				Context.MODE_WORLD_READABLE);
		// The count defaults to 0, so a first run shows the sliding guide.
		videoplaycount = videoplayfirstTime.getInt("videoplaycount", 0);
		if (videoplaycount == 0) {
			sliding_first.setVisibility(View.VISIBLE);
		}
		
		scaleTimes = 1;
		scaleAngle = 1;
		
		// Sets isHide true, so the first single tap calls show().
		hide();
	}

	int id = 0;

	@Override
	public void onFoceViewInfo(SourceIdent indet) {
		// This callback may arrive off the main thread, so the refresh of the device and of the
		// talk, audio and quality indicators for the newly focused pane is posted to the main
		// looper.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPadView.getFocusePlayIndet();

				mDeviceMgr = EyeDeviceManager.getInstance();
				assert (mDeviceMgr.isLoaded());
				mDeviceMgr.loadStoreAll();

				mDevices = mDeviceMgr.findAllAtList();

				info = mDevices.get(porition);

				mDevices.indexOf(info);

				setTalkBack();

				setVodep();

				setfluent();

			}
		});
	}

	// 画面视频清流畅
	private void setfluent() {

		// The label follows the focused pane's stream: main stream shows high definition,
		// otherwise fluent.
		if (mPadView.getFoceVideoIsStreamMain()) {
			((TextView) findViewById(R.id.fluent_txt))
					.setText(R.string.high_definition);
		} else {
			((TextView) findViewById(R.id.fluent_txt)).setText(R.string.fluent);
		}
	}

	/**
	 * Handles taps on the portrait and landscape buttons. Every case that does not return early
	 * also resets the idle clock at the end.
	 */
	private View.OnClickListener onListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.lafter_img:

				finish();

				break;
			// Opens device configuration with id0=3 and the same device index, then closes this
			// screen, so onDestroy stops play.
			case R.id.right_img:
				Intent intent = new Intent(VideoPlayActity.this, AcDevConfig.class);
				intent.putExtra("id0", 3);
				intent.putExtra("id", porition);
				startActivity(intent);
				finish();

				break;
			case R.id.iv_screen_lock: // 锁定屏幕方向
				lockScreen();
				break;
			case R.id.video_lin: // 切换音频输出
			case R.id.video_lin0: // 切换音频输出
				switchAudio();
				break;
			// Stops or starts only the focused channel. The branded build also stores that
			// channel's on/off state through setCh.
			case R.id.connect_lin:
				int i = mPadView.getFoceVideoIndex();
				devName = mPadView.getDevName();
				boolean isRun = mPadView.isFoceVideoRun();
				if (isRun) {
					mPadView.stop(devName, i);
					if (getString(R.string.app_name).equals("HIFOCUS HD")) {
						setCh(i, false);
					}
				} else {
					mPadView.playByChannel(devName, i);
					if (getString(R.string.app_name).equals("HIFOCUS HD")) {
						setCh(i, true);
					}

				}

				setconnect();
				break;

			case R.id.fluent_lin:
				// 画面视频流畅及高清
				if (mPadView.isRunningFC()) {
					mPadView.setFoceVidedeoStreamType(!mPadView
							.getFoceVideoIsStreamMain());
					setfluent();
					mPadView.playByChannel(info.getDeviceName(),
							mPadView.getFoceVideoIndex());
				} else {
					return;
				}

				break;
			case R.id.screenshot0:
				mPadView.saveFoceImage();
				break;

			case R.id.video_but0:
				isRecord = mPadView.saveFoceRecord();
				break;

			// Shows or hides the landscape gesture panel and updates the button colours to match.
			case R.id.landscape_ptz_ll:
				if (landscape_ptz_count == 1) {
					rl_gesture_detector.setVisibility(View.VISIBLE);
					landscape_ptz_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.landscape_ptz_seleted));
					landscape_ptz_tv.setTextColor(getResources().getColor(
							R.color.yellow_picture_trans));
					landscape_ptz_count = 2;
				} else {
					rl_gesture_detector.setVisibility(View.GONE);
					landscape_ptz_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.landscape_ptz_normal));
					landscape_ptz_tv.setTextColor(getResources().getColor(
							R.color.white));
					landscape_ptz_count = 1;
				}
				break;
			case R.id.playback_lin0:
				Intent in = new Intent(mContext, NewSearchPage.class);
				in.putExtra("current", entity.getDeviceName());
				mContext.startActivity(in);
				break;
			// Refuses playback search for devices whose info contains "+Tutk", and for UIDs
			// exactly 20 characters long that contain a dot. For example, a 20-character UID with
			// a "." anywhere gets the not-supported toast.
			case R.id.playback_lin:
			
				if (entity != null) {
					String UID = info.getUID();
					if (UID != null && !UID.trim().equals("")
							&& info.getDeviceInfo().contains("+Tutk")) {
						Toast.makeText(mContext, getString(R.string.IDS_NOT_SUPPORT),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (UID != null && !UID.trim().equals("") && UID.length() == 20
							&& UID.indexOf(".") != -1) {
						Toast.makeText(mContext, getString(R.string.IDS_NOT_SUPPORT),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent in0 = new Intent(mContext, NewSearchPage.class);
				in0.putExtra("current", entity.getDeviceName());
				mContext.startActivity(in0);

				break;

			}
			lastTouchTime = System.currentTimeMillis();
		}
	};

	@Override
	public void onStopSource(SourceIdent ident) {
		// Reacts only when the stopped source is the focused pane: same record name and same
		// channel index.
		SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
		if (focuseIndet != null && ident != null
				&& focuseIndet.getRecordName().equals(ident.getRecordName())
				&& focuseIndet.getChanIndex() == ident.getChanIndex()) {
			onButtonStatue(false, false, View.GONE, false);
		}
	}

	@Override
	public void onReConnect(SourceIdent indet) {
		SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
		if (focuseIndet != null && indet != null
				&& focuseIndet.getRecordName().equals(indet.getRecordName())
				&& focuseIndet.getChanIndex() == indet.getChanIndex()) {
			onButtonStatue(false, false, View.GONE, false);
		}
	}

	@Override
	public void onRecordFail() {
	}

	@Override
	public void notifyUpChannelNum(final SourceIdent indet) {
		// Posted to the main thread. Only an update for the shown device changes the grid, and the
		// first update after an alarm launch for another device is skipped once.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDeviceMgr = EyeDeviceManager.getInstance();
				assert (mDeviceMgr.isLoaded());
				mDeviceMgr.loadStoreAll();
				mDevices = mDeviceMgr.findAllAtList();
				info = mDevices.get(porition);
				if (info != null && indet != null
						&& info.getDeviceName().equals(indet.getRecordName())) {
					if (mAlarmPush) {
						mAlarmPush = false;
						return;
					}
					Log.i(TAG, "notifyUpChannelNum ==> nChan=" + nChan);
					// Reloads the channel count from the refreshed device entry, with 0 raised to
					// 1 as in initPlay.
					nChan = info.getChanTotal();
					Log.i(TAG, "notifyUpChannelNum后 ==> nChan=" + nChan);
					if (nChan == 0) {
						nChan = 1;
					}
					mChanDev = nChan;
					if (nChan > 1) {
						home_four_windows.setVisibility(View.VISIBLE);
						home_nine_windows.setVisibility(View.VISIBLE);
						home_sixteen_windows.setVisibility(View.VISIBLE);
					}
					int firstIndex = mPadView.getViewFirstIndex();
					int screenSetting = 0;
					if (nChan == 1) {
						screenSetting = 1;
					} else if (1 < nChan && nChan <= 4) {
						screenSetting = 4;
					} else if (4 < nChan && nChan <= 9) {
						screenSetting = 9;
					} else {
						screenSetting = 16;
					}
					if (screenSetting == 1) {
						SoftSettingDB.saveViewNums2(true);
					} else {
						SoftSettingDB.saveViewNums2(false);
					}
					mPadView.setChannelMax(nChan);
					if (SoftSettingDB.getViewNums() != -1) {
						screenSetting = SoftSettingDB.getViewNums();
					}
					mPadView.changeView(screenSetting, false);
					boolean[] isRuns = mPadView.getAllRun();
					if (getString(R.string.app_name).equals("HIFOCUS HD")) {
						createChINFO();
					}
					// 只启动当前画面中还未播放的通道
					for (int i = 0; i < nChan; i++) {
						if (firstIndex <= i && i < firstIndex + screenSetting
								&& !isRuns[i]) {
							mPadView.playByChannel(info.getDeviceName(), i);
						}
					}
				}
				EyeDeviceInfo device = mDeviceMgr.getDeviceInfo(indet.getRecordName());
				updataStatus(device, 1);
			}
		});
	}

	private void updataStatus(EyeDeviceInfo device, int status) {
	}

	/**
	 * Stores the status keyed by UID; a repeated UID overwrites its earlier value.
	 */
	private void setGidStatMapFor(String uid, int tStatus) {
		gidStatuMap.put(uid, tStatus);
	}

	@Override
	public void onTalkRespone(SourceIdent ident, boolean result) {
		SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
		if (focuseIndet != null && ident != null
				&& focuseIndet.getRecordName().equals(ident.getRecordName())
				&& focuseIndet.getChanIndex() == ident.getChanIndex() && !result) {
			Toast.makeText(mContext, mContext.getResources().getText(R.string.talk_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChanged(final String gid, final int status) {
		// Applies the client's status change on the main thread. A UID not found in the device
		// manager is ignored.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EyeDeviceInfo device = mDeviceMgr.findDeviceByUID(gid);
				if (device != null) {
					device.setStatus(status);
				}
			}
		});
	}

	@Override
	public void onLBSStatus(boolean status) {
	}

	@Override
	public void onStatus(EyeDeviceInfo eyedevices, int status) {
		updataStatus(eyedevices, status);
	}

	
	/** 判断屏幕方向锁定 */
	private boolean isLockScreen = false;
	private double nLenStart = 0;
	/**
	 * Every press starts a remote command and every release stops it. Returning true consumes the
	 * touch, so this view also receives the matching release.
	 */
	private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.top_btu00) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
					top_btu00.setImageDrawable(getResources().getDrawable(
							R.drawable.up_b));

				} else if (v.getId() == R.id.lift_but00) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
					lift_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.left_b));

				} else if (v.getId() == R.id.but_but00) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
					but_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.down_b));

				} else if (v.getId() == R.id.right_but00) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
					right_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.right_b));

				} else if (v.getId() == R.id.light_small_but0) {
					mPadView.remoteControlStart(EyeRemoteCommand.ApertureInc);
					light_small_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));

				} else if (v.getId() == R.id.light_big_but0) {
					light_big_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));
					mPadView.remoteControlStart(EyeRemoteCommand.ApertureDec);
				} else if (v.getId() == R.id.shrink_but0) {
					shrink_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));
					mPadView.remoteControlStart(EyeRemoteCommand.ZoomOut);
				} else if (v.getId() == R.id.magnify_but0) {
					magnify_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));
					mPadView.remoteControlStart(EyeRemoteCommand.ZoomIn);
				} else if (v.getId() == R.id.focus_small_but0) {
					focus_small_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));
					mPadView.remoteControlStart(EyeRemoteCommand.FocusDec);
				} else if (v.getId() == R.id.focus_big_but0) {
					focus_big_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.yellow_picture_trans));
					mPadView.remoteControlStart(EyeRemoteCommand.FocusInc);
				} else if (v.getId() == R.id.talkback_lin) {

					// Press on the portrait talk button toggles talk-back and shows the animated
					// dialog. If audio was on, it is muted during talk, and isAudio keeps the
					// earlier state so that release can turn it back on.
					if (mPadView.isRun()) {
						isTalk = !mPadView.getFoceTalk();
						Log.e("", "isTalk = " + isTalk);
						isTalk = mPadView.setFoceTalk(isTalk);
						mRecordDialog = new Dialog(mContext,
								R.style.Dialogstyle);
						mRecordDialog.setContentView(R.layout.dialog_record);
						ImageView imgvDisplay = (ImageView) mRecordDialog
								.findViewById(R.id.record_dialog_img);
						imgvDisplay.setImageResource(R.anim.animation_talk);
						AnimationDrawable animationDrawable = (AnimationDrawable) imgvDisplay
								.getDrawable();
						animationDrawable.start();
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						animationDrawable.start();
						mRecordDialog.show();
						isAudio = mPadView.getFoceAudio();
						if (isAudio) {
							mPadView.setFoceAudio(false);
							setVodep();
						}
					} else {
						Toast.makeText(VideoPlayActity.this,
								R.string.talk_fail, Toast.LENGTH_SHORT).show();
					}
					setTalkBack();
					// While play runs this stays true, so the orientation listener keeps the
					// screen in portrait during portrait talk-back.
					isTalk = mPadView.isRun();
				} else if (v.getId() == R.id.talkback_lin0) {
					if (mPadView.isRun()) {
						isTalk0 = !mPadView.getFoceTalk();
						Log.e("", "isTalk0 = " + isTalk0);
						isTalk0 = mPadView.setFoceTalk(isTalk0);
						mRecordDialog = new Dialog(mContext,
								R.style.Dialogstyle);
						mRecordDialog.setContentView(R.layout.dialog_record);
						ImageView imgvDisplay = (ImageView) mRecordDialog
								.findViewById(R.id.record_dialog_img);
						imgvDisplay.setImageResource(R.anim.animation_talk);
						AnimationDrawable animationDrawable = (AnimationDrawable) imgvDisplay
								.getDrawable();
						animationDrawable.start();
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						animationDrawable.start();
						handler.removeCallbacksAndMessages(2);
						mRecordDialog.show();
						isAudio = mPadView.getFoceAudio();
						if (isAudio) {
							mPadView.setFoceAudio(false);
							setVodep();
						}
					} else {
						Toast.makeText(VideoPlayActity.this,
								R.string.talk_fail, Toast.LENGTH_SHORT).show();
					}
					setTalkBack();
					// The landscape counterpart: while true, the orientation listener keeps
					// landscape.
					isTalk0 = mPadView.isRun();
				}
			}

			// Release toggles talk-back again and closes the dialog opened by the matching press,
			// then restores audio if it was on before.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.top_btu00) {
					mPadView.remoteControlStop();
					top_btu00.setImageDrawable(getResources().getDrawable(
							R.drawable.up));

				} else if (v.getId() == R.id.lift_but00) {

					mPadView.remoteControlStop();
					lift_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.left));

				} else if (v.getId() == R.id.but_but00) {
					mPadView.remoteControlStop();
					but_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.down));

				} else if (v.getId() == R.id.right_but00) {

					mPadView.remoteControlStop();
					right_but00.setImageDrawable(getResources().getDrawable(
							R.drawable.right));

				} else if (v.getId() == R.id.light_small_but0) {
					light_small_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.light_big_but0) {
					light_big_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.shrink_but0) {
					shrink_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.magnify_but0) {
					magnify_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.focus_small_but0) {
					focus_small_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.focus_big_but0) {
					focus_big_but0.setBackgroundColor(mContext.getResources()
							.getColor(R.color.transparent));
					mPadView.remoteControlStop();
				} else if (v.getId() == R.id.talkback_lin) {

					if (mPadView.isRun()) {
						isTalk = !mPadView.getFoceTalk();
						Log.e("", "isTalk = " + isTalk);
						isTalk = mPadView.setFoceTalk(isTalk);
						mRecordDialog.cancel();
						if (isAudio) {
							mPadView.setFoceAudio(true);
							setVodep();
						}
					} else {
						Toast.makeText(VideoPlayActity.this,
								R.string.talk_fail, Toast.LENGTH_SHORT).show();
					}
					setTalkBack();
				} else if (v.getId() == R.id.talkback_lin0) {
					if (mPadView.isRun()) {
						isTalk0 = !mPadView.getFoceTalk();
						Log.e("", "isTalk0 = " + isTalk0);
						isTalk0 = mPadView.setFoceTalk(isTalk0);
						mRecordDialog.cancel();
						if (isAudio) {
							mPadView.setFoceAudio(true);
							setVodep();
						}
					} else {
						Toast.makeText(VideoPlayActity.this,
								R.string.talk_fail, Toast.LENGTH_SHORT).show();
					}
					setTalkBack();
				}
				// The idle clock is reset only on release, so a long hold does not count as
				// activity for the hide poller.
				lastTouchTime = System.currentTimeMillis();
			}
			return true;
		}

	};

	/**
	 * Portrait direction arrows: press starts movement in the matching direction, release stops
	 * it, and every event resets the idle clock.
	 */
	private View.OnTouchListener directionTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.top_btu0) {
					mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
					top_btu0.setImageDrawable(getResources().getDrawable(
							R.drawable.up_b));

				} else if (v.getId() == R.id.lift_but0) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
					lift_but0.setImageDrawable(getResources().getDrawable(
							R.drawable.left_b));

				} else if (v.getId() == R.id.but_but0) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
					but_but0.setImageDrawable(getResources().getDrawable(
							R.drawable.down_b));

				} else if (v.getId() == R.id.right_but) {

					mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
					right_but.setImageDrawable(getResources().getDrawable(
							R.drawable.right_b));

				}

			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.top_btu0) {
					mPadView.remoteControlStop();
					top_btu0.setImageDrawable(getResources().getDrawable(
							R.drawable.up));

				} else if (v.getId() == R.id.lift_but0) {

					mPadView.remoteControlStop();
					lift_but0.setImageDrawable(getResources().getDrawable(
							R.drawable.left));

				} else if (v.getId() == R.id.but_but0) {
					mPadView.remoteControlStop();
					but_but0.setImageDrawable(getResources().getDrawable(
							R.drawable.down));

				} else if (v.getId() == R.id.right_but) {

					mPadView.remoteControlStop();
					right_but.setImageDrawable(getResources().getDrawable(
							R.drawable.right));

				}

			}

			lastTouchTime = System.currentTimeMillis();
			return true;
		}

	};

	/**
	 * Set when an alarm launch names a device other than the one shown. notifyUpChannelNum
	 * consumes it once and skips that update.
	 */
	private boolean mAlarmPush = false; // 是否是报警推送
	/**
	 * Channel count of the shown device for grid checks, kept at least 1 like nChan.
	 */
	private int mChanDev = 1;
	private final boolean DEBUG = false;
	/**
	 * Volatile because the poller thread reads it while the main thread writes it, so a change is
	 * seen by the poller's next loop.
	 */
	private volatile boolean autoHide = true;
	/**
	 * A drag sends a move command along its larger axis, measured from the press point. Example:
	 * dx=40 and dy=-10 give |dx| > |dy| with dx > 0, so right. The command is sent again on every
	 * move event. Release hides the arrows, stops the movement and also stops the setting channel.
	 */
	private View.OnTouchListener gestureDetectorListener = new View.OnTouchListener() {
		private float mDownX;
		private float mDownY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				moveX2 = 0;
				moveY2 = 0;
				currentMS = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();
				float moveY = event.getY();
				float dx = moveX - mDownX;
				float dy = moveY - mDownY;
				float absX = Math.abs(dx);
				float absY = Math.abs(dy);
				moveX2 = absX;
				moveY2 = absY;
				if (absX > absY) {
					if (dx > 0) {
						Log.e(TAG, "");
						iv_move_right.setVisibility(View.VISIBLE);
						iv_move_left.setVisibility(View.GONE);
						iv_move_down.setVisibility(View.GONE);
						iv_move_up.setVisibility(View.GONE);
						mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
					} else if (dx < 0) {
						iv_move_right.setVisibility(View.GONE);
						iv_move_left.setVisibility(View.VISIBLE);
						iv_move_down.setVisibility(View.GONE);
						iv_move_up.setVisibility(View.GONE);
						mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
					}
				} else {
					if (dy > 0) {
						iv_move_right.setVisibility(View.GONE);
						iv_move_left.setVisibility(View.GONE);
						iv_move_down.setVisibility(View.VISIBLE);
						iv_move_up.setVisibility(View.GONE);
						mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
					} else if (dy < 0) {
						iv_move_right.setVisibility(View.GONE);
						iv_move_left.setVisibility(View.GONE);
						iv_move_down.setVisibility(View.GONE);
						iv_move_up.setVisibility(View.VISIBLE);
						mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				long operationTime = System.currentTimeMillis() - currentMS;
				iv_move_right.setVisibility(View.GONE);
				iv_move_up.setVisibility(View.GONE);
				iv_move_down.setVisibility(View.GONE);
				iv_move_left.setVisibility(View.GONE);
				mPadView.remoteControlStop();
				stop();
				break;
			}
			return true;
		}
	};

	/**
	 * Absolute drag distances of the last move event, reset to 0 on each press.
	 */
	float moveX2;
	float moveY2;

	private PopupWindow landscape_pop_fluent;

	/**
	 * Gets one entry per switch into landscape, each holding the list size before it was added
	 * ("0", "1", ...).
	 */
	private LinkedList<String> landscapeTurns = new LinkedList<String>();
	/**
	 * Written on the main thread and read by the poller to measure idle time.
	 */
	private long lastTouchTime;
	boolean pressStart = false;
	private boolean runningCode = false;
	private int selectDeviceIndex = 0;
	/**
	 * Index of the enabled indicator dot, or -1 before initIndicator runs.
	 */
	public int k = -1;
	private PopupWindow popup;
	private PopupWindow popup0;
	private Dialog mRecordDialog;
	private AnimationDrawable _animaition;

	/**
	 * Shutdown order: stop the orientation listener and the poller, unregister the receiver, and
	 * drop all pending `handler` messages so no hide or dialog runs after destroy. Then stop play,
	 * store channel data, take the exit snapshots, and release the setting channel last.
	 */
	protected void onDestroy() {
		mOrientationListener.disable();
		autoHide = false;
		unregisterReceiver(myReceiver);
		handler.removeCallbacksAndMessages(null);
		mPadView.stopPlay();
		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
			saveCH();
		}
		// ChanTotal is stored in the preference file named after the device plus "0" when either
		// the UID or the host is non-empty. Both checks write the same key.
		SharedPreferences n = getSharedPreferences(info.getDeviceName() + "0",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = n.edit();
		String str = info.getUID();
		String host = info.getHost();
		if (str != null && !str.equals("")) {
			editor.putInt("ChanTotal", info.getChanTotal());
		}
		if (host != null && !host.equals("")) {
			editor.putInt("ChanTotal", info.getChanTotal());
		}
		editor.commit();

		// Apart from three builds excluded by app_name, a snapshot is taken per channel on exit.
		// Example: with no snapshot folder for this device and nChan 4, focus moves to panes 0–3
		// and each saves an image. If images already exist, snapshots are saved only while play is
		// running.
		if (!getString(R.string.app_name).equals("KenproCCTV")
				&& !getString(R.string.app_name).equals("VIGIA ONLINE")
				&& !getString(R.string.app_name).equals("PPA CAM PRO")

		) {

			mFiles = imagesPath.getFiles(PathInfo.PathInfoStyle.image, true);
			File[] file = null;
			for (int i = 0; i < mFiles.length; i++) {
				// Picks the folder whose path ends in "/" plus the device name; the last match
				// wins.
				if (mFiles[i].getPath().endsWith("/" + entity.getDeviceName())) {
					file = mFiles[i].listFiles();
				}
			}
			List<String> listpath = new ArrayList<String>();
			if (file == null || file.length == 0) {
				for (int k = 0; k < nChan; k++) {
					mPadView.setFoceView(k);
					mPadView.saveFoceImage();
				}
			} else {
				for (int j = 0; j < file.length; j++) {
					File[] file1 = file[j].listFiles();
					if (file1.length != 0) {
						for (int n1 = 0; n1 < file1.length; n1++) {
							listpath.add(file1[n1].getPath());
						}
					}
				}
				if (mPadView.isRun()) {
					for (int k = 0; k < nChan; k++) {
						mPadView.setFoceView(k);
						mPadView.saveFoceImage();
					}
				}
			}
		}
		stop();// 停止设置信道
		super.onDestroy();
	}

	public static boolean isPad(Context context) {
		// Compares the screen size class with the large class, so large and xlarge screens count
		// as tablets. The connectivity receiver uses this to decide which networks matter.
		return ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	@Override
	public void updataDeviceList() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		}
		LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
		if (devices == null || devices.isEmpty() || mPadView == null) {
			return;
		}

		String recordNameSL = info.getDeviceName();
		SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
		if (focuseIndet != null
				&& info.getDeviceName().equals(focuseIndet.getRecordName()))
		{
			focuseIndet.getChanIndex();
		}
		ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();
		ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

		for (int i = 0; i < playInfos.size(); i++) {
			String recordNameNM = playInfos.get(i).getRecordName();
			if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
				channelsIndexNM.add(playInfos.get(i).getChanIndex());
			}
		}
		// 添加设备列表gid
		addGidToGlnkClient();
	}

	private WifiInfo getConnectedWifiInfo() {
		// Turns Wi-Fi on if it is off, then returns the current connection info, which may not yet
		// show a connection right after enabling.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);

		}
		return wm.getConnectionInfo();
	}


	/**
	 * Layout has already happened when focus arrives, so the side menu widths measured here are
	 * real. On each focus gain the frame queue mode and video style are applied again, and an
	 * alarm launch plays and focuses the named channel unless the view already has it.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		isOpenRotateScreen = screenIsOpenRotate();
		leftW = iv_screen_lock.getWidth();
		rightW = menu_second_viewnums.getWidth();
		if (hasWindowFocus) {
			boolean[] setting = SoftSettingDB.getParam_System();
			if (setting[1]) {
				EyeFrameQueue.setRealTime();
			} else {
				EyeFrameQueue.setQuality();
			}
			mPadView.setVideoStyle(setting[4]);
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			if (!deviceMgr.isLoaded()) {
				deviceMgr.loadStoreAll();
				deviceMgr.setListener(this);
				UpdataStatus.updataStatus(this, 1);
				UpdataStatus.updataAllStatus(this);
			}
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String comeFrom = bundle.getString("comefrom");
				if (comeFrom != null && comeFrom.equals("alarm")) {
					String recordName = getIntent().getExtras().getString(
							"recordName");
					String devNamehas = mPadView.getDevName();
					if (!(devNamehas != null && devNamehas.equals(recordName))) {
						mAlarmPush = true;
					}
					// A missing or non-numeric "channel" extra leaves channel 0.
					int channel = 0;
					try {
						channel = Integer.parseInt(getIntent().getExtras()
								.getString("channel"));
					} catch (Exception e) {
					}

					// -1 means the channel is not in the grid yet, so the channel count is set,
					// the channel is started and its pane is focused. Otherwise only focus moves,
					// which keeps repeated focus gains from starting it twice.
					int index = mPadView.getPlayIndex(recordName, channel);
					if (index == -1) {
						EyeDeviceManager.getInstance();
						EyeDeviceInfo dev = deviceMgr
								.getDeviceInfo(recordName);
						if (dev != null) {
							int nChan = dev.getChanTotal();
							mPadView.setChannelMax(nChan);
							Log.i(TAG, "mPadView.setChannelMax(nChan);==> nChan=" + nChan);
						}
						mPadView.setDevName(recordName);
						mPadView.playByChannel(recordName, channel);
						mPadView.setFoceView(channel);
					} else {
						mPadView.setFoceView(index);
					}
				}
			}
		}
	}

	/**
	 * Applies the saved grid, frame mode and video style, plus the same alarm handling as
	 * onWindowFocusChanged.
	 */
	private void applySettings() {
		boolean isFullScreen = setting[0];

		int val = SoftSettingDB.getViewNums();
		mPadView.changeView(val, false);

		if (setting[1]) {
			EyeFrameQueue.setRealTime();
		} else {
			EyeFrameQueue.setQuality();
		}

		mPadView.setVideoStyle(setting[4]);
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
			deviceMgr.setListener(this);
			UpdataStatus.updataStatus(this, 1);
			UpdataStatus.updataAllStatus(this);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String comeFrom = bundle.getString("comefrom");
			if (comeFrom != null && comeFrom.equals("alarm")) {
				String recordName = getIntent().getExtras().getString(
						"recordName");
				String devNamehas = mPadView.getDevName();
				if (!(devNamehas != null && devNamehas.equals(recordName))) {
					mAlarmPush = true;
				}
				int channel = 0;
				try {
					channel = Integer.parseInt(getIntent().getExtras()
							.getString("channel"));
				} catch (Exception e) {
				}

				int index = mPadView.getPlayIndex(recordName, channel);
				if (index == -1) {
					EyeDeviceManager.getInstance();
					EyeDeviceInfo dev = deviceMgr.getDeviceInfo(recordName);
					if (dev != null) {
						int nChan = dev.getChanTotal();
						mPadView.setChannelMax(nChan);
					}
					mPadView.setDevName(recordName);
					mPadView.playByChannel(recordName, channel);
					mPadView.setFoceView(channel);
				} else {
					mPadView.setFoceView(index);
				}
			}
		}
	}

	protected void onResume() {
		// Restarts streams stopped by onStop, then calls playViews if nothing is running.
		super.onResume();
		if (mPadView != null) {
			mPadView.rePlay();
		}
		if (!mPadView.isRun()) {
			mPadView.playViews();
		}

		MobclickAgent.onResume(this);
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs the setting channel on the main thread. Single-channel trace: authorised → 18 sends the
	 * ability query → reply 20 switches to REQ_QUERY_2 and queues 18 → 18 sends the SD query →
	 * reply 20, not an ability reply, so stop(). With several channels, the ability reply stops
	 * the channel at once and the queued 18 only calls setAnniCamMotion(2).
	 */
	class MainHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				// Authorisation failed: release the channel and reconnect while the budget lasts,
				// otherwise just release.
				if (tryCnt > 0) {
					stop();
					startConnect();
					tryCnt--;
				} else {
					stop();
				}

				break;
			case 18:
				if (isConnetedForSetting == REQ_QUERY_1) {
					// 获取设备能力集
					sendQueryReq(-1608515326);
					// If no reply has moved the state on within 10 s, the channel is released so
					// it does not stay open.
					this.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isConnetedForSetting == REQ_QUERY_1) {
								stop();
							}

						}
					}, 10000);
				} else if (isConnetedForSetting == REQ_QUERY_2 && nChan == 1) {
					Log.i(TAG, "sendQueryReq(Command.DMS_NET_GET_SD_INFO_SP);");
					// 获取SD卡信息
					sendQueryReq(-1608513279);
				} else if(isConnetedForSetting == REQ_QUERY_2 && nChan > 1){
					mPadView.setAnniCamMotion(2);
					Log.i(TAG, "mPadView.setAnniCamMotion(2);");

				}
				break;
			case 20:
				Bundle extra = msg.getData();
				byte[] data = extra.getByteArray("data");
				ParaseDms DmsData = new ParaseDms(data);
				// 设备能力集应答
				if (DmsData.getCmd() == -1608515326) {
					Log.i(TAG, "Command.DMS_NET_GET_DEVICES_ABILITY_SP");
					JSONObject mJson = DmsData.getJSONObject();
					int EthDev = 0;
					int FUpgrade = 0;
					try {
						if(mJson.has("Pan")){
							mJson.getInt("Pan");
						}
						if(mJson.has("EthDev")){
							EthDev = mJson.getInt("EthDev");
						}
						info.setEthDevType(EthDev);
						info.setAbilityFlag(true);
						if(mJson.has("FUpgrade")){
							FUpgrade = mJson.getInt("FUpgrade");
							info.setFUpgrade(FUpgrade);
						}
						if(mJson.has("TIMELAPSE")) {
							int TIMELAPSE = mJson.getInt("TIMELAPSE");
							info.setTimeLapse(TIMELAPSE);
						}
						Log.i("Avery", " EthDev " + EthDev + "FUpgrade: " + FUpgrade);
					} catch (Exception e) {
					}
					
				}
				// Any reply on the setting channel shows the settings icon.
				if (right_img != null) {
					if (right_img.getVisibility() == View.INVISIBLE) {
						right_img.setVisibility(View.VISIBLE);
					}
				}
				// Any reply, of either type, moves the state on, so the 10-second timeout no
				// longer stops the channel.
				isConnetedForSetting = REQ_QUERY_2;
				// The next query (msg 18) follows the ability reply only, on the channel kept open for it.
				if (DmsData.getCmd() == -1608515326)
					mHandler.sendEmptyMessage(18);
				// SD卡信息应答
				if (DmsData.getCmd() == -1608513279) {
					JSONObject mJson = DmsData.getJSONObject();
					try {
						// Only status 2 shows the read-only toast. Other values are silent, and a
						// missing "Status" key is caught and logged.
						int status = mJson.getInt("Status");
						/* 1 正常，2只读，3，未格式化 */
						if (status == 2) {
							Toast.makeText(VideoPlayActity.this,
									R.string.txtSDCard_ReadOnly, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Keeps the channel open only after an ability reply on a single-channel device,
				// so that the queued SD query has a channel to use.
				if (DmsData.getCmd() != -1608515326 || nChan > 1)
					stop();// 停用信道为了消除重连的bug

				break;
			case FINISH_APP:
				stop();
				finish();
				break;
			// Refreshes the device list and UID registration before opening login and closing this
			// screen.
			case FINISH_TO_LOGIN:
				updataDeviceList();
				Intent intent = new Intent(mContext, AcLogin.class);
				startActivity(intent);
				finish();
				break;
			case TRANSFAIL:
				Toast.makeText(VideoPlayActity.this, R.string.transfail, Toast.LENGTH_SHORT)
						.show();
				break;
			case TRANSREPEAT:
				Toast.makeText(VideoPlayActity.this, R.string.transfailrepeat, Toast.LENGTH_SHORT).show();
				break;
			case TRANSUPDATE:
				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				deviceMgr.updataDeviceList();
				break;
			case VODSTREAMOUT:
				// Sent by onIsNewSDK. Opens the setting channel only once a device is known.
				if (info != null) {
					startConnect();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Reloads info from the fresh list before re-registering UIDs, so info follows any reload.
		 */
		public void updataDeviceList() {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			if (!deviceMgr.isLoaded()) {
				deviceMgr.loadStoreAll();
			}
			LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
			if (devices == null || devices.isEmpty() || mPadView == null) {
				return;
			}

			info = devices.get(porition);
			String recordNameSL = info.getDeviceName();
			SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
			if (focuseIndet != null
					&& info.getDeviceName().equals(focuseIndet.getRecordName())) {
				focuseIndet.getChanIndex();
			}
			ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();
			ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

			for (int i = 0; i < playInfos.size(); i++) {
				String recordNameNM = playInfos.get(i).getRecordName();
				if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
					channelsIndexNM.add(playInfos.get(i).getChanIndex());
				}
			}
			addGidToGlnkClient();
		}

	}

	/**
	 * Reapplies the last fragment button choice for the PTZ panel: the gesture panel for one
	 * channel, otherwise relative_layout0. It then restores the portrait bars and leaves full
	 * screen. Clearing autoHide ends the poller on its next one-second check.
	 */
	private void portraitMode() {
		clossmpop();
		if (buttonMessage == 0) {
			if (nChan == 1) {
				rl_gesture_detector.setVisibility(View.GONE);
			} else {
				relative_layout0.setVisibility(View.GONE);
			}
		} else if (buttonMessage == 1) {
			if (nChan == 1) {
				rl_gesture_detector.setVisibility(View.VISIBLE);
			} else {
				relative_layout0.setVisibility(View.VISIBLE);
			}
		}

		landscape0 = 0;
		relative_layout.setVisibility(View.GONE);
		linear_0.setVisibility(View.GONE);
		lin_1.setVisibility(View.VISIBLE);
		public_lin.setVisibility(View.VISIBLE);
		lin_2.setVisibility(View.VISIBLE);
		fullScreenChange(false);
		relative_layout0.setVisibility(View.GONE);
		autoHide = false;

	}


	/**
	 * One channel hides the landscape direction arrows; more channels show the overlay held in
	 * relative_layout. The idle clock is reset so the 3-second hide counts from the rotation.
	 */
	private void landscapeMode() {
		clossmpop();
		landscape0 = 1;
		if (nChan == 1) {
			but_but0.setVisibility(View.GONE);
			right_but.setVisibility(View.GONE);
			top_btu0.setVisibility(View.GONE);
			lift_but0.setVisibility(View.GONE);
		} else {
			relative_layout.setVisibility(View.VISIBLE);
		}

		linear_0.setVisibility(View.VISIBLE);
		public_lin.setVisibility(View.GONE);
		lin_1.setVisibility(View.GONE);
		lin_2.setVisibility(View.GONE);

		landscapeTurns.add(landscapeTurns.size() + "");
		// Queued on the main looper and handled after this method returns, by which time autoHide
		// below is already true, so the new poller does not exit at once.
		handler.sendEmptyMessage(2);

		fullScreenChange(true);
		relative_layout0.setVisibility(View.GONE);
		lastTouchTime = System.currentTimeMillis();
		autoHide = true;
	}

	/** 全屏切换 */
	private void fullScreenChange(boolean fullScreen) {
		Window window = getWindow();
		android.view.WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Last choice from the bottom fragment: 0 hides the PTZ panel and shows the title bar, 1 does
	 * the opposite. portraitMode applies it again after rotating.
	 */
	private int buttonMessage;

	@Override
	public void OnButtonClickListener(int message) {
		// Values other than 0 and 1 change no view but are still stored.
		switch (message) {
		case 0:

			if (nChan == 1) {

				rl_gesture_detector.setVisibility(View.GONE);
			} else {

				relative_layout0.setVisibility(View.GONE);
			}
			rl_title_bar.setVisibility(View.VISIBLE);

			break;
		case 1:

			if (nChan == 1) {

				rl_gesture_detector.setVisibility(View.VISIBLE);
			} else {

				relative_layout0.setVisibility(View.VISIBLE);
			}
			rl_title_bar.setVisibility(View.GONE);

			break;

		}
		buttonMessage = message;
	}

	/**
	 * mIsLand tracks the orientation last requested. mClick marks a pending change from the
	 * button. mClickLand and mClickPort tell the listener when the sensor has caught up with that
	 * change.
	 */
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickLand = true;
	private boolean mClickPort = true;

	@Override
	public void onIsNewSDK() {

		Log.i(TAG, "onIsNewSDK()");
		// Starts the setting channel only while the device's ability set is still unknown.
		if(!info.getAbilityFlag()) {
			mHandler.sendEmptyMessage(VODSTREAMOUT);
		}
	}

	@Override
	public void onVODstreamOut() {
		// Restores audio on the focused pane after a quality switch, but only if audio was on when
		// the switch was chosen.
		if (PreAudioFlag) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPadView.setFoceAudio(PreAudioFlag);
				}
			});

		}
	}

	private void startConnect() {
		// Always uses channel 1 of the device and its stored credentials. Callers release any
		// earlier channel first, as message 17 does with stop().
		int chan = 1;
		SettingDataSource = new MyGlnkSettingDataSource();
		SettingChannel = new GlnkChannel(SettingDataSource);
		SettingChannel.setMetaData(info.getUID(), info.getUser(),
				info.getPassword(), chan, 3, 0);
		SettingChannel.setModeChangeable(true);
		SettingChannel.start();

		Log.i("Avery", "startConnect on channel " + chan);

	}

	private void stop() {
		// Can be called repeatedly: after the release the field is null, so later calls do
		// nothing.
		Log.i("Avery", "stop SettingChannel ");
		if (SettingChannel != null) {
			SettingChannel.stop();
			SettingChannel.release();
			SettingChannel = null;
		}

	}

	private boolean receiveSetting;
	int screenSettingSwitch;

	private void sendQueryReq(int cmd) {
		// Does nothing without an open channel. The command is sent with no payload; send errors
		// are swallowed and the return value is only logged.
		if (SettingChannel != null) {
			try {

				TransParantData data_struct = new TransParantData(cmd, null, 1);
				byte[] bytes = data_struct.serialize();
				int ret = SettingChannel.sendManuData(bytes);
				Log.i("Avery", "sendManuData " + ret);
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void OnViewAlarm() {
		// An alarm view request ends playback, unregisters the listeners and closes this screen.
		exitApp();
		finish();
	}

	@Override
	public void onSigleClick() {
		updateHideAndShow();
	}

	@Override
	public void onSetViewNums(int n) {
		boolean isRun = mPadView.isRun();
		boolean isSetting = false;
		if (isRun) {
			if (n == 1) {
				isSetting = true;
			} else if (n == 4) {
				if (mChanDev <= 1) {
					return;
				}
				isSetting = false;
			} else if (n == 9) {
				if (mChanDev <= 4) {
					return;
				}
			} else if (n == 16) {
				if (mChanDev <= 9) {
					return;
				}
			}
		}
		SoftSettingDB.saveViewNums2(isSetting);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 当前为横屏
			landscapeMode();
			Log.e("重力感应横屏时", "屏幕状态：" + newConfig.orientation);
			isFullScreen = true;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 当前为竖屏
			portraitMode();
			Log.e("重力感应竖屏时", "屏幕状态：" + newConfig.orientation);
			isFullScreen = false;
		}
	}

	private boolean isFullScreen;
	/**
	 * Audio state of the focused pane recorded when a quality row is chosen, so onVODstreamOut can
	 * restore it.
	 */
	public boolean PreAudioFlag = false;
	private OrientationEventListener mOrientationListener;

	/** 监听屏幕翻转 */
	private void startListener() {

		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				if (isTalk) {

					VideoPlayActity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}else if (isTalk0) {

					VideoPlayActity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				}else if (isFullScreen && isBack) {

					VideoPlayActity.this.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					isFullScreen = false;
					isBack = false;
					mIsLand = false;
					isLockScreen = false;

				} else {
					// 系统自动旋转关闭时固定屏幕方向
					if (!(isOpenRotateScreen) && isFullScreen) {
						VideoPlayActity.this.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else if (!(isOpenRotateScreen) && !(isLockScreen)) {

						VideoPlayActity.this.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						if (isLockScreen) {
						} else {

							// Example: rotation 300 with mIsLand false and no pending click
							// requests landscape. Rotation 100 matches neither range, so nothing
							// changes.
							if ((rotation >= 0 && rotation <= 30)
									|| rotation >= 330) { // 竖向

								if (mClick) {
									if (!mIsLand || mClickLand) {
										mClickPort = true;
										mClick = false;
										mIsLand = false;
									}
								} else {
									if (mIsLand) {

										VideoPlayActity.this.setRequestedOrientation(
												ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										mIsLand = false;
										mClick = false;
									}
								}
							} else if (rotation >= 230 && rotation <= 310) { // 横向
								if (mClick) {
									if (mIsLand || mClickPort) {
										mClickLand = true;
										mClick = false;
										mIsLand = true;
									}
								} else {
									if (!mIsLand) {
										VideoPlayActity.this.setRequestedOrientation(
												ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
										mIsLand = true;
										mClick = false;
									}
								}
							}

						}
					}
				}

			}
		};
		mOrientationListener.enable();
	}

	/** 重写物理返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsLand) {
			isBack = true;
			isFullScreen = true;

			mOrientationListener.onOrientationChanged(20);

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * 判断系统的自动旋转是否打开
	 * 
	 * @return 返回：true 打开，false 关闭
	 */
	public boolean screenIsOpenRotate() {
		// The system setting 1 means auto-rotate is on. A missing setting leaves 0, so it counts
		// as off.
		int result = 0;
		try {
			result = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return result == 1;
	}

	private boolean isRecord;
	private boolean isAudio;
	private boolean isTalk;
	private boolean isTalk0;

	@Override
	public void onButtonStatue(boolean isAudio, boolean isTalk, int TalkImageVisib,
			boolean isRecord) {
		
	}

	/**
	 * 画面分割、清晰度选择及引导图片的点击处理
	 */
	@Override
	public void onClick(View v) {
		
		View popView = LayoutInflater.from(this).inflate(
				R.layout.fluent_popup, null);

		landscape_pop_fluent = new PopupWindow(popView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		
		landscape_pop_fluent.setBackgroundDrawable(new BitmapDrawable());
		
		// Measuring with zero specs means unspecified, so the popup's natural size is known before
		// it is placed.
		popView.measure(0, 0);
		
		int popupWidth = popView.getMeasuredWidth();
		int popupHeight = popView.getMeasuredHeight();
		int[] location = new int[2];
		txtHigh_definition = (TextView) popView
				.findViewById(R.id.high_definition);
		txtFluent = (TextView) popView.findViewById(R.id.fluent);
		switch (v.getId()) {
		case R.id.home_four_windows:
			mPadView.changeView(4, false);
			
			mPadView.cleanChangeImage();
			for (int k = 0; k < nChan; k++) {
				if (!mPadView.mVideoViewSet[k].isRunning()) {
					Log.i(TAG, "mVideoViewSet[k] = " + k);
					mPadView.playByChannel(info.getDeviceName(),  k);
				}
			}

			break;
		case R.id.home_nine_windows:

			mPadView.changeView(9, false);

			mPadView.cleanChangeImage();
			for (int k = 0; k < nChan; k++) {
				if (!mPadView.mVideoViewSet[k].isRunning()) {
					Log.i(TAG, "mVideoViewSet[k] = " + k);
					mPadView.playByChannel(info.getDeviceName(),  k);
				}
			}

			break;
		case R.id.home_sixteen_windows:
			mPadView.changeView(16, false);

			mPadView.cleanChangeImage();
			for (int k = 0; k < nChan; k++) {
				if (!mPadView.mVideoViewSet[k].isRunning()) {
					Log.i(TAG, "mVideoViewSet[k] = " + k);
					mPadView.playByChannel(info.getDeviceName(),  k);
				}
			}

			break;
		case R.id.fluent_lin0:
		case R.id.fluent_lin:
			Log.e("fluent_lin", "选择画面清晰度");
			v.getLocationOnScreen(location);
			// Centres the popup above the tapped view. Example: view at x=100 with width 200,
			// popup 120×80, view top at y=500: x = 100 + 100 - 60 = 140 and y = 500 - 80 = 420.
			landscape_pop_fluent.showAtLocation(v,
					Gravity.NO_GRAVITY,location[0] + v.getWidth() / 2 - popupWidth / 2,
					location[1] - popupHeight);
			
			
			break;

		// The zoom guide is the last one, so the count is raised and stored; a count above 0 keeps
		// the sliding guide hidden next time.
		case R.id.zoom_first:
			zoom_first.setVisibility(View.GONE);
			SharedPreferences.Editor et = videoplayfirstTime.edit();
			videoplaycount++;
			et.putInt("videoplaycount", videoplaycount);
			et.commit();
			break;

		case R.id.sliding_first:
			sliding_first.setVisibility(View.GONE);
			zoom_first.setVisibility(View.VISIBLE);
			break;

		}
		// Each row switches the focused pane only when its stream differs, restarting that channel
		// on the chosen stream. Choosing the current stream only shows a toast. When the pane is
		// not running, nothing happens and the popup stays open.
		txtHigh_definition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PreAudioFlag = mPadView.getFoceAudio();
				if (mPadView.isRunningFC()) {
					if (!mPadView.getFoceVideoIsStreamMain()) {
						mPadView.setFoceVidedeoStreamType(true);
						mPadView.playByChannel(info.getDeviceName(),  mPadView.getFoceVideoIndex());
						((TextView) findViewById(R.id.fluent_txt)).setText(R.string.high_definition);
					} else {
						Toast.makeText(mContext,R.string.hdmodel,Toast.LENGTH_SHORT).show();
					}
					widowDissmiss();
				} else {
					return;
				}
			}
		});
		
		txtFluent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PreAudioFlag = mPadView.getFoceAudio();
				if (mPadView.isRunningFC()) {
					if (mPadView.getFoceVideoIsStreamMain()) {
						mPadView.setFoceVidedeoStreamType(false);
						mPadView.playByChannel(info.getDeviceName(),  mPadView.getFoceVideoIndex());
						((TextView) findViewById(R.id.fluent_txt)).setText(R.string.fluent);
					} else {
						Toast.makeText(mContext,R.string.sdmodel,Toast.LENGTH_SHORT).show();
					}
					widowDissmiss();
				} else {
					return;
				}
				
			}
		});

	}
	
	//pop关闭方法
	private void widowDissmiss(){
		if (landscape_pop_fluent != null) {
			if (landscape_pop_fluent.isShowing()) {
				landscape_pop_fluent.dismiss();
			}
		}
	}
	
	private int scaleTimes;
	private int scaleAngle;
	int abc = 0;
	long currentMS;

	/**
	 * Reference serial compared as a string with the serial returned by the lookups.
	 */
	private String legalMac = "C822020A521E";
	/**
	 * Reference date in year-month-day form. Because the fixed-width, zero-padded form sorts like
	 * time, string comparison gives date order.
	 */
	private String legalDate = "2017-10-01";

	/**
	 * Pixel widths of the lock icon and the side menu, used as slide distances by show() and
	 * hide().
	 */
	private int leftW;
	private int rightW;
	private boolean isOpenRotateScreen;
	private boolean isHide;
	
	/**
	 * Runs on a background thread because Android does not allow network calls on the main thread.
	 * It reads the Date header of a fixed web address, formats it in the default time zone, and
	 * compares it on the main thread. Only a later date leads further: UIDs not starting with "av"
	 * or "bi" are locked at once, the others go to the serial lookup. Network errors are printed
	 * and nothing changes.
	 */
	private void getNetTime() {
		try {
			URL url = new URL("http://www.baidu.com");// 取得资源对象
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect();// 发出连接
			// getDate returns 0 when the header is missing, which formats as an early date that
			// sorts before the reference, so no action follows.
			long ld = uc.getDate();// 取得网站日期时间
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); // 日期格式
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(ld);
			final String date = formatter.format(calendar.getTime());

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					int result = date.compareTo(legalDate);
					if (result == 0) { // 判断两个字符串是否相等  
						Log.i(TAG, "devMac等于参考日期  " + legalDate);
					} else if (result > 0) { // 判断第一个字符串是否大于第二个字符串  
						Log.i(TAG, "devMac大于参考日期  " + legalDate);
						if((!"av".equalsIgnoreCase(info.getUID().substring(0,2))) && (!"bi".equalsIgnoreCase(info.getUID().substring(0,2)))){
							prohibitOperation();
							dialog();
						}else{
							getNetDevMacAdress(info.getUID());
						}
					} else { // 判断第一个字符串是否小于第二个字符串  
						Log.i(TAG, "devMac小于参考日期  " + legalDate);
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.i(TAG, "getNetTime() ==> return true");
	}

	// 根据UID获取mac
	private void getNetDevMacAdress(String gid) {
		final String devGid = gid;
		new Thread(){
			@Override
			public void run() {
				String uuu = NET_URL+devGid;
				String result = NetUtils.getHttp(uuu);
					InputStream is = getStringStream(result);   //从网络获取到的XML，转换为INpustream 从是数据的处理转化为流
					List<String> fields = new ArrayList<String>();  //对Xml文件的处理
					List<String> elements = new ArrayList<String>();
					fields.add("deviceSN");
					fields.add("p2pid");
					elements.add("deviceSN"); //字段名
					elements.add("p2pid");
					List<GidGetMacBean.appMac> apps = XmlUtil.parse(is, GidGetMacBean.appMac.class, fields, elements,"DeviceInfo");  //字段的内容
					for (GidGetMacBean.appMac app : apps) {
						Log.e(TAG, app.toString());
						app.getDeviceSN();
					}
					android.os.Message msg = handler.obtainMessage();
					msg.what =GET_MAC  ;
					msg.obj = apps;
					handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	// 获取cnUid的mac
	private void getCnDevMacAdress(String gid) {
		final String devGid = gid;
		new Thread(){
			@Override
			public void run() {
				String uuu = CN_URL+devGid;
				String result = NetUtils.getHttp(uuu);
					InputStream is = getStringStream(result);   //从网络获取到的XML，转换为INpustream 从是数据的处理转化为流
					List<String> fields = new ArrayList<String>();  //对Xml文件的处理
					List<String> elements = new ArrayList<String>();
					fields.add("deviceSN");
					fields.add("p2pid");
					elements.add("deviceSN"); //字段名
					elements.add("p2pid");
					List<GidGetMacBean.appMac> apps = XmlUtil.parse(is, GidGetMacBean.appMac.class, fields, elements,"DeviceInfo");  //字段的内容
					for (GidGetMacBean.appMac app : apps) {
						Log.e(TAG, app.toString());
						app.getDeviceSN();
					}
					android.os.Message msg = handler.obtainMessage();
					msg.what =GET_CN_MAC  ;
					msg.obj = apps;
					handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	
	/**
	 * Returns null for null or blank text. Otherwise the stream wraps the text's bytes in the
	 * platform default charset.
	 */
	public InputStream getStringStream(String sInput) {
		if (sInput == null || sInput.trim().equals("")) {
			return null;
		}
		try {
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					sInput.getBytes());
			return tInputStringStream;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A dialog that cannot be dismissed by back or outside taps. The cancel-labelled button shows
	 * it again 30 s later through DIALOG_ILLEGAL, and the ok-labelled button opens a store page
	 * chosen by locale.
	 */
	private void dialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
			builder.setTitle(R.string.preview_illegal_title);
	        builder.setMessage(R.string.preview_illegal_tip);
	        builder.setPositiveButton(R.string.cancel,
	        		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	handler.sendEmptyMessageDelayed(DIALOG_ILLEGAL, 30 * 1000);
	                    }
	                });
	        builder.setNegativeButton(R.string.ok,
	        		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
                        	Intent intent = new Intent();
            				intent.setAction("android.intent.action.VIEW");
            				if(getLocaleLanguage().equals("zh-CN")){
            					Uri content_url = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/2945600?recrefer=SE_D_CamViews");

        						intent.setData(content_url);
        						startActivity(intent);
            				}else{
            					Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.gooclient.eviewspro");

        						intent.setData(content_url);
        						startActivity(intent);
            				}
	                    }
	                });
	        builder.setCancelable(false);
	        builder.create().show();
	        // Removes any earlier pending re-show, so at most one DIALOG_ILLEGAL is queued even
	        // when the dialog is shown repeatedly.
	        handler.removeMessages(DIALOG_ILLEGAL);
	}
	
	// 获取语言function
	private String getLocaleLanguage() {
		// Joins language and country with a dash, for example "pt-BR". A locale without a country
		// gives a tag ending in "-", which matches neither special case.
		Locale locale = Locale.getDefault();
		/**
		 * 拼接语言Tag
		 */
		return String
				.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}
	
	/**
	 * 禁止用户操作
	 */
	public void prohibitOperation(){
		fluent_lin.setEnabled(false);
		video_lin.setEnabled(false);
		talkback_lin.setEnabled(false);
		connect_lin.setEnabled(false);
		playback_lin.setEnabled(false);
		play_viewpager.setEnabled(false);
		right_img.setEnabled(false);
		mPadView.setProhibit(2);
		iv_screen_lock.setEnabled(false);
		home_four_windows.setEnabled(false);
		home_nine_windows.setEnabled(false);
		home_sixteen_windows.setEnabled(false);
		iv_full_screen.setEnabled(false);
		top_btu0.setEnabled(false);
		lift_but0.setEnabled(false);
		right_but.setEnabled(false);
		but_but0.setEnabled(false);
		video_lin0.setEnabled(false);
		talkback_lin0.setEnabled(false);
		screenshot0.setEnabled(false);
		video_but0.setEnabled(false);
		landscape_ptz_ll.setEnabled(false);
		shrink_but0.setEnabled(false);
		magnify_but0.setEnabled(false);
	}

	@Override
	public void onPushSvrInfo(String pushId, String pushKey, int pushType) {
		
	}
	
	/**
	 * 注册广播
	 * 广播的作用：当网络状态发生变化时，会自动取得网络状态，判断手机状态，做出相应的提示文字和图标
	 */
	private void registerReceiver(){
		// 注册网络连接状态监听
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
		myReceiver = new ConnectionChangeReceiver(); 
		registerReceiver(myReceiver,  filter);
	}
	
	/**
	 * 广播接收者
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//获得系统服务
			ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//获取当前设备的网络连接
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			//获取当前设备类型
			if(isPad(mContext)){
				Log.i(TAG, "平板");
				if (!wifiNetInfo.isConnected()) {
					if(mPadView != null){
						mPadView.stopPlay();
						setconnect();
						Toast.makeText(context,context.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				//判断当前网络状态
				Log.i(TAG, "手机");
				if ((!wifiNetInfo.isConnected()) && (!mobNetInfo.isConnected())) {
					if(mPadView != null){
						mPadView.stopPlay();
						setconnect();
						Toast.makeText(context,context.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			
		}
		
	}
	
	/*
	 * 保存通道号信息
	 */
	private void setCh(int location, boolean open) {
		createChINFO();
		SharedPreferences n2 = getSharedPreferences(info.getDeviceName()+"1",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = n2.edit();
		JSONObject chObj = null;
		try {
			chObj = new JSONObject(info.get_channelinfo());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for(int i = 0 ; i < info.getChanTotal() ; i ++ ){
			if(i == location){
				String ch = "ch_" + i;
				try {
					chObj.put(ch, open);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "setCh " + chObj.toString());
		info.set_channelinfo(chObj.toString());
		editor2.putString(CH_INFO, chObj.toString());
		editor2.commit();
	}

	/*
	 * 获取本地缓存信息
	 */
	private void setCHINFO() {
		if (info.get_channelinfo().equalsIgnoreCase("")) {
			SharedPreferences n2 = getSharedPreferences(info.getDeviceName()+"1",
					Context.MODE_PRIVATE);
			String str = n2.getString(CH_INFO, null);
			if (str != null) {
				info.set_channelinfo(str);
			}
			Log.i(TAG, "setCHINFO " + str);
		}
	}
	
	/**
	 * 创建通道号信息
	 */
	private void createChINFO() {
		if(info.get_channelinfo().equalsIgnoreCase("")){
			JSONObject cobj = new JSONObject();
			for (int i = 0; i < nChan; i++) {
				String str = "ch_" + i;
				try {
					cobj.put(str, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			info.set_channelinfo(cobj.toString());
			SharedPreferences n2 = getSharedPreferences(info.getDeviceName()+"1",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = n2.edit();
			editor2.putString(CH_INFO, info.get_channelinfo());
			editor2.commit();
			Log.i(TAG, "createChINFO " + cobj.toString());
			return;
		}
	}
	
	/**
	 * 保存通道号信息
	 */
	private void saveCH() {
		SharedPreferences n = getSharedPreferences(info.getDeviceName() + "0",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = n.edit();
		String str = info.getUID();
		String host = info.getHost();
		if (str != null && !str.equals("")) {
			editor.putInt("ChanTotal", info.getChanTotal());
		}
		if (host != null && !host.equals("")) {
			editor.putInt("ChanTotal", info.getChanTotal());
		}
		editor.commit();
		
		SharedPreferences n2 = getSharedPreferences(info.getDeviceName() + "1",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = n2.edit();
		editor2.putString(CH_INFO, info.get_channelinfo());
		editor2.commit();
	}
	
	/**
	 * Compares today's local date with the reference date and returns true only when today is
	 * strictly later.
	 */
	private boolean compareDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  //获取当前系统时间
		  String date = sdf.format(new Date());
		  Log.i(TAG, "获取日期:"+date);
		int result = date.compareTo(legalDate);
		if (result == 0) { // 判断两个字符串是否相等  
			Log.i(TAG, "devMac等于参考日期  " + legalDate);
			return false;
		} else if (result > 0) { // 判断第一个字符串是否大于第二个字符串  
			Log.i(TAG, "devMac大于参考日期  " + legalDate);
			return true;
		} else { // 判断第一个字符串是否小于第二个字符串  
			Log.i(TAG, "devMac小于参考日期  " + legalDate);
			return false;
		}
	}

	/**
	 * Channel callbacks are turned into MainHandler messages, so the setting state changes only on
	 * the main thread. Authorisation result 1 leads to message 18, any other result to 17. Each
	 * data block is passed as message 20 under the key "data".
	 */
	public class MyGlnkSettingDataSource extends DataSourceListener2 {
		@Override
		public void onAuthorized(int result) {
			Log.i("Avery", "onAuthorized " + result);
			if (result == 1) {
				mHandler.sendEmptyMessage(18);
			} else {
				mHandler.sendEmptyMessage(17);
			}
			super.onAuthorized(result);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = mHandler.obtainMessage();
			msg.what = 20;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			super.onIOCtrlByManu(data);
		}

		@Override
		public void onPermision(int arg0) {
		}
	}
}

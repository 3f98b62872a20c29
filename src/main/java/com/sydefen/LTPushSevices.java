/*
 * Provides one shared entry point for a push SDK. PushInit builds a token (app label plus device
 * id, or a caller's token), picks a numeric language code and prepares a reusable alarm-setting
 * request. ActionStart, ActionStop and the connection methods hand work to PushServices, partly
 * through stored preferences. The alarm methods send the shared request through NetRequest only
 * while isSDKVerify is true, and otherwise answer -10 through the callback. verifyCount counts
 * these calls and periodically triggers userAuth, whose asynchronous reply sets isSDKVerify.
 * PushInit must run before any alarm method, and ActionStart before the connection methods,
 * because they create alarmBean and set mContext.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.entity.CompanyVersion;
import com.sydefen.entity.PushAddress;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LTPushSevices {

    private static final String TAG = "LTPushSevices";

    /**
     * Starts true, so alarm requests are sent before any authentication reply arrives; only
     * userAuth's callback changes it, and only a result other than 1 or -1 turns it false.
     */
    private boolean isSDKVerify = true;

    /**
     * Single request object reused by every alarm call and created in init, so its plang and dlist
     * carry over from one call to the next unless overwritten.
     */
    private BeanCollections.AlarmSetBean alarmBean;

    /**
     * While verified, userAuth runs when verifyCount is a multiple of this; since userAuth resets
     * the count to 0 and the caller then adds 1, re-authentication happens on the first call and
     * on every fifth call after it.
     */
    private static final int ReVerifyNum = 5;

    /**
     * Same rule for the unverified path: with the count starting at 0, auth runs at counts 0 and
     * 2, so on every second call.
     */
    private static final int FailReVerifyNum = 2;

    /**
     * Volatile is required for the double-checked locking in getSingleton, so that other threads
     * never see a partly built instance.
     */
    private static volatile LTPushSevices singleton = null;

    private String packageName;

    /**
     * Token in the form name/id built by PushInit, or whatever the caller passed; init copies it
     * into alarmBean and splits it on '/'.
     */
    private String appToken;

    /**
     * 1: chinese
     * 2: english
     * 3: chinese of TW
     * 4: russian
     * 5: polish
     * 6: italian
     * 7: dutch(荷兰语)
     * 8: croatian(克罗地亚语)
     * 9: Portuguese(葡萄牙语)
     * 10: japanese(日语)
     * 11: arabic (阿拉伯)
     * 12: greek(希腊语)
     * 13: vietnamese(越南语)
     * 14: korean(韩语)
     * 15: spain(西班牙语)
     * 16: German(德语)
     * 17: French(法语)
     * 18: Turkish(土耳其语)
     */
    private String language;

    /**
     * 报警设置调用次数，用于决定何时重新验证SDK
     */
    private int verifyCount;

    /**
     * Set only by ActionStart; the connection methods return early while it is null.
     */
    private Context mContext = null;

    private LTPushSevices() {
    }

    /**
     * The unsynchronized check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static LTPushSevices getSingleton() {
        if (singleton == null) {
            synchronized (LTPushSevices.class) {
                if (singleton == null) {
                    singleton = new LTPushSevices();
                }
            }
        }
        return singleton;
    }


    /**
     * 获取LOG返回字串
     *
     * @param intent
     */
    public String getStatusMessage(Intent intent) {
        if (intent.hasExtra("LOG_STATUS")) {
            return intent.getStringExtra("LOG_STATUS");
        } else {
            return "";
        }
    }

    /**
     * 得到连接服务器的通道名称
     *
     * @param intent
     * @return
     */
    public String getConnectMessage(Intent intent) {
        if (intent.hasExtra("CONNECT_STATUS")) {
            return intent.getStringExtra("CONNECT_STATUS");
        } else {
            return "";
        }
    }

    /**
     * @param context activity context
     */
    public void PushInit(Context context) {

        // The device id falls back in three steps: telephony id, then the Wi-Fi MAC address with
        // its colons removed, then ANDROID_ID; each step runs only if the previous one left the
        // value null or empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = null;
        try {
            IMEI = tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10 and later refuse the device id to ordinary apps.
        }
        if (IMEI == null || IMEI.length() <= 0) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            IMEI = wm.getConnectionInfo().getMacAddress().replace(":", "");
        }
        if (IMEI == null || IMEI.length() <= 0) {
            IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // With no usable id nothing is stored and init is not called, so alarmBean stays unset.
        if (IMEI != null && IMEI.length() > 0) {
            String APP_NAME = getApplicationName(context);
            // An app label of 8 or more characters is cut to its first 7; e.g. "MyCameraApp"
            // becomes "MyCamer", giving a token like "MyCamer/0123abcd".
            if (APP_NAME.length() >= 8) {
                APP_NAME = APP_NAME.substring(0, 7);
            }
            String TOKEN = new StringBuilder(APP_NAME).append("/").append(IMEI.trim()).toString();
            if (LTConstants.DEBUG_MODE) {
                Log.i(TAG, "本机的token是：" + TOKEN);
            }
            packageName = context.getPackageName();
            appToken = TOKEN;
            language = getPushLanguage(context);
            // Each PushInit resets the counter, so the next alarm call triggers userAuth on either
            // path.
            verifyCount = 0;
            init(context);
        } else {
            Log.e(TAG, "Failed to initialize");
        }
    }

    /**
     * Init push token and context package name
     *
     * @param context  - context
     * @param pushToken - user's custom token
     */
    public void PushInit(Context context, String pushToken) {
        // The custom token is used as is; init stores its parts in preferences only if it splits
        // on '/' into exactly two pieces.
        packageName = context.getPackageName();
        appToken = pushToken;
        language = getPushLanguage(context);
        verifyCount = 0;
        init(context);
    }

    /**
     * Init push token. and use user's default
     *
     * @param context  - context
     * @param pushToken - user's custom token
     * @param lguage    - user's custom language value
     */
    public void PushInit(Context context, String pushToken, String lguage) {
        packageName = context.getPackageName();
        appToken = pushToken;
        // The caller's language code is stored without checking it against the codes listed above.
        language = lguage;
        verifyCount = 0;
        init(context);
    }

    /**
     * 添加自定义连接,版本V1不支持该功能
     *
     * @param url  -
     * @param port -
     */
    public void AddNewConnection(String url, int port) {
        //V1版本不支持
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "action start : " + url + ":" + port);
        }

        // Entries are kept as "url:port" strings in a set, so adding the same address twice leaves
        // a single entry; the service is then told to pick up the list.
        Set<String> urlList = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
        urlList.add(url + ":" + port);
        PreferenceUtil.putSetList(mContext, "url_list", urlList);

        PushServices.actionAddAddress(mContext);
    }

    /**
     * 添加自定义连接列表,版本V1不支持该功能
     *
     * @param pushUrlList -
     */
    public void AddNewConnection(List<PushAddress> pushUrlList) {
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "add new connect,pushUrlList size = " + pushUrlList);
        }

        Set<String> urlList = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
        // Each address becomes one "pushURL:pushPort" entry; an empty list still rewrites the
        // stored set and notifies the service.
        for (PushAddress address : pushUrlList) {
            urlList.add(address.pushURL + ":" + address.pushPort);
        }
        PreferenceUtil.putSetList(mContext, "url_list", urlList);

        PushServices.actionAddAddress(mContext);
    }

    /**
     * 删除已经添加进去的连接,版本V1不支持该功能
     *
     * @param url  -
     * @param port -
     */
    public void DeleteConnection(String url, int port) {
        //V1版本不支持
        if (LTConstants.IsVersionV1()) {
            Log.w(TAG, "Invalid,This is a custom SDK");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "context is null. ");
            return;
        }

        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "action delete connect : " + url + ":" + port);
        }

        // A removal is recorded by adding the address to a separate "url_del" set rather than by
        // taking it out of "url_list"; PushServices is then asked to act on that set.
        Set<String> urlList = PreferenceUtil.getSetList(mContext, "url_del", new HashSet<String>());
        urlList.add(url + ":" + port);
        PreferenceUtil.putSetList(mContext, "url_del", urlList);

        PushServices.actionDelAddress(mContext);
    }

    /**
     * 启动连接
     * @param context
     */
    public void ActionStart(Context context) {
        // The context kept here is the one AddNewConnection and DeleteConnection need; calling
        // them before ActionStart only logs an error.
        mContext = context;

        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "action start with: " + LTConstants.getCustomizePushUrl());
        }

        PushServices.actionStart(context);
    }

    /**
     * 关闭连接
     */
    public void ActionStop(Context context) {
        PushServices.actionStop(context);
    }

    public void openPushSever(List<BeanCollections.DeviceBean> dlist, INetResponse cb) {

        // When alarm setting is switched off, the callback is never called and verifyCount does
        // not advance.
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }
        // isSDKVerify reflects the last completed userAuth reply; because userAuth answers
        // asynchronously, a re-authentication started by this call only affects later calls.
        if (isSDKVerify) {
            for (BeanCollections.DeviceBean dev : dlist) {
                dev.setFlag("1");
            }
            // List methods use acttype "1" and single-device methods "2"; plang is replaced only
            // when the first device has a non-empty language, otherwise the previous value stays.
            alarmBean.acttype = "1";
            alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals("")) {
                alarmBean.plang = dlist.get(0).language;
            }
            NetRequest.getInstanse().alarmSet(alarmBean, cb);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            // -10 tells the caller the SDK is not verified; no request is sent.
            cb.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }

        // Counted on both paths, so the modulo checks see every call that passes the
        // ALARM_SET_CLOSE check.
        verifyCount++;
    }

    public void closePushSever(List<BeanCollections.DeviceBean> dlist, INetResponse cb) {

        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }

        if (isSDKVerify) {
            // Same flow as openPushSever, except each device is flagged "0".
            for (BeanCollections.DeviceBean dev : dlist) {
                dev.setFlag("0");
            }
            alarmBean.acttype = "1";
            alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals("")) {
                alarmBean.plang = dlist.get(0).language;
            }
            NetRequest.getInstanse().alarmSet(alarmBean, cb);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            cb.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }

        verifyCount++;
    }

    public void openDevicePushSever(BeanCollections.DeviceBean d, INetResponse cb) {

        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }

        if (isSDKVerify) {
            d.setFlag("1");
            // The single device is wrapped in a new one-element list that replaces
            // alarmBean.dlist.
            List<BeanCollections.DeviceBean> dlist = new ArrayList<>();
            dlist.add(d);
            alarmBean.acttype = "2";
            alarmBean.dlist = dlist;
            // Only this device's language can update plang; a null or empty value keeps the
            // previous one.
            if (d.language != null && !d.language.equals("")) {
                alarmBean.plang = d.language;
            }
            NetRequest.getInstanse().alarmSet(alarmBean, cb);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            cb.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }

        verifyCount++;
    }

    public void closeDevicePushSever(BeanCollections.DeviceBean d, INetResponse cb) {

        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }

        if (isSDKVerify) {
            // Same flow as openDevicePushSever, with the device flagged "0".
            d.setFlag("0");
            List<BeanCollections.DeviceBean> dlist = new ArrayList<>();
            dlist.add(d);
            alarmBean.acttype = "2";
            alarmBean.dlist = dlist;
            if (d.language != null && !d.language.equals("")) {
                alarmBean.plang = d.language;
            }
            NetRequest.getInstanse().alarmSet(alarmBean, cb);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            cb.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }

        verifyCount++;
    }

    public void setPushSever(List<BeanCollections.DeviceBean> dlist, INetResponse cb) {

        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
            return;
        }

        // Unlike the open and close methods, device flags are sent as the caller set them.
        if (isSDKVerify) {
            alarmBean.acttype = "1";
            alarmBean.dlist = dlist;
            if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals("")) {
                alarmBean.plang = dlist.get(0).language;
            }
            NetRequest.getInstanse().alarmSet(alarmBean, cb);
            if (verifyCount % ReVerifyNum == 0) {
                userAuth();
            }
        } else {
            Log.w("", "SDK invalid.");
            cb.onResult(-10);
            if (verifyCount % FailReVerifyNum == 0) {
                userAuth();
            }
        }

        verifyCount++;
    }


    public LTPushSevices updateLanguage(String language) {
        this.language = language;
        return this;
    }

    public LTPushSevices updateToken(String token) {
        this.appToken = token;
        return this;
    }

    public LTPushSevices setDebugMode(boolean needDebug) {
        // The debug flag is static, so it affects every caller in the process.
        LTConstants.DEBUG_MODE = needDebug;
        return this;
    }

    public LTPushSevices setPingMode(boolean needPing) {
        LTConstants.NEED_PING = needPing;
        return this;
    }

    public LTPushSevices setVerifyMode(boolean nv, String UID) {
        // The change applies only when UID is exactly "LTSM"; any other value is ignored without
        // notice.
        if (UID.equals("LTSM")) {
            LTConstants.NEED_VERIFY = nv;
        }
        return this;
    }

    public LTPushSevices startLogSave(Context context) {
        // Starts LogService each time this is called.
        final Intent stateService = new Intent(context, LogService.class);
        context.startService(stateService);
        return this;
    }

    public LTPushSevices setCompany(CompanyVersion companyVersion, String UID) {

        if (UID.equals("LTSM")) {
            // Same "LTSM" gate as setVerifyMode.
            LTConfigure.CURRENT_COMPANY = companyVersion;
        }

        return this;
    }

    public LTPushSevices setUserDefinedMode(boolean def) {
        // init reads this flag, so it only takes effect if set before PushInit.
        LTConstants.USER_DEFINITION = def;

        return this;
    }

    public void setStatusListener(PushServices.ServiceStatusListener listener) {
        PushServices.setStatusListener(listener);
    }

    private void init(Context context) {

        if (LTConstants.DEBUG_MODE) {
            Log.i(TAG, "SDK 开始初始化");
        }

        // Meta-data is read before the bean is built, so any values it stores in LTConstants are
        // already set when getCurrentSdkKey is called below.
        if (LTConstants.USER_DEFINITION) {
            setCustomValue(context);
        }

        // A new bean replaces any earlier one on each PushInit, dropping the plang and dlist left
        // by previous alarm calls; ptype is always "3".
        alarmBean = new BeanCollections.AlarmSetBean();
        alarmBean.acttype = "1";
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "";
        alarmBean.plang = language;
        alarmBean.ptype = "3";
        alarmBean.token = appToken;

        String APP_TOKEN = appToken;
        // The split must give exactly two parts, app name and device id; tokens such as "abc",
        // "abc/" (trailing empty parts are dropped) or "a/b/c" only log a warning and leave
        // preferences untouched.
        String[] tokenArray = APP_TOKEN.split("/");
        if (tokenArray.length != 2) {
            Log.w(TAG, "token error.");
        } else {
            // Preferences are cleared before the two token parts are written.
            PreferenceUtil.clearData(context);
            PreferenceUtil.putString(context, "app_name", tokenArray[0]);
            PreferenceUtil.putString(context, "phone_imei", tokenArray[1]);
        }
    }

    private void setCustomValue(Context context) {

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (appInfo != null && appInfo.metaData != null) {
            // A missing key yields null, which is stored as is.
            LTConstants.USER_SDKKEY = appInfo.metaData.getString("LT_PUSH_KEY");

            LTConstants.USER_BASE_URL = appInfo.metaData.getString("LT_PUSH_URL");
        } else {
            Log.e(TAG, "user definition data err.");
        }
    }

    private void userAuth() {

        // When verification is off no request is made, yet the counter below is still reset.
        if (LTConstants.NEED_VERIFY) {

            BeanCollections.AuthBean cfg = new BeanCollections.AuthBean();

            cfg.bundleid = packageName;
            cfg.packname = "";
            cfg.keyes = LTConstants.getCurrentSdkKey();
            cfg.os = "3";

            Log.i(TAG, "userAuth packageName：" + packageName);

            NetRequest.getInstanse().userAuth(cfg, new INetResponse() {
                public void onResult(int result) {

                    Log.i(TAG, "userAuth result：" + result);

                    // 1 and -1 (communication error) both leave the SDK usable; any other code
                    // blocks alarm calls until a later reply returns 1 or -1.
                    switch (result) {
                        case 1:
                            isSDKVerify = true;
                            break;
                        case -1:
                            Log.w("SDK_CODE", "communication error");
                            isSDKVerify = true;
                            break;
                        default:
                            isSDKVerify = false;
                            // The failure code is logged between two random numbers of at least
                            // six digits.
                            Log.w("SDK_CODE", getRandom(6) + "-" + result + "-" + getRandom(6));
                            break;
                    }
                }
            });
        } else {
            Log.v(TAG, "The SDK does not require authentication");
        }

        // The reset happens right after the request is issued, not when the reply arrives; the
        // calling alarm method then increments the count to 1.
        verifyCount = 0;
    }

    private String getRandom(int numLenth) {
        Random r = new Random();
        // The remainder of a random long divided by 10^10 lies strictly between -10^10 and 10^10,
        // so its absolute value has at most 10 digits.
        long num = Math.abs(r.nextLong() % 10000000000L);
        String s = String.valueOf(num);
        // Left-pads with zeros up to numLenth digits and never truncates: for numLenth 6, 4821
        // becomes "004821", while 123456789 stays nine digits.
        for (int i = 0, n = numLenth - s.length(); i < n; i++) {
            s = "0" + s;
        }
        return s;
    }

    private String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // The label comes from the application context's package manager, and the returned
        // CharSequence is cast to String.
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 1: chinese
     * 2: english
     * 3: chinese of TW
     * 4: russian(俄语)
     * 5: polish(波兰语)
     * 6: italian(意大利语)
     * 7: dutch(荷兰语)
     * 8: croatian(克罗地亚语)
     * 9: Portuguese(葡萄牙语)
     * 10: japanese(日语)
     * 11: arabic (阿拉伯)
     * 12: greek(希腊语)
     * 13: vietnamese(越南语)
     * 14: korean(韩语)
     * 15: spain(西班牙语)
     * 16: German(德语)
     * 17: French(法语)
     * 18: Turkish(土耳其语)
     */
    private String getPushLanguage(Context context) {
        int language = 0;
        // The value is chosen from the locale's country, not its language. For example, es_MX has
        // country "MX", which is unlisted, so "0" is returned. "GB", "UK" and "US" map to 2.
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            language = 1;
        } else if (country.equals("GB") || country.equals("UK") || country.equals("US")) {
            language = 2;
        } else if (country.equals("TW")) {
            language = 3;
        } else if (country.equals("RU")) {
            language = 4;
        } else if (country.equals("PL")) {
            language = 5;
        } else if (country.equals("IT")) {
            language = 6;
        } else if (country.equals("NL")) {
            language = 7;
        } else if (country.equals("HR")) {
            language = 8;
        } else if (country.equals("PT")) {
            language = 9;
        } else if (country.equals("JP")) {
            language = 10;
        } else if (country.equals("EG")) {
            language = 11;
        } else if (country.equals("GR")) {
            language = 12;
        } else if (country.equals("VN")) {
            language = 13;
        } else if (country.equals("KR")) {
            language = 14;
        } else if (country.equals("ES")) {
            language = 15;
        } else if (country.equals("DE")) {
            language = 16;
        } else if (country.equals("FR")) {
            language = 17;
        } else if (country.equals("TR")) {
            language = 18;
        }

        Log.i("PushMsgManager", "报警语言值：" + language);

        // The code is returned as a decimal string; e.g. country "JP" gives "10", and only "EG"
        // gives "11".
        return String.valueOf(language);
    }

}

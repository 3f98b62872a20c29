package com.video.h264;

import android.net.wifi.WifiManager;

import com.gooclinet.adapter.RecordFile;

/**
 * Process-wide flags and configuration. userURL, pushURL and ipURL are settings (system properties)
 * whose default is the stand-in server on this machine.
 */
public class GlobalUtil {
	public static boolean DEBUG = false;
	public static boolean hasLogin = false;
	public static boolean isLoging = false;
	public static boolean PlatformFlag = false;
	public static boolean TIMELIMIT = true;
	public static int[] TimeArray = { 2017, 10, 1 };
	public static WifiManager.MulticastLock lock;
	public static boolean IsDrawBgBitmap = false;
	public static String LocalHost;
	public static boolean OVSIAlarmConfig = false;
	public static String CompanyIdentity = "YOUR_COMPANY_ID";
	public static String push_IDPrefix = "AnniCam";
	public static String userURL = System.getProperty("annicam.userURL", "http://localhost:8620");
	public static String pushURL = System.getProperty("annicam.pushURL", "http://localhost:8620");
	public static String ipURL = System.getProperty("annicam.ipURL", "http://localhost:8620/ip");
	public static RecordFile recorFile;
}

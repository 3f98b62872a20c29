/*
 * Holds the update XML's app entry: the version, version code and download paths. Only the version
 * code and Android path are exposed, and toString prints all five.
 */
package com.bean;

/**
 * The app-update XML's items.
 */
public class AppBean {
	public static class app {
		private String appVersion, appVersionCode, androidPath, iosPath, defaultPath;

		public String getAppVersionCode() { return appVersionCode; }
		public String getAndroidPath() { return androidPath; }

		@Override
		public String toString() {
			return "app [appVersion=" + appVersion + ", appVersionCode=" + appVersionCode + ", androidPath="
					+ androidPath + ", iosPath=" + iosPath + ", defaultPath=" + defaultPath + "]";
		}
	}
}

package com.bean;

/**
 * The device-info XML's items: a P2P id and the device's serial (its MAC).
 */
public class GidGetMacBean {
	public static class appMac {
		private String deviceSN, p2pid;

		public String getDeviceSN() { return deviceSN; }

		@Override
		public String toString() {
			return "appMac [deviceSN=" + deviceSN + ", p2pid=" + p2pid + "]";
		}
	}
}

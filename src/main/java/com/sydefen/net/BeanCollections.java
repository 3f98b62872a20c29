package com.sydefen.net;

import java.util.List;

/**
 * The push API's request bodies; NetRequest sends them as JSON, field names as keys.
 */
public class BeanCollections {
	public static class DeviceBean {
		public String comid, devname, devno, alarmtype, language, flag;

		public void setFlag(String flag) {
			this.flag = flag;
		}
	}

	public static class AlarmSetBean {
		public String acttype, authkey, oldtoken, pem, plang, ptype, token;
		public List<DeviceBean> dlist;
	}

	public static class AuthBean {
		public String bundleid, packname, keyes, os;
	}
}

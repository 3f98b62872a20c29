package com.entity;

/**
 * One device of the platform login's "data".
 */
public class LoginDataEntity {
	private String devid, devname, userid;

	public String getDevid() { return devid; }
	public String getdevname() { return devname; }
	public String getUserid() { return userid; }
}

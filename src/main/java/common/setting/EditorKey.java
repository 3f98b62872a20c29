/*
 * String constants for the login, device-ID and first-install entries; each value spells its
 * constant's name.
 */
package common.setting;

/**
 * Keys of the "sharefile" preferences.
 */
public class EditorKey {
	public static final String LOGINACCOUNT = "LOGINACCOUNT";
	public static final String LOGINPASSWORD = "LOGINPASSWORD";
	public static final String LOGINID = "LOGINID";
	public static final String LOGINREMBER = "LOGINREMBER";
	public static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";
	public static final String FIRSTINSTALL = "FIRSTINSTALL";
}

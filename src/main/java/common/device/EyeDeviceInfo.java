/*
 * Holds one camera's connection details, identity and state. Gson writes every non-transient field
 * to the JSON that EyeDeviceManager stores under deviceName, so any field added here is persisted
 * too. Only classes in common.device can construct it or rename it.
 */
package common.device;

/**
 * One stored camera. EyeDeviceManager keeps and persists it.
 */
public class EyeDeviceInfo {
	/**
	 * This name is the device's storage key and its entry in the saved order, so it changes only
	 * through EyeDeviceManager.renameDevice.
	 */
	private String deviceName;
	/**
	 * Empty rather than null by default; EyeDeviceManager.findDeviceByUID matches against it.
	 */
	private String uid = "";
	private String host = "";
	private int port;
	private String user = "";
	private String password = "";
	private String devid = "";
	private String companyID;
	/**
	 * It has no setter, so it keeps whatever the stored JSON held; EyeSetting copies it into each
	 * SourceIdent it makes.
	 */
	private int version;
	/**
	 * A new device starts with one channel.
	 */
	private byte chanTotal = 1;
	private String channelinfo = "";
	/**
	 * Transient fields are skipped by Gson, so status and abilityFlag live only in memory and are
	 * never written to storage.
	 */
	private transient int status = -1;
	private int alarmOpen;
	private String deviceInfo = "";
	private transient boolean abilityFlag;
	private int ethDevType;
	private int fUpgrade;
	private int timeLapse;

	/**
	 * Only EyeDeviceManager.createDeviceInfo calls this, which also adds the device to the list.
	 */
	EyeDeviceInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() { return deviceName; }
	void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getUID() { return uid; }
	public void setUID(String uid) { this.uid = uid; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String get_devid() { return devid; }
	public void set_devid(String devid) { this.devid = devid; }
	public String getCompanyID() { return companyID; }
	public void setCompanyID(String companyID) { this.companyID = companyID; }
	public int getVersion() { return version; }
	public byte getChanTotal() { return chanTotal; }
	public void setChanTotal(byte chanTotal) { this.chanTotal = chanTotal; }
	public String get_channelinfo() { return channelinfo; }
	public void set_channelinfo(String json) { this.channelinfo = json; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getAlarmOpen() { return alarmOpen; }
	public void setAlarmOpen(int alarmOpen) { this.alarmOpen = alarmOpen; }
	public String getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
	public boolean getAbilityFlag() { return abilityFlag; }
	public void setAbilityFlag(boolean abilityFlag) { this.abilityFlag = abilityFlag; }
	public int getEthDevType() { return ethDevType; }
	public void setEthDevType(int ethDevType) { this.ethDevType = ethDevType; }
	public int getFUpgrade() { return fUpgrade; }
	public void setFUpgrade(int fUpgrade) { this.fUpgrade = fUpgrade; }
	public int getTimeLapse() { return timeLapse; }
	public void setTimeLapse(int timeLapse) { this.timeLapse = timeLapse; }
}

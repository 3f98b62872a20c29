package common.setting;

import android.content.Context;

import com.sydefen.comm.SourceIdent;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * Settings of one stored device, chosen by name: it makes the SourceIdent of its channels.
 */
public class EyeSetting {
	private EyeDeviceInfo info;

	public EyeSetting(Context context) {
	}

	public boolean setDeviceInfo(String recordName) {
		info = EyeDeviceManager.getInstance().getDeviceInfo(recordName);
		return info != null;
	}

	public SourceIdent getSettingIdent(byte chanIndex) {
		if (info == null)
			return null;
		SourceIdent ident = SourceIdent.createSourceIdent(info.getDeviceName(), chanIndex);
		if (ident != null)
			ident.setVersion(info.getVersion());
		return ident;
	}
}

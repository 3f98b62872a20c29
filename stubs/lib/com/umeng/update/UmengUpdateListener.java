/*
 * Stand-in for the update service's SDK: the answer to an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

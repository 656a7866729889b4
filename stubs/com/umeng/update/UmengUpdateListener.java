// Stand-in for Umeng's update SDK (not served by any registry); see UmengUpdateAgent.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

// Stand-in for Umeng's update SDK (not served by any registry); see UmengUpdateAgent.
package com.umeng.update;

/** The newer version that the update server offers. */
public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}

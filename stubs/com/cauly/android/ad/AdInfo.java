/*
 * Stand-in for the Cauly ad SDK's settings: it keeps what the app sets.
 */
package com.cauly.android.ad;

public class AdInfo {
	public String appCode;
	public int reloadInterval;

	public void initData(String appCode, String adType, String gender, String age, String gps,
			String effect, String allowCall, int reloadInterval, boolean dynamicReload) {
		this.appCode = appCode;
		this.reloadInterval = reloadInterval;
	}
}

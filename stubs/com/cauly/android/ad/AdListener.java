/*
 * Stand-in for the Cauly ad SDK's listener of ad loads.
 */
package com.cauly.android.ad;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(boolean state);
}

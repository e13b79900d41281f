/*
 * Stand-in for the old AdMob SDK's banner view. The real SDK fetches ads over the network; this one
 * shows a solid placeholder with the word AD and reports one ad to its listener for each loadAd.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String adUnitId;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(150, 20, 20));
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				if (listener != null) listener.onReceiveAd(AdView.this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

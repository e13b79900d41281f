/*
 * Stand-in for the Cauly ad SDK's banner view. The real SDK fetches ads over the network; this one
 * shows a solid placeholder with the word AD and reports one ad to its listener once it is
 * attached to a window, as the SDK asks for one by itself.
 */
package com.cauly.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;
	private boolean reported = false;

	public AdView(Context context) {
		super(context);
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 120, 60));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (reported) return;
		reported = true;
		post(new Runnable() {
			public void run() {
				if (listener != null) listener.onReceiveAd();
			}
		});
	}
}

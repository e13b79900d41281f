/*
 * Stand-in for the AdAm ad SDK's banner view. The real SDK fetches ads over the network; this one
 * shows a solid placeholder with the word AD and reports one ad to its listener once it is
 * attached to a window, as the SDK asks for one by itself.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends TextView {
	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	private String clientId;
	private OnAdLoadedListener loadedListener;
	private boolean hasAd = false;

	public AdView(Context context) {
		super(context);
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 70, 160));
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setRequestInterval(int seconds) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
	}

	public boolean hasAd() {
		return hasAd;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (hasAd) return;
		post(new Runnable() {
			public void run() {
				hasAd = true;
				if (loadedListener != null) loadedListener.OnAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		loadedListener = null;
	}
}

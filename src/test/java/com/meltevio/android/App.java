package com.meltevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts CoupleDday as the launcher would and hands links to its WebView's own client, as the page does. */
class App {
	final ActivityController<CoupleDday> controller = Robolectric.buildActivity(CoupleDday.class).setup();
	final CoupleDday activity = controller.get();
	final WebView web;

	App() {
		idle();
		web = (WebView) ((ViewGroup) activity.findViewById(R.id.webpper)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens url as the page would (a ' stands for a ") and returns the last URL the WebView loaded. */
	String open(String url) {
		hand(url);
		idle();
		return loaded();
	}

	/** Hands url to the WebView's client as open does, leaving what it queued for the main thread unrun. */
	void hand(String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.replace('\'', '"'));
	}

	/** Presses a button of the dialog on top. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}
}

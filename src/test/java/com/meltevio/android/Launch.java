package com.meltevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app on a phone-sized screen, prints the page it loads, then hands each link
 * of -Durls="..." to its WebView and prints what came back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Launch {
	@Test
	public void run() {
		App app = new App();
		System.out.println("page: " + app.loaded());
		for (String url : System.getProperty("urls", "").trim().split("\\s+")) {
			if (url.isEmpty()) continue;
			String before = app.loaded();
			String after = app.open(url);
			System.out.println("> " + url);
			if (after != null && !after.equals(before)) System.out.println("  loaded: " + after);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + App.message());
				dialog.dismiss();
			}
			if (ShadowToast.getLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			Intent started = shadowOf(app.activity).getNextStartedActivity();
			if (started != null) System.out.println("  started: " + started);
		}
	}
}

package com.meltevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	final App app = new App();

	/**
	 * Presses a button of the latest dialog and checks what the page was answered with.
	 */
	void click(int button, String answer) {
		App.press(button);
		assertEquals(answer, app.loaded());
	}

	@Test
	public void unknownCommandAlertsThePage() {
		// An unknown command is answered with an alert naming it, not with the callback.
		assertEquals("javascript:alert('native unknown command called: nope');", app.open("native://nope?callback=cb"));
	}

	@Test
	public void performTransitionFadesThePageIn() {
		assertEquals("javascript:cb();", app.open("native://performTransition?callback=cb&json=[{'ad':'0'}]"));
		// After the looper idles, the page is fully opaque and still has an animation attached.
		assertEquals(1f, app.web.getAlpha(), 0f);
		assertTrue(app.web.getAnimation() != null);
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void setModeSetsStatusBarAndHeight() {
		View wrapper = app.activity.findViewById(R.id.wrapper);
		int before = wrapper.getLayoutParams().height;
		// statusbar '0' sets FLAG_FULLSCREEN, and height '400' is expected to leave the wrapper
		// shorter than before.
		assertEquals("javascript:cb();", app.open("native://setMode?callback=cb&json=[{'statusbar':'0','height':'400'}]"));
		assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(wrapper.getLayoutParams().height < before);
	}

	@Test
	public void dialogsAnswerTheirButtons() {
		app.open("native://alert?callback=cb&json=[{'msg':'hello'}]");
		assertEquals("hello", App.message());
		click(DialogInterface.BUTTON_NEUTRAL, "javascript:cb();");
		app.open("native://confirm?callback=cb&json=[{'msg':'sure?'}]");
		assertEquals("sure?", App.message());
		// confirm answers 0 for the positive button, and popupBottom answers 1 for the negative
		// one.
		click(DialogInterface.BUTTON_POSITIVE, "javascript:cb(0);");
		app.open("native://popupBottom?callback=cb&json=[{'msg':'pick'}]");
		click(DialogInterface.BUTTON_NEGATIVE, "javascript:cb(1);");
	}

	@Test
	public void toastShowsMessage() {
		app.open("native://toast?json=[{'msg':'short'}]");
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		// Without 'len' the toast is short; 'len' 'long' makes it LENGTH_LONG.
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		app.open("native://toast?json=[{'msg':'long','len':'long'}]");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void setThenGet() {
		app.open("native://set?json=[{'a':'1','b':'2'}]");
		// get takes a JSON array of keys and answers the value in quotes; a key never set answers
		// ''.
		assertEquals("javascript:cb('2');", app.open("native://get?callback=cb&json=['b']"));
		assertEquals("javascript:cb('');", app.open("native://get?callback=cb&json=['none']"));
	}

	@Test
	public void popupWheelAnswersTheDate() {
		app.open("native://popupWheel?callback=cb&json=[{'date':'2020 05 17'}]");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		assertEquals(2020, picker.getYear());
		// DatePicker months count from 0, so '05' becomes 4. The answer counts from 1 again,
		// padded: updateDate(2021, 0, 2) gives '2021 01 02'.
		assertEquals(4, picker.getMonth());
		assertEquals(17, picker.getDayOfMonth());
		dialog.updateDate(2021, 0, 2);
		click(DialogInterface.BUTTON_POSITIVE, "javascript:cb('2021 01 02');");
	}

	@Test
	public void deviceInfoAnswersJson() {
		String url = app.open("native://deviceInfo?callback=cb");
		assertTrue(url.startsWith("javascript:cb('{"));
		// 15 is the length of "javascript:cb('" and 3 that of "');", leaving the JSON object.
		Map<?, ?> info = new Gson().fromJson(url.substring(15, url.length() - 3), Map.class);
		assertEquals(8, info.get("id").toString().length());
		assertEquals("android", info.get("os"));
		assertEquals("1.0", info.get("app_ver"));
		Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another device");
		// After ANDROID_ID changes, the id is expected to change too.
		assertFalse(app.open("native://deviceInfo?callback=cb").contains("\"id\":\"" + info.get("id") + "\""));
	}

	@Test
	public void sendEmailOpensChooser() {
		// sendEmail wraps an ACTION_SEND in a chooser, answers cb(), and shows the 'toast' text.
		assertEquals("javascript:cb();", app.open("native://sendEmail?callback=cb&json=[{'to':'a@b.c','subject':'s','body':'b','toast':'sent'}]"));
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("s", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("b", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageChanges() {
		assertEquals("file:///android_asset/html/two.html", app.open("native://location_href?json=['two.html']"));
		assertEquals("file:///android_asset/html/three.html", app.open("file:///android_asset/html/three.html"));
	}

	@Test
	public void gcAnswersAndFinishEnds() {
		assertEquals("javascript:cb();", app.open("native://gc?callback=cb"));
		// finish takes no json and ends the activity.
		app.open("native://finish?");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void linksOpenOutsideApps() {
		// Each outside link is paired with the intent action it is expected to start.
		String[][] links = {
			{"http://example.com/", Intent.ACTION_VIEW}, {"mailto:a@b.c", Intent.ACTION_SENDTO},
			{"market://details?id=x", Intent.ACTION_VIEW}, {"tel://123", Intent.ACTION_DIAL}, {"sms:123", Intent.ACTION_VIEW}};
		for (String[] link : links) {
			app.open(link[0]);
			Intent started = shadowOf(app.activity).getNextStartedActivity();
			assertEquals(link[1], started.getAction());
		}
	}

	@Test
	public void keysAndLock() {
		// Back and the options menu are passed to the page as onBackPressed() and gotoSetting().
		app.activity.onBackPressed();
		assertEquals("javascript:onBackPressed();", app.loaded());
		app.activity.openOptionsMenu();
		assertEquals("javascript:gotoSetting();", app.loaded());
		app.open("native://set?json=[{'pwd':'1234'}]");
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("other.app", "other.app.Main");
		shadowOf((ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		// With a pwd set and another app's task on top, coming back through restart and resume
		// answers prepareToSleep().
		app.controller.pause().stop().restart().start().resume();
		assertEquals("javascript:prepareToSleep();", app.loaded());
	}

	/** Waits for the page download to end; the page is answered only from the main thread. */
	String awaitDownload(String before) throws InterruptedException {
		// Joins each running HtmlDownThread for up to 5 s. The loaded URL must stay unchanged
		// until the main looper runs.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof CoupleDday.HtmlDownThread) thread.join(5000);
		assertEquals(before, app.loaded());
		App.idle();
		return app.loaded();
	}

	@Test
	public void httpRequestAnswersPageText() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The server echoes the query, so a request for ?hello answers cb("hello").
			byte[] body = exchange.getRequestURI().getQuery().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
		View spinner = app.activity.findViewById(R.id.progcircle2);
		try {
			// hand rather than open, so the spinner can be seen while the main thread's queued
			// work is still unrun.
			app.hand("native://httpRequest?callback=cb&json=[{'url':'" + page + "?hello','progress':'o'}]");
			assertEquals(View.VISIBLE, spinner.getVisibility());
			assertEquals("javascript:cb(\"hello\");", awaitDownload("file:///android_asset/html/index.html"));
			assertEquals(View.GONE, spinner.getVisibility());
		} finally {
			server.stop(0);
		}
		// With the server stopped the download fails; cb() is answered with no argument, and the
		// spinner still hides.
		app.hand("native://httpRequest?callback=cb&json=[{'url':'" + page + "','progress':'o'}]");
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("javascript:cb();", awaitDownload("javascript:cb(\"hello\");"));
		assertEquals(View.GONE, spinner.getVisibility());
		// With no active network, the request is answered at once with cb().
		shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("javascript:cb();", app.open("native://httpRequest?callback=cb&json=[{'url':'http://127.0.0.1/'}]"));
	}

	static Location at(double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void gpsReportsLocation() {
		ShadowLocationManager gps = shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE));
		// Without an interval, startGPS reports the current fix once; later fixes do not reach the
		// page.
		gps.simulateLocation(at(1));
		assertTrue(app.open("native://startGPS?callback=cb").contains("\"lat\":\"1.0\""));
		gps.simulateLocation(at(2));
		assertTrue(app.loaded().contains("\"lat\":\"1.0\""));
		// With an interval of 1000, new fixes are reported until stopGPS; after that the last
		// report stays at 3.0.
		app.open("native://startGPS?callback=cb&json=[{'interval':'1000'}]");
		gps.simulateLocation(at(3));
		App.idle();
		assertTrue(app.loaded().contains("\"lat\":\"3.0\""));
		app.open("native://stopGPS?");
		gps.simulateLocation(at(4));
		App.idle();
		assertTrue(app.loaded().contains("\"lat\":\"3.0\""));
	}
}

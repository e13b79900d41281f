/*
 * Checks the main activity's banner through the page's bridge links. A performTransition with 'ad'
 * '1' shows the ADAM banner, while pauseAD and resumeAD hide and show it. A stored policy makes a
 * failing network hand over to the next one. The id and URL helpers are also checked. Each test
 * builds its own App, so the activity and its adMain start anew.
 */
package com.meltevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import net.daum.adam.publisher.impl.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every test runs on a 320x533 dp hdpi screen, so view sizes do not follow the default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class AdMainTest {
	@Test
	public void bannerShowsAndHides() {
		App app = new App();
		// The single map asks for a banner with 'ad' '1'; App.open turns each ' into " before the
		// link reaches the WebView's client.
		app.open("native://performTransition?json=[{'ad':'1'}]");
		AdMain ad = app.activity.adMain;
		assertEquals("ADAM", ad.activeAD.name);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The bare ? leaves an empty query; these commands carry no json.
		app.open("native://pauseAD?");
		assertEquals(View.INVISIBLE, ad.getVisibility());
		app.open("native://resumeAD?");
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void bannerPausedBeforeItsFirstAdShowsOnResume() {
		App app = new App();
		// With 'ad' '0' the banner is expected to stay invisible until resumeAD, which then brings
		// up ADAM.
		app.open("native://performTransition?json=[{'ad':'0'}]");
		AdMain ad = app.activity.adMain;
		assertEquals(View.INVISIBLE, ad.getVisibility());
		app.open("native://resumeAD?");
		assertEquals("ADAM", ad.activeAD.name);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void failingNetworkSwitchesToTheNext() {
		// The replace turns each ' into " so the preference holds valid JSON. It is written before
		// App is built. With 'retry' '2' on adam, the first failure is expected to keep ADAM and
		// the second to move to CAULY, the next entry.
		RuntimeEnvironment.getApplication().getSharedPreferences("ADALL", Context.MODE_PRIVATE).edit()
				.putString("PREF_AD_POLICY_JSON", "[{'policy':'FAIL','name':'adam','retry':'2'},{'policy':'FAIL','name':'Cauly'}]".replace('\'', '"')).commit();
		App app = new App();
		app.open("native://performTransition?json=[{'ad':'1'}]");
		AdMain ad = app.activity.adMain;
		assertEquals("ADAM", ad.activeAD.name);
		// Calls the failure callback of the ADAM entry directly, as if that network had no ad to
		// serve.
		ad.getAdInfo("ADAM").OnAdFailed(new AdError(), "no ad");
		assertEquals("ADAM", ad.activeAD.name);
		ad.getAdInfo("ADAM").OnAdFailed(new AdError(), "no ad");
		assertEquals("CAULY", ad.activeAD.name);
		assertEquals(View.VISIBLE, ad.activeAD.wrapper.getVisibility());
	}

	@Test
	public void helpers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The id must come out the same on repeated calls for one context.
		assertEquals(AdMain.id(context), AdMain.id(context));
		// Port 0 lets the system pick a free port, read back below through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "banner policy".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		App app = new App();
		app.open("native://performTransition?json=[{'ad':'1'}]");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		assertEquals("banner policy", app.activity.adMain.getStringFromUrl(url));
		// Once the server is stopped the request fails, and getStringFromUrl is expected to answer
		// null rather than throw.
		server.stop(0);
		assertNull(app.activity.adMain.getStringFromUrl(url));
	}
}

/*
 * Checks that a freshly started activity's WebView first loads the bundled index.html.
 */
package com.meltevio.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startLoadsThePage() {
		assertEquals("file:///android_asset/html/index.html", new App().loaded());
	}
}

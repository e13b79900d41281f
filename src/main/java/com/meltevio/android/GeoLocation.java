/*
 * Reports the device location to a WebView page by calling a named JavaScript function with a JSON
 * object of position fields. The constructor registers a listener for each GPS or network provider
 * the device has. run sends one immediate result from last-known fixes unless an update has
 * already arrived, then stops both listeners when interval is 0. With a non-zero interval the
 * listeners stay registered, and each location update calls the callback again until stop is
 * called.
 */
package com.meltevio.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class GeoLocation implements Runnable {
	private static final String LOG_TAG = "CoupleDday";

	LocListener mGps = null;
	LocListener mNetwork = null;

	LocationManager mLocMan;
	/**
	 * Set by success; it lets run skip its immediate report when a listener update has already
	 * been sent.
	 */
	boolean isSuccessExecuted = false;

	/**
	 * Same object as this; the inner listener uses it to reach success and fail.
	 */
	GeoLocation self = this;

	/**
	 * Minimum time between updates in milliseconds, passed to requestLocationUpdates. A value of 0
	 * also makes run stop listening after one report.
	 */
	int interval;
	String callback;
	WebView engine;

	/**
	 * requestLocationUpdates with a listener binds to the calling thread's Looper, so construction
	 * must happen on a thread that has one.
	 */
	GeoLocation(Context ctx, int interval, String callback, WebView engine) {
		self.interval = interval;
		self.callback = callback;
		self.engine = engine;
		mLocMan = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);

		// gps 등록
		if (mLocMan.getProvider(LocationManager.GPS_PROVIDER) != null) {
			mGps = new LocListener(interval, LocationManager.GPS_PROVIDER);
			Log.d("PhoneGapLog", "mGps is active");
		}

		// network 등록
		if (mLocMan.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			mNetwork = new LocListener(interval,
					LocationManager.NETWORK_PROVIDER);
			Log.d("PhoneGapLog", "mNetwork is active");
		}
	}

	public void run() {
		Location loc = getCurrentLocation();
		if (!isSuccessExecuted) {
			success(loc);
		}

		if (interval == 0) {
			stop();
		}
	}

	/**
	 * Every field is turned into a string before serialization. Example: a callback of "onGeo"
	 * yields javascript:onGeo({"lat":"1.5",...}); which runs that page function with the object.
	 */
	void success(Location loc) {
		isSuccessExecuted = true;
		HashMap h = new HashMap();
		h.put("lat",""+loc.getLatitude());
		h.put("lon",""+loc.getLongitude());
		h.put("alti",""+loc.getAltitude());
		h.put("accu",""+loc.getAccuracy());
		h.put("bear",""+loc.getBearing());
		h.put("speed",""+loc.getSpeed());
		h.put("time",""+loc.getTime());
		
	    Gson gson = new Gson();
	    String json = gson.toJson(h, new TypeToken<HashMap<String,String>>(){}.getType());
	    engine.loadUrl("javascript:" + callback + "(" + json + ");");
	    Log.d(LOG_TAG, "success");
	}

	void fail() {
		Log.d(LOG_TAG, "fail");
	}

	void stop() {
		if (mGps != null) {
			mGps.stop();
		}

		if (mNetwork != null) {
			mNetwork.stop();
		}
	}

	/**
	 * Prefers the GPS last-known fix, then the network one. If both are null, it returns a new
	 * network Location whose fields are all zero.
	 */
	public Location getCurrentLocation() {
		Location loc = null;
		if (mGps != null) {
			loc = mGps.getLocation();
			Log.d("PhoneGapLog", "1..mGps.getLocation");
		}

		if (loc == null && mNetwork != null) {
			loc = mNetwork.getLocation();
			Log.d("PhoneGapLog", "2..mNetwork.getLocation");
		}

		if (loc == null) {
			loc = new Location(LocationManager.NETWORK_PROVIDER);
			Log.d("PhoneGapLog", "3..new Location");
		}

		return loc;
	}

	class LocListener implements LocationListener {

		private Location cLoc;
		private boolean hasData = false;
		private String provider;

		/**
		 * Registers for updates with a minimum distance of 0 and seeds cLoc with the provider's
		 * last known fix, which may be null.
		 */
		public LocListener(int interval, String provider) {
			this.provider = provider;
			mLocMan.requestLocationUpdates(provider, interval, 0, this);
			cLoc = mLocMan.getLastKnownLocation(provider);
		}

		/**
		 * Rereads the last known fix rather than using one from onLocationChanged, and sets
		 * hasData even when the result is null.
		 */
		public Location getLocation() {
			cLoc = mLocMan
					.getLastKnownLocation(provider);
			hasData = true;
			return cLoc;
		}

		public void onProviderDisabled(String provider) {
			Log.d(LOG_TAG, "The provider " + provider + " is disabled");
			self.fail();
		}

		public void onProviderEnabled(String provider) {
			Log.d(LOG_TAG, "The provider " + provider + " is enabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(LOG_TAG, "The status of the provider " + provider
					+ " has changed");

			// Only OUT_OF_SERVICE counts as a failure.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				Log.d(LOG_TAG, provider + " is OUT OF SERVICE");
				self.fail();
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				Log.d(LOG_TAG, provider + " is TEMPORARILY_UNAVAILABLE");
			} else {
				Log.d(LOG_TAG, provider + " is Available");
			}
		}

		/**
		 * Each update goes straight to success, so the page callback runs once per update while
		 * the listener is registered.
		 */
		public void onLocationChanged(Location location) {
			Log.d(LOG_TAG, "The location has been updated!");
			self.success(location);
		}

		/**
		 * True once getLocation has been called.
		 */
		public boolean hasLocation() {
			return hasData;
		}

		public void stop() {
			mLocMan.removeUpdates(this);
		}
	}
}

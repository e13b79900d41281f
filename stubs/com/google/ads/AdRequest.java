/*
 * Stand-in for the old AdMob SDK's ad request: it keeps what the app sets.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public enum Gender { MALE, FEMALE }

	public enum ErrorCode { NO_FILL, NETWORK_ERROR }

	Gender gender;
	final Set<String> testDevices = new HashSet<String>();

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}

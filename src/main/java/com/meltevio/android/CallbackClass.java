/*
 * Single-method callback named finish, taking no arguments and returning nothing.
 */
package com.meltevio.android;

public interface CallbackClass {
	public void finish();
}

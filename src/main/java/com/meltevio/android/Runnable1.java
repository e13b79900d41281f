/*
 * Callback that receives any number of string arguments, including none.
 */
package com.meltevio.android;

public interface Runnable1 {	
	public void run(String... args);
}

/*
 * Generic callback that receives a single value of type T.
 */
package com.meltevio.android;

public interface RunnableT<T> {
	public void run(T value);
}

package com.cydalin.common;

/**
  Callback for delivering a result code together with result data.
  
 @param <T> The callback data.
 */
public interface ResultCallback<T> {
	/**
	 Called with the result.
	 @param resultCode the result code
	 @param object The results of the callback data.
	*/
	void onResultCallback(int resultCode, T object);
}

/*
 * Receives either a result value or an error code plus exception.
 */
package com.cydalin.common;

public interface AsyncCallback<T> {

	void onSuccess(T t);

	void onError(int errorCode, Exception e);
}

package com.cydalin.common;

import com.cydalin.core.http.HttpHelper;

/**
 * The outcome of a call: its data (or null), a code (200 on success), an error text and whether it
 * succeeded.
 */
public interface OnCallback<T> {

    void onResult(T data, int code, String msg, boolean success);

    default void onResult(T data, int code, boolean success) {
        onResult(data, code, null, success);
    }

    /**
     * A failure of the transport, with the code HttpHelper gives it.
     */
    default void onResult(T data, Throwable error, boolean success) {
        onResult(data, HttpHelper.toErrorCode(error), String.valueOf(error), success);
    }
}

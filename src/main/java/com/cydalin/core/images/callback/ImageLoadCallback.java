/*
 * Receives the outcome of an image load for a given model: either the loaded resource or an error
 * with a message.
 */
package com.cydalin.core.images.callback;

public interface ImageLoadCallback<T> {

    void onResult(Object model, T resource);

    void onError(Object model, Throwable e, String errorMsg);
}

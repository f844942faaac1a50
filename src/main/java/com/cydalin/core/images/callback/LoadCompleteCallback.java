/*
 * Adds a completion notice to the result and error callbacks of an image load.
 */
package com.cydalin.core.images.callback;

public interface LoadCompleteCallback<T> extends ImageLoadCallback<T> {

    void onLoadComplete();
}

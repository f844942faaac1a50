/*
 * Generic callback that delivers an int state and a typed result value.
 */
package com.cydalin.ui.doorlock.interfaces;

public interface ResultCallback<T> {
    void onResult(int state,T t);
}

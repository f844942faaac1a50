package com.cydalin.ui.doorlock.interfaces;

public interface ResultListener<T> {
    /**
     * A status code plus a typed result.
     */
    void onResult(int state,T t);
}

package com.cydalin.base;

import android.content.Context;

/**
 * A screen that gives its context and the presenter bound to it.
 */
public interface HasContext<T> {

    Context getContext();

    BasePresenter getPresenter();
}

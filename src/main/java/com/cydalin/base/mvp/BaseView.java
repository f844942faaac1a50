package com.cydalin.base.mvp;

import android.content.Context;

/**
 * A view driven by a presenter of type P.
 */
public interface BaseView<P> {

    Context getContext();
}

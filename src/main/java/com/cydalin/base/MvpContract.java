package com.cydalin.base;

import android.content.Context;

/**
 * The view and presenter roles of the screens.
 */
public interface MvpContract {

    /**
     * A view: it gives the context its presenter works in.
     */
    interface HasContext<P> {
        Context getContext();
    }

    interface Presenter extends com.cydalin.base.mvp.Presenter {
    }

    interface BasePresenter<V> extends Presenter {
    }

    interface IPresenter<V> extends Presenter {
    }

    /**
     * A presenter holding its view: bindView attaches the view, releaseView releases it.
     */
    interface ViewHoldingPresenter<V> extends Presenter {
        void bindView(V view);

        void releaseView();

        @Override
        default void destroy() {
            releaseView();
        }
    }
}

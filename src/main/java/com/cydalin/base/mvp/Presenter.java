package com.cydalin.base.mvp;

/**
 * A presenter that a screen starts once its views are bound and destroys with them.
 */
public interface Presenter {

    default void start() {
    }

    default void destroy() {
    }
}

/*
 * Calls for refreshing, adding a family and asking whether content is empty.
 */
package com.cydalin.ui.home.callback;

public interface HomeCallback {
    void onRefresh();
    void onAddFamily();
    boolean isEmpty();
}

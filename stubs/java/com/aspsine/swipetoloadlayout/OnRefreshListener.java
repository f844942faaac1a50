// Stand-in for com.aspsine.swipetoloadlayout.OnRefreshListener (swipetoloadlayout 1.0.4, not served by a registry).
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}

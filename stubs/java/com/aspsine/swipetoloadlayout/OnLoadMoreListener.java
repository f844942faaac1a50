// Stand-in for com.aspsine.swipetoloadlayout.OnLoadMoreListener (swipetoloadlayout 1.0.4, not served by a registry).
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}

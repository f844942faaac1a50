/*
 * Binds LoadMoreView to one concrete layout and its loading, failed and end child ids; since the
 * end id is nonzero, convert toggles that view and canLoadMore reads loadEndFlag.
 */
package com.cydalin.ui.view.adapter.loadmore;

import com.cydalin.spotmau.R;

public final class DefaultLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}

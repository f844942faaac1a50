// Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout (swipetoloadlayout 1.0.4, not served by a registry).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh and pull-to-load-more container. Its children are a refresh header
 * ({@link SwipeRefreshHeaderLayout}), the scrolling target (id {@code swipe_target}) and a load-more
 * footer ({@link SwipeLoadMoreFooterLayout}); header and footer are optional. Pulling the target
 * down past the header's height refreshes, pulling it up past the footer's height loads more.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 3;
    private static final int STATUS_LOADING_MORE = 4;

    private SwipeRefreshHeaderLayout headerView;
    private SwipeLoadMoreFooterLayout footerView;
    private View targetView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;

    private int status = STATUS_DEFAULT;
    /** Vertical shift of the target: positive shows the header, negative shows the footer. */
    private int offset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int targetId = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshHeaderLayout) {
                headerView = (SwipeRefreshHeaderLayout) child;
            } else if (child instanceof SwipeLoadMoreFooterLayout) {
                footerView = (SwipeLoadMoreFooterLayout) child;
            } else if (targetView == null || child.getId() == targetId) {
                targetView = child;
            }
        }
        if (headerView != null) {
            headerView.bringToFront();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (targetView != null) {
            targetView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        int edgeHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        if (headerView != null) {
            headerView.measure(childWidthSpec, edgeHeightSpec);
        }
        if (footerView != null) {
            footerView.measure(childWidthSpec, edgeHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int targetHeight = 0;
        if (targetView != null) {
            targetHeight = targetView.getMeasuredHeight();
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetHeight);
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            int footerTop = top + targetHeight;
            footerView.layout(left, footerTop, left + footerView.getMeasuredWidth(), footerTop + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || targetView == null || isRefreshing() || isLoadingMore()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || targetView == null || isRefreshing() || isLoadingMore()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && !startDragIfPulled(dy)) {
                    return true;
                }
                // Half of the finger's travel moves the target.
                if (status == STATUS_SWIPING_TO_REFRESH) {
                    offset = Math.max(0, (int) (dy / 2));
                    if (headerView != null) {
                        headerView.onMove(offset, offset >= headerHeight(), false);
                    }
                } else {
                    offset = Math.min(0, (int) (dy / 2));
                    if (footerView != null) {
                        footerView.onMove(-offset, -offset >= footerHeight(), false);
                    }
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDragIfPulled(float dy) {
        if (dy > touchSlop && refreshEnabled && !targetView.canScrollVertically(-1)) {
            status = STATUS_SWIPING_TO_REFRESH;
            if (headerView != null) {
                headerView.onPrepare();
            }
            dragging = true;
        } else if (dy < -touchSlop && loadMoreEnabled && !targetView.canScrollVertically(1)) {
            status = STATUS_SWIPING_TO_LOAD_MORE;
            if (footerView != null) {
                footerView.onPrepare();
            }
            dragging = true;
        }
        return dragging;
    }

    private void release() {
        if (status == STATUS_SWIPING_TO_REFRESH) {
            if (headerView != null) {
                headerView.onRelease();
            }
            if (offset >= headerHeight()) {
                startRefresh();
                return;
            }
        } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
            if (footerView != null) {
                footerView.onRelease();
            }
            if (-offset >= footerHeight()) {
                startLoadMore();
                return;
            }
        }
        reset();
    }

    /**
     * The stub jumps the target straight to the header's height and posts the listener call, while
     * the library first scrolls it there with an animation.
     */
    private void startRefresh() {
        status = STATUS_REFRESHING;
        offset = headerHeight();
        requestLayout();
        if (headerView != null) {
            headerView.onRefresh();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_REFRESHING && refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    private void startLoadMore() {
        status = STATUS_LOADING_MORE;
        offset = -footerHeight();
        requestLayout();
        if (footerView != null) {
            footerView.onLoadMore();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_LOADING_MORE && loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * The target snaps back to offset 0 here in one layout pass, where the library scrolls it back
     * with an animation.
     */
    private void reset() {
        if (headerView != null && (status == STATUS_SWIPING_TO_REFRESH || status == STATUS_REFRESHING)) {
            headerView.onReset();
        }
        if (footerView != null && (status == STATUS_SWIPING_TO_LOAD_MORE || status == STATUS_LOADING_MORE)) {
            footerView.onReset();
        }
        status = STATUS_DEFAULT;
        offset = 0;
        requestLayout();
    }

    private int headerHeight() {
        return headerView != null ? headerView.getMeasuredHeight() : 0;
    }

    private int footerHeight() {
        return footerView != null ? footerView.getMeasuredHeight() : 0;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * true shows the header and calls the refresh listener; false ends a refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshEnabled) {
            return;
        }
        if (refreshing) {
            if (status == STATUS_DEFAULT) {
                if (headerView != null) {
                    headerView.onPrepare();
                }
                startRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            if (headerView != null) {
                headerView.onComplete();
            }
            reset();
        }
    }

    /**
     * true shows the footer and calls the load-more listener; false ends loading.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadMoreEnabled) {
            return;
        }
        if (loadingMore) {
            if (status == STATUS_DEFAULT) {
                if (footerView != null) {
                    footerView.onPrepare();
                }
                startLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            if (footerView != null) {
                footerView.onComplete();
            }
            reset();
        }
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }
}

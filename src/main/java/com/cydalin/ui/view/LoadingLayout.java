/*
 * Switches a frame between its inflated content and three centred state views: a spinner, an empty
 * message and a tappable error message. onFinishInflate records the XML children as content, then
 * adds the state views and starts on content. Each public show method calls show, which makes one
 * of the content or a state view visible and hides the rest.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its XML content, or in its place a loading spinner, an empty message, or an error
 * message that retries when tapped.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Holds only the children present at inflation, so views added later are not switched by show.
     */
    private final List<View> contentViews = new ArrayList<>();
    private ProgressBar loadingView;
    private TextView emptyView;
    private TextView errorView;
    private OnClickListener retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content is captured before the state views are added, so they never count as content.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingView = new ProgressBar(getContext());
        addView(loadingView, center);
        emptyView = new TextView(getContext());
        emptyView.setText(R.string.loading_layout_empty);
        // Each further state view gets its own copy of the centred params.
        addView(emptyView, new LayoutParams(center));
        errorView = new TextView(getContext());
        errorView.setText(R.string.loading_layout_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set before or after inflation;
                // with none set a tap does nothing.
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        addView(errorView, new LayoutParams(center));
        showContent();
    }

    private void show(View state) {
        for (View v : contentViews) {
            // A null state means content: every content view is shown and all three state views
            // are hidden.
            v.setVisibility(state == null ? VISIBLE : GONE);
        }
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Returns this for chaining; it needs onFinishInflate to have run, because emptyView is
     * created there.
     */
    public LoadingLayout setEmptyMessage(int resId) {
        emptyView.setText(resId);
        return this;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }
}

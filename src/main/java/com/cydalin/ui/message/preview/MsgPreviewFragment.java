/*
 * Adds a floating "Top" button to the message list and ties list scrolling to the home screen's
 * top panel through a FullScreenHelper that the owner sets. The button is laid over the list at
 * the bottom end corner and starts hidden, and the owner decides when it shows. Scrolling down the
 * list collapses the panel, and the button scrolls back to the first row and expands the panel
 * again.
 */
package com.cydalin.ui.message.preview;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.ui.home.helper.FullScreenHelper;
import com.cydalin.ui.message.list.MessageListFragment;

/**
 * The home tab's message preview: the message centre's list under the camera or door-lock panel.
 * Scrolling the list up hands the whole screen to it (FullScreenHelper.hideTopView); the "Top"
 * button, shown while the panel is collapsed, scrolls back and restores the panel.
 */
public class MsgPreviewFragment extends MessageListFragment {

    private FullScreenHelper fullScreenHelper;
    private TextView toppingButton;

    public void setFullScreenHelper(FullScreenHelper fullScreenHelper) {
        this.fullScreenHelper = fullScreenHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is a FrameLayout, so the button can be layered over the list in the same
        // root.
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        toppingButton = new TextView(inflater.getContext());
        toppingButton.setText("Top");
        toppingButton.setTextColor(0xFFFFFFFF);
        toppingButton.setBackgroundColor(0xFF2196F3);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        toppingButton.setPadding(pad, pad / 2, pad, pad / 2);
        toppingButton.setVisibility(View.GONE);
        toppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no helper has been set, only the scroll happens.
                listView.scrollToPosition(0);
                if (fullScreenHelper != null) {
                    fullScreenHelper.showTopView();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        root.addView(toppingButton, lp);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The panel hides only on downward scrolls (dy > 0) while it is shown; upward
                // scrolls never restore it, because that is left to the button.
                if (dy > 0 && fullScreenHelper != null && fullScreenHelper.isTopViewShown()) {
                    fullScreenHelper.hideTopView();
                }
            }
        });
        return root;
    }

    /**
     * Shows the newest messages again (the home tab calls it when it resumes).
     */
    public void loadNewest() {
        // Does nothing while the fragment is not attached to an activity.
        if (isAdded()) {
            refresh();
        }
    }

    public void showToppingButton() {
        // Both toggles do nothing until onCreateView has built the button.
        if (toppingButton != null) {
            toppingButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideToppingButton() {
        if (toppingButton != null) {
            toppingButton.setVisibility(View.GONE);
        }
    }
}

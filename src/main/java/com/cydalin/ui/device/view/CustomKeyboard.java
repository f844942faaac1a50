/*
 * Builds a keypad in code as a vertical LinearLayout: a one-line divider, then a three-column
 * RecyclerView grid of keys from a KeyboardAdapter, wrapped in a RelativeLayout. Key taps reach
 * the listener passed to setOnIntemClickListener, which is handed straight to the adapter.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.home.util.GridSpacingDecoration;

/**
 * 文件描述：自定义键盘输入布局
 */

public class CustomKeyboard extends LinearLayout {
    public CustomKeyboard(Context context) {
        this(context, null);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initView, which builds every child view from this field.
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private Context context;

    private KeyboardAdapter adapter;

    private void initView() {
        ImageView lineImage = new ImageView(context);
        lineImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_line));
        // The divider is an empty ImageView whose height is the public_line_normal dimension and
        // whose color is its background.
        addView(lineImage, new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimension(R.dimen.public_line_normal)));
        RecyclerView recyclerView = new RecyclerView(context);
        // Three columns; the adapter decides how many keys fill the rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // The grid is not focusable and does not take part in nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        adapter = new KeyboardAdapter(context);
        recyclerView.setAdapter(adapter);
        RelativeLayout rootRr = new RelativeLayout(context);
        ViewGroup.LayoutParams lp2 = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(lp2);
        rootRr.addView(recyclerView);
        addView(rootRr);
    }

    /**
     * Replaces the adapter's key listener; the adapter exists from construction, so this may be
     * called at any time.
     */
    public void setOnIntemClickListener(KeyboardAdapter.OnKeyClickListener listener) {
        adapter.setOnKeyClickListener(listener);
    }
}

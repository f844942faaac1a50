/*
 * Builds its layout in code: a vertical container holding a horizontal row and a divider below it.
 * All sizes derive from pad, which is 12 dp converted to pixels, so the row scales with screen
 * density. Callers fill the row through the setters. The subtitle and status start hidden and show
 * only once they are given non-empty text.
 */
package com.cydalin.ui.asr.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the voice assistant's device or scene list: icon, title with an optional subtitle,
 * a status on the right and a divider under the row. An empty subtitle or status is hidden.
 */
public class ASRDevItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;
    private final TextView subTitle;
    private final TextView status;
    private final View divider;

    public ASRDevItemView(Context context) {
        this(context, null);
    }

    public ASRDevItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // On a density-2.0 screen pad is 24 px, which gives a 72×72 px icon and 24 px of padding.
        // The int cast truncates, so density 1.33 gives 15.96, cut to 15.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        row.addView(icon, new LayoutParams(3 * pad, 3 * pad));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        title = new TextView(context);
        subTitle = new TextView(context);
        subTitle.setVisibility(GONE);
        texts.addView(title);
        texts.addView(subTitle);
        // Width 0 with weight 1 lets the texts take whatever width the icon and status leave, so a
        // long title cannot push the status off the row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        status = new TextView(context);
        status.setVisibility(GONE);
        row.addView(status);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        // The height of 1 is in raw pixels, not dp, so the divider stays one pixel thick on every
        // screen.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTvTitle(String text) {
        title.setText(text);
    }

    public void setTvSubTitle(String text) {
        subTitle.setText(text);
        subTitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTvStatus(String text) {
        status.setText(text);
        status.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}

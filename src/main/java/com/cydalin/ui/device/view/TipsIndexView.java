/*
 * Builds a vertical list of tip rows, inflating one row layout per entry with an optional dot
 * marker in front of the text. setUpTips replaces the current rows each time it is called.
 * Spannable tips are made clickable through LinkMovementMethod. A text color read from the
 * TipsIndexView styleable attributes, when it is non-zero, overrides the colors of both the text
 * and the dot.
 */
package com.cydalin.ui.device.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 带有圆点标记的提示列表控件
 */
public class TipsIndexView extends LinearLayout {
    private int tipColor = 0;

    /**
     * The constructors chain from one argument to two to three, and each level calls
     * applyAttributes again; every run sets the same orientation, layout params and color.
     */
    public TipsIndexView(Context context) {
        this(context, null);
        applyAttributes(context, null);
    }

    public TipsIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        applyAttributes(context, attrs);
    }

    public TipsIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TipsIndexView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipsIndexView);

            // Reads the first attribute of the styleable with 0 as the default, and a 0 is treated
            // later as no color override. The TypedArray must be recycled after reading.
            tipColor = a.getColor(0, 0);

            a.recycle();
        }
    }


    public void setUpTips(CharSequence[] tips) {
        setUpTips(tips, true);
    }

    public void setUpTips(CharSequence[] tips, boolean hasIndex) {
        // Clears the old rows first, so a null or empty array leaves the list empty rather than
        // unchanged.
        removeAllViews();

        if (tips == null || tips.length <= 0) {
            return;
        }

        // One wrap-content params object is shared by every row added in this loop.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (CharSequence tip : tips) {
            addView(createTipView(tip, hasIndex), params);
        }
    }

    private View createTipView(CharSequence tip, boolean hasIndex) {

        // Inflating against this with attachToRoot false lets the row's root layout params be
        // resolved without adding it, because setUpTips adds it.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_tips_with_index, this, false);

        TextView tipsView = (TextView) itemView.findViewById(R.id.tv_tips_content);

        TextView indexView = (TextView) itemView.findViewById(R.id.tv_tips_dot);
        indexView.setVisibility(hasIndex ? VISIBLE : GONE);

        // Spannable text keeps its spans and gets LinkMovementMethod so that clickable spans
        // respond to taps; a highlight color of 0 removes the tint shown while a link is pressed.
        if (tip instanceof Spannable) { // 处理可点击文本
            tipsView.setHighlightColor(0);
            tipsView.setText(tip, TextView.BufferType.SPANNABLE);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tipsView.setText(tip);
        }

        // 0 is the not-set value, so the layout's own colors stay unless the attribute gave a
        // non-zero color.
        if (tipColor != 0) {
            tipsView.setTextColor(tipColor);
            indexView.setTextColor(tipColor);
        }

        return itemView;
    }

}

/*
 * Shows a text hint inside a frame: both constructors inflate a layout into this view and keep its
 * text view, and the hint comes from an XML attribute or from setTvHintText.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 带文本提示的添加控件
 */
public class AddHintView extends FrameLayout {

    private TextView hintView;

    /**
     * Passes null attributes on, so no hint is set until setTvHintText is called.
     */
    public AddHintView(Context context) {
        super(context, null);

        init(context, null);
    }

    public AddHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout and returns this view, so the lookup
        // searches the new children.
        hintView = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.view_add_hint, this).findViewById(R.id.tv_add_hint);
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AddHintView);
            setTvHintText(ta.getString(0));
            ta.recycle();
        }
    }

    public void setTvHintText(String hint) {
        hintView.setText(hint);
    }
}

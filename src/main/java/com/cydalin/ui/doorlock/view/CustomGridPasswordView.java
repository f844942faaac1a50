/*
 * Draws a row of square cells, one per password digit, and keeps the typed digits in a
 * StringBuilder. Each cell is a small LinearLayout holding a dot image that starts invisible;
 * appending a digit shows the dot at the new length's index and deleting hides it again. The
 * listener fires only when the length equals passwordLength, so callers feed digits one at a time
 * and read the whole value in onPasswordChanged.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 方格型的密码框
 */

public class CustomGridPasswordView extends LinearLayout {

    private Context context;
    /**
     * Fixed at 6: initDots builds this many cells and setPasswordAppend stops accepting input at
     * this length.
     */
    private int passwordLength = 6;
    private StringBuilder password = new StringBuilder();
    private OnPasswordChangeListener passwordChangeListener;
    /**
     * Dots in cell order; dot i is meant to be visible while the password is longer than i.
     */
    private List<ImageView> dotViews;

    public CustomGridPasswordView(Context context) {
        this(context, null);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        setupLayout();

        initDots();

    }

    private void setupLayout() {

        setOrientation(HORIZONTAL);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);

    }

    private void initDots() {

        if (dotViews == null)
            dotViews = new ArrayList<>(passwordLength);

        dotViews.clear();

        for (int i = 0; i < passwordLength; i++) {
            // Only the first cell has no left margin, so spacing sits between cells and not before
            // the row.
            dotViews.add(i, createDotView(i == 0));
        }

    }

    /**
     * 创建密码底框
     */
    private ImageView createDotView(boolean isFirst) {

        // Building a cell also adds it to this view; only the inner dot is returned, for later
        // visibility changes.
        LinearLayout dotLayout = new LinearLayout(context);
        dotLayout.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_line));
        dotLayout.setGravity(Gravity.CENTER);

        LayoutParams lp = new LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.pwd_view_bg_height), ResourceUtil.getDimensionPixelSize(R.dimen.pwd_view_bg_height));
        if (!isFirst) {
            lp.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.pwd_view_bg_margin_left);
        }
        dotLayout.setLayoutParams(lp);

        ImageView dot = new ImageView(context);
        dot.setMinimumHeight(ResourceUtil.getDimensionPixelSize(R.dimen.public_round_radius_24px));
        dot.setMinimumWidth(ResourceUtil.getDimensionPixelSize(R.dimen.public_round_radius_24px));
        dot.setImageResource(R.drawable.shape_btn_solid_main_n);
        dot.setVisibility(INVISIBLE);
        dotLayout.addView(dot);
        addView(dotLayout);
        return dot;
    }

    public void setPasswordAppend(String s) {

        // A full password ignores further input, e.g. a seventh digit is dropped.
        if (password.length() >= passwordLength)
            return;
        password.append(s);

        // Only the dot at length - 1 is shown, so each call should append a single character;
        // appending "12" to an empty password shows just dot 1.
        dotViews.get(password.length() - 1).setVisibility(VISIBLE);

        notifyIfComplete();
    }

    public void clearPassword() {
        if (password.length() > 0) {
            password.delete(0, password.length());
            for (ImageView v : dotViews) {
                v.setVisibility(INVISIBLE);
            }
            notifyIfComplete();
        }
    }

    /**
     * 删除最后一位密码
     */
    public void deleteLastDigit() {
        if (password.length() > 0) {

            // The dot index is length - 1, so it must be hidden before the password shrinks.
            dotViews.get(password.length() - 1).setVisibility(INVISIBLE);

            if (password.length() <= 1)
                password = new StringBuilder();
            else password.delete(password.length() - 1, password.length());
        }
    }

    private void notifyIfComplete() {
        // Fires once the length reaches 6 and stays silent for shorter values and without a
        // listener.
        if (password.length() == passwordLength && passwordChangeListener != null) {
            passwordChangeListener.onPasswordChanged(password.toString());
        }
    }

    public void setOnPasswordChangeListListener(OnPasswordChangeListener listener) {
        this.passwordChangeListener = listener;
    }

    public interface OnPasswordChangeListener {
        void onPasswordChanged(String psd);
    }

    public String getPassword() {
        return password.toString();
    }

    public void setAllImgViewsVisible() {
        // Shows all six dots whatever the typed length; the password itself is not changed.
        for (int i = 0; i < 6; i++) {
            dotViews.get(i).setVisibility(VISIBLE);
        }
    }
}

package com.cydalin.ui.doorlock.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.KeyboardAdapter;

import java.util.ArrayList;

public class DoorlockInputPwdView extends LinearLayout {
    private CustomKeyboard keyboard;
    private CustomGridPasswordView passwordView;
    private ArrayList<TextView> pwdViews;
    /**
     * Number of hint texts. It defaults to 1 and can be overridden by styleable index 0.
     */
    private int pwdCount = 1;
    private Context context;

    public DoorlockInputPwdView(Context context) {
        this(context, null);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_protrude));
        init(context, attrs);
        // Must come after init, because init creates the keyboard.
        setupKeyboard();
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.DoorlockInputPwdView);
            pwdCount = typedArray.getInt(0, 1);
            typedArray.recycle();
        }

        pwdViews = new ArrayList<TextView>(pwdCount);
        for (int i = 0; i < pwdCount; i++) {
            TextView pwdView = new TextView(context);
            pwdView.setGravity(Gravity.CENTER);
            // The first hint uses the primary color, size and larger top padding. Every later hint
            // uses the support style.
            pwdView.setTextColor(ResourceUtil.getColor(
                    (i == 0) ? R.color.public_color_text_primary : R.color.public_color_text_support
            ));
            pwdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(
                    (i == 0) ? R.dimen.public_text_size_primary : R.dimen.public_text_size_support
            ));
            pwdView.setPadding(0, ResourceUtil.getDimensionPixelSize((i == 0) ?
                            R.dimen.input_pwd_hint_margin_top : R.dimen.input_pwd_margin_top_small),
                    0, 0);
            this.addView(pwdView);
            pwdViews.add(pwdView);
        }

        passwordView = new CustomGridPasswordView(this.context);
        // Weight 1 lets the grid fill the height left between the hints and the keyboard.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.input_pwd_margin_top_big);
        addView(passwordView, lp);

        keyboard = new CustomKeyboard(this.context);
        addView(keyboard);
    }

    /**
     * All or nothing: if fewer texts than pwdCount are given, every hint is hidden, and extra
     * texts are ignored. For example, with pwdCount 2, passing one text hides both hints.
     */
    public void setTexts(CharSequence... texts) {
        for (int i = 0; i < pwdCount; i++) {
            if (texts.length < pwdCount) {
                pwdViews.get(i).setVisibility(GONE);
            } else {
                pwdViews.get(i).setVisibility(VISIBLE);
                pwdViews.get(i).setText(texts[i]);
            }
        }
    }

    private void setupKeyboard() {
        keyboard.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int index, String name) {
                // "del" removes the last digit and "cancel" finishes the host, which requires an
                // Activity context. Any other key name is appended to the password.
                if ("del".equals(name)) {
                    passwordView.deleteLastDigit();
                } else if ("cancel".equals(name)) {
                    ((Activity) context).finish();
                } else {
                    passwordView.setPasswordAppend(name);
                }
            }
        });
    }

    public void setOnPasswordChangeListListener(CustomGridPasswordView.OnPasswordChangeListener listener) {
        // A null listener is ignored, so any listener already set stays in place.
        if (null != listener) {
            passwordView.setOnPasswordChangeListListener(listener);
        }
    }

    public void clear() {
        if (passwordView != null) {
            passwordView.clearPassword();
        }
    }

    public String getPassword() {
        if (passwordView != null) {
            return passwordView.getPassword();
        }

        return null;
    }

    public void setPassword(final String password) {
        passwordView.setPasswordAppend(password);
    }

    public void setAllImgViewsVisible() {
        passwordView.setAllImgViewsVisible();
    }
}

/*
 * A centered text view used as the "get code" button: it starts with the get-code label, and a
 * caller refreshes it with countdown text while it is disabled.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * @brief 自定义获取验证码控件
 */
public class CustomGetVerCodeTextView extends TextView {

	public CustomGetVerCodeTextView(Context context) {
		this(context, null);
	}

	public CustomGetVerCodeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomGetVerCodeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setText(ResourceUtil.getString(R.string.userregister_getcode));
		setGravity(Gravity.CENTER);
	}

	public void setButtonEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	/**
	 * When enabled, it restores the initial label; otherwise it disables the view and fills the
	 * "again" string with the timer plus an "s" suffix. For example, a timer of 60 passes "60s" as
	 * the format argument.
	 */
	public void updateCountdown(long timer, boolean enabled) {
		if (enabled) {
			setEnabled(enabled);
			setText(ResourceUtil
					.getString(R.string.userregister_getcode));
		} else {
			setEnabled(enabled);
			setText(ResourceUtil.formatString(
					R.string.userregister_getcode_again, timer + "s"));
		}
	}
	
	/**
	 * 设置点击效果
	 */
	public void setClickEnable(boolean clickable) {
		// This only toggles clickability and leaves the enabled state and the text unchanged,
		// unlike setButtonEnabled.
		setClickable(clickable);
	}
}

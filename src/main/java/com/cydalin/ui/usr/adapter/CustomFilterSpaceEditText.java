/*
 * An EditText that installs the platform's generic username input filter when it is constructed,
 * so any typed or pasted character that filter rejects, such as a space, is dropped.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @brief 自定义不输入空格的EditText控件
 */
public class CustomFilterSpaceEditText extends EditText {

	public CustomFilterSpaceEditText(Context context) {
		this(context, null);
	}

	public CustomFilterSpaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupFilters();
	}

	private void setupFilters() {
		// Replacing the filter array discards any filter set from XML, such as a maxLength limit.
		setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() });
	}

}

/*
 * Wraps an EditText and a clear button from an inflated layout, and shows the button only while
 * the field has focus and contains text. A focus listener and a text watcher both recompute the
 * button's visibility, so it follows either kind of change. Pressing the button empties the field,
 * and the text watcher then hides the button. setText also moves the cursor to the end of the new
 * text.
 */
package com.cydalin.ui.device.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cydalin.spotmau.R;

/**
 * 带清除功能的EditText
 * func: 获得焦点且输入了内容则显示清除按钮，失去焦点则隐藏。
 */
public class ClearableEditText extends FrameLayout {

    public static final String TAG = "ClearableEditText";

    private EditText editText;
    private ImageButton clearButton;

    public ClearableEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this FrameLayout makes the field and button its children; the attrs
        // argument is not applied to them.
        inflater.inflate(R.layout.view_modify_name, this, true);

        editText = (EditText) findViewById(R.id.et_name);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the button. Gaining focus shows it only if the field
                // already has text.
                clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while the field is unfocused, for example through setText, keeps the
                // button hidden.
                clearButton.setVisibility(!TextUtils.isEmpty(s) && editText.isFocused() ? VISIBLE : GONE);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides the button; focus stays in
                // the field.
                editText.setText("");
            }
        });
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Example: after setText("abc") the cursor sits at position 3. Empty text skips this step.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setSelection(editText.getText().length());
        }
    }

    public Editable getText() {
        // Returns the field's live Editable, so edits to it appear in the field and run the text
        // watcher.
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }
}

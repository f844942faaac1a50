/*
 * A compound input field that inflates a layout holding an optional title row, the EditText, a
 * clear button and a verification-code view. It reads XML attributes into fields first, then
 * initViews applies them to the inflated children. Text changes drive the clear button's
 * visibility and are forwarded to an optional TextChangeListener. Clicks on the code view go to an
 * optional VerCodeClickListener. The public setters change the field after construction, and
 * setMaxLength keeps the display limit no larger than the input limit.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

public class CustomUserEditText extends LinearLayout {
	
	/**
	 * When false, the clear button stays invisible whatever the text is.
	 */
	private boolean clearEnabled = true;
	private boolean usernameFilter = false;
	private String hintMsg;
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private int maxLength = Integer.MAX_VALUE;
	private String titleMsg = "";
	private boolean verCodeVisible = false;
	/**
	 * Defaults to the input length limit, the same fallback the attribute branch uses.
	 */
	private int maxDisplayLength = maxLength; // 最大显示的字符个数

	private LinearLayout titleLayout;
	private EditText inputEdit;
	private ImageView clearButton;
	private CustomGetVerCodeTextView verCodeView;
	private ImageView topLine;
	private TextView titleText;
	private VerCodeClickListener verCodeListener;
	private TextChangeListener textChangeListener;
	
	/**
     * 暴露 EditText 的文本变化的事件.
     */
    public interface TextChangeListener {
        public void onTextChange(Editable s);
    }
    
    /**
     * 暴露获取验证码点击的事件
     */
    public interface VerCodeClickListener {
    	public void onClick(View view);
    }

	public CustomUserEditText(Context context) {
		this(context, null);
	}

	public CustomUserEditText(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public CustomUserEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (null != attrs) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.CustomUserEditText);

			// Attributes are read by their index in the CustomUserEditText styleable, so
			// reordering that declaration changes which value each index returns.
			clearEnabled = array.getBoolean(4, true);
			usernameFilter = array.getBoolean(0, false);
			hintMsg = array.getString(1);
			// The type mapping is 0 or 1 for plain text, 2 for password text and 3 for numeric.
			// Any other value keeps the default of plain text that the field already holds.
			int type = array.getInt(2, 1);
			switch (type) {
			case 0:
			case 1:
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 2:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case 3:
				inputType = InputType.TYPE_CLASS_NUMBER;
				break;
			default:
				break;
			}
			// If no limit is given, Integer.MAX_VALUE is kept, so the length filter never trims.
			// The display limit then falls back to this value.
			maxLength = array.getInt(3, Integer.MAX_VALUE);
			maxDisplayLength = array.getInt(5, maxLength);
			titleMsg = array.getString(6);
			verCodeVisible = array.getBoolean(7, false);
			// The TypedArray is returned to the pool here and must not be read afterwards.
			array.recycle();
		}

		// initViews runs after parsing because it applies the parsed fields. Without attrs, the
		// field initialisers apply.
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with attachToRoot true adds the layout's children to this LinearLayout, so the
		// lookups below find them.
		View view = inflater.inflate(R.layout.view_custom_edittext, this, true);

		verCodeView = (CustomGetVerCodeTextView) view.findViewById(R.id.tv_custom_vercode);
		titleLayout = (LinearLayout) view.findViewById(R.id.ll_custom_title);
		titleText = (TextView) view.findViewById(R.id.tv_custom_title);
		topLine = (ImageView) view.findViewById(R.id.line_custom_topline);
		clearButton = (ImageView) view.findViewById(R.id.iv_custom_clear);
		inputEdit = (EditText) view.findViewById(R.id.et_custom_input);

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the text triggers afterTextChanged, which hides the button and reports
				// the empty text to the listener.
				inputEdit.setText("");
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is shown only for non-empty text when clearing is enabled. INVISIBLE
				// keeps its space, so the row's layout does not change when it hides.
				if (s != null && s.length() > 0 && clearEnabled) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				if (textChangeListener != null) {
	                textChangeListener.onTextChange(s);
	            }
			}
		});
		
		verCodeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no listener has been set, the click is ignored.
				if (verCodeListener != null) {
	                verCodeListener.onClick(v);
	            }
			}
		});
		
		// The clear button's visibility is not set here, so it stays as the layout defines it
		// until the first text change.
		updateFilters();
		setHintMsg(hintMsg);
		setInputType(inputType);
		updateTitle();
		updateVerCodeVisibility();
	}
	
	/**
	 * A non-empty title shows the title row and hides the top line. An empty title hides only the
	 * row and leaves the top line as the layout sets it.
	 */
	private void updateTitle() {
		if (StringUtils.isEmpty(titleMsg)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			topLine.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			titleText.setText(titleMsg);
		}
	}
	
	private void updateVerCodeVisibility() {
		verCodeView.setVisibility(verCodeVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The whole filter array is rebuilt on each call, so a new maxLength replaces the old limit
	 * rather than being added to it. The username filter runs before the length filter.
	 */
	private void updateFilters() {
		if (usernameFilter) {
			inputEdit.setFilters(new InputFilter[] {
					new LoginFilter.UsernameFilterGeneric(),
					new InputFilter.LengthFilter(maxLength)
			});
		} else {
			inputEdit.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(maxLength)
			});
		}
	}
	
	/**
	 * This replaces the full input type rather than adding flags, so callers must pass the class
	 * and the variation together.
	 */
	public void setInputType(int type) {
		inputType = type;
		inputEdit.setInputType(inputType);
	}
	
	public String getText() {
		return inputEdit.getText().toString();
	}
	
	public void setHintMsg(String hint) {
		inputEdit.setHint(hint);
	}
	
	/**
	 * Text longer than the display limit is cut and marked. For example, with a limit of 5,
	 * "abcdefg" becomes "abcde...". The cursor then moves to the end.
	 */
	public void setTextMsg(String text) {
		if (text != null && text.length() > maxDisplayLength)  // 当超过最大显示字符数后，显示...
			text = text.substring(0, maxDisplayLength) + "...";
		inputEdit.setText(text);
		//设置光标的位置
		inputEdit.setSelection(inputEdit.getText().length());
	}
	
	/**
	 * The display limit is only lowered, never raised. For example, a display limit of 20 with a
	 * new length of 8 becomes 8, while a new length of 30 leaves it at 20.
	 */
	public void setMaxLength(int len) {
		maxLength = len;
		if (maxDisplayLength > maxLength)
			maxDisplayLength = maxLength;
		updateFilters();
	}
	
	public void updateVerCode(long timer, boolean enabled) {
		verCodeView.updateCountdown(timer, enabled);
	}
	
	public void setEditEnable(boolean boo) {
		inputEdit.setEnabled(boo);
	}
	
	public void setOnVerCodeOnClickListener(VerCodeClickListener listener) {
		verCodeListener = listener;
	}
	
	public void setOnTextChangeListener(TextChangeListener listener) {
		textChangeListener = listener;
	}
}

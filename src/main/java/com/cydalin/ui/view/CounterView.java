/*
 * Numeric stepper made of decrease and increase buttons around an editable amount, bounded by a
 * minimum and a maximum. Sizes, bounds and the start amount come from XML attributes in init.
 * Button clicks and typed text both pass through afterTextChanged, which updates amount, enables
 * or disables the buttons at the bounds, clamps values above the maximum and notifies the
 * listener.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.ui.support.ScreenUtils;

/**
 * 计数器控件
 */
public class CounterView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private EditText amountEdit;
    private Button decreaseButton;
    private Button increaseButton;
    /**
     * Defaults hold until init overwrites them from attributes; afterTextChanged keeps amount in
     * step with the text.
     */
    private int amount = 1;
    private int maxAmount = 10;
    private int minAmount = 1;

    private OnAmountChangeListener amountListener;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CounterView);
        // Button and field sizes fall back to 24dp and 36dp; a text size of 0 keeps the layout's
        // own size.
        int buttonSize = ta.getDimensionPixelSize(1, ScreenUtils.dp2px(24.0F));
        int amountWidth = ta.getDimensionPixelSize(5, ScreenUtils.dp2px(36.0F));
        int amountTextSize = ta.getDimensionPixelSize(6, 0);
        int buttonTextSize = ta.getDimensionPixelSize(2, 0);
        boolean focusable = ta.getBoolean(0, true);
        maxAmount = ta.getInt(3, 10);
        minAmount = ta.getInt(4, 1);
        amount = ta.getInt(7, 1);
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_counter, this);
        amountEdit = (EditText) findViewById(R.id.etAmount);
        decreaseButton = (Button) findViewById(R.id.btnDecrease);
        increaseButton = (Button) findViewById(R.id.btnIncrease);

        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        // Registered before the initial setText below, so that call already sets the button states
        // for the start amount.
        amountEdit.addTextChangedListener(this);

        // Both buttons share one params object, which makes them squares of buttonSize.
        LayoutParams btnParams = new LayoutParams(buttonSize, buttonSize);
        decreaseButton.setLayoutParams(btnParams);
        increaseButton.setLayoutParams(btnParams);

        if (buttonTextSize != 0) {
            decreaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            increaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }

        LayoutParams editParams = new LayoutParams(amountWidth, LayoutParams.MATCH_PARENT);
        amountEdit.setLayoutParams(editParams);
        if (amountTextSize != 0) {
            amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);
        }
        amountEdit.setText(String.valueOf(amount));
        if (!focusable) {
            amountEdit.setFocusable(false);
            amountEdit.setFocusableInTouchMode(false);
        }
    }

    public void setOnAmountChangeListener(OnAmountChangeListener l) {
        amountListener = l;
    }

    /**
     * Changes only the maximum; amount and the button states are checked again only when the text
     * next changes.
     */
    public void setCounterNumber(int number) {
        maxAmount = number;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnDecrease) {
            // Steps only within the bounds. The setText here re-enters afterTextChanged, which
            // notifies the listener, and the call below then notifies it again.
            if (amount > minAmount) {
                amount--;

                amountEdit.setText(String.valueOf(amount));
            }
        } else if (id == R.id.btnIncrease) {
            if (amount < maxAmount) {
                amount++;

                amountEdit.setText(String.valueOf(amount));
            }
        }

        amountEdit.clearFocus();

        if (amountListener != null) {
            amountListener.onAmountChanged(this, amount);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field, for example while every digit is being deleted, leaves amount at its
        // previous value.
        if (s.toString().isEmpty()) {
            return;
        }

        amount = Integer.valueOf(s.toString());

        if (amount <= minAmount) {
            decreaseButton.setEnabled(false);
        } else {
            decreaseButton.setEnabled(true);
        }

        if (amount >= maxAmount) {
            increaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
        }

        // A value above the maximum is rewritten, which re-enters this method: with a max of 10,
        // typing 15 becomes 10, and only the second pass notifies the listener, with 10.
        if (amount > maxAmount) {
            amountEdit.setText(String.valueOf(maxAmount));
        } else if (amountListener != null) {
            amountListener.onAmountChanged(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChanged(View v, int amount);
    }

    /**
     * The buttons stay disabled only until the text next changes, because afterTextChanged
     * re-enables them from the bounds.
     */
    public void disableButtons() {
        decreaseButton.setEnabled(false);
        increaseButton.setEnabled(false);
    }
}

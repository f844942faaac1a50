/*
 * A LinearLayout wrapping an inflated EditText and hint TextView whose text is changed through
 * insertValue, deleteLastChar and setValue. These are meant to be driven by an on-screen keypad
 * rather than the system keyboard. setWindow suppresses the soft keyboard, and a tap on the box
 * goes to the ClickListener instead. getValue parses the text as an int and falls back to 0.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 窗帘输入框
 */

public class CurtainEditTextView extends LinearLayout {
    public interface ClickListener {
        void onClick();
    }
    /**
     * Called when the input box is tapped; null means taps do nothing beyond the EditText's own
     * handling.
     */
    private ClickListener clickListener;
    public CurtainEditTextView(Context context) {
        this(context, null);
    }

    public CurtainEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private EditText inputEdit;
    private TextView hintView;
    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_inputvalue,this);
        inputEdit = (EditText) view.findViewById(R.id.tv_curtain_input);
        hintView = (TextView) view.findViewById(R.id.tv_curtain_hint);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;


        // The cursor starts hidden; setCursorVisible(true) shows it again.
        setCursorVisible(false);
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null){
                    clickListener.onClick();
                }
            }
        });

    }



    private Window window;
    /**
     * Call this after construction to stop the system keyboard. With a null window, API levels
     * above 10 still get the reflective call below.
     */
    public void setWindow(Window window) {
        this.window = window;
        disableSoftInput(inputEdit);
    }

    private void disableSoftInput(EditText editText){
        // API 10 and below: an input type of TYPE_NULL keeps the soft keyboard from opening.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            if (null != window) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // The public setShowSoftInputOnFocus name is tried first, then the older
                // setSoftInputShownOnFocus. If neither exists, the exception reaches the outer
                // catch and is only printed.
                try {
                    setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                } catch (NoSuchMethodException e) {
                    setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                }
                if (setSoftInputShownOnFocus == null){
                    setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                }
                setSoftInputShownOnFocus.setAccessible(false);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The digit is inserted at the cursor unless the checks below reject it. Example: "7" then "3"
     * gives 73; a further digit is rejected because 73 > 10.
     */
    public void insertValue(String value) {
        if (inputEdit == null){
            return;
        }
        // A failed parse leaves 0, so empty text and "0" both give charValue 0; len tells them
        // apart.
        int curValue = 0;
        int charValue = 0;
            int len = inputEdit.getText().toString().length();
            try {
                charValue = Integer.parseInt(inputEdit.getText().toString());
            } catch (Exception e) {

            }
            try {
                curValue = Integer.parseInt(value);
            } catch (Exception e) {

            }
            // Rejects when the value is already above 10, when "10" would gain a nonzero digit, or
            // when a second zero would follow a lone zero value. Example: "0" plus "0" has len 1
            // and is rejected.
            if (charValue > 10 || (charValue == 10 && curValue > 0)
                    || (charValue == 0 && curValue == 0 && len >= 1)) {
                return;
            }
            int size = inputEdit.getSelectionStart();
            // A zero is not inserted before existing text while the value is 0.
            if (size < len && charValue == 0 && curValue == 0) {
                return;
            }
            inputEdit.getText().insert(size, value);
            try {
                int inputValue = Integer.parseInt(inputEdit.getText().toString());
                // Strips a leading zero. Example: "0" plus "5" gives "05", which parses to 5 and
                // is reset to "5" with the cursor at the end.
                if (inputValue < 10 && inputEdit.getText().toString().startsWith("0")) {
                    inputEdit.setText(String.valueOf(inputValue));
                    inputEdit.setSelection(inputEdit.getText().toString().length());
                }
            } catch (Exception e) {

            }

    }

    /**
     * Deletes the character before the cursor, which is the last one only when the cursor is at
     * the end; does nothing at position 0.
     */
    public void deleteLastChar(){
        if (inputEdit != null){
            int start = inputEdit.getSelectionStart();
            if (start > 0){
                inputEdit.getText().delete(start-1,start);
            }
        }
    }

    /**
     * Returns 0 for empty or unparseable text.
     */
    public int getValue(){
        int value = 0;
        try {
            value = Integer.parseInt(inputEdit.getText().toString());
        }catch (Exception e){

        }
        return value;
    }
    public void setValue(String value){
        if (inputEdit != null){
            inputEdit.setText(value);
            moveCursorToEnd();
        }
    }

    private void moveCursorToEnd(){
        inputEdit.setSelection(inputEdit.getText().length());
    }

    public void setEnable(boolean enable){
        hintView.setEnabled(enable);
        inputEdit.setEnabled(enable);
    }

    public void setOnInputBoxClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置光标是否可见
     */
    public void setCursorVisible(boolean visible) {
        this.inputEdit.setCursorVisible(visible);
    }


}

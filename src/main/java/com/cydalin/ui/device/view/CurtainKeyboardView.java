/*
 * A keypad panel inflated from a layout, with cancel and OK labels and a CustomKeyboard grid. It
 * turns each tap into one KeyListener call, tagged with the type code the interface documents.
 * Taps made before a listener is set are dropped.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 文件描述：窗帘键盘
 */

public class CurtainKeyboardView extends LinearLayout {

    public interface KeyListener {
        /**
         * 点击按钮
         * @param type  1：取消，2：确定,3:数字
         * @param value 如果type为3，则是输入的数字
         */
        void onKeyPressed(int type,String value);
    }

    public CurtainKeyboardView(Context context) {
        super(context);
        initView();
    }

    public CurtainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CurtainKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private TextView cancelView;
    private TextView okView;
    private CustomKeyboard keyboard;

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_keyboard,this);
        cancelView = (TextView) view.findViewById(R.id.tv_curtain_kb_cancel);
        okView = (TextView) view.findViewById(R.id.tv_curtain_kb_ok);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputListener != null){
                    inputListener.onKeyPressed(1,null);
                }
            }
        });
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputListener != null){
                    inputListener.onKeyPressed(2,null);
                }
            }
        });
        keyboard = (CustomKeyboard) view.findViewById(R.id.kb_curtain_kb);
        // The grid's own key type is ignored; every grid key is reported as type 3 with its data
        // string.
        keyboard.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int type, String data) {
                if (inputListener != null){
                    inputListener.onKeyPressed(3,data);
                }
            }
        });
    }

    /**
     * Null until setOnInputChangeListener is called; while null, all taps are ignored.
     */
    private KeyListener inputListener;
    public void setOnInputChangeListener(KeyListener inputChangeListener) {
        this.inputListener = inputChangeListener;
    }
}

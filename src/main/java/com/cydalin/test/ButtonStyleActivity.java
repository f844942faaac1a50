/*
 * Test screen that only inflates a layout for viewing button styles; it holds no state or logic.
 */
package com.cydalin.test;

import android.app.Activity;
import android.os.Bundle;

import com.cydalin.spotmau.R;

/**
 * 测试下按钮的样式展示
 */
public class ButtonStyleActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_style);

    }

}

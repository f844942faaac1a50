/*
 * DimDialog subclass created with 0 as its second argument, plus an enum naming three button
 * positions.
 */
package com.cydalin.ui.view;

import android.content.Context;

public class CustomAlertDialog extends DimDialog {


    protected CustomAlertDialog(Context context) {
        super(context, 0);
    }




    public static enum ButtonPostion {
        Left, //左边按钮
        Center, //中间按钮
        Right //右边按钮
    }

}

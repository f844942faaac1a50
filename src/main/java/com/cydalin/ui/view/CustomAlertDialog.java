package com.cydalin.ui.view;

public class CustomAlertDialog extends DimDialog {


    protected CustomAlertDialog() {
        super(null, 0);
    }




    /**
     * Names the left, center and right button slots.
     */
    public static enum ButtonPostion {
        Left, //左边按钮
        Center, //中间按钮
        Right //右边按钮
    }

}

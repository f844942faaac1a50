/*
 * A Dialog subclass with a protected constructor, plus a two-value CANCEL/FINISH button-type enum.
 */
package com.cydalin.ui.cloudstore.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 需要在底部显示的dialog
 */
public class CustomBottomDialog extends Dialog {
    protected CustomBottomDialog(Context context) {
        super(context);
    }

    public enum ButtonType{
        CANCEL, FINISH
    }
}

package com.cydalin.ui.cloudstore.view;

import android.app.Dialog;

/**
 * 需要在底部显示的dialog
 */
public class CustomBottomDialog extends Dialog {
    protected CustomBottomDialog() {
        super(null);
    }

    /**
     * Names the two buttons of a bottom dialog: cancel and finish.
     */
    public enum ButtonType{
        CANCEL, FINISH
    }
}

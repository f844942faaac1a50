/*
 * Generic rename prompt. The caller supplies the title, current name, hint and an optional length
 * cap, and registers an OnModifyListener that receives the edited text when OK is pressed. The
 * Cancel button or a touch outside closes it without notifying the listener.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;

/**
 * 设置名称对话框
 */
public class ModifyNameDialog extends CustomDialog {
    private ViewGroup contentView;
    private EditText nameEdit;
    private ImageView clearButton;
    /**
     * Null until setCallback(OnModifyListener) is called; while it is null, OK just closes the
     * dialog.
     */
    private OnModifyListener listener;

    public interface OnModifyListener {
        void onModify(String newName);
    }

    /**
     * Overloads the inherited setCallback(DialogCallback), and the argument type picks which one
     * runs; initView uses the inherited one to handle the buttons.
     */
    public void setCallback(OnModifyListener callback) {
        this.listener = callback;
    }

    public ModifyNameDialog(BaseSpotmauActivity context, String title, String oldName, String hint, int maxLength) {
        super(context);
        initView(title, oldName, hint, maxLength);
    }

    /**
     * Assigns nameEdit and clearButton, so it must run before anything reads those fields; the
     * constructor calls it first.
     */
    @SuppressLint("InflateParams")
    public void initView(String title, String oldName, String hint, int maxLength) {
        setTitle(title);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_modify_name, null);
        setContentView(contentView);
        setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        // Here submitName reports the current text to the listener and dismisses;
                        // it does no view setup.
                        submitName();
                        break;
                    default:
                        break;
                }
            }
        });

        nameEdit = (EditText) contentView.findViewById(R.id.et_modify_name);
        nameEdit.setText(oldName);
        nameEdit.setHint(hint);
        // The cursor is moved only when there is text; for example, oldName "Kitchen" puts it at
        // index 7, after the last letter.
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setSelection(nameEdit.getText().length());
        }

        // Zero or negative means no limit. A positive value replaces any filters already on the
        // field, so maxLength 12 rejects a thirteenth character.
        if (maxLength > 0) {
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        clearButton = (ImageView) contentView.findViewById(R.id.iv_modify_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
    }

    private void submitName() {
        if (listener != null) {
            // The listener receives the raw text, which may be empty, with no trimming.
            listener.onModify(nameEdit.getText() != null ? nameEdit.getText().toString() : "");
        }

        // Uses dismiss rather than cancel, so a cancel listener fires only for the Cancel button
        // or a touch outside.
        dismiss();
    }
}

/*
 * Rename prompt for a voice file that reuses the device rename layout. The field is prefilled with
 * the file name with ".wav" removed. OK passes the original name, extension included, and the
 * typed name to OnVoiceRenameListener. The constructor builds the frame first and then binds
 * views, since initViews reads contentView.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;

public class ModifyVoiceNameDialog extends CustomDialog {
    private String voiceName;
    private ViewGroup contentView;
    private EditText nameEdit;

    public interface OnVoiceRenameListener {
        void onRename(String oldName, String newName);
    }
    /**
     * Optional; it is set through setCallback(OnVoiceRenameListener), which overloads the
     * inherited DialogCallback setter.
     */
    private OnVoiceRenameListener listener;

    public ModifyVoiceNameDialog(BaseSpotmauActivity context, String voiceName) {
        super(context);
        this.voiceName = voiceName;
        initDialog();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initDialog() {
        setTitle(R.string.modify_voice_name_title);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_modifydevname, null);
        setContentView(contentView);
        setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                // Either button cancels the dialog first, so an empty name on OK shows the toast
                // after the dialog has closed, and the listener is not called.
                dialog.cancel();

                if (ButtonType.rightButton.equals(buttonType)) {
                    String newName = nameEdit.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtils.showLong(context, R.string.file_not_empty);
                        return;
                    }
                    if (listener != null) {
                        // oldName is the unmodified voiceName, e.g. "door.wav", while newName is
                        // exactly what was typed, e.g. "front door", with no extension added.
                        listener.onRename(voiceName, newName);
                    }
                }
            }
        });
    }

    public void initViews() {
        nameEdit = (EditText) contentView.findViewById(R.id.et_modifydev_name);
        ImageView clearButton = (ImageView) contentView.findViewById(R.id.iv_modifydev_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        fillVoiceName();
    }

    /**
     * A null or empty voiceName leaves the field blank, showing the layout's hint.
     */
    private void fillVoiceName() {
        if (TextUtils.isEmpty(voiceName)) {
            return;
        }

        // replace removes every occurrence, not only a trailing one, so "a.wav.wav" becomes "a".
        String voiceName = this.voiceName.replace(".wav", "");
        if (StringUtils.isEmpty(voiceName)) {
            voiceName = "";
        }

        nameEdit.setText(voiceName);
        // Places the cursor after the last character so that typing appends to the name.
        nameEdit.setSelection(nameEdit.getText().toString().length());
        nameEdit.setHint("");
    }

    public void setCallback(OnVoiceRenameListener listener) {
        this.listener = listener;
    }
}

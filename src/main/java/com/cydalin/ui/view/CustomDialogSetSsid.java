/*
 * Builds a dialog for entering a Wi-Fi network name and password. The constructor inflates the
 * layout and wires the listeners, and onCreate installs it as the dialog content. The left button,
 * the right button and a tap on the SSID icon are passed to the caller through
 * ButtonClickListener. The password eye icon and focus changes are handled here through
 * mPwdVisiable and updatePasswordVisibility. A long press on the SSID icon unlocks the SSID field
 * for editing.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/***
 *  <para/>SetSsid弹窗
 */
public class CustomDialogSetSsid extends DimDialog {

    private Window mWindow = null;
    private Context mContext;
    private LinearLayout mViewContent = null;

    EditText ssidEdit ;
    EditText pwdEdit ;
    ImageView ssidIcon ;
    ImageView pwdToggle ;
    /**
     * Holds the last value given to setSsidText, while getSsidText reads the live field, so any
     * edits the user makes after setSsidText show up only there.
     */
    String ssidText;

    private ButtonClickListener mListener = null;

    /**
     * True shows the password as plain text. The eye icon flips it, and the field losing focus
     * forces it back to false.
     */
    private boolean mPwdVisiable = false;

    public interface ButtonClickListener {
        public void onButtonClick(ButtonType btn, CustomDialogSetSsid customDialog);
    }

    public enum ButtonType {
        leftButton, rightButton, ssidButton
    }

    /**
     * The views are inflated and looked up here, before show(), so setSsidText and the getters can
     * be called on a dialog that has not been shown yet.
     */
    public CustomDialogSetSsid(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        mWindow = getWindow();
        initView();
    }

    private void initView() {
        mViewContent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_custom_dialog_set_ssid, null);
        ssidIcon =(ImageView)mViewContent.findViewById(R.id.ivSsid);
        ssidEdit = (EditText) mViewContent.findViewById(R.id.tvSsid);
        // Makes the SSID field editable and focused, and puts the cursor after any existing text.
        // Returning true consumes the long press, so releasing the finger does not also fire the
        // icon's click listener and report ssidButton.
        ssidIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ssidEdit.setEnabled(true);
                ssidEdit.setFocusable(true);
                ssidEdit.setFocusableInTouchMode(true);
                ssidEdit.requestFocus();
                if(!TextUtils.isEmpty(ssidEdit.getText())){
                    ssidEdit.setSelection(ssidEdit.getText().length());
                }
                return true;
            }
        });
        pwdEdit = (EditText) mViewContent.findViewById(R.id.etPwd);
        pwdToggle = (ImageView)mViewContent.findViewById(R.id.ivPwd);
        mViewContent.findViewById(R.id.dialog_left_button_text).setOnClickListener(clickListener);
        mViewContent.findViewById(R.id.dialog_right_button_text).setOnClickListener(clickListener);
        ssidIcon.setOnClickListener(clickListener);
        pwdToggle.setOnClickListener(clickListener);
        pwdEdit.setOnFocusChangeListener(focusListener);

        // The password starts visible. This call also sets the matching eye image, so the icon and
        // the field agree from the start.
        mPwdVisiable = true;
        updatePasswordVisibility();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is called here, on first show, with the view inflated in the
        // constructor. Views are therefore not re-inflated on each show.
        super.setContentView(mViewContent);
    }

    public void setButtonListener(ButtonClickListener l) {
        mListener = l;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // With no listener set, every click is dropped, including the password eye. The eye
            // then does nothing until setButtonListener has been called.
            if (mListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.dialog_left_button_text:
                    mListener.onButtonClick(ButtonType.leftButton,
                            CustomDialogSetSsid.this);
                    break;
                case R.id.dialog_right_button_text:
                    mListener.onButtonClick(ButtonType.rightButton,
                            CustomDialogSetSsid.this);
                    break;
                case R.id.ivPwd:
                    // The eye is handled locally and never reaches the listener; it only flips the
                    // flag and redraws the field.
                    mPwdVisiable = !mPwdVisiable;
                    updatePasswordVisibility();
                    break;
                case R.id.ivSsid:
                    mListener.onButtonClick(ButtonType.ssidButton,
                            CustomDialogSetSsid.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Swaps the field's transformation method and the eye image together, so the icon always
     * matches how the text is drawn.
     */
    private void updatePasswordVisibility(){

        if (mPwdVisiable)
        {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdToggle.setImageResource(R.drawable.share_visible_n);
        } else{
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdToggle.setImageResource(R.drawable.share_invisible_p);

        }
        // Moves the cursor back to the end of the text after the display changes. This is skipped
        // when the field is empty, where there is nothing to select past.
        if(!TextUtils.isEmpty(pwdEdit.getText())){
            pwdEdit.setSelection(pwdEdit.getText().length());
        }
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus loss matters here: leaving the field always masks the password, and
            // regaining focus does not unmask it.
            if (!hasFocus) {
                mPwdVisiable = false;
                updatePasswordVisibility();
            }
        }
    };

    /**
     * Returns the current field content, which may differ from the last setSsidText value if the
     * user has edited it.
     */
    public String getSsidText()
    {
        return ssidEdit.getText().toString();
    }

    public void setSsidText(String ssid)
    {
        ssidText = ssid;
        ssidEdit.setText(ssid);
        ssidEdit.invalidate();

    }

    /**
     * Returns the field content as typed, with no trimming; an empty field gives an empty string.
     */
    public String getPasswordText()
    {
        return pwdEdit.getText().toString();
    }
}

/*
 * An input form for a Wi-Fi name and password. The SSID field is either editable or locked against
 * focus, and the eye icon toggles whether the password is masked. focusLocked decides the SSID
 * behaviour. When it is true, the SSID field can take focus, and setSSID moves focus to the SSID
 * if it is empty, or to the password if not. When it is false, the SSID field is made
 * non-focusable whenever it loses focus or an icon is clicked, and focus goes to the password.
 * Clicks on the SSID icon and every edit to the password are passed on to a SetWifiListener.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

public class SetWifiView extends LinearLayout implements View.OnClickListener {
    private EditText ssidEdit;
    private EditText pwdEdit;
    private ImageView ssidIcon;
    private ImageView pwdIcon;
    private boolean focusLocked;
    private SetWifiListener listener;

    public SetWifiView(Context context) {
        super(context);
        initView(context);
    }

    public SetWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SetWifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_set_wifi, this);
        setOrientation(VERTICAL);
        ssidEdit = findViewById(R.id.edit_wifi_ssid);
        // Must be called with true at this point: requestFocusOn(false) would use pwdEdit, which
        // is still null until it is looked up below.
        setFocusLocked(true);
        ssidEdit.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press only while unlocked and non-focusable, keeping the field
                // non-focusable and moving focus to the password.
                if (!focusLocked && !ssidEdit.isFocusable()) {
                    applyFocusable(false);
                    return true;
                }
                return false;
            }
        });
        ssidEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusLocked) {
                    return;
                }
                // When unlocked, leaving the SSID field makes it non-focusable again and sends
                // focus to the password.
                if (!hasFocus) {
                    applyFocusable(false);
                }
            }
        });
        ssidIcon = findViewById(R.id.iv_wifi_ssid);
        ssidIcon.setOnClickListener(this);
        pwdIcon = findViewById(R.id.iv_wifi_pwd);
        pwdIcon.setOnClickListener(this);
        pwdEdit = findViewById(R.id.et_wifi_pwd);
        // Runs after setFocusLocked(true) has focused the SSID, so the password field ends up
        // holding the first focus.
        pwdEdit.requestFocus();
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onPasswordChanged(pwdEdit, s);
                }
            }
        });
    }

    public void setOnSetWifiClickListener(SetWifiListener listener) {
        this.listener = listener;
    }

    public String getPwd() {
        return pwdEdit.getText().toString();
    }

    public String getSSID() {
        return ssidEdit.getText().toString();
    }

    public void setSSID(String ssid) {
        ssidEdit.setText(ssid);
        if (focusLocked) {
            // When locked, focus goes to the SSID only if it is empty: for example, setSSID("")
            // focuses the SSID field, while setSSID with a non-empty name focuses the password.
            requestFocusOn(TextUtils.isEmpty(ssid));
        }
    }

    public void setFocusLocked(boolean locked) {
        this.focusLocked = locked;
        applyFocusable(focusLocked);
    }

    public void requestFocusOn(boolean requestSsid) {
        if (requestSsid) {
            ssidEdit.requestFocus();
        } else {
            pwdEdit.requestFocus();
        }
    }

    private void applyFocusable(boolean focusable) {
        ssidEdit.setFocusableInTouchMode(focusable);
        ssidEdit.setFocusable(focusable);
        // Focus follows the focusable flag: true focuses the SSID field and false focuses the
        // password field.
        requestFocusOn(focusable);
    }

    private void applyPasswordVisible(boolean visible) {
        if (visible) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdIcon.setImageResource(R.drawable.share_visible_n);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdIcon.setImageResource(R.drawable.share_invisible_p);
        }
        String pwdStr = getPwd();
        // Puts the cursor at the end of the password, or at 0 when the field is empty.
        pwdEdit.setSelection(TextUtils.isEmpty(pwdStr) ? 0 : pwdStr.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi_ssid:
                if (!focusLocked) {
                    applyFocusable(false);
                }
                if (listener != null) {
                    listener.onSsidIconClick(v);
                }
                break;
            case R.id.iv_wifi_pwd:
                if (!focusLocked) {
                    applyFocusable(false);
                }
                // The icon's selected state holds the visibility: selected means the password is
                // shown as plain text.
                pwdIcon.setSelected(!pwdIcon.isSelected());
                applyPasswordVisible(pwdIcon.isSelected());
                break;
        }
    }

    public interface SetWifiListener {
        void onSsidIconClick(View v);

        void onPasswordChanged(View v, Editable s);
    }
}

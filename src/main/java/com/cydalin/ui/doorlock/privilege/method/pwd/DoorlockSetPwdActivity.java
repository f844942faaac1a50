/*
 * Runs the screen where a door lock password is entered or changed, with an on-screen keypad and
 * two six-character boxes. All lock work is handed to the presenter. In verify mode only the first
 * box and a Next button show. Next sends the old password for checking, and on success the
 * presenter switches the view to entry mode. In entry mode keys fill the first box and then the
 * second; a match submits the password and a mismatch clears both boxes. inputStep picks the box
 * that keypad keys go to, and admin validation uses request code 1001.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.KeyboardAdapter;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorlockSetPwdActivity extends BaseMvpActivity implements SetPwdContract.SetPwdView {

    private TextView hintText1;
    private TextView hintText2;
    private CustomGridPasswordView firstInput;
    private CustomGridPasswordView secondInput;

    /**
     * Changed only through setStep. resetInputs puts it back to 1, and the second box's click
     * handler moves it to 2 only when the first password has exactly 6 characters.
     */
    private int inputStep = 1; //1:输入第一个密码框, 2: 输入第二个密码框

    /**
     * Refreshed from the first box after each keypad press, and outside verify mode also by the
     * first box's change listener. resetInputs nulls both cached passwords.
     */
    private String firstPassword; //输入的第一次密码
    private String secondPassword; //输入的第二次密码
    private CustomTitlebar titlebar;

    @Override
    protected DoorlockPresenter createPresenter() {
        return createSetPwdPresenter();
    }

    /**
     * Being protected, this can be overridden to supply another presenter; createPresenter returns
     * whatever it gives.
     */
    protected SetPwdContract.SetPwdPresenter createSetPwdPresenter() {
        return new SetPwdPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_threatpwd;
    }

    @Override
    public void initData() {
        // A null intent closes the screen before any view is bound. When the presenter has no lock
        // code, checkIntent also starts admin validation but still returns true, so the views are
        // bound and lock info is loaded now. onActivityResult loads it again when validation
        // succeeds.
        if (!checkIntent()) {
            finish();
            return;
        }
        bindViews();
        ((SetPwdContract.SetPwdPresenter) presenter).loadLockInfo();
    }

    private boolean checkIntent() {
        if (getIntent() == null) {
            return false;
        }
        if (!((SetPwdContract.SetPwdPresenter) presenter).hasLockCode()) {
            requestAdminAuth();
        }
        return true;
    }

    private void bindViews() {
        hintText1 = (TextView) findViewById(R.id.tv_dlockthreatpwd_hint1);
        hintText2 = (TextView) findViewById(R.id.tv_dlockthreatpwd_hint2);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlockthreatpwd_titlebar);
        hintText2.setText(ResourceUtil
                .getString(R.string.doorlock_userlist_open_pwd_again));
        firstInput = (CustomGridPasswordView) findViewById(R.id.gp_dlockthreadpwd_input1);
        secondInput = (CustomGridPasswordView) findViewById(R.id.gp_dlockthreadpwd_input2);

        // Sets the starting mode from the presenter: old-password verification when isHead is
        // true, otherwise entry. In entry mode the titles depend on whether a password list
        // exists.
        showMode(((SetPwdContract.SetPwdPresenter) presenter).isHead(),
                ((SetPwdContract.SetPwdPresenter) presenter).hasPwdList());

        // The left image button acts as back, so it can return RESULT_OK. The right text button
        // appears only in verify mode and runs the old-password check.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn:
                        onNextClicked();
                        break;
                }
            }
        });

        firstInput.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                // In verify mode this listener does nothing; the first box is read through the
                // keypad handler and the Next button instead.
                if (!((SetPwdContract.SetPwdPresenter) presenter).isHead()) { //非校验模式下，输入完成后切换到第二个输入框
                    firstPassword = password;
                    setStep(2);
                }
            }
        });

        // Tapping the first box sends keypad input back to it, except in verify mode, where the
        // step is never changed.
        firstInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((SetPwdContract.SetPwdPresenter) presenter).isHead())
                    setStep(1);
            }
        });

        secondInput.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                // Every change of the second box compares the two passwords. A mismatch shows the
                // retry error and clears both boxes; a match submits the first password.
                secondPassword = password;
                verifySecondPassword();
            }
        });

        secondInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstPassword != null && firstPassword.length() == 6) {
                    setStep(2);
                } else {
                    showError(ResourceUtil.getString(R.string.doorlock_userlist_open_pwd_lack));
                }
            }
        });

        // Keys go to the box chosen by inputStep: "del" removes the last digit, "cancel" closes
        // the screen, and any other key is appended. After each press the matching cached password
        // is re-read from its box, so onNextClicked and the second-box click check see what is on
        // screen.
        CustomKeyboard kb = (CustomKeyboard) findViewById(R.id.kb_dlockthreadpwd_kb);
        kb.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int position, String key) {
                if (inputStep == 1) {
                    if ("del".equals(key)) {
                        firstInput.deleteLastDigit();
                    } else if ("cancel".equals(key)) {
                        finish();
                    } else {
                        firstInput.setPasswordAppend(key);
                    }
                    firstPassword = firstInput.getPassword();
                } else {
                    if ("del".equals(key)) {
                        secondInput.deleteLastDigit();
                    } else if ("cancel".equals(key)) {
                        finish();
                    } else {
                        secondInput.setPasswordAppend(key);
                    }
                    secondPassword = secondInput.getPassword();
                }
            }
        });
    }

    private void setStep(int inputStep) {
        this.inputStep = inputStep;
    }

    /**
     * Verify mode hides the second row and shows a titlebar with a Next button. Entry mode shows
     * both rows with a back button and a reset or add title, chosen by hasPwdList. Either way both
     * boxes are cleared and input returns to step 1, so after a failed check (showMode(true,
     * true)) or a passed one (showMode(false, true)) the user starts from empty boxes.
     */
    @Override
    public void showMode(boolean isVerify, boolean hasPwdList) {
        if (isVerify) {
            hintText2.setVisibility(View.GONE);
            secondInput.setVisibility(View.GONE);
            titlebar.showTitleAndRight(ResourceUtil
                    .getString(R.string.doorlock_setpwd_reset_pwd),ResourceUtil.getString(R.string.doorlock_userlist_next));
            hintText1.setText(ResourceUtil
                    .getString(R.string.doorlock_userlist_old_pwd));
        } else {
            hintText2.setVisibility(View.VISIBLE);
            secondInput.setVisibility(View.VISIBLE);
            if (hasPwdList) {
                titlebar.showBackAndTitle(ResourceUtil
                        .getString(R.string.doorlock_setpwd_reset_pwd));
                hintText1.setText(ResourceUtil
                        .getString(R.string.doorlock_userlist_open_pwd_new));
            } else {
                titlebar.showBackAndTitle(ResourceUtil
                        .getString(R.string.doorlock_setpwd_add_pwd));
                hintText1.setText(ResourceUtil
                        .getString(R.string.doorlock_userlist_open_pwd));
            }

        }
        resetInputs();
    }

    /**
     * The presenter also calls this after many failed saves, so a failure always leaves the user
     * back at the first box.
     */
    @Override
    public void resetInputs() {
        secondPassword = null;
        firstPassword = null;
        firstInput.clearPassword();
        secondInput.clearPassword();
        setStep(1);
    }

    /**
     * Reached only from the verify-mode Next button. Fewer than 6 characters in the first box
     * shows an error. Otherwise the cached firstPassword, which the keypad handler keeps equal to
     * the box, goes to the presenter for checking.
     */
    private void onNextClicked() {
        if (firstInput.getPassword().length() < 6) {
            showError(ResourceUtil.getString(R.string.doorlock_setpwd_incomplete));
            return;
        } else {
            ((SetPwdContract.SetPwdPresenter) presenter).checkPassword(firstPassword);
        }
    }

    private void verifySecondPassword() {
        if (!firstPassword.equals(secondPassword)) {
            showError(ResourceUtil.getString(R.string.doorlock_userlist_try_again));
            resetInputs();
        } else {
            ((SetPwdContract.SetPwdPresenter) presenter).submitPassword(firstPassword);
        }
    }

    /**
     * Request code 1001 is the one onActivityResult checks for.
     */
    private void requestAdminAuth() {
        ((SetPwdContract.SetPwdPresenter) presenter).openAdminAuth(1001);
    }

    /**
     * Only an OK result for request 1001 reloads lock info. A cancelled validation or any other
     * request code closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            ((SetPwdContract.SetPwdPresenter) presenter).loadLockInfo();
        } else {
            finish();
        }
    }

    /**
     * Sets RESULT_OK only when the presenter reports a saved password; otherwise no result is set
     * here before closing.
     */
    @Override
    public void onBackPressed() {
        if (((SetPwdContract.SetPwdPresenter) presenter).isPwdChanged()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

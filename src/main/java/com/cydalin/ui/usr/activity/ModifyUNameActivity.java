/*
 * Edits either the nickname or the password on one screen, chosen by mode. ModifyNameController is
 * created in initListener and drives the screen through setMode and setNickname. Saving reads the
 * visible fields and passes them to the controller: the nickname in mode 0, or the old, new and
 * confirm passwords in mode 1.
 */
package com.cydalin.ui.usr.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.controller.ModifyNameController;
import com.cydalin.ui.view.CustomTitlebar;

public class ModifyUNameActivity extends BaseSpotmauActivity
{
    private CustomTitlebar titlebar;
    private CustomUserEditText nicknameEdit, oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private LinearLayout pwdLayout;
    /**
     * Defaults to 0. Any other value than 0 or 1 makes save do nothing and leaves the views as
     * setMode found them.
     */
    private int mode;//0-nickname,1-pwd

    private ModifyNameController presenter;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_modify_uname;
    }

    @Override
    public void initData()
    {
        pwdLayout = (LinearLayout) findViewById(R.id.ll_modifyupwd);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_modifyuinfo_titlebar);
        // The screen starts with the nickname title and a save button; setMode may change the
        // title later.
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.modify_nickname_title), ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
        {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view)
            {
                switch (buttonType)
                {
                    case LeftimgBtn:
                    {
                        finish();
                        break;
                    }
                    case RighttvBtn:
                    {
                        save();
                        break;
                    }
                }
            }
        });
        nicknameEdit = (CustomUserEditText) findViewById(R.id.et_modifyuname);
        oldPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_old);
        newPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_new);
        confirmPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_newagain);
    }

    /**
     * The three password texts are passed exactly as typed; nothing here compares the new password
     * with its confirmation.
     */
    private void save()
    {
        if (0 == mode)
        {//昵称
            presenter.modifyNickname(nicknameEdit.getText());
        } else if (1 == mode)
        {//密码
            presenter.modifyPassword(oldPwdEdit.getText(), newPwdEdit.getText(), confirmPwdEdit.getText());
        }
    }

    public void setNickname(String nickname)
    {
        nicknameEdit.setTextMsg(nickname);
    }

    /**
     * Mode 1 hides the nickname field and shows the password group, and mode 0 does the reverse.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        if (0 == this.mode)
        {
            nicknameEdit.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.GONE);
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.modify_nickname_title));
        } else if (1 == this.mode)
        {
            nicknameEdit.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.modify_pwd_title));
        }
    }

    @Override
    public void initListener()
    {
        presenter = new ModifyNameController(this);
    }

    @Override
    public BasePresenter getPresenter()
    {
        return presenter;
    }

    /**
     * The back key closes the screen at once without saving, and consumes the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

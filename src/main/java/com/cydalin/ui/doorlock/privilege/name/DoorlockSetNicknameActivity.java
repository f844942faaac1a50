/*
 * Screen for editing a door-lock user's nickname. It prefills an edit field with the current
 * nickname from the launching Intent. The title bar's left button closes the screen, and its right
 * save button passes the trimmed text to the presenter's submitNickname. The presenter is built
 * from the same Intent through an overridable factory.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorlockSetNicknameActivity extends BaseMvpActivity implements NicknameContract.NicknameView {

    private CustomUserEditText nicknameEdit;

    @Override
    protected DoorlockPresenter createPresenter() {
        return createNicknamePresenter();
    }

    /**
     * Overridable factory for the presenter; the save handler casts the presenter to
     * NicknamePresenter, so an override must return one.
     */
    protected NicknameContract.NicknamePresenter createNicknamePresenter() {
        return new SetNicknamePresenter(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_devname;
    }

    @Override
    public void initView() {
        String nickname = getIntent().getStringExtra("dlock_cur_nickname");
        final CustomTitlebar bar = (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
        bar.showTitleAndRight(ResourceUtil.getString(R.string.doorlock_set_nickname_title), ResourceUtil.getString(R.string.str_gobal_save));
        bar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    // The text is trimmed first, so input of only spaces reaches the presenter as
                    // empty and is rejected with the empty-nickname toast.
                    case RighttvBtn:
                        ((NicknameContract.NicknamePresenter) presenter).submitNickname(nicknameEdit.getText().trim());
                        break;
                }
            }
        });

        // The field is looked up after the listener is registered; this works because the listener
        // reads it only on a click, after initView has finished.
        nicknameEdit = (CustomUserEditText) findViewById(R.id.et_dev_name);
        nicknameEdit.setTextMsg(nickname);
        nicknameEdit.setHintMsg(ResourceUtil.getString(R.string.doorlock_set_nickname_null));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}

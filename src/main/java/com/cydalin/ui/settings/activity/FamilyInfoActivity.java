/*
 * Edits either the family's name or its description in a single text field, chosen by the
 * "from_type" intent extra. initData reads that extra and wires the title bar. bindFields then
 * retitles the screen and prefills the field from the locally stored family info. Saving goes
 * through submitName, which checks the network and the input and sends only the chosen field to
 * the family service. On success it updates the local copy, broadcasts a refresh and returns
 * RESULT_OK to the caller.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class FamilyInfoActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private CustomUserEditText nameEdit;
    /**
     * Stays -1 when the extra is missing, and bindFields then leaves the screen unfilled.
     */
    private int fromType = -1; // 0: 家庭名称 1：家庭描述
    /**
     * Set by bindFields only for a logged-in user with a positive id; the save callback checks it
     * before touching the local family cache.
     */
    private UserInfo currentUser;
    /**
     * submitName fills one of name and desc and nulls the other, so the update carries a single
     * field; the callback reuses the same value for the local cache.
     */
    private String name;
    private String desc;


    @Override
    public int getLayoutId() {
        return R.layout.activity_familyinfo;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        readIntent();

        titlebar = (CustomTitlebar) findViewById(R.id.tb_familyinfo_titlebar);
        // Default title; bindFields replaces it with the name or description title once fromType
        // is known.
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.familyinfo_modify_name), ResourceUtil.getString(R.string.familyinfo_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // nameEdit is assigned further down, but this only runs on a tap, after
                        // initData has finished.
                        submitName(nameEdit.getText());
                        break;
                }
            }
        });

        nameEdit = (CustomUserEditText) findViewById(R.id.et_familyinfo_name);
        bindFields();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from_type", -1);
        }
    }

    private void bindFields() {
        // No type, no user, or a user id of 0 or less leaves the field empty with its default
        // hint.
        if (-1 == fromType) {
            return;
        }

        UserSession session = ComponentHub.getComponent(UserSession.class);
        currentUser = session.getUserInfo();
        if (currentUser == null || currentUser.user_id <= 0) {
            return;
        }

        FamilyInfo info = FamilyManager.loadFamilyInfo();
        switch (fromType) {
            case 0:
                titlebar.setTitleTxt(ResourceUtil.getString(R.string.familyinfo_family_name));
                nameEdit.setHintMsg(ResourceUtil.getString(R.string.familyinfo_name_empty));
                if (info != null && !StringUtils.isEmpty(info.name)) {
                    nameEdit.setTextMsg(info.name);
                }
                break;
            case 1:
                titlebar.setTitleTxt(ResourceUtil.getString(R.string.familyinfo_family_desc));
                nameEdit.setHintMsg(ResourceUtil.getString(R.string.familyinfo_desc_empty));
                if (info != null && !StringUtils.isEmpty(info.desc)) {
                    nameEdit.setTextMsg(info.desc);
                }
                break;
        }
    }

    private void submitName(final String newValue) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showError(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        // Only a name must be non-empty; an empty description is sent as is, so it can be cleared.
        if (fromType == 0 && StringUtils.isEmpty(newValue)) {
            showError(ResourceUtil.getString(R.string.familyinfo_name_empty));
            return;
        }

        // For a fromType other than 0 or 1, no progress message is shown and name and desc keep
        // their earlier values.
        if (fromType == 0) {
            name = newValue;
            desc = null;
            showMessage(ResourceUtil.getString(R.string.familyinfo_modify_name_ing));
        } else if (1 == fromType) {
            desc = newValue;
            name = null;
            showMessage(ResourceUtil.getString(R.string.familyinfo_modify_desc_ing));
        }

        // Both fields go through this one call with the same action string; the null one of name
        // and desc is the field not being edited on this screen.
        FamilyServiceHolder.getService().updateHomeInfo("setHomeName", FamilyManager.getId(), name, null, desc, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onSubmitResult(code, (String) data);
            }

            private void onSubmitResult(int code, String data) {
                showLoading();
                // The success text is shown through showError, the same channel used for failures.
                if (200 == code) {
                    showError(ResourceUtil.getString(R.string.familyinfo_modify_succ));
                    // The local cache is updated only when bindFields found a valid user; the
                    // broadcast and the result are sent either way.
                    if (currentUser != null && currentUser.user_id > 0) {
                        if (fromType == 0) {
                            FamilyManager.setName(name);
                        } else if (1 == fromType) {
                            FamilyManager.setDesc(desc);
                        }
                    }
                    sendUpdateBroadcast();

                    Intent intent = new Intent();
                    intent.putExtra("type", "familyinfo");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showError(ResourceUtil.getString(R.string.familyinfo_modify_fail));
                }
            }
        });
    }

    /**
     * Notifies receivers registered for this action with is_update set to true; it is sent through
     * the application context, so it does not depend on this activity, which finishes right after.
     */
    private void sendUpdateBroadcast(){
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update",true);

        // 发送广播
        AppContext.getInstance().getApplication().sendBroadcast(intent);
    }
}

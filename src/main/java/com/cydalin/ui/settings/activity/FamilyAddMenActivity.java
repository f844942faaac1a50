/*
 * Collects an optional avatar, a nickname and a phone number, then invites that number into the
 * current family. Submitting looks the number up first: a found user gets a confirm dialog leading
 * to a member invite by user id, and a missing user gets a confirm dialog leading to an invite
 * request carrying the avatar path, nickname and phone. The avatar bitmap and path are set only by
 * the picker result and are read by the preview and the unregistered invite. Each successful path
 * returns RESULT_OK with a type extra telling the caller which path finished.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.search.manager.UserSearchManager;
import com.cydalin.business.search.bean.UserSearchResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Implements the picker's result listener so the chosen image comes back through onResult.
 */
public class FamilyAddMenActivity extends BaseSpotmauActivity implements AvatarPickerDialog.OnResultListener {

    private CustomTitlebar titlebar;

    private ImageView avatarView;
    private RelativeLayout avatarLayout;
    private CustomUserEditText nickNameEdit;
    private CustomUserEditText phoneEdit;

    /**
     * Created on the first tap and reused afterwards, so the same fragment instance is shown each
     * time.
     */
    private AvatarPickerDialog selectDialog;
    /**
     * Held until onDestroy recycles it; refreshAvatar derives a rounded copy from it for display.
     */
    private Bitmap avatarBitmap;
    /**
     * Path from the picker, sent as the avatar of an unregistered invite; stays null if no avatar
     * was picked.
     */
    private String avatarPath;
    private String avatarFileName = "avatar_member_add.jpg";

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_addmen;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_familyaddmen_titlebar);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.family_add_men_hint), ResourceUtil.getString(R.string.str_gobal_submit));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // The left image button leaves without a result; the right text button is the
                // submit action and starts the search.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    searchUser(); // 邀请
                }
            }
        });

        // 头像
        avatarView = (ImageView) findViewById(R.id.iv_familyaddmen_avatar);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_familyaddmen_avatar);
        nickNameEdit = (CustomUserEditText) findViewById(R.id.et_familyaddmen_nname);
        phoneEdit = (CustomUserEditText) findViewById(R.id.et_familyaddmen_phone);

        // 选择头像
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelector();
            }
        });

        // Shows the default head image at start, since avatarBitmap is still null.
        refreshAvatar();
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void showAvatarSelector() {
        if (selectDialog == null) {
            // The listener is attached only when the dialog is created, so later reuses keep it.
            selectDialog = AvatarPickerDialog.newInstance(avatarFileName, 480, false);
            selectDialog.setOnResultListener(this);
        }
        // This keeps the same dialog fragment from being shown again while it is already added.
        if (selectDialog.isAdded()) {
            return;
        }

        // executePendingTransactions commits the show at once, so isAdded is already true and a
        // quick second tap returns above instead of adding the fragment twice.
        selectDialog.show(getSupportFragmentManager(), "ShowSelectPhoneDialog");
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * 搜索用户
     */
    private void searchUser() {
        // Checks run in order, empty first and then format; the search starts only when both pass.
        String phone = phoneEdit.getText();
        if (StringUtils.isEmpty(phone)) {
            showError(ResourceUtil.getString(R.string.userregister_account_empty));
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showError(ResourceUtil.getString(R.string.userregister_account_error));
        } else {
            showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
            // Searches by the typed phone; the tag and the two -1 values are passed through as
            // given.
            UserSearchManager.getInstance().search("searchUser", phone, -1, -1,
                    new ResultCallback<UserSearchResult>() {
                        @Override
                        public void onResultCallback(int status, UserSearchResult res) {
                            Logs.verbose("FamilyAddMenActivity", "status:" + status + " data:" + res);
                            showLoading();
                            if (200 == status) {
                                // Every empty shape of a 200 reply, whether null result, null or
                                // empty list, or null first entry, counts as no such user;
                                // otherwise only the first entry is used.
                                if (res == null || res.data == null || res.data.isEmpty() || res.data.get(0) == null) { // 用户不存在
                                    showUnregisteredDialog();
                                } else {
                                    // 注册用户
                                    showRegisteredDialog(res.data.get(0));
                                }
                            } else {
                                // 接口请求出错
                                showError(ResourceUtil.getString(R.string.family_add_men_failed));
                            }
                        }
                    });
        }
    }

    /**
     * This dialog asks whether to invite the unregistered number. Both buttons dismiss, and only
     * the right button sends the invite.
     */
    private void showUnregisteredDialog() {
        CustomDialog dialog = new CustomDialog(this);
        // The message shows the phone as currently typed, read again when the dialog is built.
        dialog.setMessage(ResourceUtil.getFormatString(R.string.family_addmen_unregister, phoneEdit.getText()));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.str_gobal_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    inviteUnregisteredMember();
                }
            }
        });
        dialog.show();
    }

    /**
     * 邀请未注册成员
     */
    private void inviteUnregisteredMember() {
        // Nickname and phone are read from the fields at send time, so edits made after the search
        // go into the request.
        showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        FamilyInviteUnregisterReq req = new FamilyInviteUnregisterReq();
        req.avatar = avatarPath;
        req.nick_name = nickNameEdit.getText();
        req.phone = phoneEdit.getText();
        req.home_id = FamilyManager.getId();
        FamilyServiceHolder.getService().inviteUnregisterMember("inviteUnregisterMen", req,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean ret) {
                        showLoading();
                        if (200 == status) {
                            showError(ResourceUtil.getString(R.string.family_unregister_invite_su));
                            // Type 2 tells the caller the unregistered invite succeeded.
                            finishWithResult(2);
                        } else {
                            // 邀请失败
                            showError(ResourceUtil.getString(R.string.family_unregister_invite_failed));
                        }
                    }
                });
    }

    private void showRegisteredDialog(final UserBaseInfo info) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtil.getFormatString(R.string.family_addmen_register, phoneEdit.getText()));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.str_gobal_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    inviteRegisteredMember(info);
                }
            }
        });
        dialog.show();
    }

    private void inviteRegisteredMember(final UserBaseInfo info) {
        // Guard for a null user; showRegisteredDialog receives the search's first entry, already
        // checked non-null.
        if (info == null) {
            return;
        }
        showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        // Sends the current family id and the found user's id.
        FamilyServiceHolder.getService().auditApply("inviteMember", FamilyManager.getId(), info.user_id,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean ret) {
                        showLoading();
                        // 200 finishes with type 1; 406, 505 and 407 each get their own handling;
                        // any other status shows the generic failure and keeps the screen open.
                        if (200 == status) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_su));
                            finishWithResult(1);
                        } else if (status == 406) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_already_men));
                        } else if (status == 505) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_already_black));
                        } else if (status == 407) {
                            // For 407 a helper dialog for info.phone is shown, and any button on
                            // it cancels the dialog and finishes with type 3.
                            CustomDialog dialog = DialogHelper.showInviteDialog(FamilyAddMenActivity.this,
                                    info.phone, 2);
                            dialog.setCallback(new CustomDialog.DialogCallback() {
                                @Override
                                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                                    customDialog.cancel();
                                    finishWithResult(3);
                                }
                            });
                            dialog.show();
                        } else {
                            // 邀请失败
                            showError(ResourceUtil.getString(R.string.family_unregister_invite_failed));
                        }
                    }
                });
    }

    /**
     * Every successful exit goes through here with RESULT_OK and an int extra "type" of 1, 2 or 3,
     * as set by the callers above.
     */
    private void finishWithResult(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 刷新头像
     */
    private void refreshAvatar() {
        // Falls back to the default drawable both when no avatar was picked and when the rounding
        // call returns null.
        Bitmap bitmap = null;
        if (avatarBitmap != null) {
            bitmap = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtil.getDimension(R.dimen.public_radius_full));
        }
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarView.setImageResource(R.drawable.chcd_headimage_logged);
        }
    }

    @Override
    public void onResult(int index, Bitmap bitmap, String path) {
        Logs.debug("FamilyAddMenActivity", "setOnSelectListener index == " + index);
        // Only indexes 0 and 1 are handled; any other index changes nothing.
        switch (index) {
            case 0:
            case 1:
                // A null bitmap keeps the previous avatar and path and only shows an error.
                if (bitmap == null) {
                    showError(ResourceUtil.getString(R.string.modify_avatar_empty));
                    return;
                }
                // Bitmap and path are replaced together so the preview and the invite request stay
                // in step.
                avatarBitmap = bitmap;
                avatarPath = path;
                refreshAvatar();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the held bitmap before the parent teardown and clears the field so nothing
        // reads it after recycling.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }
}

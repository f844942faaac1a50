/*
 * Backs a screen that edits the signed-in user's nickname and can also change the password. init
 * reads modify_type and user_id from the intent, passes the type to the activity and pre-fills the
 * current name from the cached user; loading and saving the nickname happen only when modify_type
 * is 0. Each submit checks the network, validates the input locally with a toast on failure, then
 * calls the user API and maps its status to a toast. A nickname change updates the cached user,
 * sends a broadcast and closes the screen; a password change clears the stored password and opens
 * login.
 */
package com.cydalin.ui.usr.controller;

import android.content.Intent;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

public class ModifyNameController extends BasePresenter {

    private ProgressDialogHelper loadingHelper;
    private ModifyUNameActivity activity;
    private UserApi userManager;
    private int modifyType;
    private int userId;

    public ModifyNameController(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void init() {
        super.init();
        loadingHelper = new ProgressDialogHelper(activity);
        userManager = ComponentHub.getComponent(UserSession.class).getUserConfig();
        // Both extras default to -1; a modify_type of -1 makes loadCurrentName and saveNickname do
        // nothing, and a user_id of -1 skips the local user update after a nickname save.
        modifyType = activity.getIntent().getIntExtra("modify_type", -1);
        userId = activity.getIntent().getIntExtra("user_id", -1);
        activity.setMode(modifyType);
        loadCurrentName();
    }

    /**
     * No handler is created, and nothing in this controller posts to one.
     */
    @Override
    public void initHandler() {

    }

    @Override
    public void attachHost(BaseActivity activity) {
        // The host is cast to ModifyUNameActivity; any other activity type throws
        // ClassCastException here.
        this.activity = (ModifyUNameActivity) activity;
    }

    private void loadCurrentName() {
        if (modifyType == 0) {
            String currentName = null;
            UserInfo userInfo = userManager.getCurrentUser();
            if (userInfo != null) {
                currentName = userInfo.name;
            }
            // A missing or empty name leaves the field as the activity set it.
            if (!StringUtils.isEmpty(currentName))
                activity.setNickname(currentName);
        }
    }

    public void saveNickname(String nickname) {
        if (modifyType == 0) {
            modifyNickname(nickname);
        }
    }

    public void modifyNickname(final String nickname) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        // checkNickname validates a trimmed copy; the string sent to the server is the nickname
        // exactly as passed in.
        if (!checkNickname(nickname)) {
            return;
        }
        loadingHelper.show(ResourceUtil.getString(R.string.modify_nickname_changing));
        // The call named checkEmail carries the nickname here; the callback ignores its Boolean
        // result and looks only at the status.
        userManager.checkEmail(nickname, null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleResult(status, (Boolean) data);
            }

            public void handleResult(int status, Boolean isModifyOk) {
                loadingHelper.cancel();
                if (200 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_success));
                    // The cached user is changed and persisted only when a positive user_id was
                    // passed and a current user exists.
                    if (userId > 0) {
                        UserInfo user = userManager.getCurrentUser();
                        if (user != null) {
                            user.name = nickname;
                            UserLocalStore.updateUser(user);
                        }
                    }

                    // The broadcast uses this action with is_update set to true and goes out
                    // before the screen closes.
                    Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update", true);
                    activity.sendBroadcast(intent);

                    activity.finish();
                } else if (406 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_disable));
                } else if (403 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.common_server_busy));

                } else {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_failed));
                }
            }
        });
    }

    public void modifyPassword(final String oldPassword, final String newPassword, String confirmPassword) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        // The old password is checked before the new one and its confirmation, so only the first
        // failing check's toast is shown.
        if (!checkOldPassword(oldPassword)) {
            return;
        }
        if (!checkNewPassword(newPassword, confirmPassword)) {
            return;
        }

        loadingHelper.show(ResourceUtil.getString(R.string.modify_pwd_changing));
        userManager.resetPassword(oldPassword, newPassword, null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleResult(status, (String) data);
            }

            public void handleResult(int status, String strToken) {
                loadingHelper.cancel();
                if (200 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_succ_tologin));
                    // After a successful change the stored password is cleared and the user has to
                    // log in again.
                    logoutToLogin();
                } else if (505 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_oldpwderror));
                } else {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_failed));
                }
            }
        });
    }

    private void logoutToLogin() {
        // Clears the stored password, opens login without extras and closes this screen.
        TokenUtils.saveLoginPassword(null);
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    public boolean checkNickname(String nickname) {
        // The length limits apply after trimming: "  a  " trims to "a" and fails the two-character
        // minimum.
        nickname = nickname.trim();
        if (StringUtils.isBlank(nickname)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_isempty));
            return false;
        }

        if (nickname.length() < 2) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_low2));
            return false;
        }
        if (nickname.length() > 60) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_nickname_long60));
            return false;
        }
        return true;
    }

    public boolean checkOldPassword(String oldPassword) {
        if (StringUtils.isBlank(oldPassword)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_oldpwdempty));
            return false;
        }

        return true;
    }

    public boolean checkNewPassword(String newPassword, String confirmPassword) {
        if (StringUtils.isEmpty(newPassword)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_newpwdempty));
            return false;
        }
        // Accepts 6 to 24 characters inclusive, then applies isValidPassword; the confirmation is
        // looked at only after the new password passes both.
        if (newPassword.length() > 24 || newPassword.length() < 6) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (!StringUtils.isValidPassword(newPassword)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (StringUtils.isEmpty(confirmPassword)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_confirpwdempty));
            return false;
        }
        // The match is exact and case-sensitive: "abc123" against "Abc123" fails.
        if (!newPassword.equals(confirmPassword)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_notsame));
            return false;
        }
        return true;
    }

}

/*
 * Backs the account settings screen. On create it registers a broadcast receiver, loads linked
 * third-party accounts and the user's face records, and reads the stored user id. Later actions
 * upload logs, upload the avatar and log out, and their results come back through service
 * callbacks or through broadcasts handled by the inner receiver. An avatar upload ends in a
 * user-info refresh, which saves the user and broadcasts an update that the same receiver picks up
 * to refresh this screen.
 */
package com.cydalin.ui.settings.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.h.client.PushTokenRegistrar;
import com.cydalin.business.h.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import java.util.List;

public class SettingPresenter extends BasePresenter {
    private SettingActivity activity;
    private UserApi accountService;
    private int userId;
    private SettingReceiver receiver;

    public SettingPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override // com.cydalin.base.BasePresenter
    public void attach(BaseActivity activity) {
        this.activity = (SettingActivity) activity;
    }

    @Override // com.cydalin.base.BasePresenter
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before any request starts, so a broadcast answering one of
        // them is not missed.
        registerReceiver();
        loadLinkedAccounts();
        loadFaceRules();
        // accountService is used with no null check by logout, uploadAvatar and refreshUserInfo,
        // so those may run only after onCreate.
        this.accountService = ComponentHub.getComponent(UserSession.class).getUserConfig();
        this.userId = this.accountService.getStoredUid();
    }

    @Override // com.cydalin.base.BasePresenter
    public void initHandler() {
    }

    @Override // com.cydalin.base.BasePresenter
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Passes the whole profile to the activity once for each linked account whose host equals the
     * configured WeChat host. Any non-200 status, or a null or empty account list, leaves the
     * screen unchanged.
     */
    public void loadLinkedAccounts() {
        UserSession session = ComponentHub.getComponent(UserSession.class);
        session.getUserConfig().fetchFamilyList(null, new ResultCallback<ThirdPartyProfile>() {
            public void onResultCallback(int status, ThirdPartyProfile profile) {
                if (status == 200 && profile.linked_accounts != null && !profile.linked_accounts.isEmpty()) {
                    for (ThirdPartyProfile.LinkedAccount acc : profile.linked_accounts) {
                        if (AppContext.getInstance().getAppConfig().getWechatHost().equals(acc.host)) {
                            SettingPresenter.this.activity.updateWxStatus(profile);
                        }
                    }
                }
            }
        });
    }

    /**
     * The callback ignores both the status and the returned list. Whatever the outcome, it calls
     * showLoading and asks the activity to refresh its face record count.
     */
    private void loadFaceRules() {
        this.activity.showMessage(ResourceUtil.getString(R.string.submsg_get_rule_loading));
        UserSession session = ComponentHub.getComponent(UserSession.class);
        FaceRecogManager.getInstance().getUserFaces(session.getUserId(), new ResultCallback<List<FaceInfo>>() {
            public void onResultCallback(int status, List<FaceInfo> faceList) {
                SettingPresenter.this.activity.showLoading();
                SettingPresenter.this.activity.refreshFaceRecordCount();
            }
        });
    }

    public void uploadLog() {
        // The uploading flag is set before the upload starts. The receiver clears it when the
        // LOG_UPLOAD_SU broadcast reports the result.
        Logs.getConfig().setUploading(true);
        this.activity.showMessage(ResourceUtil.getString(R.string.settings_log_uploading));
        ComponentHub.getComponent(LogComponent.class).startUpload();
    }

    /**
     * Both the token request and the service logout pass null callbacks, so nothing waits for a
     * reply. The saved password, device state, queued commands and quick notification are cleared
     * before the login screen opens and this activity finishes.
     */
    public void logout() {
        DeviceTokenRequest tokenReq = new DeviceTokenRequest(null, MessageTokenUtils.getType(), "phone", MessageTokenUtils.getToken(), AppInfoUtil.getVersionName(AppBootstrap.getInstance().getApplication()));
        PushTokenRegistrar.getInstance().registerDeviceToken(tokenReq, null);
        this.accountService.logout(null, null);
        TokenUtils.saveLoginPassword(null);
        DeviceCenter.getInstance().reset();
        CommandQueue.getInstance().cancelAll();
        QuickNotificationManager.getInstance().cancelNotification();
        Intent intent = new Intent(this.activity, UserLoginActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    public void uploadAvatar(Bitmap bitmap, String path) {
        this.activity.showMessage(ResourceUtil.getString(R.string.modify_avatar_uploading));
        // Sends the file at path. On status 200 it shows the success text and reloads the user
        // info, so the new avatar reaches the stored user and, through the broadcast, this screen.
        this.accountService.checkPhone(path, null, new ResultCallback<Boolean>() {
            public void onResultCallback(int status, Boolean aBoolean) {
                SettingPresenter.this.activity.showLoading();
                if (200 == status) {
                    SettingPresenter.this.activity.showError(ResourceUtil.getString(R.string.modify_avatar_uploadsu));
                    SettingPresenter.this.refreshUserInfo();
                    return;
                }
                SettingPresenter.this.activity.showError(ResourceUtil.getString(R.string.modify_avatar_uploadfa));
            }
        });
    }

    private void refreshUserInfo() {
        this.accountService.fetchUserInfo("getUserInfo", new ResultCallback<UserInfo>() {
            public void onResultCallback(int status, UserInfo info) {
                // Copies name, email, phone, avatar and file hash from the answer into the current
                // user, saves it locally, updates userId, then broadcasts. With no answer or no
                // current user, nothing changes.
                if (info != null) {
                    UserInfo current = SettingPresenter.this.accountService.getCurrentUser();
                    if (current != null) {
                        current.name = info.name;
                        current.email = info.email;
                        current.phone = info.phone;
                        current.avatar = info.avatar;
                        current.md5File = info.md5_file;
                        UserLocalStore.updateUser(current);
                        SettingPresenter.this.userId = current.user_id;
                        SettingPresenter.this.sendUserUpdateBroadcast();
                    }
                }
            }
        });
    }

    private void sendUserUpdateBroadcast() {
        // The receiver registered in registerReceiver listens for this same action, so sending it
        // also makes this screen refresh its user info.
        Intent action = new Intent("com.e1719.maa.view.left.LeftFragment");
        action.putExtra("is_update", true);
        this.activity.sendBroadcast(action);
    }

    private void registerReceiver() {
        this.receiver = new SettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.e1719.maa.view.left.LeftFragment");
        filter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        // Registered with both the local manager and the activity context, so broadcasts sent
        // either way reach it. unregisterReceiver must undo both registrations.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.receiver, filter);
        this.activity.registerReceiver(this.receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.receiver);
        this.activity.unregisterReceiver(this.receiver);
    }

    /**
     * Ignores intents with a null or empty action. The log result clears the uploading flag and
     * chooses the success or failure toast from the upload extra, which counts as false when it is
     * missing. A user update refreshes the screen only when is_update is true.
     */
    class SettingReceiver extends BroadcastReceiver {
        SettingReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU":
                    Logs.getConfig().setUploading(false);
                    SettingPresenter.this.activity.showLoading();
                    boolean uploadStatus = intent.getBooleanExtra("upload", false);
                    Logs.debug("LogUpload", "onReceive: uploadStatus=" + uploadStatus);
                    if (uploadStatus) {
                        SettingPresenter.this.activity.showTipToast(R.string.settings_log_upload_success);
                    } else {
                        SettingPresenter.this.activity.showTipToast(R.string.settings_log_upload_failed);
                    }
                    break;
                case "com.e1719.maa.view.left.LeftFragment":
                    Boolean isUpdate = Boolean.valueOf(intent.getBooleanExtra("is_update", false));
                    if (isUpdate.booleanValue()) {
                        SettingPresenter.this.activity.refreshUserInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

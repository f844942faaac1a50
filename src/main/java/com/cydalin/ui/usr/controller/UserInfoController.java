/*
 * Presenter behind the user-info screen. At creation it shows the locally cached user, then
 * refreshes that user from the network on every onStart and writes the changed fields back to
 * local storage. The activity field is set only in attachView, so attachView must run before
 * onCreate or any other method here. The contact, name and avatar screens receive the userId
 * field. An avatar change runs pick or capture, then crop, then setPicToView, then a JPEG/Base64
 * upload. A receiver registered in onCreate and removed in onDestroy reloads the cached user when
 * the left-menu update broadcast arrives, a broadcast this class also sends.
 */
package com.cydalin.ui.usr.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.h.client.PushTokenRegistrar;
import com.cydalin.business.h.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.support.MediaUriUtils;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserInfoActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserInfoController extends BasePresenter {
    private UserInfoActivity activity;
    private UserApi userManager;
    private ProgressDialogHelper loadingDialog;
    private UserInfoReceiver userInfoReceiver;
    /**
     * Id of the shown user. It stays 0 until loadUserInfo or a network refresh finds a cached
     * user, and it is passed to the editors and used for the avatar file path.
     */
    private int userId;

    public UserInfoController(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user config must be fetched before loadUserInfo and generateQrCode, because both
        // read it.
        userManager = ComponentHub.getComponent(UserSession.class).getUserConfig();
        loadingDialog = new ProgressDialogHelper(activity);
        loadUserInfo();
        activity.generateQrCode(userManager.getStoredUid());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.e1719.maa.view.left.LeftFragment");
        filter.addAction("device_unbound_action");
        userInfoReceiver = new UserInfoReceiver();
        // Both actions are registered, but onReceive acts only on the left-menu one; any other
        // action is just logged.
        activity.registerReceiver(userInfoReceiver, filter);
    }

    @Override
    public void onStart() {
        // requestUserInfo
        requestUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the field after unregistering stops a second onDestroy from unregistering the
        // same receiver twice.
        if (userInfoReceiver != null){
            activity.unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * load user's info
     */
    public void loadUserInfo() {
        UserInfo user = userManager.getCurrentUser();
        // With no cached user, the screen and userId are left unchanged.
        if (null != user) {
            userId = user.user_id;
            activity.updateUserInfo(user);
        }
    }

    /**
     * fetch user's info by network
     */
    private void requestUserInfo() {
        // The result code is ignored; only a non-null user counts as a response.
        userManager.fetchUserInfo("getUserInfo", new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int resultCode, UserInfo data) {
                Logs.verbose("userinfocontroller", "requestUserInfo:data=" + data);
                if (data != null) {
                    // 更新本地数据
                    UserInfo user = userManager.getCurrentUser();
                    // Only name, email, phone and avatar are copied onto the cached user, so its
                    // other fields keep their local values. If no user is cached, the server data
                    // is dropped.
                    if (user != null) {
                        user.name = data.name;
                        user.email = data.email;
                        user.phone = data.phone;
                        user.avatar = data.avatar;

                        UserLocalStore.updateUser(user);

                        userId = user.user_id;
                        // The view is updated and the left menu notified only after the local
                        // store holds the new values. The broadcast also reaches this class's
                        // receiver, which reloads the same stored user.
                        activity.updateUserInfo(user);
                        // 更新左侧菜单
                        notifyLeftFragment();
                    }
                }
            }
        });
    }

    @Override
    public void attachView(BaseActivity activity) {
        this.activity = (UserInfoActivity) activity;
    }

    @Override
    public void init() {

    }

    /**
     * Opens the QR code page of the current user.
     */
    public void openQRCode() {
        UserInfo user = userManager.getCurrentUser();
        // Reads the user directly, not userId, and does nothing when no user is cached.
        if (null == user) {
            return;
        }
        Intent intent = new Intent(activity, UserQRCodeActivity.class);
        intent.putExtra("userId", user.user_id);
        intent.putExtra("avatar", user.avatar);
        activity.startActivity(intent);
    }

    /**
     * Opens the contact editor when the network is available.
     */
    public void modifyContact(int modifyType) {
        // Without a connection, only a network-error tip is shown. openModifyContact can be called
        // directly to skip this check.
        if (!NetworkUtil.isConnected(activity)) {
            loadingDialog.showTip(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        openModifyContact(modifyType);
    }

    /**
     * Opens the contact editor for the given modify type.
     */
    public void openModifyContact(int modifyType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("modify_type", modifyType);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyContactActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the name editor with modify type 0.
     */
    public void modifyUserName() {
        if (!NetworkUtil.isConnected(activity)) {
            loadingDialog.showTip(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        // Type 0 opens the name editor for the user name; modifyUserAlias opens the same screen
        // with type 1.
        bundle.putInt("modify_type", 0);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyUNameActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the name editor with modify type 1.
     */
    public void modifyUserAlias() {
        if (!NetworkUtil.isConnected(activity)) {
            loadingDialog.showTip(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("modify_type", 1);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyUNameActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Logs the current user out and returns to the login page.
     */
    public void logout() {
        // The device token is registered again with a null first argument before the session
        // logout call. No result callback is passed, so the outcome is not awaited.
        DeviceTokenRequest request = new DeviceTokenRequest(null,
            MessageTokenUtils.getType(), "phone",
                MessageTokenUtils.getToken(),
                AppInfoUtil.getVersionName(AppBootstrap.getInstance().getApplication()));
        PushTokenRegistrar.getInstance().registerDeviceToken(request,null);

        userManager.logout(null, null);
        // Clears the saved login password so that no stored credentials are left after logout.
        TokenUtils.saveLoginPassword(null);

        // 清理数据
        DeviceCenter.getInstance().reset();
        CommandQueue.getInstance().cancelAll();
        QuickNotificationManager.getInstance().cancelNotification();

        Logs.debug("userinfocontroller", "logout");

        // 更新左侧菜单
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        // Sends the left-menu update and opens the login page before finish, while the activity
        // can still send broadcasts and start activities.
        activity.sendBroadcast(intent);

        Intent intentLogin = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(intentLogin);
        activity.finish();
    }

    // avatar ----------
    public void viewAvatar(boolean downloadError) {
        // When the avatar failed to download, a tip asking the user to set an avatar first is
        // shown instead of the viewer.
        if (downloadError) {
            loadingDialog.showTip(ResourceUtil.getString(R.string.modify_avatar_setfirst));
        } else {
            Intent intent = new Intent();
            intent.putExtra("user_id", userId);
            intent.setClass(activity, ViewAvatarActivity.class);
            activity.startActivity(intent);
        }
    }

    public void takePhoto(String fileName, int reqCode) {
        String state;
        try {
            // If reading the storage state throws, the call logs and returns without showing the
            // user anything.
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            Logs.debug("userinfocontroller", "take photo:" + (e == null ? "null" : e.getMessage()));
            return;
        }
        // Stops only on a known state other than mounted; a null state still goes on to the
        // capture call.
        if(state!=null && !state.equals(Environment.MEDIA_MOUNTED)){
            loadingDialog.showTip(ResourceUtil.getString(R.string.modify_avatar_nosdcard));
            return;
        }
        MediaUriUtils.shareImageFile(activity, fileName, reqCode);
    }

    /**
     * Crops the image at the given uri to a square of the given size.
     */
    public void cropPhoto(Uri uri, int size, int reqCode, String savePath, boolean cropFlag) {
        // The same size is passed for width and height, so the crop is square, for example 200 ×
        // 200.
        MediaUriUtils.shareMedia(activity, uri, size, size, reqCode, savePath, cropFlag);
    }

    public void pickPhoto(int reqCode) {
        ImageUtils.pickImage(activity, reqCode);
    }

    /**
     * 设置图片到view上
     *
     * @param reqCode 用于获取bitmap.
     */
    public void setPicToView(String picUri, int reqCode) {
        Uri uri = Uri.fromFile(new File(picUri));
        System.out.println("setPicToView...");
        if (uri != null) {
            // The bitmap is loaded using reqCode. A null result shows an empty-image tip and
            // nothing is uploaded.
            Bitmap photo = ImageUtils.loadSampledBitmap(activity, uri, reqCode);
            if (photo == null) {
                loadingDialog.showTip(ResourceUtil.getString(R.string.modify_avatar_empty));
            } else {
                uploadAvatar(photo);
            }
        }
    }

    /**
     * upload bitmap.
     */
    private void uploadAvatar(final Bitmap photo) {
        if (!NetworkUtil.isConnected(activity)) {
            loadingDialog.showTip(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        loadingDialog.showProgress(ResourceUtil.getString(R.string.modify_avatar_uploading));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 60 keeps the Base64 payload small. The bitmap itself is kept unchanged
        // for saving after a successful upload.
        photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] buffer = baos.toByteArray();
        String img = Base64Util.encodeToString(buffer);
        userManager.checkPhone(img, null, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean data) {
                loadingDialog.dismiss();
                // Only code 200 counts as success. The image is saved under the avatar path for
                // userId, shown, and the user info fetched again so the avatar field stays
                // current.
                if (200 == resultCode) {
                    loadingDialog.showTip(ResourceUtil.getString(R.string.modify_avatar_uploadsu));
                    // save bitmap.
                    FileUtils.saveBitmap(photo, AvatarUtils.getAvatarPath(userId));
                    activity.showAvatar(userId);
                    requestUserInfo();
                } else {
                    // Any other code leaves the local avatar file unchanged.
                    loadingDialog.showTip(ResourceUtil.getString(R.string.modify_avatar_uploadfa));
                }
            }
        });
    }

    /**
     * 更新左侧菜单
     */
    private void notifyLeftFragment() {
        // Same action and extra that the receiver below and logout use; UserInfoReceiver reloads
        // only when is_update is true.
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        activity.sendBroadcast(intent);
    }

    class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Logs.debug("userinfocontroller", "notify action is null");
                return;
            }
            Logs.debug("userinfocontroller", "notify action:" + action);
            //更新用户信息
            if (action.equals("com.e1719.maa.view.left.LeftFragment")) {
                // The extra defaults to false, so broadcasts without it do not trigger a reload.
                Boolean isUpdate = intent.getBooleanExtra("is_update", false);
                if (isUpdate) {
                    loadUserInfo();
                }
            }
        }
    }

}

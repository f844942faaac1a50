/*
 * Edits one door-lock privilege entry. It reads the shared adapter info, keeps an editable clone,
 * lets the family head change the nickname and avatar or open the binding screen, and saves
 * through the presenter. initData loads the info, wires the views, attaches the open-method
 * fragment, draws every field, queries real-time status if none is known yet, and builds the
 * avatar picker. Nickname and avatar edits stay in editInfo until onSaveResult reports success and
 * copies them into info. The changed flag records a finished binding edit and is returned as the
 * "mark" extra through finishWithResult(2).
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.smartDoor.presenter.PrivilegeEditPresenter;
import com.cydalin.ui.smartDoor.fragment.OpenMethodFragment;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

/**
 * 智能门锁,权限编辑页
 */
public class SmDoorPrivilegeEditActivity extends SmartDoorBaseActivity implements View.OnClickListener, AvatarPickerDialog.OnResultListener {
    private SmDoorPrivilegeEditActivity activity = this;
    private CustomTitlebar titlebar;
    private SettingItemView idView;
    private SettingItemView nameView;
    private SettingItemView bindView;
    private SettingIconView iconView;
    /**
     * Read from the "doorlock_from_type" extra, defaulting to 2; refreshEditMode only turns on the
     * editable header and rows when it equals 2.
     */
    private int fromType;

    private AvatarPickerDialog avatarDialog;
    /**
     * Path and avatarSize (480) are handed to AvatarPickerDialog.newInstance in initData.
     */
    private String avatarPath = AppContext.getInstance().getAppConfig().getStoragePath() + "/images/avatar_dlock.jpg";
    private int avatarSize = 480;
    /**
     * Holds the picked bitmap or the one loaded for the current avatar; null makes refreshAvatar
     * load from the URL again and makes cropAvatar show an error instead.
     */
    private Bitmap avatarBitmap;

    private TextView baseTitle;
    private OpenMethodFragment infoFragment;
    private PrivilegeEditPresenter editPresenter;

    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
            .build();

    /**
     * The object held by DLockPrivilegeManager; the enable, lock id, bind and unlock-method checks
     * all read this, not editInfo.
     */
    private DLockAdapterInfo info;
    /**
     * Pending nickname and avatar edits; saveChanges compares these fields against info to decide
     * whether to submit.
     */
    private DLockAdapterInfo editInfo;
    private LockStatusInfo status;
    /**
     * Set only after a successful binding result (request 1003); it makes back and no-op saves
     * finish with a result instead of a plain finish.
     */
    private boolean changed;

    @Override
    public BasePresenter getPresenter() {
        // Created only once. editPresenter is kept so that saveChanges can call savePrivilege on the
        // same instance.
        if (editPresenter == null) {
            editPresenter = new PrivilegeEditPresenter(activity, device);
        }
        return editPresenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_priviledit;
    }

    @Override
    public void onRealTimeStatus(LockStatusInfo info) {
        // Stored so queryRealTimeStatus skips its query once a value has arrived; the fragment
        // only gets it while attached.
        status = info;
        if (infoFragment != null && infoFragment.isAdded()) {
            infoFragment.onRealTimeStatusChanged(status);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        if (infoFragment != null && infoFragment.isAdded()) {
            infoFragment.onConnectStateChanged(state);
        }
    }

    @Override
    public void initData() {
        if (!loadInfo()) {
            finish();
            return;
        }
        // 注册事件
        initViews();
        // 填充视图项
        initFragment();
        refreshViews();

        // Queries only when a device exists and no status has been received yet.
        queryRealTimeStatus();

        // Built last; clicking the icon row shows it and results come back through onResult.
        avatarDialog = AvatarPickerDialog.newInstance(avatarPath, avatarSize);
        avatarDialog.setOnResultListener(this);
    }

    private boolean loadInfo() {
        // A missing extra gives 2, the editable mode.
        fromType = getIntent().getIntExtra("doorlock_from_type", 2);
        info = DLockPrivilegeManager.getInstance().getAdapterInfo();
        editInfo = info.clone();
        // 复制开门方式
        editInfo.unlockMethod = info.unlockMethod;
        return true;
    }

    private void initViews() {
        // 绑定头部
        titlebar = (CustomTitlebar) findViewById(R.id.tb_priviledit_title);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    // The right text button is the save action.
                    case RighttvBtn:
                        checkAndSave();
                        break;
                }
            }
        });
        // 绑定基础信息
        idView = (SettingItemView) findViewById(R.id.siv_priviledit_id);
        nameView = (SettingItemView) findViewById(R.id.siv_priviledit_name);
        iconView = (SettingIconView) findViewById(R.id.siv_priviledit_icon);
        bindView = (SettingItemView) findViewById(R.id.siv_priviledit_bind);
        baseTitle = (TextView) findViewById(R.id.tv_priviledit_base_title);

        // 监听基础信息点击事件
        nameView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        bindView.setOnClickListener(this);

        // These sections are hidden on every open of this screen, whatever the mode.
        findViewById(R.id.tv_priviledit_remote_title).setVisibility(View.GONE);
        findViewById(R.id.siv_priviledit_remote).setVisibility(View.GONE);

        findViewById(R.id.siv_priviledit_back_locking).setVisibility(View.GONE);
        findViewById(R.id.fl_priviledit_timebucket).setVisibility(View.GONE);
        findViewById(R.id.btn_priviledit_btn1).setVisibility(View.GONE);
        findViewById(R.id.btn_priviledit_btn2).setVisibility(View.GONE);
        findViewById(R.id.btn_priviledit_btn3).setVisibility(View.GONE);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: family-head
     * permission, entry enabled, at least one unlock method. Only then is saveChanges called.
     */
    private void checkAndSave() {
        // 高级权限检测
        if (!checkOperatePermission(true)) {
            return;
        }
        // 功能是否启用
        if (!info.base.enable) {
            showToast(R.string.dlock_privil_edit_enable);
            return;
        }
        // 有效开门方式检测
        if (isUnlockMethodEmpty()) {
            showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }

        saveChanges();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, such as one restored after recreation, so a
        // second copy is not added.
        infoFragment = (OpenMethodFragment) fm.findFragmentById(R.id.fl_priviledit_method);
        if (infoFragment == null) {
            infoFragment = OpenMethodFragment.newInstance(info);
            fm.beginTransaction().add(R.id.fl_priviledit_method, infoFragment).commit();
        }
    }

    private void refreshViews() {
        refreshRightButton();
        refreshLockId();
        refreshBindName();
        refreshAvatar();
        refreshBindItem();
        refreshEditMode();
    }

    private void refreshRightButton() {
        // 如果已经启用了该项,则还要求锁Id有意义
        int colorId = (info.base.enable && info.base.hasLockId() && !isUnlockMethodEmpty()) ? R.color.public_color_text_btn : R.color.public_color_text_offline;
        titlebar.setRightTxtColorList(colorId);
    }

    private void refreshLockId() {
        // Without a lock id the empty-text string is shown. Otherwise ids from 1 to 99 are
        // zero-padded to three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
        String txtId = ResourceUtil.getString(R.string.str_global_empty_txt);
        if (info.base.hasLockId()) {
            int lockId = info.base.lock_id;
            if (lockId > 0 && lockId < 10)
                txtId = "00" + lockId;
            else if (lockId >= 10 && lockId < 100)
                txtId = "0" + lockId;
            else
                txtId = lockId + "";
        }
        idView.getContentTextView().setText(txtId);
    }

    private void refreshBindName() {
        // 当前已经绑定,则显示已经绑定的名称,否则仍显示原来填写的名称
        String nickname = info.bind.hasBind() ? info.bind.bind_name : editInfo.base.nickname;
        // An empty name falls back to the unset label.
        if (TextUtils.isEmpty(nickname))
            nickname = ResourceUtil.getString(R.string.doorlock_edit_unset);
        nameView.getContentTextView().setText(nickname);
    }

    private void refreshAvatar() {
        // With no bitmap yet, loads the bind avatar when bound, otherwise the pending avatar. The
        // callback caches the result only when it is a BitmapDrawable; errors leave avatarBitmap
        // null.
        if (avatarBitmap == null) {// 还未选取
            ImageLoader.showWithListener(this.getApplicationContext(), info.bind.hasBind() ? info.bind.bind_avatar : editInfo.base.avatar, iconView.getIvIcon(), imageOptions, new ImageLoadCallback<Drawable>() {
                @Override
                public void onResult(Object wonderfulUri, Drawable drawable) {
                    if (drawable != null && (drawable instanceof BitmapDrawable))
                        avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
                }

                @Override
                public void onError(Object wonderfulUri, Throwable throwable, String message) {
                }
            });

        } else {
            // A picked bitmap is rounded with the same radius as imageOptions; if rounding returns
            // null the previous image stays.
            Bitmap roundedCorners = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtil.getDimen(R.dimen.public_radius_full));
            if (roundedCorners != null) {
                iconView.getIvIcon().setImageBitmap(roundedCorners);
            }
        }
    }

    private void refreshBindItem() {
        // The arrow is shown only to the family head.
        bindView.setItemArrow(FamilyManager.isFamilyHead());
        if (info.bind.hasBind()) {
            bindView.setVisibility(View.VISIBLE);
            // id信息
            String idDesc = info.bind.bind_name;
            if (TextUtils.isEmpty(idDesc)) {
                idDesc = info.bind.bind_phone;
                if (TextUtils.isEmpty(idDesc))
                    idDesc = info.bind.bind_email;
            } else {
                if (!TextUtils.isEmpty(info.bind.bind_phone))
                    idDesc += "(" + info.bind.bind_phone + ")";
                else if (!TextUtils.isEmpty(info.bind.bind_email))
                    idDesc += "(" + info.bind.bind_email + ")";
            }
            bindView.getContentTextView().setText(idDesc);

        } else if (info.temp.hasTemp()) {
            bindView.setVisibility(View.GONE);

        } else {
            bindView.setVisibility(View.VISIBLE);
            bindView.getContentTextView().setText(ResourceUtil.getString(R.string.doorlock_edit_unbind));
        }
    }

    private void refreshEditMode() {
        // Other from types keep the layout defaults and get no finish button.
        if (fromType == 2) {
            // 更改头部按钮
            titlebar.showTitleAndRight(ResourceUtil.getString(R.string.dlock_privil_edit_title), ResourceUtil.getString(R.string.doorlock_edit_finish));
            // 可编辑项
            nameView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            // 如果存在绑定则始终不能绑定
            if (!info.temp.hasTemp()) {
                bindView.setVisibility(View.VISIBLE);
                // Name and icon rows are clickable only for the family head on an entry with a
                // lock id and no existing bind.
                boolean canBind = FamilyManager.isFamilyHead() && info.base.hasLockId() && !info.bind.hasBind();
                nameView.setItemArrow(canBind);
                nameView.setClickable(canBind);
                iconView.setArrowVisible(canBind);
                iconView.setClickable(canBind);
            }
        }
    }

    private void saveChanges() {
        // 昵称和头像都没有修改时不提交
        if (((TextUtils.isEmpty(editInfo.base.nickname) || editInfo.base.nickname.equals(info.base.nickname))
                && (TextUtils.isEmpty(editInfo.base.avatar) || editInfo.base.avatar.equals(info.base.avatar)))) {
            if (changed)
                finishWithResult(2);
            else
                finish();
            return;
        }
        // The screen stays open here; it closes in onSaveResult once the save succeeds.
        editPresenter.savePrivilege(editInfo);
    }

    private void queryRealTimeStatus() {
        if (device != null && status == null) {
            device.queryRealTimeStatusPayloadNow(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object result) {
                    onQueryResult(code, (JsonResult) result);
                }

                public void onQueryResult(int code, JsonResult result) {
                    // Only code 200 is applied, and the payload is cast to LockStatusInfo.
                    if (code == 200) {
                        SmDoorPrivilegeEditActivity.this.onRealTimeStatus((LockStatusInfo) result);
                    }
                }
            });
        }
    }

    /**
     * A failed save leaves the screen open for another try. On success the new nickname and avatar
     * are copied into the shared info when base differs, and the cached bitmap is dropped.
     */
    public void onSaveResult(boolean id, boolean status) {
        if (!status) {
            return;
        }
        if (!editInfo.base.equals(info.base)) {
            info.base.nickname = editInfo.base.nickname;
            info.base.avatar = editInfo.base.avatar;
            avatarBitmap = null;
        }
        finishWithResult(2);
    }

    private void cropAvatar() {
        // Shows the current bitmap enlarged, or an error if no avatar has been picked or loaded
        // yet.
        if (avatarBitmap == null) {
            showError(ResourceUtil.getString(R.string.modify_avatar_setfirst));
        } else {
            DialogHelper.showBigAvatar(this, avatarBitmap);
        }
    }

    private boolean isUnlockMethodEmpty() {
        return info.unlockMethod.isEmpty();
    }

    public boolean checkOperatePermission(boolean needToast) {
        // Only the family head may operate; the toast is shown only when needToast is true.
        boolean b = FamilyManager.isFamilyHead();
        if (!b && needToast) {
            activity.showToast(R.string.operate_only_header);
        }
        return b;
    }

    public void finishWithResult(int fromType) {
        // A negative type finishes with no result; otherwise RESULT_OK carries the type and the
        // changed flag as "mark".
        if (fromType < 0) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("doorlock_from_type", fromType);
            intent.putExtra("mark", changed);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void openNicknameEditor() {
        Intent intent = new Intent(activity, SmartDoorSetNicknameActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("doorlock_cur_user_id", -1);
        intent.putExtra("dlock_cur_nickname", editInfo.base.nickname);
        // The result for 1002 updates the shown and pending nickname.
        startActivityForResult(intent, 1002);
    }


    private void openBindEditor() {
        Intent intent = new Intent(activity, SmDoorPrivilegeBindActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("doorlock_cur_user_id", info.bind.bind_id);
        intent.putExtra("dlock_cur_privil_id", info.base.lock_id);
        // The result for 1003 rebuilds editInfo from info and sets changed.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onClick(View v) {
        // 高级权限检测
        if (!checkOperatePermission(true)) {
            return;
        }
        switch (v.getId()) {
            case R.id.siv_priviledit_name:
                openNicknameEditor();
                break;
            case R.id.siv_priviledit_icon:
                avatarDialog.show(getSupportFragmentManager(), "SmDoorPrivilegeEditActivity");
                break;
            case R.id.siv_priviledit_bind:
                // 如果开门方式为空则不允许绑定
                if (isUnlockMethodEmpty()) {
                    showToast(R.string.dlock_privil_edit_method_empty);
                    return;
                }
                openBindEditor();
                break;
        }
    }

    @Override
    public void onResult(int index, Bitmap bitmap, String path) {
        Logs.debug("SmDoorPrivilegeEditActivity", "setOnSelectListener index == " + index);
        // Indexes 0 and 1 deliver a picked bitmap and its path, and 2 shows the current avatar
        // enlarged; other indexes are ignored.
        switch (index) {
            case 0:
            case 1:
                if (bitmap == null) {
                    showError(ResourceUtil.getString(R.string.modify_avatar_empty));
                    return;
                }
                avatarBitmap = bitmap;
                // The path becomes the pending avatar that saveChanges compares with
                // info.base.avatar.
                editInfo.base.avatar = path;
                refreshAvatar();
                break;

            case 2:
                cropAvatar();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("SmDoorPrivilegeEditActivity", "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    if (data != null) {
                        String nickname = data.getStringExtra("dlock_cur_nickname");
                        // The new name is shown at once but only written to editInfo; it is saved
                        // later through saveChanges.
                        nameView.getContentTextView().setText(nickname);
                        if (!nickname.equals(editInfo.base.nickname))
                            editInfo.base.nickname = nickname;
                    }
                    break;

                case 1003:
                    // 需要里面全部清空
                    editInfo.temp.clean();
                    editInfo.bind = info.bind.clone();
                    editInfo.base.nickname = info.base.nickname;
                    editInfo.base.avatar = info.base.avatar;
                    avatarBitmap = null;

                    refreshViews();
                    changed = true;
                    break;
            }
        } else {
            // A cancelled request 1001 also closes this screen.
            if (requestCode == 1001) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns a result only when a binding edit happened.
        if (changed)
            finishWithResult(2);
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the bitmap reference before the activity goes away.
        avatarBitmap = null;
        super.onDestroy();
    }
}

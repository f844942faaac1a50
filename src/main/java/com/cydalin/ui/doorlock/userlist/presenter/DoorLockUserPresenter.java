/*
 * Presents the door lock user list. It caches the last loaded users, their load time and the
 * selected index, hands loading and deletion to a UserListPresenter requester, and opens the add,
 * edit, password and identity-check screens. Delete, password, edit and add each pass four gates
 * first, stopping at the first that fails with its own message: remote connection, family head,
 * lock mode and freeze state. The gated device status comes from the intent parameters and is
 * replaced by each onDeviceStatusChanged. Most methods re-read the view first and do nothing when
 * it is gone.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.userlist.UserListParams;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorLockUserPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, UserListContract.View> implements UserListContract.Presenter {
    private UserListPresenter requester;
    private UserListContract.View view;
    private ArrayList<DLockAdapterInfo> userInfos;
    /**
     * Row chosen by the last delete, password or edit action; removeSelected and the delete dialog
     * read it later.
     */
    private int selectedIndex;
    private LockStatusResPayload deviceInfo;//设备最新状态信息实体类
    /**
     * Millisecond timestamp set whenever the list is shown from new data or shrunk; refresh uses
     * it to skip reloads within 3 seconds.
     */
    public long lastLoadTime;//上次获取列表时间

    public DoorLockUserPresenter(Intent intent, BaseMvpFragment fragment) {
        super(intent);
        // Starts with the device status carried by the intent parameters.
        deviceInfo = ((UserListParams) model).getDeviceInfo();
        requester = new UserListPresenter(fragment, this);
    }

    @Override
    protected UserListParams createModel(Intent intent) {
        return createParams(intent);
    }

    protected UserListParams createParams(Intent intent) {
        return new UserListParams(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload resPayload, List users) {
        super.onDeviceStatusChanged(resPayload, users);
        deviceInfo = resPayload;
    }

    @Override
    public void start() {
        super.start();

        view = getView();
        if (view == null) return;

        view.setLoading(true);
    }

    @Override
    public void refresh() {
        view = getView();
        if (view == null) return;

        // Reloads only when more than 3 seconds have passed since the last load; a refresh 2
        // seconds after a load reshows the cached list. Because lastLoadTime starts at 0, the
        // first refresh always loads.
        if (System.currentTimeMillis() - lastLoadTime > 3 * 1000) {
            requester.loadUserList();
        } else {
            view.showUsers(userInfos);
        }
    }

    @Override
    public void handleResult(Intent result) {
        view = getView();
        if (view == null) return;

        // 初始化列表
        if (userInfos == null) {
            userInfos = new ArrayList<>(10);
        }
        // 处理编辑用户结果
        if (result != null) {
            // A missing doorlock_from_type counts as 1, so a result without it removes the
            // selected user. A value of 0 appends the current lock info held by DoorLockManager,
            // and any other value just reshows the list.
            int type = result.getIntExtra("doorlock_from_type", 1);
            if (type == 0) {
                // 添加用户
                userInfos.add(DoorLockManager.getInstance().getCurrentLockInfo());
                showUserList(userInfos);
            } else if (type == 1) {
                removeSelected();
            } else {
                showUserList(userInfos);
            }
        }
    }

    @Override
    public void selectUser(int position) {
        // 更新当前选中的用户信息
        if (position >= 0) {
            // A negative position clears the shared current user in DoorLockManager; any other
            // position must index into the loaded list.
            DoorLockManager.getInstance().setCurrentLockInfo(userInfos.get(position));
        } else {
            DoorLockManager.getInstance().setCurrentLockInfo(null);
        }
    }

    public void showUserList(ArrayList<DLockAdapterInfo> users) {
        view = getView();
        if (view == null) return;

        // Keeps the given list reference itself as the cache and restarts the 3-second window that
        // refresh checks.
        lastLoadTime = System.currentTimeMillis();
        userInfos = users;
        view.showUsers(userInfos);
    }

    public void removeSelected() {
        view = getView();
        if (view == null) return;

        lastLoadTime = System.currentTimeMillis();
        // Clears the shared current user, then drops the entry at selectedIndex, so the index must
        // come from a preceding delete, password or edit call.
        selectUser(-1);
        userInfos.remove(selectedIndex);
        view.showUsers(userInfos);
    }

    // 删除用户
    @Override
    public void deleteUser(int position, int requestCode) {
        view = getView();
        if (view == null) return;

        // Stops at the first failing gate: offline, not family head, mode restricted or frozen.
        // Thanks to short-circuiting, only that gate's message is shown.
        if (((!checkOnline(true))//未连接
                || !checkAdminPermission(true)//不是管理员
                || checkModeRestricted(true)//当前模式不允许操作
                || checkFrozen(true)//冻结中
                )
                ) {
            return;
        }
        selectedIndex = position;

        // Without a lock code, the user is first sent to identity validation with the same request
        // code. With one, a confirm dialog deletes the selected user's lock_id when its right
        // button is pressed.
        if (!hasLockCode()) {
            openUserValidate(requestCode);//校验用户身份
        } else {
            CustomDialog dialog = DoorLockHelper.showDeleteDialog((Activity) view.getContext());
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                    switch (type) {
                        case leftButton:
                            customDialog.cancel();
                            break;
                        case rightButton:
                            customDialog.cancel();
                            // selectedIndex is read when the button is pressed, so an action that
                            // changes it before confirmation changes which user is deleted.
                            requester.deleteUser(userInfos.get(selectedIndex).base.lock_id);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    // 修改开锁密码
    @Override
    public void setPassword(int position, int requestCode) {
        view = getView();
        if (view == null) return;

        if (((!checkOnline(true))//未连接
                || !checkAdminPermission(true)//不是管理员
                || checkModeRestricted(true)//当前模式不允许操作
                || checkFrozen(true)//冻结中
                )
                ) {
            return;
        }
        selectedIndex = position;
        // Row 0 opens the administrator password screen without a result; other rows open the
        // sub-user screen for a result under requestCode.
        if (position == 0) {
            ActivityLauncher.openDoorlockSetPassword((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id);//去修改管理员密码
        } else {
            // 去修改子用户开锁密码
            ActivityLauncher.openDoorlockSetPasswordForResult((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id, requestCode);
        }
    }

    // 编辑用户
    @Override
    public void editUser(int position, int requestCode) {
        view = getView();
        if (view == null) return;

        if (((!checkOnline(true))//未连接
                || !checkAdminPermission(true)//不是管理员
                || checkModeRestricted(true)//当前模式不允许操作
                || checkFrozen(true)//冻结中
                )
                ) {
            return;
        }
        selectedIndex = position;

        // 初始化设置当前用户信息为缓存
        DoorLockManager.getInstance().setCurrentLockInfo(userInfos.get(position));
        // The row's user was just stored in DoorLockManager for the opened editor; row 0 opens the
        // administrator editor and other rows the permission editor.
        if (position == 0) {
            //跳转到编辑用户（管理员）
            ActivityLauncher.openDoorlockHeader((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id, requestCode);
        } else {
            //不是管理员直接跳转到编辑用户权限页面
            ActivityLauncher.openDoorlockUserEdit((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id, requestCode, false);
        }
    }

    // 新建用户
    @Override
    public void addUser(int requestCode) {
        view = getView();
        if (view == null) return;

        if (((!checkOnline(true))//未连接
                || !checkAdminPermission(true)//不是管理员
                || checkModeRestricted(true)//当前模式不允许操作
                || checkFrozen(true)//冻结中
                )
                ) {
            return;
        }

        // Logs an add-user usage event for this lock before opening the editor in add mode.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", "shebei-shezhi-ms-tianjiayonghu", 1, ((UserListParams) model).getDoorLock().id);
        ActivityLauncher.openDoorlockUserEdit((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id, requestCode, true);
    }

    // 校验用户身份
    private void openUserValidate(int requestCode) {
        view = getView();
        if (view == null) return;

        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(), ((UserListParams) model).getDoorLock().id, requestCode);
    }


    private boolean checkOnline(boolean showErrMsg) {
        view = getView();
        if (view == null) return false;

        // Shows the offline error only when asked; the result is the connection state either way.
        if ((!isRemoteConnected()) && (showErrMsg)) {
            view.showError(ResourceUtil.getString(R.string.device_offline));//设备不在线
            return false;
        }
        return isRemoteConnected();
    }

    /**
     * 检查是否为管理员
     */
    public boolean checkAdminPermission(boolean showErrMsg) {
        view = getView();
        if (view == null) return false;

        boolean isAdmin = FamilyManager.isFamilyHead();
        if ((!isAdmin) && (showErrMsg)) {
            view.showTipToast(R.string.operate_only_header);//操作设置请联系管理员
            return false;
        }
        return isAdmin;
    }

    /**
     * 检查门锁当前模式是否限制操作，无状态信息时也视为受限
     */
    private boolean checkModeRestricted(boolean showErrMsg) {
        view = getView();
        if (view == null) return false;

        // With no status known, the lock is treated as restricted, and the toast shows regardless
        // of showErrMsg.
        if (deviceInfo == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return true;
        }
        // Any mode other than 1 counts as restricted; mode 2 has its own message, and every other
        // such mode gets the switching message.
        boolean inLockMode = (deviceInfo.mode != 1);
        if (inLockMode && showErrMsg) {
            if (deviceInfo.mode == 2) {
                view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
            } else {
                view.showTipToast(R.string.doorlock_mode_switching_toast);
            }
        }
        return inLockMode;
    }

    /**
     * 检查是否已被冻结，无状态信息时也视为冻结
     */
    private boolean checkFrozen(boolean showErrMsg) {
        view = getView();
        if (view == null) return false;

        // Missing status counts as frozen and shows its toast regardless of showErrMsg.
        if (deviceInfo == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return true;
        }
        // Only a freeze value of 1 means frozen.
        boolean isFrozen = (deviceInfo.freeze == 1);//已冻结
        if (isFrozen && showErrMsg) {
            view.showTipToast(R.string.doorlock_already_freezed);
        }
        return isFrozen;
    }
}

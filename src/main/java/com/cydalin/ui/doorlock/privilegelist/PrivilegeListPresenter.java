/*
 * Presenter for the door lock privilege list screen. refreshList asks a PrivilegeListLoader to
 * reload, and the loader hands the merged rows back through showUsers, which copies them into
 * infoList for the view. Row and add actions go through runPrivilegeAction: a family-head check, a
 * Bluetooth connect, then a frozen check once connected, and only after that a start of the add,
 * head or edit screen for a result. handleUserResult then updates the shown list from the returned
 * intent, using selectedPosition saved when the action began.
 */
package com.cydalin.ui.doorlock.privilegelist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.doorlock.privilege.add.DoorlockAddActivity;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;
import com.cydalin.ui.doorlock.privilege.header.DoorlockHeaderActivity;
import com.cydalin.ui.doorlock.userlist.UserListParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivilegeListPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, UserListContract.PrivilegeListView> implements UserListContract.ListPresenter {

    private UserListContract.PrivilegeListView view;
    private ArrayList<DLockAdapterInfo> infoList;
    private LockStatusResPayload lockStatus;
    private PrivilegeListLoader loader;
    /**
     * Index into infoList picked by the last action that passed every check; handleUserResult
     * removes this index.
     */
    private int selectedPosition;

    @Override
    protected UserListParams createModel(Intent intent) {
        return createDeviceContext(intent);
    }

    public PrivilegeListPresenter(Intent intent, BaseMvpFragment fragment) {
        super(intent);
        // The starting lock status comes from the launch params; onDeviceStatusChanged replaces it
        // later.
        lockStatus = ((UserListParams) model).getDeviceInfo();
        // The loader reads this presenter's view and model in its constructor, so it is created
        // last.
        loader = new PrivilegeListLoader(fragment, this);
    }

    protected UserListParams createDeviceContext(Intent intent) {
        return new UserListParams(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload lockStatus, List needUpdate) {
        super.onDeviceStatusChanged(lockStatus, needUpdate);
        this.lockStatus = lockStatus;
    }

    @Override
    public void start() {
        super.start();
        view = getView();
        if (view == null)
            return;
        view.setRefreshing(true);
    }

    @Override
    public void openAddUser(int requestCode) {
        // Action codes: 20 opens add user, 21 the head page, 22 privilege editing; the position is
        // unused for adding.
        runPrivilegeAction(0, 20, requestCode);
    }

    @Override
    public void openUserAction(int pos, int requestCode) {
        // Row 0 is treated as the head entry and opens the head page; any other row opens
        // privilege editing.
        runPrivilegeAction(pos, pos == 0 ? 21 : 22, requestCode);
    }

    @Override
    public void refreshList() {
        view = getView();
        if (view == null)
            return;
        loader.reload();
    }

    @Override
    public void handleUserResult(Intent intent) {
        view = getView();
        if (view == null)
            return;
        // Type 1 means the user was removed from the lock; type 2 returns a mark saying whether
        // data changed.
        int type = intent.getIntExtra("doorlock_from_type", -1);
        if (type == 1) {  // 移除成员
            // Removes the row chosen when the action began, which assumes infoList was not
            // reloaded in between.
            infoList.remove(selectedPosition);
            view.showUsers(infoList);
        } else if (type == 2) {
            boolean isChanged = intent.getBooleanExtra("mark", false);
            if (isChanged)
                view.setRefreshing(true);
            else
                view.showUsers(infoList);
        }
    }

    @Override
    public void onResultHandled() {
        // 重置解锁信息
        DoorLockManager.getInstance().setCurrentLockInfo(null);
    }

    /**
     * Copies into infoList because the loader clears its own buffer right after this call. Null is
     * ignored, so an empty or failed load leaves the current rows on screen.
     */
    public void showUsers(ArrayList<DLockAdapterInfo> list) {
        view = getView();
        if (view == null || list == null)
            return;
        if (infoList == null)
            infoList = new ArrayList<DLockAdapterInfo>();
        infoList.clear();
        infoList.addAll(list);
        view.showUsers(infoList);
    }

///////////////////////////////////////////////////////////////////////////////
// Action
///////////////////////////////////////////////////////////////////////////////

    private void runPrivilegeAction(final int pos, final int action, final int requestCode) {
        this.view = getView();
        if (this.view == null)
            return;
        if (!checkFamilyHead(true))
            return;

        // The listener is installed before connect so it receives the connection outcome; if
        // enabled is false, nothing happens.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (enabled) {
                    if (checkFrozen(true))  // 检测是否已冻结
                        return;

                    // The position is recorded only after connect and frozen checks pass.
                    selectedPosition = pos;

                    switch (action) {
                        case 20:  // 进入 添加用户 页面
                            startAddUser(requestCode);
                            break;
                        case 21:  // 进入 户主 页面
                            // Row 0 is taken as the head, matching openUserAction.
                            DoorLockManager.getInstance().setCurrentLockInfo(infoList.get(0));
                            openHeader(requestCode);
                            break;
                        case 22: // 进入 权限调整 页面
                            DoorLockManager.getInstance().setCurrentLockInfo(infoList.get(selectedPosition));
                            openEditPrivilege(requestCode);
                            break;
                    }
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect(
                (Activity) view.getContext(), ((UserListParams) model).getDoorLock());
    }

    /**
     * Checks only whether the current user is the family header. It returns
     * false when no view is attached. showToast decides whether non-header users see a toast.
     */
    public boolean checkFamilyHead(boolean showToast) {
        view = getView();
        if (view == null)
            return false;
        boolean isHead = FamilyManager.isFamilyHead();
        if (!isHead) {
            if (showToast)
                view.showTipToast(R.string.operate_only_header);
        }
        return isHead;
    }

    private boolean checkFrozen(boolean showToast) {
        view = getView();
        if (view == null)
            return false;
        // Missing status counts as frozen: a toast always shows and the action is blocked,
        // whatever showToast says.
        if (lockStatus == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return true;
        }
        // A freeze value of 1 means frozen; any other value lets the action go on.
        boolean isFrozen = lockStatus.freeze == 1;
        if (isFrozen && showToast)
            view.showTipToast(R.string.doorlock_already_freezed);
        return isFrozen;
    }

///////////////////////////////////////////////////////////////////////////////
// Action 编辑权限
///////////////////////////////////////////////////////////////////////////////

    private void openEditPrivilege(int requestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockPrivilegeEditActivity.class);
        // The target screen finds its data by this device id and by the lock info set just before.
        intent.putExtra("deviceId", ((UserListParams) model).getDoorLock().id);
        ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
    }

    private void openHeader(int requestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockHeaderActivity.class);
        intent.putExtra("deviceId", ((UserListParams) model).getDoorLock().id);
        ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
    }

///////////////////////////////////////////////////////////////////////////////
// Action 添加成员
///////////////////////////////////////////////////////////////////////////////

    private void startAddUser(int requestCode) {
        view = getView();
        if (view == null)
            return;
        // With no loaded rows the add screen is not opened.
        if (infoList == null || infoList.isEmpty())
            return;
        // 存储已经添加的用户
        HashMap<String, String> tempMap = new HashMap<>();
        HashMap<String, Integer> lockidMap = new HashMap<>();
        for (DLockAdapterInfo info : infoList) {
            if (!info.temp.hasTemp())
                continue ;
            if (info.temp.temp_id > 0) {
                tempMap.put(info.temp.temp_id + "", info.temp.temp_status);
                if (info.base.hasLockId())
                    lockidMap.put(info.temp.temp_id + "", info.base.lock_id);
            } else if (!TextUtils.isEmpty(info.temp.temp_phone)) {
                tempMap.put(info.temp.temp_phone + "", info.temp.temp_status);
                if (info.base.hasLockId())
                    lockidMap.put(info.temp.temp_phone + "", info.base.lock_id);
            }
        }
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms",
                "shebei-shezhi-ms-tianjiayonghu", 1, ((UserListParams) model).getDoorLock().id);
        // The add screen gets the device id plus both maps; its result returns with requestCode.
        Intent adduser = new Intent(view.getContext(), DoorlockAddActivity.class);
        adduser.putExtra("deviceId", ((UserListParams) model).getDoorLock().id);
        adduser.putExtra("temp_map", tempMap);
        adduser.putExtra("lock_id_map", lockidMap);
        ((Activity) view.getContext()).startActivityForResult(adduser, requestCode);
    }

}

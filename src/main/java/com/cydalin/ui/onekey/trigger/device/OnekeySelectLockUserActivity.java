/*
 * Lets the user pick one door-lock user and returns that choice to the calling screen. initData
 * checks the device named in the intent, builds the title bar and list, then loadData picks one of
 * two sources: the lock's server user list, or the lock privilege list, which is then completed
 * with family member details. Both paths turn records into LockUser rows, resolve which row starts
 * selected, and hand the rows to LockSelectAdapter through setData. A failed or empty load swaps
 * the list for a tappable empty view that retries. Saving reads the adapter's selection and
 * returns its account id, lock id and display text as result extras.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.trigger.model.LockUser;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁用户选择
 */
public class OnekeySelectLockUserActivity extends BaseSpotmauActivity {
    /**
     * Reads the intent extras and resolves the lock. It returns false, after showing an error,
     * when the device id maps to no device or to one that is not a DoorLock. A lock id below 1
     * means nothing is preselected, so the caller's account id is kept in pendingUserId to be
     * matched against the loaded rows.
     */
    private boolean checkDevice() {
        selectedLockId = getIntent().getIntExtra("dlock_cur_privil_id", 0);
        if (selectedLockId < 1) {
            pendingUserId = getIntent().getIntExtra("userId", 0);
        }
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        if (deviceBase != null && deviceBase instanceof DoorLock) {
            lock = (DoorLock) deviceBase;
        } else {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            return false;
        }

        return true;
    }

    @Override
    public void initData() {
        // loadData dereferences lock, so neither views nor loading are set up when the check
        // fails.
        if (!checkDevice()) {
            finish();
            return;
        }
        initViews();
        loadData();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        CustomTitlebar titlebar = findViewById(R.id.tb_select_lock_titlebar);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.onekey_select_lock_title), ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        finishWithSelection(true);
                        break;
                }
            }
        });

        listView = findViewById(R.id.rv_select_lock_list);
        // The adapter gets the starting lock id now and again in setData, because loading may
        // change it by resolving pendingUserId.
        adapter = new LockSelectAdapter(this, selectedLockId);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.tv_select_lock_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failure path hides the list, so it must be shown again before reloading;
                // another failure simply hides it again.
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showMessage(ResourceUtil.getString(R.string.onekey_select_lock_loading));
        // When the lock reports unlock disabled, rows come from the privilege list plus family
        // members; otherwise they come from the lock's user list on the server.
        if (lock.isUnlockDisabled()) {
            loadPrivileges();
        } else {
            loadUsersFromServer();
        }
    }

    /**
     * 加载门锁绑定的用户列表
     */
    private void loadUsersFromServer() {
        DoorLockManager.getInstance().getLockUsers("OnekeySelectLockUserActivity", lock.id, new ResultCallback<ArrayList<DlockUserInfo>>() {
            @Override
            public void onResultCallback(int i, ArrayList<DlockUserInfo> dlockUserInfos) {
                showLoading();
                // A non-200 code, a null list or an empty list shows the empty view. userItems is
                // created once and cleared on each load, so a retry replaces the rows rather than
                // appending to them.
                if (i == 200 && dlockUserInfos != null && !dlockUserInfos.isEmpty()) {
                    if (userItems == null) {
                        userItems = new ArrayList<>(dlockUserInfos.size());
                    }
                    userItems.clear();
                    for (DlockUserInfo info : dlockUserInfos) {
                        // Example: launched with no lock id and userId 42, a row with bind_user_id
                        // 42 and user_id 5 sets selectedLockId to 5. pendingUserId is then zeroed,
                        // so no later row can change it.
                        if (pendingUserId > 0 && selectedLockId < 1 && info.bind_user_id == pendingUserId) {
                            selectedLockId = info.user_id;
                            pendingUserId = 0;
                        }

                        // Rows whose lock-side user_id is 101 or more are not offered in the list.
                        if (info.user_id >= 101) {
                            continue;
                        }

                        LockUser lockUser = new LockUser();
                        lockUser.icon = info.bind_avatar;
                        lockUser.lock_id = info.user_id;
                        lockUser.user_id = info.bind_user_id;
                        lockUser.isHead = info.user_id == 1;

                        // An unbound row shows its lock nickname or a placeholder, with the lock
                        // id padded in the detail text: 7 becomes ID007 and 23 becomes ID023. A
                        // bound row shows the account name with the phone, else the email, as
                        // detail. Without a name, the phone or email itself becomes the nickname.
                        if (lockUser.user_id < 1) {
                            if (TextUtils.isEmpty(info.nickname)) {
                                lockUser.nickname = ResourceUtil.getString(R.string.onekey_select_lock_nickname_null);
                            } else {
                                lockUser.nickname = info.nickname;
                            }
                            if (info.user_id < 10) {
                                lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{"ID00" + info.user_id});
                            } else {
                                lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{"ID0" + info.user_id});
                            }
                        } else {
                            if (!TextUtils.isEmpty(info.bind_username)) {
                                lockUser.nickname = info.bind_username;
                                if (!TextUtils.isEmpty(info.bind_user_phone)) {
                                    lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{info.bind_user_phone});
                                } else if (!TextUtils.isEmpty(info.bind_user_email)) {
                                    lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{info.bind_user_email});
                                }
                            } else if (!TextUtils.isEmpty(info.bind_user_phone)) {
                                lockUser.nickname = info.bind_user_phone;
                            } else if (!TextUtils.isEmpty(info.bind_user_email)) {
                                lockUser.nickname = info.bind_user_email;
                            }
                        }

                        userItems.add(lockUser);
                    }

                    adapter.setData(userItems, selectedLockId);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 加载门锁权限列表，之后用家庭成员信息补全
     */
    private void loadPrivileges() {
        // First half of the unlock-disabled path. It builds rows from privilege records, using
        // privil_id as the lock id, and then fetches family members to fill in names. The empty
        // view is shown here only when the privilege list itself fails or is empty.
        DoorLockManager.getInstance().getLockPrivilegeList("OnekeySelectLockUserActivity", lock.id, new ResultCallback<ArrayList<BluetoothDlockPriInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<BluetoothDlockPriInfo> datas) {
                if (code == 200 && datas != null && !datas.isEmpty()) {
                    if (userItems == null) {
                        userItems = new ArrayList<>(datas.size());
                    }
                    userItems.clear();
                    for (BluetoothDlockPriInfo info : datas) {
                        LockUser lockUser = new LockUser();
                        // Only a positive binding account id is copied into user_id. That field is
                        // the key that loadFamilyMembers matches on.
                        if (info.binding_user_info.id > 0 && !StringUtils.isEmpty(info.binding_user_info.id + "")) {
                            lockUser.user_id = info.binding_user_info.id.intValue();
                        }
                        lockUser.lock_id = info.lock_privil_info.privil_id;
                        lockUser.icon = info.lock_privil_info.avatar;
                        lockUser.nickname = info.lock_privil_info.nick_name;
                        if (TextUtils.isEmpty(lockUser.nickname)) {
                            lockUser.nickname = ResourceUtil.getString(R.string.onekey_select_lock_nickname_null);
                        }

                        // Same padding as the server path: lock id 7 gives ID007.
                        if (lockUser.lock_id < 10) {
                            lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{"ID00" + lockUser.lock_id});
                        } else {
                            lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{"ID0" + lockUser.lock_id});
                        }
                        userItems.add(lockUser);
                    }

                    // The adapter does not receive these rows until the family lookup answers.
                    loadFamilyMembers();
                } else {
                    showLoading();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取家庭成员列表
     */
    private void loadFamilyMembers() {
        FamilyServiceHolder.getService().getBlacklist(null, FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> familyMemberInfos) {
                if (code == 200 && familyMemberInfos != null && !familyMemberInfos.isEmpty()) {
                    // Each lock row takes the first family member with the same account id. The
                    // member's avatar replaces the lock avatar, a family header marks the row as
                    // head, and fillNickname replaces the lock nickname. Rows with no matching
                    // member keep their privilege data.
                    for (LockUser lockUser : userItems) {
                        for (FamilyMemberInfo memberInfo : familyMemberInfos) {
                            if (lockUser.user_id == memberInfo.user_id) {
                                lockUser.icon = memberInfo.avatar;
                                if (memberInfo.isFamilyHeader()) {
                                    lockUser.isHead = true;
                                }

                                fillNickname(memberInfo, lockUser);

                                // The preselection is resolved here, not while the rows are built,
                                // because only matched members are compared with pendingUserId.
                                if (selectedLockId < 1 && pendingUserId > 0 && pendingUserId == memberInfo.user_id) {
                                    selectedLockId = lockUser.lock_id;
                                    pendingUserId = 0;
                                }
                                break;
                            }
                        }
                    }
                    adapter.setData(userItems, selectedLockId);
                } else {
                    // When the family list fails or is empty, the privilege rows already built are
                    // not shown; the empty view replaces the list.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Runs after either branch, pairing with the showMessage call made in loadData.
                showLoading();
            }
        });
    }

    /**
     * Applies the same naming rule as bound server rows: the name plus phone or email as detail,
     * else the phone, else the email as the nickname. If all three are empty, the row keeps its
     * existing nickname and detail.
     */
    private void fillNickname(FamilyMemberInfo memberInfo, LockUser lockUser) {
        if (!TextUtils.isEmpty(memberInfo.name)) {
            lockUser.nickname = memberInfo.name;
            if (!TextUtils.isEmpty(memberInfo.phone)) {
                lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{memberInfo.phone});
            } else if (!TextUtils.isEmpty(memberInfo.email)) {
                lockUser.other = ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, new Object[]{memberInfo.email});
            }
        } else if (!TextUtils.isEmpty(memberInfo.phone)) {
            lockUser.nickname = memberInfo.phone;
        } else if (!TextUtils.isEmpty(memberInfo.email)) {
            lockUser.nickname = memberInfo.email;
        }
    }

    /**
     * 设置选中的用户
     *
     * @param isConfirm 是否保存
     */
    private void finishWithSelection(boolean isConfirm) {
        if (isConfirm) {
            Intent intent = new Intent();
            LockUser lockSelected = adapter.getSelectedLock();
            // With no row ticked there is nothing to save, so the screen stays open.
            if (lockSelected == null) {
                return;
            }
            intent.putExtra("userId", lockSelected.user_id);
            intent.putExtra("dlock_cur_privil_id", lockSelected.lock_id);
            // The nickname extra joins the nickname and the detail text directly, with no
            // separator.
            intent.putExtra("nickname", lockSelected.nickname + lockSelected.other);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_select_lock;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Lock-side id of the row to preselect and to return; values below 1 mean none.
     */
    private int selectedLockId;
    /**
     * Account id from the intent that is still waiting to be turned into a lock id. It is 0 once
     * resolved, or when a lock id was given.
     */
    private int pendingUserId;

    private DoorLock lock;
    /**
     * Shared by both load paths; loadFamilyMembers changes the rows that loadPrivileges just
     * built.
     */
    private ArrayList<LockUser> userItems;
    private LockSelectAdapter adapter;

    private RecyclerView listView;
    private TextView emptyView;
}

/*
 * Lets the user choose which family member a door-lock privilege is bound to, and submits that
 * choice. Loading is started by the layout's refresh listener, and the first window focus puts the
 * layout into the refreshing state. The load runs as a chain: the lock's privileges are fetched
 * first to record which other users hold lock ids, and only then are the family members fetched
 * and the current binding marked. Tapping a member moves the binding locally, asking first when
 * that member already holds a lock id. Submitting sends one privilege entry; on success it writes
 * the chosen member into DLockPrivilegeManager's adapter info and finishes with RESULT_OK.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTemp;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTempRequest;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.smartDoor.adapter.FamilyMemberAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmDoorPrivilegeBindActivity extends SmartDoorBaseActivity {

    private CustomTitlebar titleBar;
    private CustomSwipeToLoadLayout refreshLayout;
    private ListView listView;

    private FamilyMemberAdapter memberAdapter;
    private ArrayList<FamilyMemberInfo> members = new ArrayList<>();

    private String deviceId;
    /**
     * The user currently bound to the privilege. It starts from the intent and then follows
     * selectMember, so submitBind always sends the latest choice.
     */
    private int curUserId;
    /**
     * The privilege being bound. It stays fixed for the screen and appears zero-padded in the
     * replace prompt.
     */
    private int curPrivilegeId;
    /**
     * Position in members of the bound user. A load that finds no bound user sets it to -1, and
     * submitBind does nothing while it is negative.
     */
    private int bindIndex;

    /**
     * Maps the ids of other users, as decimal strings, to the lock ids they hold; the current user
     * is left out. It is created on the first successful privileges load.
     */
    private HashMap<String, Integer> userLockIds;

    /**
     * Limits the focus-triggered refresh to the first time the window gains focus.
     */
    private boolean firstLoad = true;

    @Override
    public void initData() {

        if (!this.readArguments()) {
            finish();
            return;
        }

        setupViews();
    }

    private boolean readArguments() {
        Intent intent = getIntent();
        // A missing intent makes initData finish the activity.
        if (intent == null) return false;

        deviceId = intent.getStringExtra("deviceId");
        // Both ids default to 0 when their extras are absent.
        curUserId = intent.getIntExtra("doorlock_cur_user_id", 0);
        curPrivilegeId = intent.getIntExtra("dlock_cur_privil_id", 0);

        return true;
    }

    private void setupViews() {

        titleBar = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        refreshLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pull-to-refresh stays disabled until the first privileges response, whether or not it
        // succeeds, turns it back on.
        refreshLayout.setTouchAble(false);
        listView = (ListView) findViewById(R.id.swipe_target);

        titleBar.showTitleAndRight(ResourceUtil.getString(R.string.doorlock_bind_user), ResourceUtil.getString(R.string.doorlock_edit_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {

                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        submitBind();
                        break;
                }
            }
        });


        /* 家庭成员列表*/
        memberAdapter = new FamilyMemberAdapter(members, this);
        listView.setAdapter(memberAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当前绑定用户，不响应点击事件
                if (members.get(position).user_id == curUserId) return;

                // Keys are user ids turned into strings, which matches how loadLockPrivileges
                // stores temp ids. A missing entry, or a lock id of 0 or less, counts as free, so
                // the member is selected at once.
                Integer lockId = userLockIds.get(members.get(position).user_id + "");
                if (lockId != null && lockId > 0) {//用户被占用
                    //提示替换，替换完成
                    confirmReplace(lockId, position);
                } else {//用户没被占用，直接替换
                    //绑定新用户
                    selectMember(position);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLockPrivileges();
            }
        });
    }

    /**
     * 提交绑定
     */
    private void submitBind() {
        // Nothing is sent until a member is bound.
        if (bindIndex < 0) return;

        // When the chosen user equals the "userId" extra, nothing has changed. The success text is
        // shown and the screen closes without a request.
        if (curUserId == getIntent().getIntExtra("userId", 0)) {
            showError(ResourceUtil.getString(R.string.doorlock_bind_success));
            finish();
            return;
        }

        showMessage(ResourceUtil.getString(R.string.doorlock_bind_loading));

        DoorUserTempRequest request = new DoorUserTempRequest();

        request.device_id = deviceId;

        DoorUserTemp temp = new DoorUserTemp();
        temp.lock_privil_id = curPrivilegeId;
        temp.user_id = curUserId;

        // Exactly one entry is sent: this privilege paired with the chosen user.
        request.privileges = new ArrayList<>(1);
        request.privileges.add(temp);

        DLockPrivilegeManager.getInstance().getTempUserAvatar(SmDoorPrivilegeBindActivity.class.getSimpleName(), request, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int power, String result) {

                // Only 200 counts as success. Any other code shows the failure text and leaves the
                // current selection in place.
                if (power == 200) {

                    showLoading();
                    showError(ResourceUtil.getString(R.string.doorlock_bind_success));
                    finishWithBind();
                } else {
                    showLoading();
                    showError(ResourceUtil.getString(R.string.doorlock_bind_fail));
                }
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadFamilyMembers() {

        ResultCallback<List<FamilyMemberInfo>> callback = new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int type, List<FamilyMemberInfo> list) {
                // The list is rebuilt only on a 200 with at least one entry. Otherwise the old
                // list stays and the refresh indicator stops.
                if (type == 200 && list.size() > 0) {
                    members.clear();
                    bindIndex = -1;
                    for (FamilyMemberInfo memberInfo : list) {
                        // The family header is not listed, but the check below still runs for it.
                        // If the header is the bound user, indexOf finds nothing and bindIndex
                        // stays -1.
                        if (!memberInfo.isFamilyHeader()) {
                            members.add(memberInfo);
                        }

                        if (memberInfo.user_id == curUserId) {
                            // The role "bind" marks the bound member; selectMember later sets the
                            // previous one back to "family_member".
                            memberInfo.role = "bind";
                            bindIndex = members.indexOf(memberInfo);
                        }
                    }

                    refreshList();
                } else {
                    showError(ResourceUtil.getString(R.string.doorlock_timeout));
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        // Members are requested from getBlacklist for the current family id from FamilyManager.
        FamilyServiceHolder.getService().getBlacklist(SmDoorPrivilegeBindActivity.class.getSimpleName(), FamilyManager.getId(), callback);
    }

    /**
     * 加载锁权限
     */
    private void loadLockPrivileges() {

        ResultCallback<ArrayList<DLockAdapterInfo>> callback = new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int result, ArrayList<DLockAdapterInfo> privileges) {
                refreshLayout.setTouchAble(true);
                if (result == 200 && privileges != null && privileges.size() > 0) {
                    if (userLockIds == null) {
                        userLockIds = new HashMap<>();
                    }
                    userLockIds.clear();

                    for (DLockAdapterInfo privilege : privileges) {
                        // The current user's own entry is skipped, so tapping them never leads to
                        // the replace prompt.
                        if (privilege.temp.temp_id != curUserId) {
                            userLockIds.put(privilege.temp.temp_id + "", privilege.base.lock_id);
                        }
                    }

                    // Members load only after the lock-id map is filled, so item clicks can look
                    // up lock ids.
                    loadFamilyMembers();

                } else {
                    showError(ResourceUtil.getString(R.string.doorlock_timeout));
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        DLockPrivilegeManager.getInstance().getLockPrivileges(SmDoorPrivilegeBindActivity.class.getSimpleName(), deviceId, callback);
    }

    /**
     * 选择成员绑定锁权限
     */

    private void selectMember(int index) {

        // Clears the old binding first, so the previously bound row no longer carries "bind".
        if (bindIndex >= 0) {
            members.get(bindIndex).role = "family_member";
        }
        members.get(index).role = "bind";
        bindIndex = index;
        // curUserId follows the selection. submitBind and later clicks compare against it.
        curUserId = members.get(index).user_id;

        refreshList();
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        refreshLayout.setRefreshing(false);
        memberAdapter.setItems(members);
    }

    /**
     * 确认是否替换用户
     */
    private void confirmReplace(Integer nUserLockId, final int index) {

        CustomDialog customDialog = new CustomDialog(this);

        String u = "";
        // Lock ids are zero-padded to three digits: 7 becomes "007", 42 becomes "042", and 123
        // stays "123".
        if (nUserLockId < 10) {
            u = "00" + nUserLockId;
        } else if (nUserLockId < 100) {
            u = "0" + nUserLockId;
        } else {
            u = nUserLockId + "";
        }

        String curu = "";
        // The parameter is reused to pad curPrivilegeId the same way. The message takes the other
        // user's id, then this privilege's id, then the other id again.
        nUserLockId = curPrivilegeId;
        if (nUserLockId < 10) {
            curu = "00" + nUserLockId;
        } else if (nUserLockId < 100) {
            curu = "0" + nUserLockId;
        } else {
            curu = nUserLockId + "";
        }
        String replace = ResourceUtil.getFormattedString(R.string.doorlock_bind_replace, u, curu, u);
        customDialog.setMessage(replace);
        customDialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        customDialog.setCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                switch (type) {
                    case leftButton:
                        customDialog.dismiss();
                        break;
                    case rightButton:
                        // Confirming only moves the binding locally; nothing is sent until the
                        // title bar's finish button is pressed.
                        selectMember(index);
                        customDialog.dismiss();
                        break;
                }
            }
        });

        customDialog.show();
    }

    /**
     * 绑定后返回数据
     */

    private void finishWithBind() {
        // The result Intent carries no extras. Instead, the member's name, phone, email, avatar
        // and id are written into the manager's adapter info after its temp part is cleared.
        FamilyMemberInfo info = members.get(bindIndex);

        DLockAdapterInfo adapterInfo = DLockPrivilegeManager.getInstance().getAdapterInfo();

        adapterInfo.temp.clean();

        adapterInfo.bind.bind_name = info.name;
        adapterInfo.bind.bind_phone = info.phone;
        adapterInfo.bind.bind_email = info.email;
        adapterInfo.bind.bind_avatar = info.avatar;
        adapterInfo.bind.bind_id = info.user_id;

        setResult(RESULT_OK);

        finish();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstLoad) {
            firstLoad = false;

            // loadLockPrivileges runs only from the refresh listener set in setupViews. Here, on
            // first focus, the layout is put into the refreshing state.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState deviceState) {

    }

    @Override
    public void onRealTimeStatus(LockStatusInfo dLockMetaInfo) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}

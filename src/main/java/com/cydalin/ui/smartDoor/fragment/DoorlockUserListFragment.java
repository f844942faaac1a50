/*
 * Shows the users of one smart door lock in a pull-to-refresh list and opens the add, super-user
 * edit or privilege edit screen for them. initViews reads the device's current status, builds the
 * list and adapter, creates the presenter, hands the fragment to the host activity and then posts
 * message 104, which puts the swipe layout into its refreshing state; the refresh listener
 * disables the adapter and asks the presenter to load data. A loaded list arrives through
 * showUserList, which fills userList. Item taps and the title bar button set pendingAction and run
 * performPendingAction, which stores the chosen entry in DLockPrivilegeManager before starting an
 * activity for result. onActivityResult then edits or reloads the list by request code and clears
 * the manager's entry.
 */
package com.cydalin.ui.smartDoor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.doorlock.privilege.add.DoorlockAddActivity;
import com.cydalin.ui.doorlock.interfaces.PopupCallbacks;
import com.cydalin.ui.doorlock.privilegelist.UserListAdapter;
import com.cydalin.ui.smartDoor.activity.SmDoorPrivilegeEditActivity;
import com.cydalin.ui.smartDoor.activity.SmartDoorHeaderActivity;
import com.cydalin.ui.smartDoor.listener.ViewCallback;
import com.cydalin.ui.smartDoor.presenter.DoorLockListPresenter;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 智能锁-用户列表Fragment
 */
public class DoorlockUserListFragment extends SmartDoorBaseFragment implements ViewCallback {
    private CustomSwipeToLoadLayout swipeLayout;
    private UserListAdapter adapter;

    private DoorLockListPresenter presenter;
    private ArrayList<DLockAdapterInfo> userList;
    /**
     * Action to run next: 20 adds a user, 21 edits the super user, 22 edits another user.
     */
    private int pendingAction;
    /**
     * Row position from the adapter callback. It is read when opening the privilege editor and
     * reused to remove that row when the editor reports a deletion.
     */
    private int selectedIndex;

    /**
     * Set from the device in initViews and replaced on every real-time status push.
     */
    private LockStatusInfo lockStatus;

    /**
     * Activities are started through this reference so their results come back to this fragment's
     * onActivityResult.
     */
    private DoorlockUserListFragment self = this;
    /**
     * Main-thread handler whose only message, 104, switches the swipe layout to refreshing. It is
     * used for the first load after 200 ms and for reloads 500 ms after an edit or add. onDestroy
     * removes pending 104 messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 104) {
                swipeLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Instances come from newInstance; the framework uses this constructor to restore the fragment.
     */
    public DoorlockUserListFragment() {
    }

    /**
     * Puts the device id in the arguments. loadArguments ignores them here, because the device
     * comes from the host activity through the base class.
     */
    public static DoorlockUserListFragment newInstance(String deviceId) {
        Bundle arg = new Bundle();
        arg.putString("deviceId", deviceId);
        DoorlockUserListFragment fragment = new DoorlockUserListFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void loadArguments() {
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState deviceBase) {

    }

    @Override
    public void onRealTimeStatusChanged(LockStatusInfo data) {
        lockStatus = data;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onVisible() {
        // Each call builds a new presenter for the current device, replacing any earlier one.
        presenter = new DoorLockListPresenter(this, device);
    }

    @Override
    public void initViews(View view) {
        lockStatus = (LockStatusInfo) device.transformRealTimeStatus(device.getRealTimeStatus());
        initListViews(view);
        onVisible();
        activity.setPresenter(this);
        // The short delay lets the views finish setting up before the first refresh starts.
        handler.sendEmptyMessageDelayed(104, 200);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    private void initListViews(View view) {
        view.findViewById(R.id.ll_userlist_count).setVisibility(View.GONE);
        swipeLayout = (CustomSwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        // The pull gesture stays off until showUserList turns it on after the first load.
        swipeLayout.setTouchAble(false); //初始化不可刷新
        ListView listView = (ListView) view.findViewById(R.id.swipe_target);
// 初始化用户列表的adapter
        adapter = new UserListAdapter(null, activity, device.id);
        listView.setAdapter(adapter);
        adapter.setListener(new PopupCallbacks.ItemActionListener() {
            @Override
            public void onItemAction(Object r, int what) {
                // Taps are ignored while a refresh is running, since userList may be about to
                // change.
                if (swipeLayout.isRefreshing()) {
                    return;
                }
                selectedIndex = what;
                // Row 0 is treated as the super user and any other row as an ordinary user. For
                // example, tapping row 3 gives selectedIndex 3 and pendingAction 22, so
                // performPendingAction opens the privilege editor for userList.get(3).
                pendingAction = what == 0 ? 21 : 22;

                performPendingAction();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case SCROLL_STATE_IDLE: //当静止后
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL://手指滚动
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        swipeLayout.setOnRefreshListener(new com.aspsine.swipetoloadlayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is turned off while loading. Only a non-empty result in showUserList
                // turns it back on.
                adapter.setEnabled(false);
                adapter.notifyDataSetChanged();
                presenter.loadData(); //刷新时 disable
            }
        });
    }

    /**
     * Stops the spinner and allows pull-to-refresh again. A null or empty list shows the timeout
     * message and leaves the previous rows and the adapter's disabled state as they are. Otherwise
     * the contents are copied into userList, which is created only once, and the adapter is
     * re-enabled with it.
     */
    public void showUserList(ArrayList<DLockAdapterInfo> list) {
        swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(false);

        if (list == null || list.isEmpty()) {
            activity.showError(ResourceUtil.getString(R.string.doorlock_timeout));

            return;
        }

        if (userList == null) {
            userList = new ArrayList<>(list.size());
        }

        userList.clear();
        userList.addAll(list);
        adapter.setEnabled(true);
        adapter.setItems(userList);
    }

    /**
     * Any other value of pendingAction does nothing. Case 21 always uses entry 0, whatever row was
     * tapped.
     */
    private void performPendingAction() {
        switch (pendingAction) {
            case 20://添加用户
                openAddUser();
                break;
            case 21://超级用户
                DLockPrivilegeManager.getInstance().setAdapterInfo(userList.get(0));
                openHeaderEdit();
                break;
            case 22://其他用户
                DLockPrivilegeManager.getInstance().setAdapterInfo(userList.get(selectedIndex));
                openPrivilegeEdit();
                break;
        }
    }

    private void openPrivilegeEdit() {
        Intent intent = new Intent(activity, SmDoorPrivilegeEditActivity.class);
        intent.putExtra("deviceId", device.id);
        // Request 1316 is handled in onActivityResult by removing the row or reloading the list.
        self.startActivityForResult(intent, 1316);
    }

    private void openHeaderEdit() {
        Intent intent = new Intent(activity, SmartDoorHeaderActivity.class);
        intent.putExtra("deviceId", device.id);
        // Request 1315 only redraws the list when it returns.
        self.startActivityForResult(intent, 1315);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_right: //添加用户
                pendingAction = 20;
                performPendingAction();
                break;
        }
    }

    /**
     * Builds two maps from the users that have temporary data. The key is the temp_id as text when
     * it is above 0; otherwise it is temp_phone, and users with an empty phone are skipped. For
     * example, temp_id 5 with a lock id gives temp_map {"5": status} and lock_id_map {"5":
     * lock_id}. If two users share a key, the later one overwrites the earlier.
     */
    private void openAddUser() {
        HashMap<String, String> temp_map = new HashMap<>();
        HashMap<String, Integer> lock_id_map = new HashMap<>();

        for (DLockAdapterInfo info : userList) {
            if (info.temp.hasTemp()) {
                if (info.temp.temp_id > 0) {
                    temp_map.put(info.temp.temp_id + "", info.temp.temp_status);

                    if (info.base.hasLockId()) {
                        lock_id_map.put(info.temp.temp_id + "", info.base.lock_id);
                    }
                } else {
                    if (!TextUtils.isEmpty(info.temp.temp_phone)) {
                        temp_map.put(info.temp.temp_phone + "", info.temp.temp_status);

                        if (info.base.hasLockId()) {
                            lock_id_map.put(info.temp.temp_phone + "", info.base.lock_id);
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(activity, DoorlockAddActivity.class);
        intent.putExtra("deviceId", device.id);
        // HashMap is Serializable, so both maps travel as serializable extras.
        intent.putExtra("temp_map", temp_map);
        intent.putExtra("lock_id_map", lock_id_map);
        self.startActivityForResult(intent, 1318);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip all list updates but still reach the clearing step
        // below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1316:
                    if (data != null) {
                        int fromType = data.getIntExtra("doorlock_from_type", -1);
                        // fromType 1 means the user was deleted, so the row is removed in place.
                        // fromType 2 with mark true reloads from the lock; without mark it only
                        // redraws. A missing or other fromType does nothing.
                        if (fromType == 1) {
                            userList.remove(selectedIndex);
                            adapter.notifyDataSetChanged();
                        } else if (fromType == 2) {
                            boolean hasModify = data.getBooleanExtra("mark", false);
                            if (hasModify) { //有修改就需要刷新
                                handler.sendEmptyMessageDelayed(104, 500);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 1318:
                    // After an add, the list is reloaded after 500 ms so it includes the new user.
                    handler.sendEmptyMessageDelayed(104, 500);
                    break;
                case 1315:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        // The shared entry set by performPendingAction is cleared after every result, whatever the
        // request or result code.
        DLockPrivilegeManager.getInstance().setAdapterInfo(null);
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed refresh so it cannot touch swipeLayout after the fragment is
        // gone.
        handler.removeMessages(104);
        super.onDestroy();
    }

}

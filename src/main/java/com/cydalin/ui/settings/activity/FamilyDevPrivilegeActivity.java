/*
 * Shows which devices a family member may remotely unlock and saves the edited choices. initData
 * reads an optional privilege list and a user id from the intent. A non-empty list is shown at
 * once; otherwise loadPrivileges asks the family service, and its callback either passes the
 * result to showPrivileges or switches the screen to an empty or a retry message. showPrivileges
 * prunes the shared privileges list in place and hands that same list to the adapter, so the
 * adapter's rows and privileges stay index-aligned, which savePrivileges relies on when it pairs
 * each checked state with a device id.
 */
package com.cydalin.ui.settings.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyPrivilegeSetReq;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.family.PrivilegeAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

public class FamilyDevPrivilegeActivity extends BaseSpotmauActivity {
    private TextView retryText;
    private ExpandableListView listView;
    private PrivilegeAdapter adapter;
    /**
     * Device privilege entries on screen; after showPrivileges this is the pruned list, whose
     * order must match the adapter's checked states.
     */
    private ArrayList<MemberPrivilegeInfo> privileges;

    /**
     * Member whose privileges are loaded and saved; stays 0 when the intent carries no "userId"
     * extra.
     */
    private int userId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_family_dev_privilege;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        CustomTitlebar titleBar = findViewSafely(R.id.tb_family_dev_pri_titlebar);
        titleBar.showTitleAndRight(ResourceUtil.getString(R.string.family_dev_pri_title), ResourceUtil.getString(R.string.str_gobal_save));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        savePrivileges();
                        break;
                }
            }
        });

        // Tapping the message reloads from the service; loadPrivileges turns this click off when
        // the server reports no devices.
        retryText = findViewSafely(R.id.tv_family_dev_pri_try);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPrivileges();
            }
        });

        listView = findViewSafely(R.id.lv_family_dev_pri_list);
        adapter = new PrivilegeAdapter();
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        // 用户和权限
        if (getIntent() != null) {
            // A list passed in by the caller skips the network round trip; an absent or empty one
            // falls through to loadPrivileges below.
            privileges = (ArrayList<MemberPrivilegeInfo>) getIntent().getSerializableExtra("dev_pri");
            userId = getIntent().getIntExtra("userId", 0);
        }

        if (privileges != null && !privileges.isEmpty()) {
            showPrivileges(privileges);
        } else {
            loadPrivileges();
        }
    }

    private void showPrivileges(ArrayList<MemberPrivilegeInfo> list) {
        this.privileges = list;

        // Walks backwards so removing an entry does not shift the ones still to be checked; only
        // smart doors and door locks with supported firmware survive, and an unknown device id
        // gives a null device that fails both instanceof tests and is removed.
        for (int i = privileges.size() - 1; i >= 0; i--) {
            MemberPrivilegeInfo info = privileges.get(i);
            DeviceBase device = DeviceCenter.getInstance().getDevice(info.device_id);
            if (device instanceof SmartDoorDevice) {
            } else if ((device instanceof DoorLock) && ((DoorLock) device).isFirmwareSupported()) {
            } else {
                privileges.remove(info);
            }
        }

        // list and privileges are the same object here, so the adapter shows exactly the pruned
        // entries.
        adapter.setPrivileges(list);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // 这里调用消费了，就不会响应展开和关闭的动作了
                return true;
            }
        });
    }

    private void loadPrivileges() {
        showMessage(ResourceUtil.getString(R.string.familymem_dev_pri_loading));
        FamilyServiceHolder.getService().getMemberPrivileges(userId, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onPrivilegesLoaded(code, (ArrayList<MemberPrivilegeInfo>) data);
            }

            private void onPrivilegesLoaded(int code, ArrayList<MemberPrivilegeInfo> list) {
                showLoading();

                // Code 200 with entries shows the list; 200 with nothing shows the empty text and
                // makes it unclickable so it is final; any other code shows the error text and
                // leaves it clickable as a retry button.
                if (200 == code && list != null && !list.isEmpty()) {
                    showPrivileges(list);

                    retryText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else if (200 == code) { // 设备列表问题
                    retryText.setText(ResourceUtil.getString(R.string.familymem_dev_pri_empty));
                    retryText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    retryText.setClickable(false);
                } else {
                    retryText.setText(ResourceUtil.getString(R.string.familymem_dev_pri_err));
                    retryText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    retryText.setClickable(true);
                }
            }
        });
    }

    private void savePrivileges() {
        showMessage(ResourceUtil.getString(R.string.familymem_dev_pri_saveing));

        // Builds one request per checked state, paired by index with privileges. For example,
        // checks [true, false] for devices A and B give A value 1 and B value 0, both under
        // "remote_unlock", so unchecked devices are sent explicitly rather than left out.
        boolean[] checks = adapter.getCheckedStates();
        final ArrayList<FamilyPrivilegeSetReq> list = new ArrayList<FamilyPrivilegeSetReq>(checks.length);
        for (int i = 0; i < checks.length; i++) {
            FamilyPrivilegeSetReq req = new FamilyPrivilegeSetReq();
            req.device_id = privileges.get(i).device_id;
            req.value = checks[i] ? 1 : 0;
            req.privilege_id = "remote_unlock";
            list.add(req);
        }

        FamilyServiceHolder.getService().updatePrivileges(userId, list, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onSaveResult(code, (Boolean) data);
            }

            private void onSaveResult(int code, Boolean data) {
                showLoading();

                // Success needs both code 200 and a true result, and then the screen closes; on
                // failure it stays open with the user's selections for another try.
                if (code == 200 && data) {
                    showTipToast(R.string.familymem_dev_pri_save_suc);
                    finish();
                } else {
                    showTipToast(R.string.familymem_dev_pri_save_err);
                }
            }
        });
    }
}

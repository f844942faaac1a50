/*
 * Lets the user choose which home members belong to one zone, and saves that choice. The zone id
 * comes from the "zone_id" intent extra. onCreate builds the list adapter and then loads members.
 * loadMembers fetches the current home's members, skips the family head, and marks each member as
 * in the zone or not by checking the zone's bound users. The right title button sends the
 * adapter's selected members, each with its stored role, to setZoneUsers, and the screen closes
 * only when that call succeeds.
 */
package com.cydalin.ui.group.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.group.adapter.ZoneMemberAdapter;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.view.CustomTitlebar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberManageActivity extends BaseSpotmauActivity {

    private CustomTitlebar titleBar;
    private RecyclerView memberList;
    private ZoneMemberAdapter adapter;
    private List<ContactInfo> members = new ArrayList<>();
    private AddDeviceView emptyView;
    private View listLayout;
    /**
     * Stays -1 when the intent has no zone id. Every zone lookup below is keyed by this value.
     */
    private int zoneId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_member_manage;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneId = getIntent().getIntExtra("zone_id", -1);
        // initAdapter uses memberList, and loadMembers uses the title bar and empty view, so both
        // rely on the fields set in initData. The adapter must exist before loadMembers fills it.
        initAdapter();
        loadMembers();
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewSafely(R.id.tb_zone_membermag);
        titleBar.showTitleAndRight(ResourceUtil.getString(R.string.room_detail_member_mag), ResourceUtil.getString(R.string.str_gobal_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                if (buttontype == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttontype == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveMembers();
                }
            }
        });
        memberList = (RecyclerView) findViewSafely(R.id.rv_zonemag_member);
        emptyView = (AddDeviceView) findViewSafely(R.id.ll_empty);
        // The empty view only serves as a notice on this screen, so its add button is hidden.
        emptyView.setAddBtnVisibility(View.GONE);
        listLayout = findViewSafely(R.id.ll_rv);
    }


    private void initAdapter() {
        adapter = new ZoneMemberAdapter(this, zoneId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(adapter);
    }

    private void saveMembers() {
        showMessage(ResourceUtil.getString(R.string.room_member_set_ing));
        // The zone is looked up from its id at save time. It is sent together with a role list
        // built from the adapter's current selection.
        DeviceGroup zone = ComponentLocator.getDeviceSceneManager().getZoneById(zoneId);
        ComponentLocator.getDeviceSceneManager().setZoneUsers(zone, getRoleList(),  new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int code, DeviceGroup result) {
                showLoading();
                // Any status other than 200 reports failure and keeps the screen open. Only 200
                // closes it.
                if (code != HttpURLConnection.HTTP_OK) {
                    showError(ResourceUtil.getString(R.string.room_member_set_failed));
                    return;
                }
                showError(ResourceUtil.getString(R.string.room_member_set_succ));
                finish();
            }
        });
    }


    private void refreshMemberList() {
        // With no members, the list is hidden, the empty view is shown and the finish button is
        // disabled.
        if (members == null || members.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            titleBar.setRightEnable(false);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        // Otherwise the adapter receives the whole list, and the finish button is enabled again.
        adapter.setMembers(members);
        titleBar.setRightEnable(true);
    }




    private void loadMembers() {
        // This runs while members is still empty, so the screen starts in the empty state until
        // the request answers.
        refreshMemberList();
        // The zone's bound users are read once here and reused inside the callback to decide
        // membership.
        List<GroupBindUser> mZoneRole = ComponentLocator.getDeviceSceneManager().getZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(zoneId));
        showMessage(ResourceUtil.getString(R.string.room_member_req_ing));
        FamilyServiceHolder.getService().getCurrentHomeMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> result) {
                showLoading();
                if (code != HttpURLConnection.HTTP_OK) {
                    showError(ResourceUtil.getString(R.string.room_member_req_failed));
                } else if (result != null) {
                    for (FamilyMemberInfo member : result) {
                        // The family head is never added to the list.
                        if (!member.isFamilyHeader()) {
                            // A member already bound to the zone gets zoneId, and any other member
                            // gets 0. For example, with zoneId 5, a user found in mZoneRole
                            // becomes ContactInfo(5, ...), and an unbound user becomes
                            // ContactInfo(0, ...).
                            members.add(new ContactInfo(
                                    GroupPermissionHelper.indexOfUser(member.user_id, mZoneRole) < 0 ? 0 : zoneId,
                                    member.name, member.phone, member.email, member.avatar, member.user_id));
                        }
                    }
                }
                // This runs on failure and on success alike, so the list or the empty view always
                // matches what members holds.
                refreshMemberList();
            }
        });
    }

    private List<GroupBindUser> getRoleList() {
        // Only members selected in the adapter are sent. A null selection gives an empty role
        // list.
        List<ContactInfo> members = adapter.getSelectedMembers();
        List<GroupBindUser> roles = new ArrayList<>();
        if (members != null) {
            for (ContactInfo member : members) {
                roles.add(new GroupBindUser(member.userId, getRole(member.userId)));
            }
        }
        return roles;
    }

    /**
     * Re-reads the zone's bound users on each call and returns this user's stored role. A user who
     * is not bound, or a zone with no bound users, gets 10.
     */
    private int getRole(int userId) {
        List<GroupBindUser> mZoneRole = ComponentLocator.getDeviceSceneManager().getZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(zoneId));
        if (mZoneRole == null || mZoneRole.isEmpty()) {
            return 10;
        }
        for (GroupBindUser zoneRole : mZoneRole) {
            if (zoneRole.id == userId) {
                return zoneRole.role;
            }
        }
        return 10;
    }

}

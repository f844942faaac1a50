/*
 * Shows one member of a zone (device group) and lets the user edit it. bind writes the name,
 * contact, avatar and role label, and shows the edit arrow only for the family head. A long press
 * opens a popup whose first entry asks to remove the member, and a tap opens a role popup. Both
 * edits read the zone's user list from the device scene manager, change it and send the whole list
 * back with setZoneUsers. The progress dialog opens before the request and is cancelled in the
 * callback, which reports success only for code 200.
 */
package com.cydalin.ui.group.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class ZoneMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private SettingItemView settingItemView;
    /**
     * Set by bind; the delete and role actions match zone users against its userId.
     */
    public ContactInfo mGroupMember;//分区成员信息.
    /**
     * Id of the zone whose user list is read and rewritten; only the three-argument constructor
     * sets it.
     */
    private int groupId;  //分区id
    private Activity mActivity;

    private ProgressDialogHelper mProgressUtil;
    /**
     * Both popups are built on first use and reused for later presses.
     */
    private ListPopupMenu mDelWindow;//删除窗口
    private ListPopupMenu mMemberWindow;//成员角色

    private ImageOptions option = new ImageOptions.Builder()
            .placeholder(R.drawable.ic_proflie_default)
            .fallback(R.drawable.ic_proflie_default)
            .error(R.drawable.ic_proflie_default)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
            .build();

    public ZoneMemberHolder(View itemView) {
        super(itemView);
        settingItemView = (SettingItemView) itemView;
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        // The holder itself handles both long presses and taps on the whole row.
        settingItemView.setOnLongClickListener(this);
        settingItemView.setOnClickListener(this);
    }

    public ZoneMemberHolder(View itemView, Activity activity, int groupId) {
        this(itemView);
        mActivity = activity;
        mProgressUtil = new ProgressDialogHelper(mActivity);
        this.groupId = groupId;
    }

    @Override
    public boolean onLongClick(View v) {
        if (mDelWindow == null) {
            mDelWindow = new ListPopupMenu(mActivity);
            mDelWindow.setData(ResourceUtil.getStringArray(R.array.zone_member_del));
            mDelWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the first menu entry has an action; any other entry just closes the
                    // menu.
                    switch (position) {
                        case 0:
                            showDelMemberDialog();
                            break;
                    }
                    mDelWindow.dismiss();
                }
            });
        }
        mDelWindow.showAtBottom(v);
        // Returning true consumes the long press, so the normal click does not also fire.
        return true;
    }

    //显示删除用户提示框.
    private void showDelMemberDialog() {
        CustomDialog dialog = new CustomDialog(mActivity);
        dialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
        dialog.setMessage(ResourceUtil.getString(R.string.room_detail_member_del_hint));
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button removes the member; either button closes the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    delMember();//删除用户.
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //删除分区中成员
    private void delMember() {
        mProgressUtil.show(ResourceUtil.getString(R.string.room_member_del_ing));
        List<GroupBindUser> groupUsers = ComponentLocator.getDeviceSceneManager().getZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(groupId));
        if (groupUsers != null) {
            // The scan runs from the end and stops at the first match, so at most one entry with
            // the member's user id is removed before the list is sent back.
            for (int index = groupUsers.size() - 1; index >= 0; index--) {
                GroupBindUser user = groupUsers.get(index);
                if (user.id == mGroupMember.userId) {
                    groupUsers.remove(user);//移除打算删除的用户.
                    break;
                }
            }
        }
        // The zone is looked up again by id and paired with the edited list. The callback's first
        // argument is a status code, and only 200 counts as success.
        ComponentLocator.getDeviceSceneManager().setZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(groupId), groupUsers, new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int i, DeviceGroup deviceGroup) {
                mProgressUtil.cancel();//取消对话框,
                if (i != 200) {
                    mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_member_del_failed));
                    return;
                }
                mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_member_del_succ));
            }
        });
    }

    public void bind(ContactInfo contactInfo, boolean isLast) {
        if (contactInfo == null) {
            return;
        }
        mGroupMember = contactInfo;
        if (TextUtils.isEmpty(mGroupMember.name)) {
            settingItemView.getTitleTextView().setText(R.string.str_global_nikename_unset);
        } else {
            settingItemView.getTitleTextView().setText(mGroupMember.name);
        }
        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(mGroupMember.getContact());
        // Only the family head sees the edit arrow.
        if(FamilyManager.isFamilyHead()) {
            settingItemView.setItemArrow(true);//显示编辑.
        }else{
            settingItemView.setItemArrow(false);
        }

        //设备组
        DeviceGroup mDeviceGroup = ComponentLocator.getDeviceSceneManager().getZoneById(groupId);
        // The role label comes from the zone's user record for this member. It reads manager if
        // that record exists and isManager is true; otherwise it reads member, including when no
        // record is found.
        GroupBindUser mGroupBindUser = ComponentLocator.getDeviceSceneManager().getZoneUser(mDeviceGroup, mGroupMember.userId);
        settingItemView.getContentTextView().setText((mGroupBindUser != null && mGroupBindUser.isManager()) ? R.string.room_manager : R.string.room_member);

        // The divider is hidden under the last row.
        settingItemView.setItemLine(!isLast);
        ImageLoader.showWithOptions(mActivity, contactInfo.avatar, settingItemView.getAvatartView(), option);
    }

    @Override
    public void onClick(View v) {
        if (mMemberWindow == null) {
            mMemberWindow = new ListPopupMenu(mActivity);
            mMemberWindow.setData(ResourceUtil.getStringArray(R.array.zone_member_role));
            mMemberWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The menu position is passed straight through as the role choice. Positions 0
                    // and 1 are handled; any other position only closes the menu.
                    switch (position) {
                        case 0:
                            changeRole(0);
                            break;
                        case 1:
                            changeRole(1);
                            break;
                    }
                    mMemberWindow.dismiss();
                }
            });
        }
        mMemberWindow.showAtBottom(v);
    }

    //修改成员角色.
    private void changeRole(final int newRole) {
        mProgressUtil.show(ResourceUtil.getString(R.string.room_member_modifyrole_ing));
        List<GroupBindUser> groupUsers = ComponentLocator.getDeviceSceneManager().getZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(groupId));
        if (groupUsers != null) {
            for (int i = 0; i < groupUsers.size(); i++) {
                GroupBindUser user = groupUsers.get(i);
                if (user.id == mGroupMember.userId) {
                    // Position 0 stores role value 1 and any other choice stores 10. Every entry
                    // with a matching user id is changed, whereas delete stops at the first match.
                    user.role = (newRole == 0) ? 1 : 10;
                }
            }
        }
        // The request and result handling are the same as in delMember, with role-change messages.
        ComponentLocator.getDeviceSceneManager().setZoneUsers(ComponentLocator.getDeviceSceneManager().getZoneById(groupId), groupUsers, new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int i, DeviceGroup deviceGroup) {
                mProgressUtil.cancel();
                if (i != 200) {
                    mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_member_modifyrole_failed));
                    return;
                }
                mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_member_modifyrole_succ));
            }
        });
    }

}

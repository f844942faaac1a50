/*
 * Settings screen for a doorbell's ring-call behaviour. It covers the remote call switch, the call
 * interval, the screen-on switch, either the after-ring or the leave-message option, and the
 * family members who get called. initViews creates and starts a RingCallPresenter, then wires each
 * control so that user actions reach the presenter only after one of its canOperate checks passes.
 * The public set…State, updateMembers and setMemberLimit methods redraw each row from the values
 * passed in. onResume refreshes everything. Members are picked in SelectFamilyMemberActivity and
 * come back through onActivityResult.
 */
package com.cydalin.ui.mdb.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.cydalin.base.BaseFragment;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.activity.SelectFamilyMemberActivity;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.presenter2.RingCallPresenter;
import com.cydalin.ui.mdb.view.AddRingCallMemberView;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class RingCallFragment extends MdbConfigBaseFragment implements View.OnClickListener {
    private SettingItemView remoteCallItem;
    private SettingItemView remoteCallIntervalItem;
    private SettingItemView screenOnItem;
    private SettingItemView afterRingItem;
    private SettingItemView leaveMessageItem;
    private AddRingCallMemberView addMemberView;
    private View addLayout;

    /**
     * Assigned either in initViews or by setPresenter, which casts whatever view-presenter it
     * receives to this type.
     */
    RingCallPresenter presenter;

    public static RingCallFragment newInstance(String deviceId) {
        RingCallFragment f = new RingCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void setPresenter(DeviceView notvalidpresenter) {
        super.setPresenter(notvalidpresenter);
        presenter = (RingCallPresenter) notvalidpresenter;
    }

    @Override
    public void initViews(View view) {
        // Two classes share the name: the presenter2 RingCallPresenter wraps the presenter-package
        // one, which is built around the device looked up by deviceId.
        if (presenter == null)
            presenter = new RingCallPresenter(this, new com.cydalin.ui.mdb.presenter.RingCallPresenter((MdbDevice) (DeviceCenter.getInstance().getDevice(deviceId))));
        setPresenter(presenter);
        presenter.start();

        remoteCallItem = (SettingItemView) view.findViewById(R.id.mdb_siv_ring_remote_call);
        // By the time this runs, the code treats isChecked as the switch's new state. If the full
        // check passes, the row shows loading and sends 1 for on or 0 for off; the loading stops
        // in setRemoteCallState. If the check fails, the switch is flipped back so it still shows
        // the old value.
        remoteCallItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.canOperateWithFull()) {
                    remoteCallItem.startSwitchLoading();
                    int status = remoteCallItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    presenter.setRingCallEnabled(status);
                } else {
                    remoteCallItem.getSwitchToggleButton().setChecked(!remoteCallItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        remoteCallIntervalItem = (SettingItemView) view.findViewById(R.id.mdb_siv_ring_remote_call_interval);
        remoteCallIntervalItem.setOnClickListener(this);

        screenOnItem = (SettingItemView) view.findViewById(R.id.mdb_siv_ring_mdb_screen_on);
        // Same pattern as the remote call switch, but the new state goes to setOption and is
        // logged first.
        screenOnItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.canOperateWithFull()) {
                    int status = screenOnItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    Logs.debug("RingCallFragment", "mRingScreenOn status:" + status);
                    screenOnItem.startSwitchLoading();
                    presenter.setOption(status);
                } else {
                    screenOnItem.getSwitchToggleButton().setChecked(!screenOnItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        leaveMessageItem = (SettingItemView) view.findViewById(R.id.mdb_siv_visitor_leave_message);
        afterRingItem = (SettingItemView) view.findViewById(R.id.mdb_siv_ring_mdb_after_ring);
        final CustomTipsView tipsCapture = (CustomTipsView) view.findViewById(R.id.ctv_ring_capture_tips);
        final CustomTipsView tipsCall = (CustomTipsView) view.findViewById(R.id.ctv_ring_call_tips);

        // Leave-message support decides which row exists. With support, the leave-message row and
        // two tips are shown; the capture tip opens the visitor cloud list with filter 1 and the
        // call tip with filter 2. Without support, only the after-ring row is shown and both tips
        // are hidden.
        if (deviceInfo.isLeaveMessageSupported()) {
            leaveMessageItem.setOnClickListener(this);
            leaveMessageItem.setVisibility(View.VISIBLE);
            afterRingItem.setVisibility(View.GONE);
            tipsCapture.setVisibility(View.VISIBLE);
            tipsCapture.setOnTipclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openVisitorCloudFiltered(getActivity(), deviceId, 1);
                }
            });
            tipsCall.setVisibility(View.VISIBLE);
            tipsCall.setOnTipclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openVisitorCloudFiltered(getActivity(), deviceId, 2);
                }
            });
        } else {
            afterRingItem.setOnClickListener(this);
            leaveMessageItem.setVisibility(View.GONE);
            afterRingItem.setVisibility(View.VISIBLE);
            tipsCapture.setVisibility(View.GONE);
            tipsCall.setVisibility(View.GONE);
        }

        ImageButton btnAdd = (ImageButton) view.findViewById(R.id.btn_add_person);
        addLayout = view.findViewById(R.id.mdb_rl_add_layout);
        // Adding a member first asks presenter.canOperate and then opens the member picker.
        // Removing one passes the index and the member list to the presenter with the flag false,
        // in contrast to the true used when a picker result arrives.
        addMemberView = (AddRingCallMemberView) view.findViewById(R.id.aiv_add_person);
        addMemberView.setAddButton(btnAdd);
        addMemberView.setOnOperateListener(new AddRingCallMemberView.OnOperateListener<List<FamilyMemberInfo>>() {
            @Override
            public void onAddClicked(List<FamilyMemberInfo> members) {
                if (presenter.canOperate()) {
                    openMemberSelector(members, RingCallFragment.this);
                }
            }

            @Override
            public void onMemberRemoved(int index, List<FamilyMemberInfo> members) {
                if (presenter.canOperate()) presenter.applyMemberSelection(index, members, false);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each row opens the host's select dialog with its own type code, but only after the
        // permission check passes. The host activity must be an MdbCommentSelectActivity,
        // otherwise the cast throws. The interval row passes deviceInfo.id, while the other rows
        // pass deviceId.
        int resId = v.getId();
        switch (resId) {
            case R.id.mdb_siv_ring_remote_call_interval:
                if (presenter.canOperateWithPermission()) ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 10, deviceInfo.id);
                break;
            case R.id.mdb_siv_ring_mdb_after_ring:
                if (presenter.canOperateWithPermission()) ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 1, deviceId);
                break;
            case R.id.mdb_siv_visitor_leave_message:
                if (presenter.canOperateWithPermission()) ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 17, deviceId);
                break;
            default:
                break;
        }
    }

    /**
     * Each state setter stops the switch spinner first, then applies enabled and alpha, then the
     * checked state, then the sync indicator.
     */
    public void setRemoteCallState(boolean status, boolean enabled, boolean alpha, boolean isLoading) {
        remoteCallItem.stopSwitchLoading();
        remoteCallItem.setItemEnabledWithAlpha(enabled, alpha);
        remoteCallItem.getSwitchToggleButton().setChecked(status);
        remoteCallItem.setSynVisible(isLoading);
    }

    public void setIntervalText(String text) {
        remoteCallIntervalItem.getContentTextView().setText(text);
    }

    public void setScreenOnState(boolean status, boolean enabled, boolean alpha, boolean isLoading) {
        screenOnItem.stopSwitchLoading();
        screenOnItem.setItemEnabledWithAlpha(enabled, alpha);
        screenOnItem.getSwitchToggleButton().setChecked(status);
        screenOnItem.setSynVisible(isLoading);
    }

    /**
     * This row has no switch; it shows the status text and optionally an arrow.
     */
    public void setLeaveMessageState(String status, boolean showArrow, boolean enabled, boolean alpha, boolean isLoading) {
        leaveMessageItem.setItemArrow(showArrow);
        leaveMessageItem.setItemEnabledWithAlpha(enabled, alpha);
        leaveMessageItem.getContentTextView().setText(status);
        leaveMessageItem.setSynVisible(isLoading);
    }

    /**
     * Despite its name, this method updates the interval row. If the presenter's ring-call limit
     * is 0, the row is disabled whatever enabled and alpha say.
     */
    public void setAfterRingState(boolean enabled, boolean alpha, boolean isLoading) {
        remoteCallIntervalItem.setSynVisible(isLoading);
        if (presenter.getRingCallLimit() == 0) {
            remoteCallIntervalItem.setItemEnabledWithAlpha(false, false);
        } else {
            remoteCallIntervalItem.setItemEnabledWithAlpha(enabled, alpha);
        }
    }

    /**
     * Every member update also restarts the guide chain.
     */
    public void updateMembers(List<FamilyMemberInfo> list, boolean canOperate, boolean isLoading) {
        addMemberView.setOperateState(canOperate, isLoading);
        addMemberView.setMembers(list);

        showAddMemberGuide();
    }

    /**
     * Passes the limit straight to removeMember on the member view.
     */
    public void setMemberLimit(int max) {
        addMemberView.removeMember(max);
    }

    /**
     * The add-member guide comes first. When it has already been shown, or once its dialog is
     * dismissed, the screen-on guide follows. The screen-on guide appears only if it has not been
     * shown yet and its row is currently on screen.
     */
    private void showAddMemberGuide() {
        if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_CALL_ADD)) {
            showScreenOnGuide();
        } else {
            final CommonGuideDialog dialog = new CommonGuideDialog();
            dialog.showGuide(UserShowGuideUtils.GuideKey.MDB_CALL_ADD, addLayout);
            dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismissed(BaseDialogFragment fragment) {
                    showScreenOnGuide();
                }
            });
            dialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_CALL_ADD.name());
        }
    }

    private void showScreenOnGuide() {
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_SCREEN_ON) && screenOnItem.isShown()) {
            CommonGuideDialog dialog = new CommonGuideDialog();
            dialog.showGuide(UserShowGuideUtils.GuideKey.MDB_SCREEN_ON, screenOnItem);
            dialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_SCREEN_ON.name());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the member picker.
        presenter.refreshAll();
    }

    /**
     * The picker opens only when the device is remotely connected. The list is cast to ArrayList
     * so it can travel as a Serializable extra, which means callers must pass an ArrayList. The
     * result returns with request code 0x1007.
     */
    public void openMemberSelector(List<FamilyMemberInfo> members, BaseFragment fragment) {
        if (deviceInfo != null && deviceInfo.isRemoteConnected()) {
            Intent i = new Intent(fragment.getContext(), SelectFamilyMemberActivity.class);
            i.putExtra("family_member_list", (ArrayList) members);
            fragment.startActivityForResult(i, 0x1007);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked. Any result that carries data is read as the
        // chosen member list and applied with index 0 and the flag true.
        if (data != null) {
            ArrayList<FamilyMemberInfo> members = (ArrayList<FamilyMemberInfo>) data.getSerializableExtra("family_member_list");
            presenter.applyMemberSelection(0, members, true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_ring_call_fragment;
    }
}

/*
 * Runs the ring-call settings screen: the main switch, the screen-on option, two interval labels
 * and the list of family members who receive ring calls. On start it asks the model for the saved
 * ring-call user ids, then fetches the family member list, marks the saved ids as selected and
 * hands the list to RingCallFragment. refreshOnLoad is false while that two-step load runs and is
 * set back to true when it ends, whether it succeeds or fails. Saving a new selection builds the
 * id list with selectedMemberIds and redraws the member list only on a 200 result. Every callback
 * checks that the weakly held view is still attached before touching it.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.bean.RingCallSettings;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.mdb.config.RingCallFragment;
import com.cydalin.ui.mdb.contract.BaseView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RingCallPresenter extends BasePresenter {

    /**
     * Fully qualified because the model class has the same simple name as this presenter.
     */
    private com.cydalin.ui.mdb.presenter.RingCallPresenter settings;

    public RingCallPresenter(RingCallFragment fragment, com.cydalin.ui.mdb.presenter.RingCallPresenter model) {
        super(model, fragment);
        bindView(fragment);
        settings = model;
    }

    @Override
    public void bindView(BaseView view) {
        this.view = new WeakReference<>((RingCallFragment) view);
    }

    @Override
    public void start() {
        super.start();
        loadRingCallUsers();
    }

    @Override
    public ArrayList<Integer> selectedMemberIds(int position, List<FamilyMemberInfo> items, boolean isOpenRingCall) {
        // Only entries with isMsgSelect set contribute ids; null entries are skipped.
        ArrayList<Integer> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            FamilyMemberInfo info = items.get(i);
            if (info != null && info.isMsgSelect) {
                // When isOpenRingCall is false, the entry at position is left out. Example: three
                // selected members, position 1, isOpenRingCall false gives the ids of entries 0
                // and 2.
                if (isOpenRingCall || position != i) {
                    selected.add(info.user_id);
                }
            }
        }
        return selected;
    }

    public void setRingCallEnabled(int what) {
        // The callback reports the result code and redraws both the call section and the switch
        // section.
        settings.setRingCall(what, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                if (isViewAttached()) {
                    view.get().showSettingResult(i);
                    refreshCallSettings();
                    refreshSwitches();
                }
            }
        });
        // The usage event is sent right away, whether or not the write succeeds, and any value
        // other than 1 logs the "off" action.
        String action = what == 1 ? "shebei-shezhi-my-anlinghujiaokai" : "shebei-shezhi-my-anlinghujiaoguan";
        settings.uploadUsageEvent("shebei-shezhi", "shebei-shezhi-my", action, 1);
    }

    public void applyMemberSelection(int position, final List<FamilyMemberInfo> items, final boolean isOpenRingCall) {
        if (!isViewAttached()) return;

        // The progress hint is shown before the empty check, so an empty or null list dismisses it
        // again at once.
        view.get().showSnackbar(R.string.zone_setting_hint);

        if (CollectionUtils.isEmpty(items)) {
            view.get().dismissLoading();
            return;
        }

        final ArrayList<Integer> selected = selectedMemberIds(position, items, isOpenRingCall);

        settings.saveRingCallUsers(selected, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int i, Void aVoid) {
                if (!isViewAttached()) return;
                view.get().dismissLoading();
                // Only a 200 result updates the members; for any other code the loading indicator
                // is dismissed and nothing else changes.
                if (200 == i) {
                    if (isOpenRingCall) {
                        // The screen-on flag passed to the list needs both a remote connection and
                        // group-management rights.
                        boolean isRingViewOn = settings.isRemoteConnected() && settings.canManageGroup();
                        ((RingCallFragment) view.get()).updateMembers(items, settings.canManageGroup(), isRingViewOn);
                    } else {
                        ((RingCallFragment) view.get()).setMemberLimit(position);
                    }
                }
            }
        });
    }

    @Override
    public void refreshAll() {
        // No attachment check is needed here because each refresh method checks on its own.
        refreshSwitches();
        refreshCallSettings();
        refreshRingInterval();
        refreshOptions();
        refreshCallInterval();
    }

    private void refreshSwitches() {
        if (isViewAttached()) {
            ((RingCallFragment) view.get()).setAfterRingState(settings.canManageGroup(),
                    isReadyAndAllowed() && settings.getRingCall() == 1,
                    settings.isRingActionIntervalOn());
        }
    }

    private void refreshCallSettings() {
        if (isViewAttached()) {
            ((RingCallFragment) view.get()).setRemoteCallState(settings.getRingCall() == 1, true,
                    isReadyAndAllowed(), settings.isRingCallOn());
        }
    }

    private void refreshRingInterval() {
        if (isViewAttached()) {
            // Maps the stored interval to an array index as value/15 - 1 using integer division:
            // 45 gives 2, 15 gives 0, and 50 gives 2.
            int indexInterval = settings.getRingActionInterval()/15 - 1;
            String[] items = ResourceUtil.getStringArray(R.array.mdb_ring_call_interval_arrays);
            // Any value that falls outside the array, such as 0 (index -1), uses index 2, so the
            // array must hold at least three entries.
            if(indexInterval < 0 || indexInterval > items.length - 1){
                indexInterval = 2; // default
            }

            ((RingCallFragment) view.get()).setIntervalText(items[indexInterval]);
        }
    }

    private void refreshOptions() {
        if (isViewAttached()) {
            ((RingCallFragment) view.get()).setScreenOnState(settings.getRingView() != 0, settings.canManageGroup(),
                    isReadyAndAllowed(), settings.isRingViewOn());
        }
    }

    private void refreshCallInterval() {
        if (isViewAttached()) {
            int ring_interval = settings.getRingLeaveMessageDuration();
            // Same mapping as the ring interval, applied to the leave-message duration, with the
            // same fallback to index 2.
            int index = ring_interval/15 - 1;
            String[] items = ResourceUtil.getStringArray(R.array.mdb_ring_call_interval_arrays);
            if(index < 0 || index > items.length - 1){
                index = 2; // default
            }
            ((RingCallFragment) view.get()).setLeaveMessageState(items[index], settings.canManageGroup(),
                    settings.canManageGroup(), isReadyAndAllowed(), settings.isRingLeaveMessageOn());
        }
    }

    private void loadRingCallUsers() {
        if (!isViewAttached()) return;

        // Cleared for the whole load; both the failure path below and loadFamilyMembers set it
        // back to true.
        refreshOnLoad = false;
        if (loading) {
            view.get().showSnackbar(R.string.submsg_get_rule_loading);
        }
        settings.queryRingCallUsers(new ResultCallback<RingCallSettings>() {
            @Override
            public void onResultCallback(int i, RingCallSettings ringCallSettings) {
                if (i == 200 && ringCallSettings != null) {
                    // The saved ids go on to the member fetch, which does the marking and the
                    // dismissal of the loading indicator.
                    List<Integer> selected = ringCallSettings.getRing_call_users();
                    loadFamilyMembers(selected);
                } else {
                    // On a non-200 code or a null result, the member list is cleared by passing
                    // null.
                    refreshOnLoad = true;
                    if (isViewAttached() && loading) {
                        view.get().dismissLoading();
                    }
                    if (isViewAttached()) {
                        ((RingCallFragment) view.get()).updateMembers(null, settings.canManageGroup(), isReadyAndAllowed());
                    }
                }
            }
        });
    }

    private void loadFamilyMembers(final List<Integer> selected) {
        FamilyServiceHolder.getService().getBlacklist(null, FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int i, List<FamilyMemberInfo> familyMemberInfos) {
                // Reset before the attachment check, so it is restored even if the view is already
                // gone.
                refreshOnLoad = true;
                if (!isViewAttached()) return;
                if (loading) {
                    view.get().dismissLoading();
                }
                // Members are shown only on a 200 result with a non-empty list; otherwise the list
                // is cleared with null.
                if (i == 200 && CollectionUtils.isNotEmpty(familyMemberInfos)) {
                    markSelectedMembers(familyMemberInfos, selected);
                    ((RingCallFragment) view.get()).updateMembers(familyMemberInfos, settings.canManageGroup(), isReadyAndAllowed());
                } else {
                    ((RingCallFragment) view.get()).updateMembers(null, settings.canManageGroup(), isReadyAndAllowed());
                }
            }
        });
    }

    private void markSelectedMembers(List<FamilyMemberInfo> members, List<Integer> selected) {
        // With no saved ids, only the family header is preselected. Otherwise each member whose
        // user_id appears in the saved list is marked.
        boolean markAll = CollectionUtils.isEmpty(selected);
        for (FamilyMemberInfo info : members) {
            if (info == null) continue;

            if (markAll) {
                if (info.isFamilyHeader()) {
                    info.isMsgSelect = true;
                }
                continue;
            }

            for (int i : selected) {
                if (info.user_id == i) {
                    // Flags are only ever set to true here; a member that is already marked stays
                    // marked.
                    info.isMsgSelect = true;
                }
            }
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String s, Querying.QueryResultType queryResultType) {

    }

    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {

    }

    public void setOption(int what) {
        // Writes the screen-on option and redraws only that row after reporting the result code.
        settings.setRingView(what, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                if (isViewAttached()) {
                    view.get().showSettingResult(i);
                    refreshOptions();
                }
            }
        });
    }

    public int getRingCallLimit() {
        // Passes the model's ring-call value through unchanged.
        return settings.getRingCallValue();
    }

    @Override
    public void onEventCode(int i) {
        // Code 10 redraws the ring interval and 17 the leave-message interval; code 1 and any
        // other code do nothing.
        switch (i) {
            case 10:
                refreshRingInterval();
                break;
            case 17:
                refreshCallInterval();
                break;
            case 1:
                break;
        }
    }
}

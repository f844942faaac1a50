/*
 * Builds the door lock's privilege list by merging four asynchronous replies: the lock's user
 * records, the family members, and, for the family head only, registered and unregistered invites.
 * reload clears state and sends all four requests. Each callback sets its flag and calls
 * mergeAndPublish, and only the call that sees all four flags set does the merge. The lock records
 * are split into maps keyed by temp id and by phone. Members and invites claim records from those
 * maps, and any records left over are marked cancelled. The sorted result goes to
 * PrivilegeListPresenter.showUsers, and the held state is then cleared.
 */
package com.cydalin.ui.doorlock.privilegelist;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.userlist.UserListParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PrivilegeListLoader extends BasePresenter {
    private PrivilegeListPresenter presenter;
    private UserListContract.PrivilegeListView view;
    private DoorLock doorLock;
    /**
     * Each flag turns true once its request has answered or been skipped; merging waits for all
     * four.
     */
    private boolean adapterLoaded;
    private boolean memberLoaded;
    private boolean inviteLoaded;
    private boolean unregisterLoaded;
    /**
     * Replies are held until all four arrive. lockInfos and familyMembers are replaced only by
     * successful non-empty replies; the invite lists are replaced by any successful reply, which
     * may be null.
     */
    private ArrayList<DLockAdapterInfo> lockInfos;
    private ArrayList<FamilyMemberInfo> familyMembers;
    private ArrayList<FamilyInviteInfo> inviteInfos;
    private ArrayList<FamilyUnregisterInviteInfo> unregisterInvites;
    /**
     * Reused output buffer; it is cleared before each merge and again by resetLoadState right
     * after publishing, so the presenter must copy it.
     */
    private ArrayList<DLockAdapterInfo> mergedList;

    /**
     * Reads the view and the door lock from the presenter, so the presenter's model must already
     * be a UserListParams when this runs.
     */
    public PrivilegeListLoader(BaseMvpFragment fragment, PrivilegeListPresenter presenter) {
        super((BaseActivity) fragment.getActivity());
        this.presenter = presenter;
        this.view = this.presenter.getView();
        this.doorLock = ((UserListParams) presenter.getModel()).getDoorLock();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onAttach(BaseActivity activity) {

    }

    /**
     * Flags are reset before any request goes out so a reply from this round cannot combine with
     * flags left from an earlier one. The requests run concurrently; whichever callback completes
     * the set does the merge.
     */
    public void reload() {
        resetLoadState();
        loadPrivileges();
        loadFamilyMembers();
        loadUnregisterInvites();
        loadInvites();
    }

    private void loadPrivileges() {
        DoorLockManager.getInstance().getDoorLockList("DoorlockPrivilegeListActivity", doorLock.id, new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int status, ArrayList<DLockAdapterInfo> list) {
                // A failed or empty reply still sets the flag, so the merge runs and then
                // publishes nothing.
                adapterLoaded = true;
                if (status == 200 && list != null && !list.isEmpty()) {
                    lockInfos = list;
                }
                mergeAndPublish();
            }
        });
    }

    private void loadFamilyMembers() {
        FamilyServiceHolder.getService().getBlacklist("DoorlockPrivilegeListActivity", FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyMemberInfo> list) {
                memberLoaded = true;
                if (status == 200 && list != null && !list.isEmpty()) {
                    familyMembers = (ArrayList<FamilyMemberInfo>) list;
                }
                mergeAndPublish();
            }
        });
    }

    private void loadUnregisterInvites() {
        // Non-head users get no invite data; the flag is set at once without merging, leaving the
        // merge to the network callbacks.
        if (!FamilyManager.isFamilyHead()) {
            unregisterLoaded = true;
            return;
        }
        FamilyServiceHolder.getService().getUnregisterInvites("DoorlockPrivilegeListActivity", FamilyManager.getId(), new ResultCallback<List<FamilyUnregisterInviteInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyUnregisterInviteInfo> list) {
                unregisterLoaded = true;
                // On success the list is stored even when null; mergeUnregistered accepts null or
                // empty lists.
                if (status == 200) {
                    unregisterInvites = (ArrayList<FamilyUnregisterInviteInfo>) list;
                }
                mergeAndPublish();
            }
        });
    }

    private void loadInvites() {
        if (!FamilyManager.isFamilyHead()) {
            inviteLoaded = true;
            return;
        }
        FamilyServiceHolder.getService().getInvites("DoorlockPrivilegeListActivity", new ResultCallback<List<FamilyInviteInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyInviteInfo> list) {
                inviteLoaded = true;
                if (status == 200) {
                    inviteInfos = (ArrayList<FamilyInviteInfo>) list;
                }
                mergeAndPublish();
            }
        });
    }

    private void mergeAndPublish() {
        // Callbacks can race; string literals are interned, so every instance locks the same
        // monitor and merges never overlap.
        synchronized ("DoorlockPrivilegeListActivity") {
            // Re-read because the view may have detached since construction.
            this.view = presenter.getView();
            if (!adapterLoaded || !memberLoaded || !inviteLoaded || !unregisterLoaded)
                return;
            if (view != null) {
                // 局部mergedList数据源已加载，已加载数据是空的话，无需往下merge
                if (lockInfos == null || lockInfos.isEmpty()
                        || familyMembers == null || familyMembers.isEmpty()) {
                    // showUsers ignores null, so the screen keeps whatever it showed before.
                    presenter.showUsers(null);
                    return;
                }
                // 已加载数据分门别类归档 //
                int count = lockInfos.size();
                // Splits lock records three ways: those without temp data go straight to tempList;
                // registered temp users are keyed by temp_id; unregistered ones are keyed by
                // temp_phone. The first record per key wins. A later duplicate has its temp data
                // cleaned and joins tempList. Example: temp ids 7, 7 → the first goes to
                // adapterMap, the second becomes a plain record.
                HashMap<Integer, DLockAdapterInfo> adapterMap = new HashMap<>(count);
                HashMap<String, DLockAdapterInfo> adapterMap3 = new HashMap<>(count);
                ArrayList<DLockAdapterInfo> tempList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    DLockAdapterInfo info = lockInfos.get(i);
                    if (!info.temp.hasTemp()) {
                        // 没有临时用户信息
                        tempList.add(info);
                    } else if (info.temp.temp_id > 0){
                        // 当前是注册临时用户
                        if (adapterMap.containsKey(info.temp.temp_id)) {
                            // 前面有相同的 注册临时用户
                            info.temp.clean();
                            tempList.add(info);
                        } else {
                            adapterMap.put(info.temp.temp_id, info);
                        }
                    } else {
                        // 当前是未注册临时用户
                        if (adapterMap3.containsKey(info.temp.temp_phone)) {
                            // 前面有相同的 未注册临时用户
                            info.temp.clean();
                            tempList.add(info);
                        } else {
                            adapterMap3.put(info.temp.temp_phone, info);
                        }
                    }
                }
                // 成员、注册邀请 vs 已加载数据 // 未注册邀请 vs 已加载数据 // 输出 //
                if (mergedList == null)
                    mergedList = new ArrayList<>();
                mergedList.clear();
                // Members and registered invites claim records by id, and unregistered invites
                // claim them by phone. tempList is appended last, and the sort then sets the final
                // order.
                mergeMembers(adapterMap);
                mergeUnregistered(adapterMap3);
                mergedList.addAll(tempList);
                Collections.sort(mergedList, new PrivilegeComparator());
                // The presenter copies the list before resetLoadState below empties mergedList.
                presenter.showUsers(mergedList);
                resetLoadState();
                return;
            }
            // Reached only with no view attached.
            presenter.showUsers(null);
        }
    }

    private void mergeMembers(HashMap<Integer, DLockAdapterInfo> adapterMap) {
        for (FamilyMemberInfo member : familyMembers) {
            // A member reuses the lock record whose temp_id equals the member's user id, and
            // removes it from the map so it is not later marked cancelled.
            DLockAdapterInfo adapterInfo = adapterMap.get(member.user_id);
            if (adapterInfo == null) {
                adapterInfo = new DLockAdapterInfo();
                // New entries get backLocking false when the lock supports temporary codes,
                // otherwise null.
                adapterInfo.base.backLocking = doorLock.supportsTempCode() ? false : null;
            } else {
                adapterMap.remove(member.user_id);
            }
            adapterInfo.bind.bind_id = member.user_id;
            adapterInfo.bind.bind_name = member.name;
            adapterInfo.bind.bind_phone = member.phone;
            adapterInfo.bind.bind_email = member.email;
            adapterInfo.bind.bind_avatar = member.avatar;
            adapterInfo.bind.bind_avatarMd5 = member.md5_file;
            // The entry keeps lock data from the matched record but drops its temp details, since
            // it is now a bound member.
            adapterInfo.temp.clean();
            // The head is put at the front here, but the final order is set by the sort.
            if (member.isFamilyHeader()) {
                mergedList.add(0, adapterInfo);
            } else {
                mergedList.add(adapterInfo);
            }
        }
        if (inviteInfos != null && !inviteInfos.isEmpty()) {
            for (FamilyInviteInfo inviteInfo : inviteInfos) {
                // Invites with status approve are skipped; every other invite becomes a temp entry
                // carrying its own status.
                if ("approve".equals(inviteInfo.status)) {
                    continue;
                }
                DLockAdapterInfo adapterInfo = adapterMap.get(inviteInfo.user_id);
                if (adapterInfo == null) {
                    adapterInfo = new DLockAdapterInfo();
                } else {
                    adapterMap.remove(inviteInfo.user_id);
                }
                adapterInfo.temp.temp_name = inviteInfo.user_name;
                adapterInfo.temp.temp_phone = inviteInfo.phone;
                adapterInfo.temp.temp_email = inviteInfo.email;
                adapterInfo.temp.temp_avatar = inviteInfo.avatar;
                adapterInfo.temp.temp_id = inviteInfo.user_id;
                adapterInfo.temp.invite_id = inviteInfo.invite_id;
                adapterInfo.temp.temp_status = inviteInfo.status;
                mergedList.add(adapterInfo);
            }
        }
        // Registered temp records claimed by no member or invite stay listed, flagged cancel.
        if (adapterMap.size() > 0) {
            for (Integer id : adapterMap.keySet()) {
                DLockAdapterInfo oldInfo = adapterMap.get(id);
                oldInfo.temp.temp_status = "cancel";
                mergedList.add(oldInfo);
            }
        }
    }

    private void mergeUnregistered(HashMap<String, DLockAdapterInfo> adapterMap) {
        if (unregisterInvites != null && !unregisterInvites.isEmpty()) {
            for (FamilyUnregisterInviteInfo invite : unregisterInvites) {
                // Only invites for the current family id are merged.
                if (invite.home_id != FamilyManager.getId())
                    continue ;
                DLockAdapterInfo adapterInfo = adapterMap.get(invite.phone);
                if (adapterInfo == null) {
                    adapterInfo = new DLockAdapterInfo();
                    adapterInfo.base.backLocking = doorLock.supportsTempCode() ? false : null;
                } else {
                    adapterMap.remove(invite.phone);
                }
                adapterInfo.temp.temp_name = invite.nick_name;
                adapterInfo.temp.temp_phone = invite.phone;
                adapterInfo.temp.temp_avatar = invite.avatar;
                // Unregistered invites always show as new, whatever the matched record held.
                adapterInfo.temp.temp_status = "new";
                mergedList.add(adapterInfo);
            }
        }
        // Unclaimed phone-keyed records are kept and flagged cancel, as for registered ones.
        if (adapterMap.size() > 0) {
            for (String phone : adapterMap.keySet()) {
                DLockAdapterInfo oldInfo = adapterMap.get(phone);
                oldInfo.temp.temp_status = "cancel";
                mergedList.add(oldInfo);
            }
        }
    }

    /**
     * Clears the flags and empties the held lists in place. These are the list objects received
     * from the callbacks, so their contents are gone afterwards.
     */
    private void resetLoadState() {
        adapterLoaded = false;
        memberLoaded = false;
        unregisterLoaded = false;
        inviteLoaded = false;
        if (mergedList != null)
            mergedList.clear();
        if (lockInfos != null)
            lockInfos.clear();
        if (familyMembers != null)
            familyMembers.clear();
        if (inviteInfos != null)
            inviteInfos.clear();
        if (unregisterInvites != null)
            unregisterInvites.clear();
    }

    /**
     * Orders entries: head first; then bound entries by ascending bind_id with unbound ones after
     * them; then by lock_id with missing ids last; then by temp_id with non-positive ids last.
     * Example: bind ids 3 and 5 → 3 − 5 = −2, so 3 sorts first.
     */
    class PrivilegeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            DLockAdapterInfo info1 = (DLockAdapterInfo) lhs;
            DLockAdapterInfo info2 = (DLockAdapterInfo) rhs;
            if (info1.base.isHead)
                return -1;
            if (info2.base.isHead)
                return 1;
            if (info1.bind.bind_id != info2.bind.bind_id) {
                if (!info1.bind.hasBind())
                    return 1;
                if (!info2.bind.hasBind())
                    return -1;
                return info1.bind.bind_id - info2.bind.bind_id;
            }
            if (info1.base.lock_id != info2.base.lock_id) {
                if (!info1.base.hasLockId())
                    return 1;
                if (!info2.base.hasLockId())
                    return -1;
                return info1.base.lock_id - info2.base.lock_id;
            }
            if (info1.temp.temp_id != info2.temp.temp_id) {
                // A temp_id of zero or below marks no registered temp user, so such entries go
                // after those with one.
                if (info1.temp.temp_id <= 0)
                    return 1;
                if (info2.temp.temp_id <= 0)
                    return -1;
                return info1.temp.temp_id - info2.temp.temp_id;
            }
            return 0;
        }
    }
}

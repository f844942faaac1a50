/*
 * Builds a door lock's user list by joining two asynchronous results: the lock's privilege entries
 * from DLockPrivilegeManager and the family members from the family service. loadData clears state
 * and starts both requests. Each callback stores its data, marks itself loaded and posts a message
 * to a main-looper handler, which calls buildAdapterList. That method waits until all four load
 * flags are set. It then pairs lock entries with members by temporary id or phone, sorts them,
 * passes the list to the fragment and clears state so the next load starts fresh.
 */
package com.cydalin.ui.smartDoor.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.smartDoor.activity.SmartDoorBaseActivity;
import com.cydalin.ui.smartDoor.fragment.DoorlockUserListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DoorLockListPresenter extends BasePresenter {

    private SmartDoorDevice device;
    /**
     * doorLockLoaded and familyLoaded are set by the callbacks, started and requested by loadData;
     * buildAdapterList needs all four true, and resetState clears them.
     */
    private boolean doorLockLoaded;
    private boolean familyLoaded;
    private boolean started;
    private boolean requested;
    private ArrayList<FamilyMemberInfo> familyMembers;
    private ArrayList<FamilyInviteInfo> familyInvites;
    private ArrayList<FamilyUnregisterInviteInfo> unregisterInvites;
    private ArrayList<DLockAdapterInfo> doorLockInfos;
    /**
     * Reused across builds: it is cleared and refilled each time, then handed to the fragment.
     */
    private ArrayList<DLockAdapterInfo> adapterList;
    private boolean visible;
    private DoorlockUserListFragment view;
    private SmartDoorBaseActivity activity;

    public DoorLockListPresenter(DoorlockUserListFragment smartDoorDLockUserListFragment, SmartDoorDevice smartDoorDevice) {
        // The fragment must already be attached, since its activity is cast and passed to
        // BasePresenter.
        super((BaseActivity)smartDoorDLockUserListFragment.getActivity());
        this.view = smartDoorDLockUserListFragment;
        this.device = smartDoorDevice;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // The cast requires the host to be a SmartDoorBaseActivity.
        activity = (SmartDoorBaseActivity) baseActivity;
    }

    @Override
    public void initHandler() {
        // Posting through the main looper makes buildAdapterList and view.showUserList run on the
        // UI thread whichever thread the callbacks arrive on; what 1 comes from the lock callback,
        // 2 from the family callback, and 3 and 4 take the same path.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case 2:
                    case 3:
                    case 4:
                    case 1:
                        buildAdapterList();
                        break;
                }
            }
        };
    }

    /**
     * 加载数据
     */
    public void loadData() {
        resetState();

        requestDoorLocks();
        requestFamily();
        // The flags are set after both requests start; since builds run only from handler
        // messages, a build after loadData returns on the main thread sees them set.
        requested = true;
        started = true;
    }

    /**
     * 获取设备的门锁用户列表
     */
    private void requestDoorLocks() {
        // The same string literal is passed as the first argument here and used as the lock object
        // in buildAdapterList.
        DLockPrivilegeManager.getInstance().getLockPrivileges("DoorlockPrivilegeListActivity", device.id, new ResultCallback() {
            @Override
            public void onResultCallback(int errcode, Object result) {
                onDoorLockResult(errcode, (ArrayList) result);
            }

            public void onDoorLockResult(int statusCode, ArrayList<DLockAdapterInfo> privileges) {
                doorLockLoaded = true;
                // A failed or empty reply keeps the previous list, null or cleared by resetState,
                // which leads buildAdapterList to show null; loaded is still set so the build is
                // not blocked.
                if (statusCode == 200 && privileges != null && !privileges.isEmpty()) {
                    doorLockInfos = privileges;
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取家庭的成员
     */
    private void requestFamily() {
        // Family members come from the service's getBlacklist call for the current family id.
        FamilyServiceHolder.getService().getBlacklist("DoorlockPrivilegeListActivity", FamilyManager.getId(), new ResultCallback() {
            @Override
            public void onResultCallback(int errcode, Object result) {
                onFamilyResult(errcode, (List) result);
            }

            public void onFamilyResult(int statusCode, List<FamilyMemberInfo> familyInfos) {
                familyLoaded = true;
                if (statusCode == 200 && familyInfos != null && !familyInfos.isEmpty()) {
                    // The cast assumes the service returns an ArrayList.
                    familyMembers = (ArrayList<FamilyMemberInfo>) familyInfos;
                }
                Message message = handler.obtainMessage();
                message.what = 2;
                message.arg1 = statusCode;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 创建适配器（list）
     */
    private void buildAdapterList() {
        // String literals are interned, so any code synchronizing on this same literal shares the
        // lock.
        synchronized ("DoorlockPrivilegeListActivity") {
            if (!doorLockLoaded || !familyLoaded || !started || !requested) {
                return;
            }
            // If either source gave nothing, the fragment receives null instead of a list.
            if (doorLockInfos == null || doorLockInfos.isEmpty() ||
                    familyMembers == null || familyMembers.isEmpty()) {
                view.showUserList(null);
                return;
            }
            // Partitions entries: those with a positive temp_id are keyed by id and other
            // temporary users by phone, while entries without temporary info go to errorInfos. For
            // example, two entries with temp_id 7 keep the first in the map; the second has its
            // temp cleaned and lands in errorInfos.
            int doorLockNum = doorLockInfos.size();
            HashMap<Integer, DLockAdapterInfo> tempIdMap = new HashMap<>(doorLockNum);
            HashMap<String, DLockAdapterInfo> tempNameMap = new HashMap<>(doorLockNum);
            ArrayList<DLockAdapterInfo> errorInfos = new ArrayList<>(doorLockNum);
            for (int i = 0; i < doorLockNum; i++) {
                DLockAdapterInfo curInfo = doorLockInfos.get(i);
                if (curInfo.temp.hasTemp()) {
                    if (curInfo.temp.temp_id > 0) {
                        if (tempIdMap.containsKey(curInfo.temp.temp_id)) {
                            // 临时用户ID重复
                            curInfo.temp.clean();
                            errorInfos.add(curInfo);
                        } else {
                            tempIdMap.put(curInfo.temp.temp_id, curInfo);
                        }
                    } else {
                        if (tempNameMap.containsKey(curInfo.temp.temp_phone)) {
                            // 临时用户手机号重复
                            curInfo.temp.clean();
                            errorInfos.add(curInfo);
                        } else {
                            tempNameMap.put(curInfo.temp.temp_phone, curInfo);
                        }
                    }
                } else {
                    // 无临时用户信息
                    errorInfos.add(curInfo);
                }
            }

            // Appends bound members (the family header at index 0), then pending invites and
            // unmatched ids, then unregistered invites and unmatched phones, then errorInfos; the
            // sort then sets the final order.
            if (adapterList == null) {
                adapterList = new ArrayList<>();
            }
            adapterList.clear();

            mergeBindMembers(tempIdMap);
            mergeTempUsers(tempNameMap);

            adapterList.addAll(errorInfos);
            Collections.sort(adapterList, new AdapterInfoComparator());

            // 显示
            view.showUserList(adapterList);
            // Clearing the flags makes later handler messages return early until loadData runs
            // again.
            resetState();
        }
    }

    /**
     * 融合绑定用户
     *
     * @param tempIdMap
     */
    private void mergeBindMembers(HashMap<Integer, DLockAdapterInfo> tempIdMap) {
        // 有绑定用户时
        for (FamilyMemberInfo member : familyMembers) {
            // A member whose user_id matches a lock entry's temp_id becomes that entry's bound
            // user; removing the key keeps it from being marked cancelled below.
            DLockAdapterInfo dlockInfo = tempIdMap.get(member.user_id);
            if (dlockInfo == null) {
                continue;
            }

            tempIdMap.remove(member.user_id);
            // 检查临时用户信息，绑定用户优先
            dlockInfo.bind.bind_id = member.user_id;
            dlockInfo.bind.bind_name = member.name;
            dlockInfo.bind.bind_phone = member.phone;
            dlockInfo.bind.bind_email = member.email;
            dlockInfo.bind.bind_avatar = member.avatar;
            // Bound data takes priority, so the temporary fields are cleared.
            dlockInfo.temp.clean();
            if (member.isFamilyHeader()) {
                adapterList.add(0, dlockInfo);
            } else {
                adapterList.add(dlockInfo);
            }
        }

        // 有临时用户时
        if (familyInvites != null && !familyInvites.isEmpty()) {
            for (FamilyInviteInfo invite : familyInvites) {
                // Invites with status "approve" are skipped here.
                if ("approve".equals(invite.status)) {
                    // 已经同意
                    continue;
                }

                // A matched pending invite reuses the lock entry; an unmatched one gets a new
                // entry with only temporary fields filled.
                DLockAdapterInfo dLockInfo = tempIdMap.get(invite.user_id);
                if (dLockInfo == null) {
                    // 界面不存在该临时用户，创建后显示
                    dLockInfo = new DLockAdapterInfo();
                } else {
                    // 已经创建临时用户，不需要重复显示
                    tempIdMap.remove(invite.user_id);
                }
                dLockInfo.temp.temp_name = invite.user_name;
                dLockInfo.temp.temp_phone = invite.phone;
                dLockInfo.temp.temp_email = invite.email;
                dLockInfo.temp.temp_avatar = invite.avatar;
                dLockInfo.temp.temp_id = invite.user_id;
                dLockInfo.temp.invite_id = invite.invite_id;
                dLockInfo.temp.temp_status = invite.status;
                adapterList.add(dLockInfo);
            }
        }

        // Ids left over matched neither a member nor a pending invite, so they are shown with
        // status "cancel".
        if (tempIdMap.size() > 0) {
            for (int userId : tempIdMap.keySet()) {
                DLockAdapterInfo userInfo = tempIdMap.get(userId);
                userInfo.temp.temp_status = "cancel";
                adapterList.add(userInfo);
            }
        }
    }

    /**
     * 融合临时用户
     *
     * @param tempNameMap
     */
    private void mergeTempUsers(HashMap<String, DLockAdapterInfo> tempNameMap) {
        if (unregisterInvites != null && !unregisterInvites.isEmpty()) {
            for (FamilyUnregisterInviteInfo invite : unregisterInvites) {
                // Only invites for the current family are merged.
                if (invite.home_id != FamilyManager.getId()) {
                    continue;
                }
                // Entries are matched by phone, the key used for temporary users with no positive
                // id.
                DLockAdapterInfo dLockInfo = tempNameMap.get(invite.phone);
                if (dLockInfo == null) {
                    // 界面不存在该临时用户，创建后显示
                    dLockInfo = new DLockAdapterInfo();
                } else {
                    // 已经创建临时用户，不需要重复显示
                    tempNameMap.remove(invite.phone);
                }
                dLockInfo.temp.temp_name = invite.nick_name;
                dLockInfo.temp.temp_phone = invite.phone;
                dLockInfo.temp.temp_avatar = invite.avatar;
                // Unregistered invites always show as "new", whether or not a lock entry existed.
                dLockInfo.temp.temp_status = "new";
                adapterList.add(dLockInfo);
            }
        }

        // Phones left unmatched by any invite are shown with status "cancel".
        if (tempNameMap.size() > 0) {
            for (String phone : tempNameMap.keySet()) {
                DLockAdapterInfo userInfo = tempNameMap.get(phone);
                userInfo.temp.temp_status = "cancel";
                adapterList.add(userInfo);
            }
        }
    }

    /**
     * 重置，为重新加载做准备
     */
    private void resetState() {
        // Lists are cleared in place rather than set to null, so after a reset they can be empty
        // but non-null.
        doorLockLoaded = false;
        familyLoaded = false;
        requested = false;
        started = false;
        if (adapterList != null) {
            adapterList.clear();
        }
        if (doorLockInfos != null) {
            doorLockInfos.clear();
        }
        if (familyMembers != null) {
            familyMembers.clear();
        }
        if (familyInvites != null) {
            familyInvites.clear();
        }
        if (unregisterInvites != null) {
            unregisterInvites.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onDestroy() {
        resetState();
        // Dropping all four message codes keeps a queued build from reaching the fragment after
        // destroy.
        handler.removeMessages(1);
        handler.removeMessages(4);
        handler.removeMessages(2);
        handler.removeMessages(3);
        super.onDestroy();
    }

    /**
     * Orders the family header first, then entries by bind id, then lock_id, then temp_id,
     * ascending, and at each level an entry lacking that id goes after one that has it.
     */
    class AdapterInfoComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            DLockAdapterInfo adapter1 = (DLockAdapterInfo) o1;
            DLockAdapterInfo adapter2 = (DLockAdapterInfo) o2;
            if (adapter1.base.isHead) {
                return -1;
            }
            if (adapter2.base.isHead) {
                return 1;
            }
            if (adapter1.bind.bind_id != adapter2.bind.bind_id) {
                if (!adapter1.bind.hasBind()) {
                    // Id0排后面
                    return 1;
                }
                if (!adapter2.bind.hasBind()) {
                    // Id0排后面
                    return -1;
                }
                // Subtraction gives ascending order: bind ids 3 and 8 return -5, so 3 comes first.
                return adapter1.bind.bind_id - adapter2.bind.bind_id;
            }
            if (adapter1.base.lock_id != adapter2.base.lock_id) {
                if (!adapter1.base.hasLockId()) {
                    // Id0排后面
                    return 1;
                }
                if (!adapter2.base.hasLockId()) {
                    // Id0排后面
                    return -1;
                }
                return adapter1.base.lock_id - adapter2.base.lock_id;
            }
            if (adapter1.temp.temp_id != adapter2.temp.temp_id) {
                // For example, temp_id 4 against 0 returns -1 from the second check, placing the 0
                // entry after the 4 entry.
                if (adapter1.temp.temp_id <= 0) {
                    // Id0排后面
                    return 1;
                }
                if (adapter2.temp.temp_id <= 0) {
                    // Id0排后面
                    return -1;
                }
                return adapter1.temp.temp_id - adapter2.temp.temp_id;
            }
            return 0;
        }
    };
}

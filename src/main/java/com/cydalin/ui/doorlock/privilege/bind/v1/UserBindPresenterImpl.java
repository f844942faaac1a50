/*
 * Drives the member-binding screen. A refresh loads family members, then the lock's bound users,
 * filters out members bound elsewhere and shows the rest; each step runs only if the one before
 * succeeded. Tapping a row other than the current binding unbinds the lock's present user if one
 * is recorded, then binds the chosen member. Both flows read and change the lock info taken from
 * DoorLockManager when the presenter is built.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.privilege.bind.UserBindModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员绑定 逻辑实现类
 */
public class UserBindPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockUserBindContract.UserBindView> implements DoorlockUserBindContract.UserBindPresenter {

    private DoorlockUserBindContract.UserBindView view;

    /**
     * Family members other than the family header, refilled on each successful load.
     */
    private ArrayList<FamilyMemberInfo> members = new ArrayList<FamilyMemberInfo>();
    /**
     * Users the lock reports as bound; replaced by the latest response.
     */
    private ArrayList<DlockUserInfo> users = new ArrayList<DlockUserInfo>();
    /**
     * Exactly the rows handed to the view, so a tapped position indexes this list.
     */
    private ArrayList<FamilyMemberInfo> candidates = new ArrayList<FamilyMemberInfo>();
    /**
     * Read once at construction; its bind part tells which user the lock is bound to and is
     * changed by clearBindInfo and saveBindInfo.
     */
    private DLockAdapterInfo lockInfo = DoorLockManager.getInstance().getCurrentLockInfo();

    @Override
    protected BaseDoorLockPresenter createModel(Intent data) {
        return createBindModel(data);
    }

    public UserBindPresenterImpl(Intent data) {
        super(data);
    }

    /**
     * Other methods cast model to UserBindModel, so an override must return that type or a
     * subclass.
     */
    protected UserBindModel createBindModel(Intent data) {
        return new UserBindModel(data);
    }

    @Override
    public void start() {
        super.start();
        view = getView();;
        if (view == null) {
            return;
        }

        // Only onRefresh starts the member load; this just shows the refreshing state.
        view.showLoading(true);
    }

    @Override
    public void onRefresh() {
        view = getView();;
        if (view == null) {
            return;
        }

        loadFamilyMembers();
    }

    @Override
    public void onItemClick(int pos) {
        view = getView();
        if (view == null) {
            return;
        }

        // Positions past the candidate list are ignored, and tapping the member already bound does
        // nothing.
        if (pos >= candidates.size()) {
            return;
        }

        if (candidates.get(pos).user_id != lockInfo.bind.bind_id) {
            view.showMessage(ResourceUtil.getString(R.string.doorlock_bind_loading));
            unbindThenBind(pos);
        }
    }

    // 加载家庭成员信息
    private void loadFamilyMembers() {
        ((UserBindModel) model).loadFamilyMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int errCode, List<FamilyMemberInfo> familyMemberInfos) {
                // Any error code, no list or an empty list shows a timeout toast, stops the
                // refresh and ends the chain.
                if (errCode != 200 || familyMemberInfos == null || familyMemberInfos.size() <= 0) {
                    view.showTipToast(R.string.doorlock_timeout);
                    view.showLoading(false);
                    return;
                }

                members.clear();
                for (FamilyMemberInfo info : familyMemberInfos) {
                    if (!info.isFamilyHeader()) { // 过滤掉Header
                        members.add(info);
                    }

                    // Marks the bound member for the adapter's selection icon; the check also runs
                    // on header entries, though they are not kept.
                    if (info.user_id == lockInfo.bind.bind_id) {
                        info.isMsgSelect = true;
                    }
                }

                // Bound users are fetched only after members are in place, since filterCandidates
                // needs both.
                loadBindUsers();
            }
        });
    }

    // 加载门锁绑定用户
    private void loadBindUsers() {
        ((UserBindModel) model).loadBindUsers(new ResultCallback<ArrayList<DlockUserInfo>>() {
            @Override
            public void onResultCallback(int errCode, ArrayList<DlockUserInfo> userList) {
                // An empty user list also ends here, so showMembers is not called and the list
                // keeps what it last showed.
                if (errCode != 200 || userList == null || userList.size() <= 0) {
                    view.showLoading(false);
                    return;
                }

                users.clear();
                users = userList;
                filterCandidates();
                view.showMembers(candidates);
            }
        });
    }

    // 过滤掉已绑定成员
    private void filterCandidates() {
        candidates.clear();

        // Keeps the member the lock is bound to plus every member no lock user points at. Example:
        // members 1, 2, 3 with bind_id 2 and lock users 2 and 3 give candidates 1 and 2.
        match:
        for (FamilyMemberInfo m : members) {
            if (m.user_id == lockInfo.bind.bind_id) {
                candidates.add(m);
                continue;
            }

            for (DlockUserInfo u : users) {
                if (m.user_id == u.bind_user_id) {
                    continue match;
                }
            }

            candidates.add(m);
        }
    }

    // 先解绑帐号再绑定
    private void unbindThenBind(final int pos) {
        // With no binding recorded, the chosen member is bound at once; otherwise the present user
        // is unbound first, sending lock_id as the bind id.
        if (!lockInfo.bind.hasBind()) {
            bindMember(pos);
            return;
        }

        ((UserBindModel) model).unbindLock(lockInfo.base.lock_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errCode, String val) {
                if (errCode == 200) {
                    // Clearing has to come first, because bindMember goes back to unbindThenBind
                    // while hasBind still reports a binding.
                    clearBindInfo();
                    bindMember(pos);
                } else {
                    view.hideLoading();
                    view.showTipToast(R.string.doorlock_bind_fail);
                }
            }
        });
    }

    // 帐号绑定用户
    private void bindMember(final int index) {
        if (lockInfo.bind.hasBind()) {
            unbindThenBind(index);
            return;
        }

        int bindId = candidates.get(index).user_id;
        ((UserBindModel) model).bindUser(lockInfo.base.lock_id, bindId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errCode, String resp) {
                view.hideLoading();
                // 403 and 401 share the generic failure message; unlisted codes show the
                // unknown-error text.
                switch (errCode) {
                    case 200: { // 绑定成功
                        view.showTipToast(R.string.doorlock_bind_success);
                        // Records the new binding in the lock info, picked by the same index,
                        // before the screen closes with RESULT_OK.
                        saveBindInfo(candidates.get(index));
                        view.onBindFinished();
                    }
                    break;
                    case 403: {
                        view.showTipToast(R.string.doorlock_bind_fail);
                    }
                    break;
                    case 404: {
                        view.showTipToast(R.string.doorlock_bind_nofind);
                    }
                    break;
                    case 406: {
                        view.showTipToast(R.string.doorlock_bind_isbind);
                    }
                    break;
                    case 401: {
                        view.showTipToast(R.string.doorlock_bind_fail);
                    }
                    break;
                    case 505: {
                        view.showTipToast(R.string.doorlock_bind_nobind);
                    }
                    break;
                    default: {
                        view.showTipToast(R.string.doorlock_error_unknown);
                    }
                    break;
                }
            }
        });
    }

    // 清空锁绑定信息
    private void clearBindInfo() {
        lockInfo.bind.clean();
    }

    // 保存绑定成员信息
    private void saveBindInfo(FamilyMemberInfo info) {
        lockInfo.bind.bind_id = info.user_id;
        lockInfo.bind.bind_name = info.name;
        lockInfo.bind.bind_phone = info.phone;
        lockInfo.bind.bind_email = info.email;
        lockInfo.bind.bind_avatar = info.avatar;
    }
}

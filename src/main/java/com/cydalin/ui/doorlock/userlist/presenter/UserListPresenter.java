/*
 * Loads a lock's users from DoorLockManager and runs deletes for the list screen, handing results
 * back through DoorLockUserPresenter. The constructor takes the door and view from that presenter,
 * and each public call reads the view again and stops early if it is null. loadUserList sorts
 * users by id, drops ids of 101 and above, moves id 1 to the front as the admin row and converts
 * each user with toAdapterInfo. deleteUser passes the id to door.queryRecord and maps the reply
 * code to a toast, removing the selected row on 200 or 521.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.app.Activity;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.userlist.UserListParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**Classname UserListPresenter
 * 功能描述：门锁用户列表的加载与删除
 */
public class UserListPresenter extends BasePresenter {

    private DoorLock door;
    /**
     * Provides the model, the current view and the showUserList and removeSelected calls that
     * results are reported through.
     */
    private DoorLockUserPresenter userListView;
    private UserListContract.View view;


    /**
     * Requires that the fragment's activity is a BaseMvpActivity, the model is a UserListParams
     * and the view is a UserListContract.View. Otherwise the casts throw.
     */
    public UserListPresenter(BaseMvpFragment fragment, DoorLockUserPresenter userListView) {
        super((BaseMvpActivity)fragment.getActivity());
        this.userListView = userListView;
        this.door = ((UserListParams)userListView.getModel()).getDoorLock();
        this.view = userListView.getView();
    }

    /**
     *  加载用户列表
     */
    public void loadUserList() {
        // The view is read again because it may have changed since construction; with no view, a
        // null list is reported and no request is sent.
        view = userListView.getView();
        if(view==null){
            userListView.showUserList((ArrayList<DLockAdapterInfo>) null);
            return;
        }
        DoorLockManager.getInstance().getLockUsers("DlockUserListFragment", door.id, new ResultCallback<ArrayList<DlockUserInfo>>() {
                @Override
                public void onResultCallback(int errorCode, final ArrayList<DlockUserInfo> users) {
                    handleUsers(errorCode,users);
                }

                public void handleUsers(int errorCode,final ArrayList<DlockUserInfo> users) {
                    // Success needs code 200 and at least one user; a 200 reply with an empty list
                    // takes the error branch.
                    if (errorCode == 200 && null != users && users.size() > 0) {

                        // Ascending by user_id, so the rows after the admin appear in id order.
                        Collections.sort(users, new UserIdComparator());
                        ArrayList<DLockAdapterInfo> adapterInfos = new ArrayList<>(users.size() - 1);
                        DlockUserInfo admin = null;
                        // Filtered users are removed from the callback's own list through the
                        // iterator, so that list is changed too.
                        for (Iterator<DlockUserInfo> it = users.iterator(); it.hasNext();) {
                            DlockUserInfo userInfo = it.next();
                            // Id 101 is logged before removal; the next check drops every other id
                            // of 101 or more. For ids [1, 3, 101, 102] only rows 1 and 3 remain.
                            if (101 == userInfo.user_id) {
                                Logs.debug("DlockUserListFragment", "hasthreat == " + userInfo.toString());
                                it.remove();
                                continue;
                            }
                            if (userInfo.user_id >= 101) {
                                it.remove();
                                continue;
                            }
                            // The admin row is inserted at index 0 even if smaller ids came before
                            // it in the sorted list.
                            if (1 == userInfo.user_id) {
                                it.remove();
                                adapterInfos.add(0, toAdapterInfo(userInfo));
                                admin = userInfo;
                                continue;
                            }
                            adapterInfos.add(toAdapterInfo(userInfo));

                        }
                        // Without an admin the activity is finished, but the list is still
                        // reported on the next line.
                        if (admin == null) {
                            view.showTipToast(R.string.doorlock_error_no_admin);
                            ((Activity)view.getContext()).finish();
                        }
                        userListView.showUserList(adapterInfos);
                    } else {
                        Logs.debug("DlockUserListFragment", "reqDoorLockUserList err == " + errorCode);
                        view.showTipToast(R.string.doorlock_timeout);
                        userListView.showUserList((ArrayList<DLockAdapterInfo>)null);
                    }
                }
            }
        );


    }
    /**
     * 删除用户
     */
    public void deleteUser(int userId) {
        // The loading message is shown before the request; every reply calls showLoading and then
        // shows a toast for its code.
        view = userListView.getView();
        if(view == null)return;
        view.showMessage(ResourceUtil.getString(R.string.doorlock_delet_loading));
        door.queryRecord(userId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String s) {
                handleDeleteResult(errorCode,s);
            }

            public void handleDeleteResult(int errorCode,String currentPwd) {
                view.showLoading();
                switch (errorCode) {
                    case 200:
                        view.showTipToast(R.string.doorlock_delet_success);
                        // Both 200 and 521 remove the selected row.
                        userListView.removeSelected();//移除列表数据
                        break;
                    case 515:
                        view.showTipToast(R.string.doorlock_already_freezed);
                        break;
                    case 1000:
                        view.showTipToast(R.string.doorlock_timeout);
                        break;
                    case 501:
                        view.showTipToast(R.string.doorlock_already_excuting);
                        break;
                    case 521:
                        view.showTipToast(R.string.doorlock_delet_erro_none);
                        userListView.removeSelected();//移除列表数据
                        break;
                    case 518:
                        view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
                        // Code 518 clears the door's stored lock code.
                        door.setLockCode(null);//密码错误,设为null
                        break;
                    default:
                        view.showTipToast(R.string.doorlock_error_unknown);
                        break;
                }
            }
        });

    }

    /**
     * Orders users by ascending user_id through subtraction, which matches the comparison for ids
     * in the small ranges used here.
     */
    class UserIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DlockUserInfo s1 = (DlockUserInfo) o1;
            DlockUserInfo s2 = (DlockUserInfo) o2;
            return s1.user_id - s2.user_id;
        }
    }

    /**
     * Maps one lock user to a row: times go from seconds to milliseconds (ctime 1500 becomes
     * 1500000), isHead is true only for id 1, and the avatar is always null.
     */
    private DLockAdapterInfo toAdapterInfo(DlockUserInfo user) {
        DLockAdapterInfo adInfo = new DLockAdapterInfo();
        adInfo.base.lock_id = user.user_id;
        adInfo.base.isHead = user.user_id == 1;
        adInfo.base.nickname = user.nickname;
        adInfo.base.avatar = null;
        adInfo.base.enable = true;
        adInfo.base.remoteLocking = true;
        // Set only when unlock_multi_lock is present and equals 1; null counts as off.
        adInfo.base.backLocking = user.unlock_multi_lock != null && user.unlock_multi_lock.intValue() == 1;
        adInfo.base.cTime = user.ctime * 1000L;

        // 用户帐号信息
        if (user.bind_user_id > 0) {
            adInfo.bind.bind_name = user.bind_username;
            adInfo.bind.bind_id = user.bind_user_id;
            adInfo.bind.bind_phone = user.bind_user_phone;
            adInfo.bind.bind_email = user.bind_user_email;
            adInfo.bind.bind_avatar = user.bind_avatar;
            adInfo.bind.bind_avatarMd5 = user.bind_md5_file;
        }

        // 授权时间
        if (user.count == 0) {
            adInfo.time.auth_count = null;
            adInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
            if (user.start_time >= 0L || user.end_time >= 0L) {
                adInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                adInfo.time.auth_timeList = new ArrayList<>(1);
                DlockPrivilegeTimeInfo timeInfo = new  DlockPrivilegeTimeInfo();
                timeInfo.begin_time = user.start_time * 1000L;
                timeInfo.end_time= user.end_time * 1000L;
                adInfo.time.auth_timeList.add(timeInfo);
            }
        } else {
            // A nonzero count means COUNT: status 0 gives auth_count 0, which the row holders show
            // as invalid, and any other status gives 1.
            adInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
            if (user.status == 0) {
                adInfo.time.auth_count = 0;
            } else {
                adInfo.time.auth_count = 1;
            }
        }

        // 已添加的解锁方式
        if (user.pwd_count > 0) {
            // The password list holds one marker entry; the row holders only check that it is
            // non-empty.
            adInfo.unlockMethod.pwdList = new ArrayList<>(1);
            adInfo.unlockMethod.pwdList.add(1);
        }
        if (user.fingp_count > 0) {
            // Holds the slot numbers 1 to 3 whose fingerprint fields are positive; if none are,
            // the list stays empty and no fingerprint label is shown.
            adInfo.unlockMethod.fpList = new ArrayList<>(user.fingp_count);
            if (user.fp1 > 0) {
                adInfo.unlockMethod.fpList.add(1);
            }
            if (user.fp2 > 0) {
                adInfo.unlockMethod.fpList.add(2);
            }
            if (user.fp3 > 0) {
                adInfo.unlockMethod.fpList.add(3);
            }
        }
        if (user.mc_count > 0) {
            adInfo.unlockMethod.cardList = new ArrayList<>(1);
            adInfo.unlockMethod.cardList.add(1);
        }

        return adInfo;
    }


    /**
     * Nothing to release; the callbacks above read whatever view was set by the most recent call.
     */
    @Override
    public void detach() {

    }

    @Override
    public void attach(BaseActivity activity) {

    }
}

/*
 * Wraps the remote calls the member-binding screen needs; each takes a result callback and sends
 * the lock id from the inherited doorLock. Lock users, lock privileges, unbinding, binding and
 * adding a privilege go through DoorLockManager. The family member list comes from the family
 * service's getBlacklist with the current family id.
 */
package com.cydalin.ui.doorlock.privilege.bind;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeReq;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员绑定Model
 */
public class UserBindModel extends BaseDoorLockPresenter {

	private static final String TAG = "a";

	public UserBindModel(Intent data) {
		super(data);
	}

	// 智能门锁绑定情况
	public void loadBindUsers(ResultCallback<ArrayList<DlockUserInfo>> cb) {
		DoorLockManager.getInstance().getLockUsers(TAG, doorLock.id, cb);
	}

	// 智能门锁权限列表
	public void loadLockUsers(ResultCallback<ArrayList<BluetoothDlockPriInfo>> cb) {
		DoorLockManager.getInstance().getLockPrivilegeList(TAG, doorLock.id, cb);
	}

	// 家庭成员
	public void loadFamilyMembers(ResultCallback<List<FamilyMemberInfo>> cb) {
		FamilyServiceHolder.getService().getBlacklist(TAG, FamilyManager.getId(), cb);
	}

	// 解绑用户
	public void unbindLock(int bindId, ResultCallback<String> cb) {
		// The presenter passes the lock's lock_id as bindId.
		DoorLockManager.getInstance().unbindUser(TAG, doorLock.id, bindId, cb);
	}
    //绑定用戶
	public void bindUser(int lockId, int bindId, ResultCallback<String> cb) {
		DoorLockManager.getInstance().bindUser(TAG, doorLock.id, lockId, bindId, cb);
	}
    //添加权限
	public void addPrivilege(int lockId, int bindId, ResultCallback<String> cb) {
		// Wraps a single privilege entry, pairing lockId with user bindId, in a request for this
		// lock and sends it through getLockAvatar.
		TempPrivilegeReq reqService = new TempPrivilegeReq();
		reqService.device_id = doorLock.id;
		TempPrivilegeInfo userInfo = new TempPrivilegeInfo();
		userInfo.lock_privil_id = lockId;
		userInfo.user_id = bindId;
		reqService.privileges = new ArrayList<TempPrivilegeInfo>(1);
		reqService.privileges.add(userInfo);
		DoorLockManager.getInstance().getLockAvatar(TAG, reqService, cb);
	}
}

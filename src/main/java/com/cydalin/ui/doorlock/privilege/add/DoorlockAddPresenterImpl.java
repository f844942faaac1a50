/*
 * Runs the add-temporary-user flow as a state machine in which each call to onSubmit performs the
 * step for the current state: normal, queryPhoneSuc, privilegeSuc or webSuc. With a phone, the
 * number is checked on the server first; its status chooses a registered or unregistered
 * confirmation, and the user's confirming submit moves on. A privilege ID (lockId) is then fetched
 * from the lock over Bluetooth, the temp info is saved to the server after a 2-second delay, and
 * finally an invite is sent by member status or the privilege editor is opened. An error code
 * leaves state where it was, so a later submit retries that step, while resetState returns it to
 * normal.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockInfoResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.bean.FamilyPhoneStatusRes;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;

import java.util.HashMap;

/**
 * 添加临时权限presenter--控制器
 */
public class DoorlockAddPresenterImpl extends BaseMvpPresenter implements DoorlockAddContract.DoorlockAddPresenter {
    /**
     * Log tag taken from the activity's simple name.
     */
    private static final String TAG = DoorlockAddActivity.class.getSimpleName();
    /**  添加状态 */
    enum AddState {
        /**  普通添加*/ normal,
        /**  查询手机号成功*/ queryPhoneSuc,
        /**  拿到权限ID*/ privilegeSuc,
        /**  临时信息已保存到服务器*/ webSuc,}

    /**
     * Re-read from getView at the start of each public method; private steps and callbacks use
     * whatever value was stored last.
     */
    private DoorlockAddContract.DoorlockAddView view;
    /** 添加状态 */
    private AddState state;
    /** 昵称 */
    private String nickName;
    /** 手机号 */
    private String phone;
    /** 用户头像 */
    private String avatar;
    /** 用户ID */
    private int userId;
    /** 门锁权限ID */
    private int lockId;
    /** 成员状态 */
    private int memberStatus;
    /** 已发临时权限的用户（手机号或用户ID）与邀请状态 */
    private HashMap<String, String> tempMap;
    /** 已发临时权限的用户（手机号或用户ID）与门锁权限ID */
    private HashMap<String, Integer> lockIdMap;

    /**
     * The maps come from the temp_map and lock_id_map extras and are null when those extras are
     * absent; handlePhoneStatus checks both before use.
     */
    public DoorlockAddPresenterImpl(Intent intent) {
        super(intent);
        tempMap = (HashMap<String, String>) intent.getSerializableExtra("temp_map");
        lockIdMap = (HashMap<String, Integer>) intent.getSerializableExtra("lock_id_map");
        state = AddState.normal;
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return newModel(intent);
    }

    protected DoorlockAddModel newModel(Intent intent) {
        return new DoorlockAddModel(intent);
    }

    /**
     * 是否可以回传结果
     */
    public boolean canReturnResult() {
        // True only with a view attached and a privilege ID either fetched from the lock or
        // restored from lockIdMap.
        view = (DoorlockAddContract.DoorlockAddView) getView();
        if (view == null) {
            return false;
        }
        return lockId > 0;
    }

    /**
     * 提交新增
     * @param nickName 昵称
     * @param phone 手机号
     */
    public void onSubmit(String nickName, String phone) {
        view = (DoorlockAddContract.DoorlockAddView) getView();
        if( view == null ) {
            return;
        }

        // At least one of phone and nickname is required, and a given phone must also pass
        // StringUtils.isValidPhone.
        if( TextUtils.isEmpty(phone) && TextUtils.isEmpty(nickName) ) {//请填写昵称或手机号
            view.showTipToast(R.string.dlock_add_empty);
            return;
        }

        if( !TextUtils.isEmpty(phone) && !StringUtils.isValidPhone(phone) ) {//手机号格式不正确
            view.showTipToast(R.string.userregister_account_error);
            return;
        }

        //记录输入
        this.nickName = nickName;
        // Inputs are stored on every submit, so the confirming submit from a dialog also refreshes
        // them.
        this.phone = phone;

        //此处是状态机，它的切换依赖于服务器返回的数据，与本地状态
        switch (state) {
            // Without a phone, the query step is skipped and the privilege ID is requested
            // directly.
            case normal://普通状态
                if( TextUtils.isEmpty(phone) ) {
                    addTempPrivilege();
                }else{
                    queryPhone(phone);
                }
                break;
            // Reached after a successful query, through the dialog's confirming submit.
            case queryPhoneSuc://手机号已查询，申请临时权限
                addTempPrivilege();
                break;
            case privilegeSuc://已拿到权限ID，保存临时信息
                saveTempInfo();
                break;
            // Reached when saving succeeded but the invite did not complete, so only the invite is
            // sent again.
            case webSuc://临时信息已保存
                inviteByState();//根据成员状态字段确定邀请方式
                break;
        }
    }

    /**
     * 重置为普通状态
     * 这个状态依赖于用户界面的操作
     */
    public void resetState() {
        // Called from the view when a confirmation dialog's left button is pressed.
        view = (DoorlockAddContract.DoorlockAddView) getView();
        if( view == null ) {
            return;
        }
        // The state, lockId, userId and memberStatus are cleared. The stored inputs remain
        // until the next submit or query.
        state = AddState.normal;
        lockId = 0;
        userId = 0;
        memberStatus = 0;
    }

    /**
     * 打开编辑权限窗口
     * @param requestCode 请求码
     */
    public void openPrivilegeEdit(int requestCode) {
        view = (DoorlockAddContract.DoorlockAddView) getView();
        if( view == null ) {
            return;
        }
        // The new DLockAdapterInfo is registered with DoorLockManager before its fields are
        // filled; the same object is filled afterwards, so the editor sees the values.
        DLockAdapterInfo bean = new DLockAdapterInfo();
        DoorLockManager.getInstance().setCurrentLockInfo(bean);
        bean.base.lock_id = lockId;
        bean.base.nickname = nickName;
        bean.base.avatar = avatar;
        bean.base.isHead = false;
        // backLocking is false when the lock supports auto-lock and null otherwise.
        bean.base.backLocking = ((DoorlockAddModel) model).getDoorLock().supportsAutoLock() ? false : null;
        // temp_id is set only for a registered user found by the query; temp_phone is set
        // regardless and may be empty.
        if( userId > 0 ) {
            bean.temp.temp_id = userId;
        }
        bean.temp.temp_phone = phone;
        bean.temp.temp_name = nickName;
        bean.temp.temp_avatar = avatar;
        bean.temp.temp_status = "new";

        // The view's context must be an Activity, since startActivityForResult is called on it.
        Intent intent = new Intent(view.getContext(), DoorlockPrivilegeEditActivity.class);
        intent.putExtra("doorlock_from_type", 0);
        intent.putExtra("deviceId", ((DoorlockAddModel) model).getDoorLock().id);
        intent.putExtra("doorlock_from_type", 0);
        ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * 打开验证窗口
     * @param requestCode 请求码
     */
    public void openPrivilegeList(int requestCode) {
        view = (DoorlockAddContract.DoorlockAddView) getView();
        if( view == null ) {
            return;
        }
        // The validation screen's result comes back to the view's activity under requestCode.
        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(),((DoorlockAddModel) model).getDoorLock().id, requestCode);
    }
    
    /**
     * 添加临时权限
     */
    private void addTempPrivilege(){
        // A privilege ID already held, from an earlier attempt or from lockIdMap, skips the
        // Bluetooth step.
        if(lockId > 0) {
            saveTempInfo();
            return;
        }
        //连接门锁，获取临时权限ID
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_add_new_loading));
        // The listener is set before connect so the helper's callback triggers the ticket query;
        // the query runs on every onEnabledChanged call, whatever isChecked holds.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean isChecked) {
                ((DoorlockAddModel) model).loadDeviceInfo(new ResultCallback<JsonResult>() {
                    @Override
                    public void onResultCallback(int code, JsonResult result) {
                        Logs.debug(TAG,"reqAddTempDlockPrivilege code == " + code);

                        view.showLoading();
                        if(code == 200) {//分配成功
                            // A 200 with a null result changes nothing and leaves state unchanged.
                            if(result != null ) {//拿到权限ID，保存临时信息
                                state = AddState.privilegeSuc;
                                // pid from the ticket result becomes the privilege ID used by
                                // every later step.
                                lockId = ((LockInfoResPayload)result).pid;
                                saveTempInfo();
                            }
                        } else {
                            view.showTipToast(R.string.dlock_add_add_err);
                        }
                    }
                });
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorlockAddModel) model).getDoorLock());
    }

    /**
     * 保存临时信息到服务器，并根据是否填写手机号选择后续操作
     */
    private void saveTempInfo() {
        // The server request is posted on the main looper with a 2000 ms delay, and lockId,
        // userId, nickName and phone are read when it runs, not when it is posted.
        view.showMessage(ResourceUtil.getString(R.string.dlock_add_change_loading));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((DoorlockAddModel) model).addTempPrivilege(lockId, userId, view.getAvatarPath(), nickName,
                        phone, new ResultCallback<String>() {
                            @Override
                            public void onResultCallback(int code, String locationAvatar) {
                                Logs.debug(TAG,"saveCommonInfo code == " + code);
                                view.showLoading();
                                if(code == 200) {
                                    state = AddState.webSuc;
                                    // With a phone the invite follows at once; without one the
                                    // privilege editor opens.
                                    if(TextUtils.isEmpty(phone)) {//没填写手机号
                                        view.openPrivilegeEdit();
                                        avatar = locationAvatar;
                                    }else{
                                        inviteByState();
                                    }
                                }else{
                                    view.showTipToast(R.string.dlock_add_save_tempinfo_err);
                                }
                            }
                        });
            }
        },2000);
    }

    /**
     * 查看手机号是否注册
     */
    private void queryPhone(String phone) {
        view.showMessage(ResourceUtil.getString(R.string.dlock_add_add_loading));
        ((DoorlockAddModel) model).queryMemberByPhone(phone,new ResultCallback<FamilyPhoneStatusRes>() {
            @Override
            public void onResultCallback(int code, FamilyPhoneStatusRes info) {
                view.showLoading();
                switch (code) {
                    case 200://查询手机号成功
                        // lockId is cleared on each successful query; handlePhoneStatus may
                        // restore it from lockIdMap.
                        state = AddState.queryPhoneSuc;
                        userId = info.user_id;
                        memberStatus = info.status;
                        lockId = 0;
                        // Status 1 and 2 lead to a confirmation dialog, 3 and 4 show a tip and
                        // return to normal, and any other status leaves queryPhoneSuc without any
                        // dialog.
                        switch (info.status) {
                            case 1:
                            case 2:
                                handlePhoneStatus(info.status);
                                break;

                            case 3:
                                state = AddState.normal;
                                view.showTipToast(R.string.dlock_add_cur_member);
                                break;

                            case 4:
                                state = AddState.normal;
                                view.showTipToast(R.string.dlock_add_black_member);
                                break;
                        }
                        break;
                    default:
                        view.showTipToast(R.string.dlock_add_add_err);
                        break;
                }
            }
        });
    }

    /**
     * 处理手机号的状态信息
     */
    private void handlePhoneStatus(int status) {
        // The lookup key is the phone for status 1 and the user ID as text for status 2; for
        // example, status 2 with userId 57 looks up "57" in both maps.
        String mapKey;
        switch (status) {
            case 1:
                mapKey = this.phone;
                break;
            case 2:
                mapKey = this.userId + "";
                break;
            default:
                mapKey = null;
                break;
        }
        if(tempMap == null) {
            if(status == 1) {//未注册
                view.showUnregisteredHint();
            }else{//注册
                view.showRegisteredHint();
            }
        }else{
            // No record for this key means the user has not been added before, so the plain
            // confirmation appears.
            String state = tempMap.get(mapKey);
            if(TextUtils.isEmpty(state)) {
                if(status == 1) {//未注册
                    view.showUnregisteredHint();
                }else{//注册
                    view.showRegisteredHint();
                }
            }else{
                // A stored privilege ID is reused so addTempPrivilege skips the Bluetooth step.
                if(lockIdMap != null) {
                    Integer lId = lockIdMap.get(mapKey);
                    if (lId != null && lId > 0) {
                        lockId = lId;
                    }
                }

                // "new" only shows a tip and opens no dialog, leaving state at queryPhoneSuc; an
                // unrecognised status string shows nothing.
                if ("new".equals(state)) {//已经发送了家庭邀请
                    view.showTipToast(R.string.dlock_add_add_has_invite);
                }else if ("reject".equals(state)) {//已经拒绝了家庭邀请
                    view.showRejectedHint();
                }else if ("cancel".equals(state)) {//邀请已取消
                    view.showCanceledHint();
                }
            }
        }
    }

    /**
     * 根据状态信息邀请其它用户
     */
    private void inviteByState() {
        // memberStatus comes from the last successful query; it is 0 when no phone was queried or
        // after a reset, and then nothing is sent.
        switch (memberStatus) {
            case 1://未注册
                sendInvite();//邀请成员
                break;
            case 2://注册
                cancelInvite(userId);//邀请已注册成员
                break;
        }
    }

    /**
     * 邀请已注册用户
     * @param userId 用户ID
     */
    private void cancelInvite(int userId) {
        // Server codes: 200 opens the editor, 407 asks for confirmation through showInviteConfirm,
        // 406 and 505 show tips, and anything else reports failure with state left at webSuc.
        view.showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        ((DoorlockAddModel) model).updateMemberStatus(userId,lockId,new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                view.showLoading();
                if (200 == code) {
                    view.showTipToast(R.string.family_register_invite_su);
                    view.openPrivilegeEdit();
                }else if(code == 406) {
                    view.showTipToast(R.string.family_register_invite_already_men);
                }else if(code == 505) {
                    view.showTipToast(R.string.family_register_invite_already_black);
                }else if (code == 407) {
                    view.showInviteConfirm();
                }else {
                    view.showTipToast(R.string.family_unregister_invite_failed);
                }
            }
        });
    }

    /**
     * 发送邀请 ：发送家庭邀请
     */
    private void sendInvite() {//未注册 ：发送家庭邀请
        // Sends the picked avatar path, stored inputs and privilege ID; only a 200 opens the
        // editor, and anything else shows a failure tip with state left at webSuc so another
        // submit sends again.
        view.showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        ((DoorlockAddModel) model).sendFamilyInvite(view.getAvatarPath(),nickName,phone,lockId,new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                view.showLoading();
                if (200 == code) {
                    view.showTipToast(R.string.family_unregister_invite_su);
                    view.openPrivilegeEdit();
                } else {
                    view.showTipToast(R.string.family_unregister_invite_failed);
                }
            }
        });
    }
}

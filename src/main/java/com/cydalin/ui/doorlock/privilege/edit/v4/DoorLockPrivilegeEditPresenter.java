/*
 * Shows and edits one door lock member's privileges. The current lock entry from DoorLockManager
 * is kept as originalInfo and cloned into editInfo; the screen is drawn from both, and the user's
 * toggles change editInfo until a save. Any action that must reach the lock goes through
 * verifyThenRun, which registers a callback on the shared BluetoothLockConnectHelper and then
 * connects; the callback dispatches on an action code to save or to the PrivilegeEditPresenter
 * helper. The public methods onSaveResult, onEnableChanged, onUnbindConfirmed, markInvited and
 * markTempNew take outside outcomes, update both copies and mostly close the page through
 * deleteInvite. bindView must run before any handler, because actionHandler is created there.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.base.MvpView;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.doorlock.privilege.edit.DoorlockPrivilegeEditPresenter;

import java.util.List;

/**
 * 门锁权限信息(分为绑定,临时,未绑定)
 */
public class DoorLockPrivilegeEditPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, PrivilegeEditContract.View> implements PrivilegeEditContract.Presenter {

    private static final String TAG = "c";
    /*原始数据*/
    private DLockAdapterInfo originalInfo;
    /**
     * Cached view, re-read with getView at the start of most handlers; methods called without that
     * refresh use whatever was stored last.
     */
    private PrivilegeEditContract.View view;
    /**
     * Helper that performs the lock and server operations; it is built in bindView with this
     * presenter, so it stays null until a view is bound.
     */
    private PrivilegeEditPresenter actionHandler;
    /**
     * Entry mode read from the launching intent; it defaults to 2 when the extra is absent, and
     * the value 0 changes the branches in updateViewState and onCancelClick.
     */
    private int fromType;
    /**
     * Working copy changed by user actions; originalInfo stays as loaded until a save result or a
     * lock callback updates it.
     */
    private DLockAdapterInfo editInfo;
    /**
     * Set by onCancelClick, so a failed or finished save closes the page, and onSaveResult then
     * leaves originalInfo's base and time unchanged.
     */
    private boolean saveRequested;
    /**
     * True when the edit copy has just regained a lock id while bound or holding a temp entry; it
     * forces saveSettings rather than saveMemberInfo.
     */
    private boolean needsSync;
    /**
     * Latest lock status; checkFrozen treats null as frozen and blocks saving.
     */
    private LockStatusResPayload status;
    /**
     * Sent back as the "mark" extra so the caller knows onEditClick reset the edit copy.
     */
    private boolean changed;

    @Override
    protected DoorlockPrivilegeEditPresenter createModel(Intent intent) {
        return createEditModel(intent);
    }

    @Override
    public void setView(PrivilegeEditContract.View view) {
        bindView(view);
    }

    /**
     * When no current lock entry exists, the constructor returns early and leaves editInfo and
     * status null; isDataReady reports this, and callers should check it before any other method.
     */
    public DoorLockPrivilegeEditPresenter(Intent intent) {
        super(intent);
        originalInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        if (originalInfo == null) {
            Logs.error(TAG, "info null err !!!");
            return;
        }
        fromType = intent.getIntExtra("doorlock_from_type", 2);
        // The clone gets originalInfo's unlockMethod object itself, so both copies share one
        // unlock method list, and clearing it through either copy affects both.
        editInfo = originalInfo.clone();
        editInfo.unlockMethod = originalInfo.unlockMethod;
        // Initial status comes from the model created by the base class; onDeviceStatusChanged
        // replaces it later.
        status = ((DoorlockPrivilegeEditPresenter) model).getDeviceInfo();
    }

    protected DoorlockPrivilegeEditPresenter createEditModel(Intent intent) {
        return new DoorlockPrivilegeEditPresenter(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload status, List types) {
        super.onDeviceStatusChanged(status, types);
        // Keeping the newest payload lets checkFrozen judge the freeze flag at save time, not at
        // screen start.
        this.status = status;

    }

    public void bindView(PrivilegeEditContract.View view) {
        super.setView(view);
        actionHandler = new PrivilegeEditPresenter((BaseSpotmauActivity) view.getContext(), this);
    }

    @Override
    public boolean isDataReady() {
        // Only a missing current lock entry makes data not ready; a present entry with empty
        // fields still counts as ready.
        return originalInfo != null;
    }

    /**
     * Locks that support back locking report the flag in the user's base info.
     */
    @Override
    public boolean isBackLockingSupported() {
        return originalInfo.base.backLocking != null;
    }

    /**
     * A lock whose unlocking is disabled has no remote unlock to grant.
     */
    @Override
    public boolean isRemoteSupported() {
        return isUnlockDisabled();
    }

    @Override
    public void onInviteClick(){
        // Invites need an enabled member with at least one unlock method; when both hold, action
        // 1004 runs save once the lock connection is enabled.
        view = getView();
        if( view == null)   return ;

        if( !originalInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if( isUnlockMethodEmpty()) {
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            return ;
        }

        verifyThenRun(1004);
    }

    @Override
    public DLockAdapterInfo getMemberInfo(){
        return originalInfo;
    }

    @Override
    public DLockAdapterInfo getCurrentInfo(){
        return editInfo;
    }

    @Override
    public void onBackPressed() {
        view = getView();
        if (view == null)
            return;

        // The view gets true here when the member is disabled, has no lock id or has no unlock
        // method; showMemberDetail and onEnableChanged repeat the same test.
        view.setRefreshing( !originalInfo.base.enable || !originalInfo.base.hasLockId()|| isUnlockMethodEmpty());
        view.showName(getLockIdText());
        view.showToastMessage(getDisplayName());
        // A bound member shows the bound account's avatar; otherwise the avatar being edited is
        // shown.
        view.showErrorMessage(originalInfo.bind.hasBind() ? originalInfo.bind.bind_avatar : editInfo.base.avatar);
        view.showAvatar(getBindDisplayName());
        // The two switches show the edit copy's values, so toggles not yet saved stay visible
        // after a redraw.
        view.setInviteEnabled(editInfo.base.remoteLocking);
        view.setSaveEnabled(editInfo.base.backLocking);

        updateViewState();
    }

    /**
     * Branches are checked in order and only the first match updates the view: mode 0, then a
     * bound member, then no temp entry, then a temp entry with a positive id, then one with a
     * phone. A temp entry with id 0 and an empty phone changes nothing.
     */
    private void updateViewState() {
        if (fromType == 0) {
            view.setSaveEnabled(isUnlockMethodEmpty());
        } else if (originalInfo.bind.hasBind()) {
            view.updateTabs(originalInfo.base.hasLockId(), originalInfo.base.enable);
        } else if (!originalInfo.temp.hasTemp()) {
            view.setDeleteEnabled(originalInfo.base.enable);
        } else if (originalInfo.temp.temp_id > 0) {
            view.setEnabledState(originalInfo.base.hasLockId(), "cancel".equals(originalInfo.temp.temp_status));
        } else if(!TextUtils.isEmpty(originalInfo.temp.temp_phone)) {
            view.setFinishResult(originalInfo.base.hasLockId(), "cancel".equals(originalInfo.temp.temp_status));
        }
    }

    @Override
    public void toggleEnable(){
         view = getView();
        if (view == null)
            return;

        // A temp member toggles its invitation, cancelling it when it has a positive temp id and
        // sending it otherwise; only a member with a lock id flips the enable flag.
        if (originalInfo.temp.hasTemp()) {
            if (originalInfo.temp.temp_id > 0) {
                actionHandler.cancelInvite(originalInfo);
            }else {
                actionHandler.invite(editInfo);
            }
        } else if (originalInfo.base.hasLockId()) {
            // The flag is flipped before the lock is reached; the listener in verifyThenRun flips
            // it back when the connection is not enabled.
            originalInfo.base.enable = !originalInfo.base.enable;
            verifyThenRun(1005);
        }
    }

    @Override
    public void showAddMember(){
         view = getView();
        if (view == null)
            return;

        // A temp entry whose status is "new" runs action 1007 (deleteInviteRecord) when it has a
        // positive id, or 1006 (addMember) when it does not; any other member just closes the
        // page.
        if(originalInfo.temp.hasTemp()
                && originalInfo.temp.temp_status.equals("new")) {
            verifyThenRun(originalInfo.temp.temp_id > 0 ? 1007 : 1006);
        }else {
            view.finishPage();
        }
    }

    @Override
    public void onSaveClick() {
         view = getView();
        if (view == null)
            return;

        // With no unlock method the save click is ignored and no message is shown.
        if( isUnlockMethodEmpty()) return ;
        verifyThenRun(1004);
    }

    @Override
    public void onCancelClick() {
        view = getView();
        if (view == null)
            return;

        // In mode 0 with unlock methods present, cancel only hides the dialog and the page stays
        // open.
        if (fromType == 0) {
            if( !  isUnlockMethodEmpty()) {
                view.hideDialog() ;
                return ;
            }
        }

        saveRequested = true;
        // With a lock id just restored, settings are pushed before leaving, and onSaveResult
        // closes the page; otherwise the page closes at once with type 2.
        if( needsSync) {
            actionHandler.saveSettings(editInfo);
        }else {
            deleteInvite(2);
        }
    }

    @Override
    public void onEditClick() {
        view = getView();
        if (view == null)
            return;

        // The edit copy drops its temp entry, takes a fresh clone of the binding and goes back to
        // the stored nickname and avatar, which reverts those edits before the redraw.
        editInfo.temp.clean();
        editInfo.bind = originalInfo.bind.clone();
        editInfo.base.nickname = originalInfo.base.nickname;
        editInfo.base.avatar = originalInfo.base.avatar;
        changed = true;
        onBackPressed();
    }

    @Override
    public void loadInviteList() {
        view = getView();
        if (view == null)
            return;

        // Each refusal pushes the current value back to the switch, because the switch has already
        // moved in the UI.
        if( !originalInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            view.setInviteEnabled(editInfo.base.remoteLocking) ;
            return ;
        }
        if( isUnlockMethodEmpty()) {
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            view.setInviteEnabled(editInfo.base.remoteLocking) ;
            return ;
        }
        if( !originalInfo.bind.hasBind()) {
            view.showTipToast(R.string.dlock_privil_edit_unbind_hint);
            view.setInviteEnabled(editInfo.base.remoteLocking) ;
            return ;
        }
        // Only the edit copy changes; the new value reaches the lock when save runs.
        editInfo.base.remoteLocking = ! editInfo.base.remoteLocking ;
    }

    @Override
    public void refreshPrivilegeList() {
        view = getView();
        if (view == null)
            return;

        if( !originalInfo.base.enable) {
            view.showTipToast(R.string.dlock_privil_edit_enable);
            view.setSaveEnabled( editInfo.base.backLocking );
            return ;
        }
        if( isUnlockMethodEmpty()) {
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            view.setSaveEnabled(editInfo.base.backLocking) ;
            return ;
        }
        // Same guard order as loadInviteList, without the binding check; back locking can be
        // toggled for an unbound member.
        editInfo.base.backLocking = ! editInfo.base.backLocking ;
    }

    @Override
    public void showMemberDetail() {
        view = getView();
        if (view == null)
            return;

        // A lock id missing from the edit copy is taken from originalInfo; for a bound or temp
        // member that means lock settings must be pushed again, so needsSync is set.
        if( ! editInfo.base.hasLockId()) {
            editInfo.base.lock_id = originalInfo.base.lock_id ;
            view.showName(getLockIdText());
            if (editInfo.bind.hasBind() || editInfo.temp.hasTemp()) {
                needsSync = true;
            }
        }
        view.setRefreshing(!originalInfo.base.enable || !originalInfo.base.hasLockId() || isUnlockMethodEmpty());
        // When the edit copy's unlock method emptiness differs from the original's, it is pointed
        // back at the original's object.
        if( isUnlockMethodEmpty() != editInfo.unlockMethod.isEmpty()){
            editInfo.unlockMethod = originalInfo.unlockMethod ;
        }
        updateViewState();
    }

    @Override
    public void saveAvatar(String avatar){
        view = getView();
        if (view == null)
            return;

        editInfo.base.avatar = avatar;
        view.showErrorMessage(avatar);
    }

    @Override
    public void saveMemberName(String name){
        // Assigning only when the text differs keeps the stored nickname unchanged on a repeated
        // value; a null name throws here.
        if(!name.equals(editInfo.base.nickname)) {
            editInfo.base.nickname = name;
        }
    }

    @Override
    public void onDeleteClick(){
        view = getView();
        if (view == null)
            return;

        // The checks run in order: offline unlock support goes through the Bluetooth path, then a
        // sleeping lock or a lost remote link shows a message, and only a connected, awake lock
        // deletes remotely.
        if(supportsOfflineUnlock()) {
            verifyThenRun(1008);
        } else if(isSleeping()){
            DoorLockHelper.showMessageDialog(view.getContext(), ResourceUtil.getString(R.string.dlock_manager_del_sleep_hint));
        } else if(!isRemoteConnected()){
            DoorLockHelper.showMessageDialog(view.getContext(), ResourceUtil.getString(R.string.dlock_manager_del_disconnect_hint));
        }else {
            actionHandler.deleteMember(originalInfo.base.lock_id);
        }
    }

    @Override
    public void deleteMember(int itemId) {
        view = getView();
        if (view == null)
            return;
        // Opens user validation for this lock id and the given item; the outcome comes back
        // through the launched activity.
        ActivityLauncher.openDoorlockUserValidate( (Activity) view.getContext(), ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id , itemId);
    }

    @Override
    public void removeInvite(int itemId){
        view = getView();
        if (view == null)
            return;
        // Binding needs at least one unlock method; the launched screen gets the lock id, bind id,
        // member lock id and item.
        if( isUnlockMethodEmpty()){
            view.showTipToast(R.string.dlock_privil_edit_method_empty);
            return ;
        }
        ActivityLauncher.openDoorlockPrivilegeBind((Activity) view.getContext(), ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id, originalInfo.bind.bind_id, originalInfo.base.lock_id, itemId);
    }

    @Override
    public void changePrivilegeType(int itemId) {
        view = getView();
        if (view == null)
            return;

        ActivityLauncher.openDoorlockSetNickname((Activity) view.getContext(), ((DoorlockPrivilegeEditPresenter) model).getDoorLock().id, -1, editInfo.base.nickname, itemId);
    }

    @Override
    public void deleteInvite(int type) {
        view = getView();
        if (view == null)
            return;

        // A negative type closes the page with no result; any other type returns RESULT_OK
        // carrying the type under "doorlock_from_type" and the changed flag under "mark".
        if (type < 0) {
            ((Activity) view.getContext()).finish();
        } else {
            Intent data = new Intent();
            data.putExtra("doorlock_from_type", type);
            data.putExtra("mark", changed);
            ((Activity) view.getContext()).setResult(Activity.RESULT_OK, data);
            ((Activity) view.getContext()).finish();
        }
    }

    /**
     * A bound member shows the bind name followed by phone or email in brackets, for example name
     * N and phone P gives "N(P)". Without a name, the phone and then the email are used alone. An
     * unbound member with no temp entry gets the unbound label, and a temp member gets null.
     */
    private String getBindDisplayName(){
        String name = null;
        if (originalInfo.bind.hasBind()) {
            name = originalInfo.bind.bind_name;
            if (TextUtils.isEmpty(name)) {
                name = originalInfo.bind.bind_phone;
                if (TextUtils.isEmpty(name)) {
                    name = originalInfo.bind.bind_email;
                }
            } else if (!TextUtils.isEmpty(originalInfo.bind.bind_phone)) {
                name += ( "(" + originalInfo.bind.bind_phone + ")");
            } else if (!TextUtils.isEmpty(originalInfo.bind.bind_email)) {
                name += ("(" + originalInfo.bind.bind_email + ")");
            }
        } else if(!originalInfo.temp.hasTemp()){
            name = ResourceUtil.getString(R.string.doorlock_edit_unbind);
        }
        return name;
    }

    private String getDisplayName(){
        String name;
        if( originalInfo.bind.hasBind()) {
            // A bound member with no bind name shows the unset label instead of an empty title.
            name = TextUtils.isEmpty(originalInfo.bind.bind_name) ? ResourceUtil.getString(R.string.doorlock_edit_unset) : originalInfo.bind.bind_name;
        }else {
            name = editInfo.base.nickname;
        }
        return name ;
    }

    private String getLockIdText(){
        String id;
        if( originalInfo.base.hasLockId()) {
            int lockId = originalInfo.base.lock_id ;
            // Lock ids are zero-padded to three digits: 7 gives "007", 42 gives "042", and 123 or
            // larger stays "123"; a lock id of 0 or less that still counts as set is printed as it
            // is.
            if (lockId > 0 && lockId < 10) {
                id = "00" + lockId;
            }else if( lockId >= 10  && lockId < 100) {
                id = "0" + lockId;
            }else {
                id = lockId + "";
            }
        }else {
            id = ResourceUtil.getString(R.string.str_global_empty_txt);
        }
        return id;
    }

    private void save() {
        view = getView();
        if (view == null)
            return;

        // A missing status also counts as frozen here, so no save starts before the first status
        // arrives.
        if( checkFrozen(true)) {
            return ;
        }
        // Saving needs either a Bluetooth link or an awake lock; only a sleeping lock with no
        // Bluetooth link shows the empty state and stops.
        if( ! isBleConnected() && isSleeping()) {
            view.showEmptyState();
            return ;
        }

        // A pending sync or a non-empty nickname or avatar that differs from the stored one goes
        // through saveSettings; for example stored nickname "A" edited to "B" takes this path,
        // while unchanged text uses saveMemberInfo.
        if (needsSync || (!TextUtils.isEmpty(editInfo.base.nickname) && !editInfo.base.nickname.equals(originalInfo.base.nickname))
                || (!TextUtils.isEmpty(editInfo.base.avatar) && !editInfo.base.avatar.equals(originalInfo.base.avatar))) {
            actionHandler.saveSettings(editInfo);
        } else {
            actionHandler.saveMemberInfo(editInfo);
        }
    }

    /**
     * Marks the temp entry as a new invitation with its id and redraws, so showAddMember's "new"
     * check passes afterwards.
     */
    public void markInvited(int inviteId) {
        originalInfo.temp.temp_status  = "new";
        originalInfo.temp.invite_id = inviteId ;
        updateViewState();
    }

    public void markTempNew() {
        originalInfo.temp.temp_status  = "new";
        updateViewState();
    }

    public void onSaveResult(boolean isRemote, boolean success ) {
        // On failure the page closes only when the save came from onCancelClick; otherwise the
        // user stays to retry.
        if( ! success) {
            // 保存设置失败
            if (saveRequested) {
                deleteInvite(2);
            }
            return ;
        }

        // After a remote save, changed base or time data is followed by a member info save;
        // nickname and avatar are copied first and needsSync is cleared, so the next result takes
        // the completion branch.
        if( isRemote && (! editInfo.base.equals(originalInfo.base) || ! editInfo.time.equals(originalInfo.time))) {
            // 数据有变化，继续同步基本信息
            originalInfo.base.nickname = editInfo.base.nickname ;
            originalInfo.base.avatar = editInfo.base.avatar ;
            needsSync = false;
            actionHandler.saveMemberInfo(editInfo);
        }else {
            // 保存完成
            if (!saveRequested) {
                // These assignments share objects, not copies, so later edits to editInfo.base or
                // editInfo.time also show in originalInfo.
                originalInfo.base = editInfo.base;
                originalInfo.time = editInfo.time;
            }
            deleteInvite(2);
        }
    }

    public void onEnableChanged(boolean userChanged) {
        // false reverts the enable flip made in toggleEnable; true keeps it and redraws the
        // dependent controls. In both cases the edit copy is synced to originalInfo.
        if( ! userChanged) {
            originalInfo.base.enable = !originalInfo.base.enable;
        }else {
            updateViewState();
            view.setRefreshing(!originalInfo.base.enable || !originalInfo.base.hasLockId() || isUnlockMethodEmpty());
        }
        editInfo.base.enable = originalInfo.base.enable;
        view.showMemberInfo(originalInfo);
    }

    public void onUnbindConfirmed(boolean unbind)  {
        // 解绑后返回上一个界面，还是继续停留在当前界面
        if (unbind) {
            // A bound member has base, time and unlock methods cleared on both copies, since
            // unlockMethod is shared, and the page stays open; an unbound member closes the page
            // with type 1.
            if( originalInfo.bind.hasBind()) {
                originalInfo.base.clean() ;
                originalInfo.time.clean() ;
                originalInfo.unlockMethod.clean() ;
                editInfo.base.clean() ;
                editInfo.time.clean() ;
                view.showMemberInfo(originalInfo);
                needsSync = false ;
                onBackPressed();
            }else {
                deleteInvite(1);
            }
        } else if (originalInfo.base.hasLockId() && originalInfo.temp.hasTemp()) {
            // When no unbind happens, a member with a lock id and temp entry has the invitation
            // marked "cancel" and the page closes with type 2.
            originalInfo.temp.temp_status = "cancel";
            deleteInvite(2);
        }
    }

    /**
     * @return true-冰冻
     */
    private boolean checkFrozen(boolean showMessage) {
        // A missing status shows a tip and returns true, so callers treat it as frozen.
        if(status == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return true;
        }
        // Only a freeze value of 1 counts as frozen; the error is shown only when showMessage is
        // true.
        boolean frozen = status.freeze == 1;
        if (frozen && showMessage)
            view.showError(ResourceUtil.getString(R.string.doorlock_already_freezed));
        return frozen;
    }

    private boolean isUnlockMethodEmpty() {
        return originalInfo.unlockMethod.isEmpty();
    }

    /**
     * Codes map to actions: 1004 save, 1005 toggleEnable, 1006 addMember, 1007 deleteInviteRecord,
     * 1008 deleteMember; any other code does nothing.
     */
    private void verifyThenRun(final int action) {
        // The helper is a singleton with one listener, so each call replaces the last and only the
        // latest pending action runs; the listener is set before connect so no callback is missed.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if( enabled) {
                    switch (action) {
                        case 1004:
                            save();
                            break;
                        case 1005:
                            actionHandler.toggleEnable(originalInfo);
                            break;
                        case 1006:
                            actionHandler.addMember(originalInfo);
                            break;
                        case 1007:
                            actionHandler.deleteInviteRecord(originalInfo);
                            break;
                        case 1008:
                            actionHandler.deleteMember(originalInfo.base.lock_id);
                            break;
                        default:
                            break;
                    }
                } else if (action == 1005) {
                    originalInfo.base.enable = !originalInfo.base.enable;
                }
            }
        }) ;

        // Uses the cached view's context, so this needs a view that has already been checked for
        // null.
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorlockPrivilegeEditPresenter) model).getDoorLock()) ;
    }

}

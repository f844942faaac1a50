/*
 * Runs the network actions of the lock-user privilege edit screen for a host presenter: inviting,
 * cancelling or resending an invite, deleting invite records and members, saving member details
 * and settings, and switching a member on or off. The host supplies the view, the model and the
 * connection state. Each action re-reads the view from host and returns early if it is null. It
 * then shows a progress message and calls a model method. Its ResultCallback reports the outcome
 * through the view and a host callback such as onUnbindConfirmed, onSaveResult or onEnableChanged.
 * The cancel and delete-record flows continue into deleteMember when the member has a lock id, and
 * error codes from updates and deletes become messages in handleError.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.privilege.edit.DoorlockPrivilegeEditPresenter;
import com.cydalin.ui.usr.utils.DialogHelper;

import java.util.List;

public class PrivilegeEditPresenter extends BasePresenter {

    /**
     * Source of the view, connection state (local, remote, sleeping) and the result callbacks that
     * each action ends with.
     */
    private DoorLockPrivilegeEditPresenter host;
    /**
     * Performs every request made here; taken from host.getModel() in the constructor.
     */
    private DoorlockPrivilegeEditPresenter model;
    /**
     * Cached view, overwritten with host.getView() at the start of each action and in handleError;
     * callbacks read this field when they run.
     */
    private PrivilegeEditContract.View view;

    public PrivilegeEditPresenter(BaseSpotmauActivity activity, DoorLockPrivilegeEditPresenter host) {
        super(activity);
        this.host = host;
        // The cast throws ClassCastException if host's model is not a
        // DoorlockPrivilegeEditPresenter.
        model = (DoorlockPrivilegeEditPresenter) host.getModel();
        this.view = host.getView();
    }

    /**
     * 邀请
     */
    public void invite(DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_edit_invite_loading));
        model.inviteWithCallback(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                view.showLoading();
                // Only code 200 counts as success; on success host.markTempNew() is called, and
                // any other code shows the error toast alone.
                if (code == 200) {
                    view.showTipToast(R.string.dlock_privil_edit_invite_succeed);
                    host.markTempNew();
                } else {
                    view.showTipToast(R.string.dlock_privil_edit_invite_err);
                }
            }
        });
    }

    /**
     * 取消邀请
     */
    public void cancelInvite(DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_edit_cancel_invite_loading));
        model.inviteFamilyMember(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Codes 200 and 405 both lead down the success path here.
                if (code == 200 || code == 405) {
                    // With no lock id there is nothing to remove from the lock, so the flow ends
                    // with success; with one it continues into deleteMember, which reports the
                    // final result itself.
                    if (!info.base.hasLockId()) {
                        view.showLoading();
                        view.showTipToast(R.string.dlock_privil_edit_cancel_invite_succeed);
                        host.onUnbindConfirmed(true);
                    } else {
                        deleteMember(info.base.lock_id);
                    }
                } else {
                    view.showLoading();
                    view.showTipToast(R.string.dlock_privil_edit_cancel_invite_err);
                    host.onUnbindConfirmed(false);
                }
            }
        });
    }

    /**
     * 重新邀请
     */
    public void addMember(final DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.family_invite_men_ing));
        model.resetInvite(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean boolData) {
                if (200 == errorCode) {
                    // A positive invite_id means the record is already known, so it is marked at
                    // once; otherwise refreshInviteList looks up the id using temp_id.
                    if (info.temp.invite_id > 0) {
                        view.showLoading();
                        // The success text goes through showError, the same call used for the
                        // failure texts below.
                        view.showError(ResourceUtil.getString(R.string.family_invite_men_su));
                        host.markInvited(info.temp.invite_id);
                    } else {
                        refreshInviteList(info.temp.temp_id);
                    }
                } else {
                    view.showLoading();
                    switch (errorCode) {
                        case 404:
                            view.showError(ResourceUtil.getString(R.string.family_invite_men_failed_404));
                            break;

                        // Codes 407 and 505 both open the invite dialog with temp_id as a string
                        // and the argument 2, instead of showing a message.
                        case 407:
                            DialogHelper.showInviteDialog(view.getContext(),
                                    "" + info.temp.temp_id, 2).show();
                            break;

                        case 505:
                            DialogHelper.showInviteDialog(view.getContext(),
                                    "" + info.temp.temp_id, 2).show();
                            break;

                        case 406:
                            view.showError(ResourceUtil.getString(R.string.family_invite_men_failed_406));
                            break;
                        default:
                            view.showError(ResourceUtil.getString(R.string.family_invite_men_failed));
                            break;
                    }
                }
            }
        });
    }

    /**
     * 删除邀请记录
     */
    public void deleteInviteRecord(final DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_edit_cancel_invite_loading));
        int inviteId = info.temp.invite_id;
        // An invite_id below 1 means there is no invite record to delete, so no request is sent
        // and the same lock-id branch as in cancelInvite runs at once.
        if (inviteId < 1) {
            if (!info.base.hasLockId()) {
                view.showLoading();
                view.showTipToast(R.string.dlock_privil_edit_cancel_invite_succeed);
                host.onUnbindConfirmed(true);
            } else {
                deleteMember(info.base.lock_id);
            }
            // Stops here so that deleteInvite is not called with an invalid id.
            return;
        }
        model.deleteInvite(inviteId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String funcsString) {
                view.showLoading();
                if (200 == errorCode) {
                    // After the record is gone, a member with a lock id is deleted too;
                    // onUnbindConfirmed then comes from deleteMember rather than from here.
                    if (info.base.hasLockId()) {
                        deleteMember(info.base.lock_id);
                    } else {
                        view.showTipToast(R.string.dlock_privil_edit_cancel_invite_succeed);
                        host.onUnbindConfirmed(true);
                    }
                } else {
                    if (403 == errorCode) {
                        view.showError(ResourceUtil.getString(R.string.family_invite_men_delrecord_failed_403));
                    } else if (501 == errorCode) {
                        view.showError(ResourceUtil.getString(R.string.family_invite_men_delrecord_failed_501));
                    } else {
                        view.showError(ResourceUtil.getString(R.string.dlock_privil_edit_cancel_invite_err));
                    }
                    // Every failure code, 403, 501 or any other, ends with
                    // onUnbindConfirmed(false) after its message.
                    host.onUnbindConfirmed(false);
                }
            }
        });
    }

    /**
     * 保存成员属性
     */
    public void saveMemberInfo(final DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_save_loading));
        model.addPrivilege(info, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String avatarUrl) {
                view.showLoading();
                if (code == 200) {
                    // A non-empty URL returned by the server replaces info.base.avatar, so the
                    // caller's object holds the stored avatar; an empty or null one leaves it
                    // unchanged.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        info.base.avatar = avatarUrl;
                    }
                    // The first argument is true here and false in saveSettings, telling host
                    // which kind of save finished.
                    host.onSaveResult(true, true);
                } else {
                    view.showError(ResourceUtil.getString(R.string.dlock_privil_list_save_fail));
                    host.onSaveResult(true, false);
                }
            }
        });
    }

    /**
     * 修改设置
     */
    public void saveSettings(DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        // The progress message is shown only when view.isActive() is false; the empty branch skips
        // it.
        if (view.isActive()) {
        } else {
            view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_save_loading));
        }
        model.updatePrivilege(info, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult resultData) {
                view.showLoading();
                // The host is told first; handleError then adds a message for non-200 codes using
                // type 0, the save wording.
                host.onSaveResult(false, code == 200);
                handleError(code, 0);
            }
        });
    }

    /**
     * 开启|关闭
     */
    public void toggleEnable(DLockAdapterInfo info) {
        view = host.getView();
        if (view == null) {
            return;
        }
        // The message follows the enable value already set on info before the request is sent.
        if (info.base.enable) {
            view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_enabled_loading));
        } else {
            view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_unenabled_loading));
        }
        model.updatePrivilege(info, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult resultData) {
                view.showLoading();
                // Type 2 selects the settings wording in handleError's fallback message.
                handleError(code, 2);
                host.onEnableChanged(code == 200);
            }
        });
    }

    /**
     * 删除成员
     */
    public void deleteMember(final int lockId) {
        view = host.getView();
        if (view == null) {
            return;
        }
        // The sleep check runs before the link check. Example: local false, sleeping true, remote
        // true gives the sleep hint and no delete, even though a remote link exists.
        if (!host.isLocalConnected() && host.isSleeping()) {
            DoorLockHelper.showMessageDialog(view.getContext(),
                    ResourceUtil.getString(R.string.dlock_manager_del_sleep_hint));
            return;
        }
        // Reached only when the lock is not asleep or is connected locally; deleting needs a local
        // or a remote link.
        if (!host.isLocalConnected() && !host.isRemoteConnected()) {
            DoorLockHelper.showMessageDialog(view.getContext(),
                    ResourceUtil.getString(R.string.dlock_manager_del_disconnect_hint));
            return;
        }
        if (view.isActive()) {
        } else {
            view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_del_loading));
        }
        model.deletePrivilege(lockId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                view.showLoading();
                handleError(code, 1);
                // onUnbindConfirmed gets true only for code 200; type 1 gives handleError the
                // delete wording for other codes.
                host.onUnbindConfirmed(code == 200);
            }
        });
    }

    /**
     * 刷新邀请记录ID
     */
    private void refreshInviteList(int lockId) {
        // The parameter is compared with each invite's user_id; addMember passes
        // info.temp.temp_id.
        view = host.getView();
        if (view == null) {
            return;
        }
        //刷新邀请
        model.loadInvites(new ResultCallback<List<FamilyInviteInfo>>() {
            @Override
            public void onResultCallback(int errorCode, List<FamilyInviteInfo> data) {
                view.showLoading();
                // The success text is shown whatever errorCode is, because resetInvite has already
                // succeeded before this runs.
                view.showError(ResourceUtil.getString(R.string.family_invite_men_su));
                int inviteId = 0;
                if (errorCode == 200) {
                    if (data != null && !data.isEmpty()) {
                        // If several items match, the last one wins. On any code other than 200,
                        // an empty or null list, or no match, inviteId stays 0 and markInvited(0)
                        // is called.
                        for (FamilyInviteInfo pItem : data) {
                            if (pItem.user_id == lockId) {
                                inviteId = pItem.invite_id;
                            }
                        }
                    }
                }
                host.markInvited(inviteId);
            }
        });
    }

    /**
     * Maps a result code to one message. 200 shows no message, known device and lock codes get
     * fixed toasts, and any other code gets a formatted message whose wording depends on type (1
     * delete, 0 save, anything else settings).
     */
    private void handleError(int errCode, int type) {
        view = host.getView();
        if (view == null) {
            return;
        }
        switch (errCode) {
            case 200:
                view.showLoading();
                break;
            // Code 1000 and code 11001 show the same timeout toast.
            case 1000:
            {
                view.showTipToast(R.string.dev_err_dev_timeout);
            }
            break;

            case 4600:
            {
                view.showTipToast(R.string.dlock_err_freeze);
            }
            break;
            case 4601:
            {
                view.showTipToast(R.string.dlock_err_save_power);
            }
            break;
            // Besides the toast, this code clears the lock code held by the model and calls
            // host.deleteMember(1).
            case 4602:
            {
                view.showTipToast(R.string.dlock_err_admin_pwd_err);
                model.clearLockCode();
                host.deleteMember(1);
            }
            break;
            case 4603:
            {
                view.showTipToast(R.string.dlock_err_privil_repetition);
            }
            break;
            case 4604:
            {
                view.showTipToast(R.string.dlock_err_privil_full);
            }
            break;
            case 4605:
            {
                view.showTipToast(R.string.dlock_err_privil_none);
            }
            break;

            case 11000:
            {
                view.showTipToast(R.string.dev_err_running);
            }
            break;
            case 11001:
            {
                view.showTipToast(R.string.dev_err_dev_timeout);
            }
            break;

            case 11002:
            {
                view.showTipToast(R.string.dev_err_offline);
            }
            break;

            case 11005:
            {
                view.showTipToast(R.string.dev_err_user_timeout);
            }
            break;
            case 11006:
            {
                view.showTipToast(R.string.dev_err_low_power);
            }
            break;

            // Example: code 500 with type 2 formats dlock_privilege_other with the
            // dlock_privilege_setting string.
            default: {
                if (type == 1) {
                    view.showError(ResourceUtil.formatString(R.string.dlock_privilege_other,
                            ResourceUtil.getString(R.string.dlock_privilege_del)));
                } else if (type == 0) {
                    view.showError(ResourceUtil.formatString(R.string.dlock_privilege_other,
                            ResourceUtil.getString(R.string.dlock_privilege_save)));
                } else {
                    view.showError(ResourceUtil.formatString(R.string.dlock_privilege_other,
                            ResourceUtil.getString(R.string.dlock_privilege_setting)));
                }
            }
            break;
        }
    }

    /**
     * Nothing to release, because the view and the model are held through host.
     */
    @Override
    public void destroy() {

    }

    /**
     * Nothing is bound here; the view is read again from host whenever an action runs.
     */
    @Override
    public void attach(BaseActivity aty) {

    }

}

/*
 * Deletes one unlock method (a password, a fingerprint or a card) from the current lock on behalf
 * of DoorlockOpenMethodPresenter. deleteByMethod first refuses to remove what may be the last
 * method while the lock is unreachable or sleeping. It then sends a DEL command through the
 * DoorLock taken from the presenter's model. On success each command's callback updates the local
 * method list and asks the presenter to reload; on 701 it shows a wait time, and otherwise it
 * passes the code to handleDeleteError. The view field is re-read from the presenter before each
 * delete and before each error message.
 */
package com.cydalin.ui.doorlock.privilege.method;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResPayload;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;

/**
 * 删除开锁方式.
 */
public class DoorLockDeleteMethodPresenter extends BasePresenter {

    /**
     * Supplies the view, the door lock model, and the connection and sleep state used here.
     */
    private DoorlockOpenMethodPresenter presenter;

    private DoorLockOpenMethodContract.DoorLockOpenMethodPresenter view;

    /**
     * Fixed at construction from the presenter's model, which must be a DoorLockOpenMethodModel
     * for the cast to hold.
     */
    private DoorLock doorLock;

    public DoorLockDeleteMethodPresenter(BaseMvpActivity activity, DoorlockOpenMethodPresenter presenter) {
        super(activity);
        this.presenter = presenter;

        this.doorLock = ((DoorLockOpenMethodModel)presenter.getModel()).getDoorLock();

        // The callbacks use this field, so deleteByMethod re-reads it before sending a command.
        this.view = presenter.getView();
    }

    /**
     * No setup: all state comes from the constructor.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onAttach(BaseActivity activity) {

    }


    /**
     * 删除开锁方式.
     */
    public void deleteByMethod(final DLockAdapterInfo info, final DoorLockOpenMethodContract.Method method) {
        view = presenter.getView();
        if (view == null) {
            return;
        }

        // 检查是否只剩一种开锁方式
        int len = 0;
        // Counts methods across all three lists, treating a null list as empty; for example, one
        // password with null fingerprint and card lists gives 1.
        if (info.unlockMethod.pwdList != null) {
            len += info.unlockMethod.pwdList.size();
        }
        if (info.unlockMethod.fpList != null) {
            len += info.unlockMethod.fpList.size();
        }
        if (info.unlockMethod.cardList != null) {
            len += info.unlockMethod.cardList.size();
        }

        // Refuses only when at most one method remains and the lock is either unreachable over
        // both network and Bluetooth or sleeping; with two or more methods the command is sent
        // even offline.
        if (len <= 1 && (isNetworkOffline() || isDeviceBusy())) {
            view.showError(ResourceUtil.getString(R.string.doorlock_delet_open_err_505));
            return;
        } else {
            view.showMessage(ResourceUtil.getString(R.string.doorlock_delet_open_loading));
        }

        // Each constant selects the entry to delete: fp1 to fp3 become fingerprint indexes 1 to 3,
        // while pwd1 and card1 always target entry 1 of their list.
        switch (method) {
            case pwd1:
                deletePassword(info);
                break;

            case fp1:
                deleteFingerprint(info, 1);
                break;

            case fp2:
                deleteFingerprint(info, 2);
                break;

            case fp3:
                deleteFingerprint(info, 3);
                break;

            case card1:
                deleteCard(info);
                break;
        }
    }

    /**
     * 删除密码.
     */
    private void deletePassword(final DLockAdapterInfo info) {
        // 删除密码
        doorLock.sendDoorLockCmdFull(
                DoorLockCmdType.DEL,
                1,
                null,
                info.base.lock_id,
                new ResultCallback() {

                    @Override
                    public void onResultCallback(int topic, Object result) {
                        // The result is cast to JsonResult before handling, and for 701 further to
                        // AttrsResPayload to read remain_time.
                        JsonResult rslt = (JsonResult) result;
                        handleResult(topic, rslt);
                    }

                    public void handleResult(int topic, JsonResult result) {
                        view.showLoading();
                        // On 200 the list is trimmed locally before reload; Integer.valueOf makes
                        // remove drop the element equal to 1, not the element at index 1.
                        if (topic == 200) {
                            // 成功删除
                            info.unlockMethod.pwdList.remove(Integer.valueOf(1));
                            view.showError(ResourceUtil.getString(R.string.doorlock_delet_success));
                            presenter.reload();
                        } else if (topic == 701) {
                            // The wait is remain_time divided by 60, rounded down and raised to at
                            // least 1: 150 gives 2, and 45 gives 0 and then 1.
                            int remainTime = ((AttrsResPayload) result).remain_time / 60;
                            if (remainTime == 0) {
                                remainTime = 1;
                            }
                            view.showError(ResourceUtil.formatString(R.string.dlock_privilege_701, new Object[]{remainTime}));
                        } else {
                            // Any other code goes to handleDeleteError with the password label,
                            // which the 504-style messages insert.
                            handleDeleteError(topic, ResourceUtil.getString(R.string.doorlock_edit_mode_pwd));
                        }
                    }
                });
    }

    /**
     * 删除卡.
     */
    private void deleteCard(final DLockAdapterInfo info) {
        // Cards use the simple command form with only the lock id; the callback mirrors the
        // password one, removing entry 1 from cardList.
        doorLock.sendDoorLockCmdSimple(
                DoorLockCmdType.DEL,
                info.base.lock_id,
                new ResultCallback() {

                    @Override
                    public void onResultCallback(int topic, Object result) {
                        JsonResult rslt = (JsonResult) result;
                        handleResult(topic, rslt);
                    }

                    public void handleResult(int topic, JsonResult result) {
                        view.showLoading();
                        if (topic == 200) {
                            // 成功删除
                            info.unlockMethod.cardList.remove(Integer.valueOf(1));
                            view.showError(ResourceUtil.getString(R.string.doorlock_delet_success));
                            presenter.reload();
                        } else if (topic == 701) {
                            int remainTime = ((AttrsResPayload) result).remain_time / 60;
                            if (remainTime == 0) {
                                remainTime = 1;
                            }
                            view.showError(ResourceUtil.formatString(R.string.dlock_privilege_701, new Object[]{remainTime}));
                        } else {
                            handleDeleteError(topic, ResourceUtil.getString(R.string.doorlock_edit_mode_card));
                        }
                    }
                });
    }

    /**
     * 删除指纹.
     */
    private void deleteFingerprint(final DLockAdapterInfo info, final int fpIndex) {
        // The fingerprint index goes to the lock and is also the value removed from fpList on
        // success; for example, fp2 sends 2 and removes 2.
        doorLock.sendDoorLockCmd(
                DoorLockCmdType.DEL,
                fpIndex,
                info.base.lock_id,
                new ResultCallback() {

                    @Override
                    public void onResultCallback(int topic, Object result) {
                        JsonResult rslt = (JsonResult) result;
                        handleResult(topic, rslt);
                    }

                    public void handleResult(int topic, JsonResult result) {
                        view.showLoading();
                        if (topic == 200) {
                            // 成功删除
                            info.unlockMethod.fpList.remove(Integer.valueOf(fpIndex));
                            view.showError(ResourceUtil.getString(R.string.doorlock_delet_success));
                            presenter.reload();
                        } else if (topic == 701) {
                            int remainTime = ((AttrsResPayload) result).remain_time / 60;
                            if (remainTime == 0) {
                                remainTime = 1;
                            }
                            view.showError(ResourceUtil.formatString(R.string.dlock_privilege_701, new Object[]{remainTime}));
                        } else {
                            handleDeleteError(topic, ResourceUtil.getString(R.string.doorlock_edit_mode_fp));
                        }
                    }
                });
    }

    private void handleDeleteError(final int topic, final String name) {
        // Re-reads the view and drops the message when the presenter has none attached.
        view = presenter.getView();
        if (view == null) {
            return;
        }

        // Several codes share one message, as 502 and 4601 do. The 504 code and the 523 group
        // insert the method name. Some codes show a toast by resource id instead of an error.
        switch (topic) {
            case 501:
                view.showError(ResourceUtil.getString(R.string.doorlock_delet_open_err_501));
                break;

            case 502:
            case 4601:
                view.showError(ResourceUtil.getString(R.string.dlock_privilege_502));
                break;

            case 504:
                view.showError(ResourceUtil.formatString(R.string.doorlock_delet_open_err_504, new Object[]{name}));
                break;

            case 505:
                view.showError(ResourceUtil.getString(R.string.doorlock_delet_open_err_505));
                break;

            case 515:
            case 4600:
                view.showError(ResourceUtil.getString(R.string.dlock_privilege_515));
                break;

            case 518:
            case 4602:
                view.showError(ResourceUtil.getString(R.string.dlock_privilege_518));
                break;

            case 519:
                view.showTipToast(R.string.dlock_privilege_519);
                break;

            case 520:
            case 4611:
                view.showTipToast(R.string.dlock_privilege_520);
                break;

            case 522:
            case 4605:
                view.showTipToast(R.string.dlock_privilege_522);
                break;

            case 523:
            case 4612:
            case 4615:
            case 4618:
                view.showError(ResourceUtil.formatString(R.string.doorlock_delet_open_err_504, new Object[]{name}));
                break;

            case 526:
            case 11002:
                view.showError(ResourceUtil.getString(R.string.dlock_privilege_526));
                break;

            case 527:
                view.showTipToast(R.string.dlock_privilege_527);
                break;

            case 528:
            case 11003:
                view.showTipToast(R.string.dlock_privilege_528);
                break;

            case 702:
                view.showTipToast(R.string.dlock_privilege_702);
                break;

            case 1000:
                view.showTipToast(R.string.dlock_privilege_1000);
                break;

            case 11000:
                view.showTipToast(R.string.dev_err_running);
                break;

            default:
                // Unlisted codes get the generic failure message, formatted with the delete action
                // label.
                view.showError(ResourceUtil.formatString(R.string.doorlock_delet_open_err_500, new Object[]{ResourceUtil.getString(R.string.dlock_privilege_del)}));
                break;
        }
    }

    private boolean isDeviceBusy() {
        // Counted as busy when the presenter reports the lock as sleeping.
        return presenter.isSleeping();
    }

    private boolean isNetworkOffline() {
        // Offline only when both the remote link and Bluetooth are down; either one alone counts
        // as connected.
        return !presenter.isRemoteConnected() && !presenter.isBleConnected();
    }

}

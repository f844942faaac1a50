/*
 * Runs the card-setup flow for the current door lock and reports to the view. startSetup checks
 * lock state, then takes one of two routes. Over a remote link it either fetches an id first or
 * sends the add or edit command directly; otherwise it connects over Bluetooth and, once enabled,
 * loads an id or sends the command. The fetch and command callbacks end in onCardSaved or
 * handleError, which call showSuccess or showFailure. The loading, ignoreResult and cardSaved
 * flags tie these callbacks to cancelSetup, which drops a pending result and decides whether the
 * screen closes with RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResPayload;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockInfoResPayload;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置卡逻辑实现 .
 */
public class DoorlockSetMcCardPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockSetMcCardContract.DoorlockSetMcCardView> implements DoorlockSetMcCardContract.DoorlockSetMcCardPresenter {

    /**
     * Refreshed from getView at the start of each entry point; callbacks use the last stored
     * value, not a fresh lookup.
     */
    private DoorlockSetMcCardContract.DoorlockSetMcCardView view;
    private DLockAdapterInfo lockInfo;
    /**
     * Seeded from the model's device info and replaced on every status push, so checkPreconditions
     * judges the latest freeze and mode values.
     */
    private LockStatusResPayload lockStatus;
    /**
     * True while fetchCardId or saveCardMethod awaits its answer. addNewCard never sets it, so a
     * cancel during that request finishes at once.
     */
    private boolean loading;
    /**
     * Once true, cancelSetup finishes with RESULT_OK and a mark extra of true.
     */
    private boolean cardSaved;
    /**
     * Set when the user cancels mid-request. The next fetchCardId or saveCardMethod callback sees
     * it, resets it and returns without touching loading or the view.
     */
    private boolean ignoreResult;

    public DoorlockSetMcCardPresenterImpl(Intent intent) {
        super(intent);
        lockInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        // The cast relies on createModel returning a DoorlockSetMcCardModel, so an override of
        // createCardModel must keep returning that type.
        lockStatus = ((DoorlockSetMcCardModel) model).getDeviceInfo();
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createCardModel(intent);
    }

    protected DoorlockSetMcCardModel createCardModel(Intent intent) {
        return new DoorlockSetMcCardModel(intent);
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload status, List devices) {
        super.onDeviceStatusChanged(status, devices);
        lockStatus = status;
    }

    @Override
    public void requestCardVerify(int fromCode) {
        view = getView();
        if(view == null){
            return;
        }
        // The activity passes 1001 here and handles that request code in onActivityResult to
        // resume setup or close.
        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(), ((DoorlockSetMcCardModel) model).getDoorLock().id, fromCode);
    }

    /**
     * 具体设置卡操作 .
     */
    @Override
    public void startSetup() {
        view = getView();
        if(view == null){
            return;
        }
        if (!checkPreconditions()) {
            return;
        }
        // The animation starts up front unless the route is Bluetooth with no id yet, which starts
        // it only after addNewCard succeeds. For example, remote with no id animates and calls
        // fetchCardId, while Bluetooth with an id animates and then connects.
        if (isRemoteConnected() || lockInfo.base.hasLockId()) {
            view.startAnimation();
        }
        if (isRemoteConnected()) {
            if (!lockInfo.base.hasLockId()) {
                fetchCardId();
            } else {
                saveCardMethod();
            }
        } else {
            verifyDoorlockAccess();
        }
    }

    @Override
    public void cancelSetup() {
        view = getView();
        if(view == null){
            return;
        }
        BaseSpotmauActivity activity = (BaseSpotmauActivity) view.getContext();
        // A pending request is not aborted. Its result is marked to be ignored and a verify
        // request is sent, with the lock id only when firmware is unsupported and -1 otherwise.
        // That callback clears loading and calls cancelSetup again, which then takes a finish
        // branch.
        if(loading){
            ignoreResult = true;
            activity.showMessage(ResourceUtil.formatString(R.string.dlock_card_cancel_loading, new Object[]{ResourceUtil.getString(R.string.doorlock_edit_mode_card)}));
            view.stopAnimation();
            ((DoorlockSetMcCardModel) model).sendCardVerify(!isFirmwareSupported() ? lockInfo.base.lock_id : -1, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String object) {
                    view.showLoading();
                    loading = false;
                    cancelSetup();
                }
            });
            return;
        }
        if(cardSaved){
            Intent intent = new Intent();
            intent.putExtra("mark", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else{
            // Without setResult, the caller receives the default RESULT_CANCELED when the screen
            // finishes.
            activity.finish();
        }
    }

    //添加新卡
    private void addNewCard(){
        view = getView();
        if(view == null){
            return;
        }
        view.showMessage(ResourceUtil.getString(R.string.dlock_privil_list_add_new_loading));
        ((DoorlockSetMcCardModel) model).loadCardList(new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int code, JsonResult object) {
                view.showLoading();
                if(code == 200) {
                    // cardSaved is set before the follow-up save runs, so a cancel afterwards
                    // returns RESULT_OK even if that save then fails.
                    cardSaved = true;
                    view.showTipToast(R.string.dlock_privil_list_add_new_succeed);
                    if (!isFirmwareSupported() && object != null) {
                        // The pid from the response becomes the lock id only when firmware is
                        // unsupported. The response is cast, so a 200 here must carry a
                        // LockInfoResPayload.
                        lockInfo.base.lock_id = ((LockInfoResPayload) object).pid;
                    }
                    saveCardMethod();
                    // This is where the Bluetooth route without an id first shows the pulse; the
                    // answer to saveCardMethod stops it later.
                    view.startAnimation();
                }
                else {
                    // The failure text from handleError is followed by a second message, and then
                    // the screen closes, so this route ends here.
                    handleError(code, object);
                    if(code == 701){
                        // remain_time divided by 60 rounds down and is raised to at least 1: 45
                        // gives 1, and 150 gives 2.
                        int remainTime = ((AttrsResPayload)object).remain_time/60;
                        remainTime = remainTime==0?1:remainTime;
                        view.showError(ResourceUtil.formatString(R.string.dlock_privilege_701, new Object[]{remainTime}));
                    }
                    else {
                        view.showTipToast(R.string.dlock_privil_list_add_new_err);
                    }
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }

    private void fetchCardId(){
        view = getView();
        if(view == null){
            return;
        }
        // Setting loading makes cancelSetup keep the screen open until this request is answered.
        loading = true;
        ((DoorlockSetMcCardModel) model).addCard(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer cardId) {
                if(ignoreResult){
                    ignoreResult = false;
                    return;
                }
                loading = false;
                view.stopAnimation();
                if(code == 200){
                    // The single cardList entry marks a card as present, so a later save sends
                    // EDIT instead of ADD.
                    lockInfo.unlockMethod.cardList = new ArrayList<>(1);
                    lockInfo.unlockMethod.cardList.add(1);
                    // cardId is unboxed into onCardSaved, so a 200 answer must carry a non-null
                    // value.
                    onCardSaved(cardId);
                }else {
                    handleError(code, null);
                }
            }
        });
    }

    private void saveCardMethod(){
        view = getView();
        if(view == null){
            return;
        }
        loading = true;
        // A null or empty cardList means no card yet, so ADD is sent; otherwise EDIT is sent. Both
        // target the current lock id.
        final boolean isAddingCard = lockInfo.unlockMethod.cardList == null || lockInfo.unlockMethod.cardList.isEmpty();
        ((DoorlockSetMcCardModel) model).sendCardCommand(isAddingCard ? DoorLockCmdType.ADD : DoorLockCmdType.EDIT,
                lockInfo.base.lock_id, new ResultCallback<JsonResult>() {
                    @Override
                    public void onResultCallback(int code, JsonResult json) {
                        if (ignoreResult) {
                            ignoreResult = false;
                            return;
                        }
                        loading = false;
                        if (code == 200) {
                            if (isAddingCard) {
                                lockInfo.unlockMethod.cardList = new ArrayList<>(1);
                                lockInfo.unlockMethod.cardList.add(1);
                            }
                            onCardSaved(-1);
                        } else {
                            handleError(code, json);
                        }
                    }
                });
    }

    private void onCardSaved(int cardId) {
        view = getView();
        if(view == null){
            return;
        }
        // Only positive ids overwrite the lock id; saveCardMethod passes -1, so its success keeps
        // the current one.
        if (cardId > 0) {
            lockInfo.base.lock_id = cardId;
        }
        cardSaved = true;
        view.showSuccess();
    }

    private void handleError(int code, JsonResult json) {
        view = getView();
        if(view == null){
            return;
        }
        // Codes are grouped in pairs that share one message. Any unlisted code falls to the
        // generic failure text built with the card-add string.
        switch (code) {
            case 501:
            case 11000:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_delet_open_err_501));
                break;
            case 502:
            case 4601:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_delet_open_err_502));
                break;
            case 503:
            case 11004:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_add_open_err_503));
                break;
            case 515:
            case 4600:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_delet_open_err_515));
                break;
            // Codes 518 and 4602 also clear the stored lock code through the model, the only case
            // here that changes model state.
            case 518:
            case 4602:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_delet_open_err_518));
                ((DoorlockSetMcCardModel) model).clearLockCode();
                break;
            case 519:
            case 4613:
                view.showFailure(ResourceUtil.formatString(R.string.doorlock_add_open_err_519, new Object[]{ResourceUtil.getString(R.string.doorlock_edit_mode_card)}));
                break;
            case 520:
            case 4604:
                view.showFailure(ResourceUtil.getString(R.string.dlock_privilege_520));
                break;
            case 522:
            case 4605:
                view.showFailure(ResourceUtil.getString(R.string.dlock_privilege_522));
                break;
            case 524:
            case 11005:
                view.showFailure(ResourceUtil.formatString(R.string.dlock_privilege_524, new Object[]{ResourceUtil.getString(R.string.dlock_card_id)}));
                break;
            case 527:
                view.showFailure(ResourceUtil.getString(R.string.dlock_privilege_527));
                break;
            case 528:
            case 11003:
                view.showFailure(ResourceUtil.getString(R.string.dlock_privilege_528));
                break;
            case 701: {
                // json must be an AttrsResPayload here. The minute count rounds down with a floor
                // of 1, so 59 gives 1 and 180 gives 3.
                int minute = ((AttrsResPayload) json).remain_time / 60;
                minute = minute == 0 ? 1 : minute;
                view.showFailure(ResourceUtil.formatString(R.string.dlock_privilege_701, new Object[]{minute}));
                break;
            }
            case 702:
                view.showFailure(ResourceUtil.getString(R.string.dlock_privilege_702));
                break;
            case 1000:
            case 11001:
                view.showFailure(ResourceUtil.getString(R.string.doorlock_add_open_err_1000));
                break;
            case 11006:
                view.showFailure(ResourceUtil.getString(R.string.dev_err_low_power));
                break;
            default:
                view.showFailure(ResourceUtil.formatString(R.string.doorlock_delet_open_err_500, new Object[]{ResourceUtil.getString(R.string.dlock_card_add)}));
                break;
        }
    }

    private boolean checkPreconditions() {
        view = getView();
        if(view == null){
            return false;
        }
        // A sleeping lock still counts as reachable. Checks run in this order, and the first
        // failure stops setup with its own message.
        if (!isLocalConnected() && !isRemoteConnected() && !isSleeping()) {
            view.showError(ResourceUtil.getString(R.string.device_offline));
            return false;
        }
        if (lockStatus == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (lockStatus.freeze == 1) {
            view.showTipToast(R.string.dlock_freeze_wait);
            return false;
        }
        // Modes 0 and 2 block setup with their own messages; any other mode passes.
        if (lockStatus.mode == 0) {
            view.showError(ResourceUtil.getString(R.string.doorlock_mode_switching_toast));
            return false;
        }
        if (lockStatus.mode == 2) {
            view.showError(ResourceUtil.getString(R.string.doorlock_mode_conversation_cannot_exc));
            return false;
        }
        return true;
    }

    private void verifyDoorlockAccess() {
        view = getView();
        if(view == null){
            return;
        }
        // The listener is set before connect so the connection result reaches this flow. Enabled
        // goes on to addNewCard or saveCardMethod depending on whether the lock has an id, and
        // disabled closes the screen.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enable) {
                if (enable) {
                    if (!lockInfo.base.hasLockId()) {
                        addNewCard();
                    } else {
                        saveCardMethod();
                    }
                } else {
                    ((Activity)view.getContext()).finish();
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorlockSetMcCardModel) model).getDoorLock());
    }

}

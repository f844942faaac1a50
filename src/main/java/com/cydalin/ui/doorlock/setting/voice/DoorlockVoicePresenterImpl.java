/*
 * Decides whether and how a selected voice level reaches the lock, and reports the outcome to the
 * view. The latest lock status is kept in device, refreshed by onDeviceStatusChanged, and serves
 * both as the current level and for the freeze check. onLevelSelected ignores repeats, routes an
 * unconnected Bluetooth lock through BluetoothLockConnectHelper first, and otherwise checks
 * status, logs a usage event and calls sendVoiceLevel. That method highlights the new level at
 * once and sends it through DoorlockVoiceModel; the callback finishes the activity on 200, and on
 * any other code restores the old highlight and shows a toast chosen by the code.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.List;

public class DoorlockVoicePresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockVoiceContract.DoorlockVoiceView> implements DoorlockVoiceContract.DoorlockVoicePresenter {

    /**
     * Last lock status; while null, getVoiceLevel falls back to 2 and canChangeVoice refuses with
     * a toast.
     */
    private LockStatusResPayload device;

    public DoorlockVoicePresenterImpl(Intent intent) {
        super(intent);
        // The cast holds only while createVoiceModel returns a DoorlockVoiceModel or subclass.
        device = ((DoorlockVoiceModel) model).getDeviceInfo();
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        return createVoiceModel(intent);
    }

    protected DoorlockVoiceModel createVoiceModel(Intent intent) {
        return new DoorlockVoiceModel(intent);
    }

    /**
     * Re-read from getView at the start of each method; the send callback uses this field and not
     * a local copy.
     */
    private DoorlockVoiceContract.DoorlockVoiceView view;

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload dev, List status) {
        super.onDeviceStatusChanged(dev, status);
        device = dev;
    }

    @Override
    public int getVoiceLevel() {
        if (device != null)
            return device.voice;
        // Fallback so the screen still marks a level before any status arrives.
        return 2;
    }

    @Override
    public void showVoiceSetting(int requestCode) {
        view = getView();
        if (view == null)
            return;

        selectedLevel = requestCode;
        // Validation runs for the lock's id; the activity closes itself unless it comes back with
        // RESULT_OK.
        ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext(),
                ((DoorlockVoiceModel) model).getDoorLock().id, requestCode);
    }

    private int selectedLevel;

    @Override
    public void onLevelSelected(int level) {
        view = getView();
        if (view == null)
            return;

        // Re-selecting the current level sends nothing and logs nothing.
        if (level == getVoiceLevel()) {
            return;
        }

        // without any connection, connect over bluetooth before sending
        if (isBluetoothLock() && !isLocalConnected()
                && !isRemoteConnected()) {
            verifyLoginThenSend(level);
            return;
        }

        // Reached when some connection exists or the lock is not Bluetooth; a missing status or a
        // frozen lock stops here with a message.
        if (!canChangeVoice()) {
            return;
        }

        // Level 0's event is the default, so a level outside 0 to 3 is logged as level 0.
        String event = "shebei-shezhi-ms-yinliangwu";
        switch (level) {
            case 0:
                event = "shebei-shezhi-ms-yinliangwu";
                break;
            case 1:
                event = "shebei-shezhi-ms-yinliangdi";
                break;
            case 2:
                event = "shebei-shezhi-ms-yinliangzhong";
                break;
            case 3:
                event = "shebei-shezhi-ms-yinlianggao";
                break;
        }
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", event, 1, ((DoorlockVoiceModel) model).getDoorLock().id);
        sendVoiceLevel(level);
    }

    private void sendVoiceLevel(final int level) {
        view = getView();
        if (view == null)
            return;

        view.showMessage(ResourceUtil.getString(R.string.dlock_voice_set_ing));
        // The highlight moves before the lock answers; e.g. choosing 3 with the lock at 1 shows 3
        // at once, then 1 again if the send fails.
        view.highlightLevel(level);
        ((DoorlockVoiceModel) model).setVoiceLevel(level, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int resultCode, JsonResult obj) {
                DoorlockVoicePresenterImpl.this.view.showLoading();
                // On success the screen closes without updating device, so no new highlight is
                // needed.
                if (200 == resultCode) {
                    ((Activity) (view.getContext())).finish();
                    return;
                }
                // 设置失败
                DoorlockVoicePresenterImpl.this.view.highlightLevel(getVoiceLevel());
                switch (resultCode) {
                    case 501:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.doorlock_already_excuting);
                        break;
                    case 515:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.doorlock_already_freezed);
                        break;
                    case 502:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
                        break;
                    // 518 drops the stored lock code and reopens validation with selectedLevel,
                    // the request code from the last showVoiceSetting call.
                    case 518:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
                        ((DoorlockVoiceModel) model).clearLockCode();
                        showVoiceSetting(selectedLevel);
                        break;
                    case 527:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.dlock_privilege_527);
                        break;
                    default:
                        DoorlockVoicePresenterImpl.this.view.showTipToast(R.string.doorlock_safesettings_set_err);
                        break;
                }
            }
        });
    }

    @Override
    public boolean needsUserValidation() {
        return !isBluetoothLock();
    }

    private boolean isBluetoothLock() {
        return model.getDoorLock().isBluetoothLock();
    }

    private boolean canChangeVoice() {
        view = getView();
        if (view == null)
            return false;

        if (device == null) {
            view.showTipToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        // Only freeze == 1 blocks the change; any other value passes.
        if (device.freeze == 1) {
            view.showError(ResourceUtil.getString(R.string.dlock_freeze_wait));
            return false;
        }

        return true;
    }

    private void verifyLoginThenSend(final int level) {
        view = getView();
        if (view == null)
            return;
        // The helper is shared, so this replaces any earlier listener; the level is sent only when
        // the callback reports enabled == true, and false sends nothing.
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (enabled) {
                    sendVoiceLevel(level);
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((DoorlockVoiceModel) model).getDoorLock());
    }
}

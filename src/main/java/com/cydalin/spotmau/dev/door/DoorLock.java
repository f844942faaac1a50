/*
 * Base class for door locks that maps product ids to lock vendors and model groups, turns product
 * attributes into capability flags in config(), and gates features on firmware version.
 * supportVersion looks for a version in the field, then in the device database, and otherwise
 * starts a fetch and answers false until a version is known. Commands are built by getCoapApi()
 * and dispatched with sendCommand, over Bluetooth when that link is connected and Auto otherwise.
 * lockCode feeds the lock-state and data requests, authCode records the last auth command, and
 * lockExtra is persisted as JSON through the extra-data hooks.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPwdRequest;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;
import java.util.List;

public class DoorLock extends DeviceBase {

    /**
     * Last command string passed to sendAuthCommand, stored before the command is built.
     */
    protected String authCode;
    /**
     * Code sent with sendLockState and requestLockData; null until setLockCode is called.
     */
    protected String lockCode;
    protected int adminPrivilId = -1;
    /**
     * Query id of the last successful fetchLockCode, recorded only for DoorLockV2 instances; -1
     * before that.
     */
    protected int lastQueryId = -1;

    /**
     * Vendor of a lock model as chosen by getFactory; UNKNOW covers any product id not listed
     * there.
     */
    public enum LcokFactory {
        SPT,
        YW,
        VOC,
        MOLI,
        JUNLAN,
        ZHANGMENG,
        UNKNOW
    }

    /**
     * Uses the argument, not the productId field. Both 2014 and 6009 map to YW. For example,
     * getFactory(6005) returns MOLI, and an unlisted id such as 9999 returns UNKNOW.
     */
    public LcokFactory getFactory(int productId) {
        switch (productId) {
            case 2014:
                return LcokFactory.YW;
            case 2012:
            case 2013:
            case 2011:
            case 2010:
            case 2006:
            case 2005:
            case 2003:
            case 2004:
            case 2002:
            case 6000:
                return LcokFactory.SPT;
            case 6002:
            case 6003:
            case 6004:
            case 6006:
                return LcokFactory.VOC;
            case 6005:
                return LcokFactory.MOLI;
            case 6007:
                return LcokFactory.ZHANGMENG;
            case 6008:
                return LcokFactory.JUNLAN;
            case 6009:
                return  LcokFactory.YW;
            default:
                return LcokFactory.UNKNOW;
        }
    }

    public boolean isModel2002Or2003() {
        return (2002 == productId || 2003 == productId) ? true : false;
    }

    public boolean isModel2004() {
        return 2004 == productId ? true : false;
    }

    public boolean isModel2005Or2006() {
        return (2005 == productId || 2006 == productId) ? true : false;
    }

    /**
     * 第三方锁
     */
    public boolean isThirdPartyLock() {
        return (LcokFactory.VOC.equals(getFactory(productId)) ||
                LcokFactory.MOLI.equals(getFactory(productId)) ||
                LcokFactory.ZHANGMENG.equals(getFactory(productId)) ||
                LcokFactory.JUNLAN.equals(getFactory(productId)));
    }


    /**
     * Capability values filled by config(). Until it runs, a lock reports no fingerprint slots,
     * card support, and no Bluetooth, Wi-Fi, simple-volume or temporary-password features.
     */
    private int fingerprintCount = 0;
    private boolean cardSupported = true;
    private boolean bluetoothLock = false;
    private boolean wifiLock = false;
    private boolean simpleVolume = false, tempPassword = false;

    public boolean isCardSupported() {
        return cardSupported;
    }

    public int getFingerprintCount() {
        return fingerprintCount;
    }

    public boolean isBluetoothLock() {
        return bluetoothLock;
    }

    public boolean isWifiLock() {
        return wifiLock;
    }

    public boolean isTempPassword() {
        return tempPassword;
    }

    public boolean isSimpleVolume() {
        return simpleVolume;
    }

    /**
     * Auto-lock support is fixed per product id; any id not listed, including unknown ones,
     * returns false.
     */
    public boolean supportsAutoLock() {
        switch (productId) {
            case 2004:
            case 2005:
            case 2006:
            case 2010:
            case 2011:
            case 2012:
            case 2013:
            case 2014:
            case 6004:
            case 6007:
            case 6008:
                return true;
            default:
                return false;
        }
    }

    public boolean isModel2011Or2013() {
        return 2011 == productId || 2013 == productId;
    }


    public boolean isNotModel6006(){
        return productId != 6006;
    }

    /**
     * 判断临时密码是否支持的固件版本
     */
    public boolean supportsTempCode() {
        switch (productId) {
            case 6007:
            case 6008:
            case 2011:
            case 2013:
            case 2003:
            case 2002:
            case 6005:
                return false;
            case 2005:
                return supportVersion("1.00.80.0628.4.01.17.0706");
            case 2004:
                return supportVersion("1.00.76.0613.3.01.60.0611");
            default:
                return true;
        }
    }

    /**
     * 固件版本是否支持
     */
    public boolean isFirmwareSupported() {
        switch (productId) {
            case 2003:
            case 2002:
                return false;
            case 2004:
                return supportsIgnoreLockId() && supportVersion("1.00.84.0920.3.01.64.0702");
            case 2005:
            case 2006:
                return false;
            case 2010:
                return supportVersion("4.00.02.0606");
            case 2011:
                return  supportVersion("1.00.01.0705");
            case 2012:
                return  supportVersion("1.00.02.0619");
            default:
                return true;
        }
    }

    /**
     * Only the first CBox registered in DeviceCenter is consulted; with no CBox present the check
     * passes.
     */
    protected boolean supportsIgnoreLockId(){
        boolean supportsIgnoreLockId = true;
        List<DeviceBase> list = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if(list != null && !list.isEmpty()){
            CBox c = (CBox) list.get(0);
            supportsIgnoreLockId = c.isSupportIgnoreLockId();
        }
        return supportsIgnoreLockId;
    }

    @Override
    public boolean supportVersion(String min) {
        try {
            String version = firmwareVerion;
            if (TextUtils.isEmpty(version)) {
                DeviceBase bean = DeviceDbManager.getInstance().query(id);
                if (bean != null && !TextUtils.isEmpty(bean.firmwareVerion)) {
                    version = bean.firmwareVerion;
                } else {
                    // Models 2002, 2003 and 2004 ask for the firmware string directly and store it
                    // with saveLocalData on success; other models request real-time status
                    // instead, with no callback.
                    if (isModel2002Or2003() || isModel2004()){
                        reqFirmwareVer("firmware", new ResultCallback() {
                            @Override
                            public void onResultCallback(int code, Object result) {
                                onFirmwareVersionReceived(code, (String) result);
                            }

                            public void onFirmwareVersionReceived(int code, String firmware) {
                                if(200 == code && !TextUtils.isEmpty(firmware)){
                                    firmwareVerion = firmware;
                                    saveLocalData();
                                }
                            }
                        });
                    } else {
                        queryRealTimeStatus(null);
                    }
                    return false;
                }
            }

            // Segments are compared pairwise up to the shorter length, and the first difference
            // decides. When all shared segments are equal, the longer version wins: current
            // 1.00.80 against minimum 1.00.80.0628 gives 3 - 4 = -1, so false. Current
            // 1.00.81.0100 against 1.00.80.0628 stops at 81 > 80, so true.
            String curVersionSplit[] = version.split("\\.");
            String minVersionSplit[] = min.split("\\.");
            int len = Math.min(curVersionSplit.length, minVersionSplit.length);
            int result = 0;
            for (int i = 0; i < len; i++) {
                result = compareVersionSegment(curVersionSplit[i], minVersionSplit[i]);
                if (result != 0) {
                    break;
                }
            }

            if (result == 0) {
                result = curVersionSplit.length - minVersionSplit.length;
            }

            if (result >= 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Logs.error("DoorLock", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Numeric segments compare by value, so leading zeros do not matter: 0628 against 700 is 628 <
     * 700. If either side is not a number, the segments compare as plain strings.
     */
    private static int compareVersionSegment(String cur, String min) {
        try {
            return Long.valueOf(cur).compareTo(Long.valueOf(min));
        } catch (NumberFormatException e) {
            return cur.compareTo(min);
        }
    }

    public DoorLock(String devId, int productId, CategoryType category) {
        super(devId, productId, category);
    }

    /**
     * Password-request data saved with the device through getExtraData and setExtraData.
     */
    public DlockPwdRequest lockExtra;

    public String getAuthCode() {
        return authCode;
    }

    public String getLockCode() {
        return lockCode;
    }

    public void setLockCode(String lockCode) {
        this.lockCode = lockCode;
    }

    @Override
    public void config() {
        super.config();
        List<String> attrs = ProductManager.DeviceFactory.getInstance().getAttributes(productId);
        Logs.verbose("DoorLock", "attrs=" + attrs + ",devId=" + id + ",productId=" + productId);
        if (attrs != null && attrs.size() > 0) {
            if (attrs.contains("FP_INPUT_3")) {
                fingerprintCount = 3;
            } else if (attrs.contains("FP_INPUT_4")) {
                fingerprintCount = 4;
            } else if (attrs.contains("FP_INPUT_5")) {
                fingerprintCount = 5;
            } else if (attrs.contains("FP_INPUT_6")) {
                fingerprintCount = 6;
            } else if (attrs.contains("FP_INPUT_7")) {
                fingerprintCount = 7;
            } else if (attrs.contains("FP_INPUT_8")) {
                fingerprintCount = 8;
            } else if (attrs.contains("FP_INPUT_9")) {
                fingerprintCount = 9;
            } else if (attrs.contains("FP_INPUT_10")) {
                fingerprintCount = 10;
            } else if (attrs.contains("FP_INPUT_11")) {
                fingerprintCount = 11;
            } else if (attrs.contains("FP_INPUT_12")) {
                fingerprintCount = 12;
            }

            if (attrs.contains("NO_CARD")) {
                cardSupported = false;
            }

            if (attrs.contains("BT_LOCK")) {
                bluetoothLock = true;
            }

            if (attrs.contains("WIFI_LOCK")) {
                wifiLock = true;
            }

            if (attrs.contains("SIMPLE_VOLUME")){
                simpleVolume = true;
            }

            if (attrs.contains("TEMP_PWD")) {
                tempPassword = true;
            }
        }
    }

    @Override
    public String getExtraData() {
        if (lockExtra == null)
            return null;
        return JsonUtils.toJson(lockExtra);
    }

    @Override
    public void setExtraData(String data) {
        if (!TextUtils.isEmpty(data)) {
            lockExtra = JsonUtils.fromJson(data, DlockPwdRequest.class);
        } else {
            lockExtra = null;
        }
    }

    public void sendOperation(int op, ResultCallback<JsonResult> callback) {

    }

    public void sendOperationWithCode(int op, String code, ResultCallback<JsonResult> callback) {

    }

    public void queryInfo(final ResultCallback<JsonResult> callback) {
    }

    /**
     * Generates a password from code via DoorLockManager, then sends it to the lock with queryId.
     * Inside the callback, code is the integer result code, shadowing the string parameter. A
     * non-200 code from generation is passed to the callback with a null value, and nothing is
     * sent.
     */
    public void fetchLockCode(final int queryId, final String code, final ResultCallback<String> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, code, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                if (200 == code) {
                    if (DoorLock.this instanceof DoorLockV2){
                        lastQueryId = queryId;
                    }

                    // Prefer the Bluetooth link when it is connected; otherwise let the adapter be
                    // chosen automatically.
                    AdapterType adapterType = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto;
                    sendPassword(adapterType, queryId, result, callback);
                } else {
                    if (callback != null) {
                        callback.onResultCallback(code, null);
                    }
                }
            }
        });
    }

    /**
     * The callback receives the lock's result code together with the generated password, not the
     * lock's response payload.
     */
    private void sendPassword(AdapterType adapterType, final int queryId, final String
            result, final ResultCallback<String> callback) {
        Command command = getCoapApi().queryInfoByName(queryId,
                result, new ResultCallback<JsonResult>() {
                    @Override
                    public void onResultCallback(int code, JsonResult response) {

                            // 回调返回下发的密码
                            if (callback != null) {
                                callback.onResultCallback(code, result);
                            }
                    }
                });
        // The adapter type is set only when a command was built.
        if (command != null) {
            command.setAdapterType(adapterType);
        }
        sendCommand(command);
    }

    /**
     * A state of 1 means true; any other value, such as 0 or 2, means false.
     */
    public void sendLockState(int state, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().setFlagAndQuery(state == 1, lockCode, callback));
    }

    /**
     * Nothing is sent when no command is built; otherwise it goes over Bluetooth if connected and
     * Auto otherwise.
     */
    public void requestLockData(int type, ResultCallback<String> callback) {
        Command command = getCoapApi().readNamedString(type, lockCode, callback);
        if (command != null) {
            command.setAdapterType(DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto);
            sendCommand(command);
        }
    }

    public void bindAdapter(DLockAdapterInfo bean, final ResultCallback<JsonResult> callback) {
    }

    public void sendDoorLockCmd(DoorLockCmdType cmdType, int extra, int state, ResultCallback<JsonResult> callback) {
    }

    public void sendDoorLockCmdSimple(DoorLockCmdType cmdType, int state, ResultCallback<JsonResult> callback) {

    }

    public void sendDoorLockCmdFull(DoorLockCmdType cmdType, int index, String name, int state, ResultCallback<JsonResult> callback) {

    }


    public void verifyPassword(String password, ResultCallback<Boolean> callback) {

    }

    public void setSwitch(boolean enabled, final ResultCallback<JsonResult> callback) {

    }

    public void fetchSettings(ResultCallback<JsonResult> callback) {

    }

    public void unlockWithPassword(String id, ResultCallback<Boolean> callback) {

    }

    public void setEnabled(boolean state, ResultCallback<Boolean> callback) {

    }

    public void queryDetail(int index, ResultCallback<JsonResult> callback) {

    }

    public void queryCount(int type, String code, ResultCallback<Integer> callback) {

    }

    public void addPassword(String pwd, ResultCallback<JsonResult> callback) {

    }

    public void queryStatusCode(int queryId, ResultCallback<Integer> callback) {

    }

    public void fetchPasswordById(String id, ResultCallback<String> callback) {

    }

    public void queryBattery(int queryId, ResultCallback<Integer> callback) {

    }

    public void queryRecord(final int recordId, ResultCallback<String> callback) {

    }

    public void setLockEnabled(int value, ResultCallback<JsonResult> callback) {

    }

    public void queryAuthTicket(ResultCallback<JsonResult> callback) {

    }

    public void setLockPickedAttr(int ops, ResultCallback<JsonResult> callback) {

    }

    public boolean isV4Lock() {
        return false;
    }

    /**
     * A lock that reports no open/closed state; like isV4Lock, a capability flag that is false
     * unless a lock class says otherwise.
     */
    public boolean hasNoStatus() {
        return false;
    }

    /**
     * A lock without lock users, unlocked as user 0; false unless a lock class says otherwise.
     */
    public boolean isUserless() {
        return false;
    }

    public boolean supportsOfflineUnlock() {
        return false;
    }

    public boolean isUnlockDisabled(){
        return false;
    }

    @Override
    public JsonResult transformRealTimeStatus(String status) {
        return null;
    }

    /**
     * Family heads are allowed at once, without a network call. Otherwise the current user's
     * privileges are loaded, and the first remote_unlock entry for this device decides, allowing
     * only when its value is 1. No matching entry, an empty list or a non-200 code yields false.
     * callback must be non-null because it is called directly.
     */
    void checkRemoteUnlockPrivilege(final ResultCallback<Boolean> callback) {
        if (FamilyManager.isFamilyHead()) {
            callback.onResultCallback(200, true);
            return;
        }
        UserSession userInfo = ComponentHub.getComponent(UserSession.class);
        FamilyServiceHolder.getService().getMemberPrivileges(userInfo.getUserId(), new ResultCallback<ArrayList<MemberPrivilegeInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<MemberPrivilegeInfo> result) {
                onPrivilegesLoaded(code, result);
            }

            public void onPrivilegesLoaded(int code, ArrayList<MemberPrivilegeInfo> list) {
                if (code == 200 && list != null && !list.isEmpty()) {

                    for (MemberPrivilegeInfo privilege : list) {
                        if (id.equals(privilege.device_id) && privilege.privileges != null && !privilege.privileges.isEmpty()) {
                            for (MemberPrivilegeInfo.Privilege info : privilege.privileges) {
                                if ("remote_unlock".equals(info.id)) {
                                    callback.onResultCallback(code, 1 == info.value);
                                    return;
                                }
                            }
                        }
                    }

                    callback.onResultCallback(code, false);
                } else {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * The id parameter shadows the device id field and is what setNamedOption receives. authCode
     * is updated before the command is built, even if no command results.
     */
    public void sendAuthCommand(final AdapterType adapterType, final String command, final int id, final ResultCallback<Boolean> callback) {
        authCode = command;
        Command cmd = getCoapApi().setNamedOption(command, id, callback);
        if (cmd != null) {
            cmd.setAdapterType(adapterType);
        }
        sendCommand(cmd);
    }

}

/*
 * Drives a smart door lock over the V4 CoAP protocol by mapping each inherited DoorLock operation
 * onto one of three kinds of request. Most public methods build an Attribute, attach "aid" and
 * "aep" headers, and pass it to a sender. sendSetAttrs writes attributes through
 * reqSetAttrsToDevice. sendDeviceCommand and sendDevConfigCommand send to the CGS path with a
 * chosen POST, PUT or DELETE code. sendOperationCommand always POSTs to the OPS path. The header
 * values come from the shared fields lastQueryId and lockCode, which fetchPasswordById and
 * fetchLockCode set, so requests carry whatever those calls last stored. Incoming status JSON goes
 * through decodeStatusJson and then convertRealTimeStatus.
 */
package com.cydalin.spotmau.dev.door;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Command.Code;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.AttrSucceed;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.bluetooth.BluetoothAdapter2;
import com.cydalin.spotmau.dev.door.bean.AmountInfo;
import com.cydalin.spotmau.dev.door.bean.CMFingerProInfoReqPayload;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DlockDeviceConfig;
import com.cydalin.spotmau.dev.door.bean.DlockIndexedPayload;
import com.cydalin.spotmau.dev.door.bean.DlockOpenInfoForV4;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPwdEnableJson;
import com.cydalin.spotmau.dev.door.bean.DlockTimeInfo;
import com.cydalin.spotmau.dev.door.bean.LockInfoResPayload;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.bean.PrivilegeTimeInfoV4;
import com.cydalin.spotmau.dev.door.bean.PrivilegeV4Req;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.dev.payload.GenericRequest;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 智能门锁（新协议）
 */
public class DoorLockV4 extends DoorLock {

    public DoorLockV4(String sn, int id, CategoryType type) {
        super(sn, id, type);
    }

    @Override
    public boolean isLocalForbidden() {
        // Any lock that is not a Wi-Fi lock reports local access as forbidden.
        return isWifiLock() ? false : true;
    }

    @Override
    public boolean supportsOfflineUnlock() {
        // Returns true for every non-Wi-Fi lock. query uses this to force Remote, and
        // reqSetWifiConfig uses it to force Bluetooth.
        return isWifiLock() ? false : true;
    }

    @Override
    public DeviceConnectState getDeviceConnectState(AdapterType type) {
        // The override only applies to the Bluetooth adapter, and only when the BLE device that
        // BluetoothManager currently holds has this lock's serial. A validated session gives
        // Connected. An unvalidated one gives Sleep for Bluetooth locks and Disconnected
        // otherwise. A different serial, a null devSn or any other adapter falls back to the base
        // class.
        if (type.equals(AdapterType.Bluetooth)) {
            if (null != devSn
                    && devSn.equals(BluetoothManager.getInstance().getBleDeviceSn())) {
                if (BluetoothManager.getInstance().isValidated()) {
                    return DeviceConnectState.Connected;
                } else {
                    return isBluetoothLock() ? DeviceConnectState.Sleep : DeviceConnectState.Disconnected;
                }
            }
        }
        return super.getDeviceConnectState(type);
    }

    @Override
    public boolean isBLEConnected() {
        // Connected here requires both a matching serial and a validated BLE session, as decided
        // in getDeviceConnectState.
        return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth));
    }

    @Override
    public void subscribe(String borrowedId, short borrowerPly, short lenderPly, String sn, byte adminPly, ResultCallback<String> cb) {
        // Only logs an error; cb is not called.
        Logs.error("DoorLock", "local subscribe no impl");

    }

    @Override
    public void unsubscribe(String sn, ResultCallback<String> cb) {
        // Only logs an error; cb is not called.
        Logs.error("DoorLock", "local unsubscribe no impl");
    }

    @Override
    public JsonResult transformRealTimeStatus(String realTimeItems) {
        // A null input returns null. Otherwise the raw JSON is flattened first, because
        // DlockDeviceConfig expects plain values rather than the wrapped objects the device sends.
        if (null != realTimeItems) {
            String tmp = decodeStatusJson(realTimeItems);
            return convertRealTimeStatus((DlockDeviceConfig) new DlockDeviceConfig().fromJson(tmp));
        }

        return null;
    }

    @Override
    public void queryRealTimeStatus(final ResultCallback<String> cb) {
        // Uses Bluetooth while a validated BLE session exists, and Auto otherwise. query may still
        // turn Auto into Remote.
        AdapterType executor = isBLEConnected() ? AdapterType.Bluetooth : AdapterType.Auto;
        query(executor, cb);
    }

    @Override
    protected void query(AdapterType executor, final ResultCallback<String> cb) {
        // For non-Wi-Fi locks, any executor other than Bluetooth becomes Remote. For example, an
        // unconnected BLE lock asked with Auto is queried through Remote, while a Wi-Fi lock keeps
        // Auto.
        if (supportsOfflineUnlock() && !executor.equals(AdapterType.Bluetooth)) {
            executor = AdapterType.Remote;
        }

        // The fourteen attribute names requested here include the ones convertRealTimeStatus reads
        // back, such as ls, mv, cp, vol, ao, pwv, sgn and ver.
        ArrayList<String> queryAttrs = new ArrayList<String>();
        queryAttrs.add("cp");
        queryAttrs.add("mv");
        queryAttrs.add("ls");
        queryAttrs.add("mls");
        queryAttrs.add("vol");
        queryAttrs.add("ao");
        queryAttrs.add("fs");
        queryAttrs.add("lpa");
        queryAttrs.add("wm");
        queryAttrs.add("ik");
        queryAttrs.add("wid");
        queryAttrs.add("sgn");
        queryAttrs.add("pwv");
        queryAttrs.add("ver");
        reqGetAttrByCount(executor, 7, queryAttrs, null, new ResultCallback<String>() {

            @Override
            public void onResultCallback(int i, String res) {
                // Only a success code with a non-empty body is stored in DeviceCenter under this
                // device id. cb always receives the raw code and string, including failures.
                if (ResponseCodes.isSuccessCode(i) && !TextUtils.isEmpty(res)) {
                    DeviceCenter.getInstance().setDeviceAttribute(id, res);
                }

                if (null != cb) cb.onResultCallback(i, res);
            }
        });
    }

    @Override
    public void verifyPassword(String pwd, final ResultCallback<Boolean> cb) {
        // verifyPassword and unlockWithPassword share one path, with the argument treated as the
        // password string.
        applyBooleanAttr(pwd, cb);
    }

    @Override
    public void unlockWithPassword(String id, ResultCallback<Boolean> cb) {
        // The parameter named id shadows the device id field. It is forwarded as the password,
        // while applyBooleanAttr reads the field id for generatePwd.
        applyBooleanAttr(id, cb);
    }

    @Override
    public void sendOperation(int ops, ResultCallback<JsonResult> cb) {
        // The ops value is written as the vol attribute through sendSetAttrs, so cb only ever gets
        // a code and null.
        setVolumeAttr(ops, cb);
    }

    @Override
    public void setSwitch(boolean on, ResultCallback<JsonResult> cb) {
        // Maps true to 1 and false to 0 for the ao attribute.
        setAlwaysOpenAttr(on ? 1 : 0, cb);
    }

    @Override
    public void addPassword(final String pwd, final ResultCallback<JsonResult> cb) {
        // The plain password is first turned into an encrypted one by generatePwd. Only code 200
        // with a non-null result goes on to write cp with isAdd true; anything else returns the
        // code with null.
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String res) {
                if (200 == i && null != res) {
                    sendThreatPassword(true, res, cb);
                } else {
                    if (cb != null) {
                        cb.onResultCallback(i, null);
                    }
                }
            }
        });

    }

    @Override
    public void queryInfo(final ResultCallback<JsonResult> cb) {
        // Writes cp with isAdd false and no encrypted password. The reply body is dropped by
        // sendSetAttrs, so cb gets only the status code.
        sendThreatPassword(false, null, cb);
    }

    @Override
    public void fetchPasswordById(final String passwordId, final ResultCallback<String> cb) {
        // On a 200 bind check, the returned id is stored in lastQueryId before the lock code is
        // fetched, so both header fields end up set together. On failure lastQueryId becomes -1,
        // and later requests send "-1" as aid.
        DoorLockManager.getInstance().checkBind("DoorLock", id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int i, Integer ret) {
                if (i == 200) {
                    lastQueryId = ret;
                    fetchLockCode(ret, passwordId, cb);
                } else {
                    lastQueryId = -1;
                    if (cb != null) {
                        cb.onResultCallback(i, null);
                    }
                }
            }
        });

    }

    @Override
    public void fetchLockCode(int qi, String info, final ResultCallback<String> cb) {
        // The base result is cached in lockCode only on 200 and cleared to null otherwise. cb then
        // receives that cached value, so it sees null on any failure.
        super.fetchLockCode(qi, info, new ResultCallback<String>() {

            @Override
            public void onResultCallback(int i, String res) {
                if (i == 200) {
                    lockCode = res;
                } else {
                    lockCode = null;
                }

                if (null != cb) cb.onResultCallback(i, lockCode);
            }
        });
    }

    @Override
    public void queryAuthTicket(final ResultCallback<JsonResult> cb) {
        // 使用新协议
        PrivilegeV4Req lock = new PrivilegeV4Req();
        // A privil_id of -1 with a null user_id is posted as a single-entry lps list, and the
        // first entry of the reply is handed back.
        lock.privil_id = -1;
        lock.user_id = null;
        postUserPrivilege(lock, new ResultCallback<JsonResult>() {

            @Override
            public void onResultCallback(int i, JsonResult res) {
                Logs.debug("DoorLock", "i == " + i + " , res == " + res);

                try {
                    Type type = new TypeToken<ArrayList<LockInfoResPayload>>() {
                    }.getType();
                    // A null res throws here. The catch prints it and cb then receives i with
                    // null. An empty list or a body that fails to parse also ends in null, while
                    // the status code is passed through unchanged.
                    ArrayList<LockInfoResPayload> aLock = (ArrayList<LockInfoResPayload>) JsonUtils.fromJson(res.toJsonString(), type);
                    if (null != aLock && !aLock.isEmpty()) {
                        LockInfoResPayload tmp = aLock.get(0);
                        if (null != cb) cb.onResultCallback(i, tmp);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != cb) cb.onResultCallback(i, null);
            }

        });
    }

    @Override
    public void bindAdapter(DLockAdapterInfo info, final ResultCallback<JsonResult> cb) {
        // The request is built from the adapter info, user_id is cleared, and the privilege is
        // sent as a PUT on lps.
        PrivilegeV4Req lock = buildUserPrivilege(info);
        lock.user_id = null;
        Logs.debug("DoorLock", "reqModifyDlockUserInfo req == " + lock.toString());
        putUserPrivilege(lock, cb);
    }

    @Override
    public void queryRecord(int send, final ResultCallback<String> cb) {
        // Sends a DELETE on lps whose kls header carries send. The reply body is dropped and cb
        // receives only the code.
        deleteUserPrivilege(send, new ResultCallback<JsonResult>() {

            @Override
            public void onResultCallback(int i, JsonResult res) {
                if (null != cb) cb.onResultCallback(i, null);
            }
        });
    }

    @Override
    public void setLockPickedAttr(int ops, ResultCallback<JsonResult> cb) {
        // Writes ops as the lpa attribute through sendSetAttrs.
        setLockPickedAlarmAttr(ops, cb);
    }


    @Override
    public void sendDoorLockCmdFull(final DoorLockCmdType type, final int ply, final String pwd, final int qi, final ResultCallback<JsonResult> cb) {
        // DEL skips password generation because the delete branch of sendPasswordPrivilege
        // identifies the entry by qi alone and ignores the password. The raw pwd is passed but not
        // sent.
        if (type == DoorLockCmdType.DEL) {
            sendPasswordPrivilege(Code.DELETE, qi, pwd, cb);
            return;
        }
        // ADD and EDIT need the encrypted form from generatePwd. They then send POST or PUT with
        // it, and a non-200 or null result ends with the code and null.
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String res) {
                if (200 == i && null != res) {
                    switch (type) {
                        case ADD: // 新增
                            sendPasswordPrivilege(Code.POST, qi, res, cb);
                            break;
                        case EDIT: // 更新
                            sendPasswordPrivilege(Code.PUT, qi, res, cb);
                            break;
                        // DEL has already returned above, so this branch does nothing.
                        case DEL: // 删除
                            break;
                    }
                } else {
                    if (null != cb) cb.onResultCallback(i, null);
                }
            }
        });
    }

    @Override
    public void sendDoorLockCmd(DoorLockCmdType type, int ply, int qi, ResultCallback<JsonResult> cb) {
        // ADD, EDIT and DEL go to sendFingerprintPrivilege through sendDeviceCommand. ADDFORRE
        // goes to sendFingerprintRequest, which uses the config sender. Any other type sends
        // nothing and cb is not called.
        switch (type) {
            case ADD: // 新增
                sendFingerprintPrivilege(Code.POST, qi, ply, cb);
                break;
            case EDIT: // 更新
                sendFingerprintPrivilege(Code.PUT, qi, ply, cb);
                break;
            case DEL: // 删除
                sendFingerprintPrivilege(Code.DELETE, qi, ply, cb);
                break;
            case ADDFORRE:
                sendFingerprintRequest(Code.POST, qi, ply, cb);
                break;
        }
    }

    @Override
    public void sendDoorLockCmdSimple(DoorLockCmdType type, int qi, ResultCallback<JsonResult> cb) {
        // Cards map ADD, EDIT and DEL onto POST, PUT and DELETE. Any other type sends nothing and
        // cb is not called.
        switch (type) {
            case ADD://新增
                sendCardPrivilege(Code.POST, qi, cb);
                break;
            case EDIT://更新
                sendCardPrivilege(Code.PUT, qi, cb);
                break;
            case DEL://删除
                sendCardPrivilege(Code.DELETE, qi, cb);
                break;
        }
    }

    @Override
    public void queryDetail(int send, final ResultCallback<JsonResult> cb) {
        // 非 0 的值统一按 5 下发
        if (send != 0) {
            // For example, 3 or -1 become 5 and 0 stays 0. convertRealTimeStatus later reads any
            // non-zero mv back as multi_validation 1.
            send = 5;
        }
        setMovement(send, cb);
    }

    @Override
    public void reqSetWifiConfig(String ssid, String password, int value, ResultCallback<Boolean> cb) {
        // The command comes from the V4 CoAP API. For non-Wi-Fi locks it is pinned to Bluetooth
        // before sending, while Wi-Fi locks keep the adapter that sendAuthorized set.
        Command cmd = getCoapApi().sendAuthorized(ssid, password, value, cb);
        if (supportsOfflineUnlock()) {
            cmd.setAdapterType(AdapterType.Bluetooth);
        }
        sendCommand(cmd);
    }

    /**
     * Posts the kas operation with a time of 30 through the OPS path. No aid or aep headers are
     * attached here.
     */
    public void sendTimeOperation(ResultCallback<JsonResult> cb) {
        DlockTimeInfo tmp = new DlockTimeInfo();
        tmp.time = 30;
        sendOperationCommand(new Attribute<DlockTimeInfo>("kas", tmp), cb);
    }

    /**
     * Asks for up to an amount of 10 through the gtp operation, with the usual aid/aep headers.
     * The reply is parsed as a list of indexed payloads.
     */
    public void queryTimePrivileges(final ResultCallback<ArrayList<DlockIndexedPayload>> cb) {
        AmountInfo tmp = new AmountInfo();
        tmp.amt = 10;

        Attribute attr = new Attribute<AmountInfo>("gtp", tmp);
        ArrayMap<String, String> headers = new ArrayMap<String, String>();
        headers.put("aid", "" + lastQueryId);
        headers.put("aep", lockCode);
        attr.setParams(headers);

        sendOperationCommand(attr, new ResultCallback<JsonResult>() {

            @Override
            public void onResultCallback(int statusCode, JsonResult rets) {
                // Non-200 codes, a parse failure or an empty list all end with the status code and
                // a null list.
                if (statusCode == 200) {
                    try {
                        String response = rets.toJsonString();
                        Type type = new TypeToken<ArrayList<DlockIndexedPayload>>() {
                        }.getType();
                        ArrayList<DlockIndexedPayload> list = (ArrayList<DlockIndexedPayload>) JsonUtils.fromJson(response, type);
                        if (null != list && !list.isEmpty()) {
                            if (null != cb) cb.onResultCallback(statusCode, list);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (null != cb) cb.onResultCallback(statusCode, null);
            }
        });
    }

    /**
     * Sends ctp with no body, only the aid/aep headers. cb receives the code and never a body.
     */
    public void clearTimePrivileges(final ResultCallback<JsonResult> cb) {
        Attribute attr = new Attribute<AmountInfo>("ctp", null);
        ArrayMap<String, String> headers = new ArrayMap<String, String>();
        headers.put("aid", "" + lastQueryId);
        headers.put("aep", lockCode);
        attr.setParams(headers);

        sendOperationCommand(attr, new ResultCallback<JsonResult>() {

            @Override
            public void onResultCallback(int statusCode, JsonResult rets) {
                if (null != cb) cb.onResultCallback(statusCode, null);
            }
        });
    }

    /**
     * The firmware check chooses between two routes. Supported firmware first checks the
     * remote-unlock privilege and sends with bindResult 0. Older firmware uses the bind id from
     * checkBind as bindResult. In both routes a null password or one of at most 6 characters is
     * encrypted first. For example, "123456" goes through generatePwd, while "1234567" is sent as
     * given.
     */
    private void applyBooleanAttr(String pwd, final ResultCallback<Boolean> cb) {
        if (isFirmwareSupported()) {
            checkRemoteUnlockPrivilege(new ResultCallback<Boolean>() {

                @Override
                public void onResultCallback(int i, Boolean ret) {
                    // ret is only read when i is 200, so a non-200 check goes to the failure
                    // branch.
                    if (i == 200 && ret) {
                        // 长度不超过 6 的密码需先生成加密密码
                        if (null == pwd || pwd.length() <= 6) {
                            DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
                                @Override
                                public void onResultCallback(int i, String res) {
                                    // Only the status code is checked here, so a 200 with a null
                                    // res still goes on to sendAttrWithPrivilege.
                                    if (200 == i) {
                                        sendAttrWithPrivilege(res, 0, cb);
                                    } else {
                                        if (cb != null) {
                                            cb.onResultCallback(i, null);
                                        }
                                    }
                                }
                            });
                        } else {
                            sendAttrWithPrivilege(pwd, 0, cb);
                        }
                    } else {
                        if (200 == i) {
                            if (cb != null) {
                                // A successful check that returns false is reported with code 4620
                                // instead of 200, so callers can tell it apart from a failed check
                                // that keeps its own code.
                                cb.onResultCallback(4620, null);
                            }
                        } else {
                            // 检查失败
                            if (cb != null) {
                                cb.onResultCallback(i, null);
                            }
                        }
                    }
                }
            });
        } else {
            DoorLockManager.getInstance().checkBind("DoorLock", id, new ResultCallback<Integer>() {

                @Override
                public void onResultCallback(int i, final Integer bindResult) {
                    if (200 == i) {
                        if (null == pwd || pwd.length() <= 6) {
                            DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
                                @Override
                                public void onResultCallback(int i, String res) {
                                    if (200 == i) {
                                        // bindResult is the id returned by the bind check and is
                                        // passed as the privilege argument of sendAuthCommand.
                                        sendAttrWithPrivilege(res, bindResult, cb);
                                    } else {
                                        if (cb != null) {
                                            cb.onResultCallback(i, null);
                                        }
                                    }
                                }
                            });
                        } else {
                            sendAttrWithPrivilege(pwd, bindResult, cb);
                        }
                    } else if (cb != null) {
                        cb.onResultCallback(i, null);
                    }
                }
            });
        }
    }

    private void sendAttrWithPrivilege(String pwd, int bindResult, ResultCallback<Boolean> cb) {
        // Unlike the Auto fallback in sendDeviceCommand, the fallback here is Remote.
        AdapterType atp = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Remote;
        sendAuthCommand(atp, pwd, bindResult, cb);
    }

    // 创建增删改密码指令（新协议要求）
    private void sendPasswordPrivilege(final Code cmd, final int qi, final String encrypt_pwd, final ResultCallback<JsonResult> cb) {
        // POST and PUT send a single ulps entry whose pwd_id is always 1, whose privil_id is qi
        // and which carries the encrypted password. DELETE sends no body and names the entry
        // through headers, with pid set to qi and kls fixed at "1". Other codes send nothing.
        switch (cmd) {
            case POST:
            case PUT:
                ArrayList<DlockOpenInfoForV4> list = new ArrayList<DlockOpenInfoForV4>();
                DlockOpenInfoForV4 newPwds = new DlockOpenInfoForV4();
                newPwds.encrypt_pwd = encrypt_pwd;
                newPwds.pwd_id = 1;
                newPwds.privil_id = qi;
                list.add(newPwds);

                Attribute attr = new Attribute<ArrayList<DlockOpenInfoForV4>>("ulps", list);
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("aid", "" + lastQueryId);
                headers.put("aep", lockCode);
                attr.setParams(headers);

                sendDeviceCommand(attr, cmd, cb);

                break;
            case DELETE:
                Attribute dattr = new Attribute<AmountInfo>("ulps", null);
                ArrayMap<String, String> ddheaders = new ArrayMap<String, String>();
                ddheaders.put("aid", "" + lastQueryId);
                ddheaders.put("aep", lockCode);
                ddheaders.put("pid", "" + qi);
                ddheaders.put("kls", "" + 1);
                dattr.setParams(ddheaders);

                sendDeviceCommand(dattr, cmd, cb);
                break;
            default:
                break;
        }
    }

    // 创建增删改指纹指令（新协议要求）
    private void sendFingerprintPrivilege(final Code cmd, final int qi, final int ply, final ResultCallback<JsonResult> cb) {
        // Fingerprints reuse the password layout, with fp_id taken from ply. On DELETE, ply moves
        // into the kls header. For example, qi 3 and ply 2 give pid "3" and kls "2".
        switch (cmd) {
            case POST:
            case PUT:
                ArrayList<DlockOpenInfoForV4> list = new ArrayList<DlockOpenInfoForV4>();
                DlockOpenInfoForV4 newPwds = new DlockOpenInfoForV4();
                newPwds.fp_id = ply;
                newPwds.privil_id = qi;
                list.add(newPwds);

                Attribute attr = new Attribute<ArrayList<DlockOpenInfoForV4>>("ulfs", list);
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("aid", "" + lastQueryId);
                headers.put("aep", lockCode);
                attr.setParams(headers);

                sendDeviceCommand(attr, cmd, cb);

                break;
            case DELETE:
                Attribute dattr = new Attribute<AmountInfo>("ulfs", null);
                ArrayMap<String, String> ddheaders = new ArrayMap<String, String>();
                ddheaders.put("aid", "" + lastQueryId);
                ddheaders.put("aep", lockCode);
                ddheaders.put("pid", "" + qi);
                ddheaders.put("kls", "" + ply);
                dattr.setParams(ddheaders);

                sendDeviceCommand(dattr, cmd, cb);
                break;
            default:
                break;
        }
    }

    // 生物特征提取
    private void sendFingerprintRequest(final Code cmd, final int qi, final int ply, final ResultCallback<JsonResult> cb) {
        // The body matches the fingerprint POST/PUT one but goes through sendDevConfigCommand.
        // DELETE and other codes send nothing and cb is not called.
        switch (cmd) {
            case POST:
            case PUT:
                ArrayList<DlockOpenInfoForV4> list = new ArrayList<DlockOpenInfoForV4>();
                DlockOpenInfoForV4 newPwds = new DlockOpenInfoForV4();
                newPwds.fp_id = ply;
                newPwds.privil_id = qi;
                list.add(newPwds);

                Attribute attr = new Attribute<ArrayList<DlockOpenInfoForV4>>("ulfs", list);
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("aid", "" + lastQueryId);
                headers.put("aep", lockCode);
                attr.setParams(headers);

                sendDevConfigCommand(attr, cmd, cb);

                break;
        }
    }

    private void sendDevConfigCommand(Attribute attr, Code code, final ResultCallback<JsonResult> cb) {
        // Three things set this sender apart from sendDeviceCommand. It falls back to Remote
        // instead of Auto. It registers the command as pending with BluetoothAdapter2. Its
        // listener re-parses non-response replies.
        AdapterType atp = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Remote;
        // The CGS path is a format pattern, and the attribute name fills its placeholder. For
        // example, ulfs yields the ulfs resource.
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_CGS.getPath(), attr.getAttrName());

        GenericRequest request = new GenericRequest();
        // Only the attribute value becomes the request body. The headers map travels separately
        // through setHeaders.
        request.req = attr.getAttrValue();

        Command cmd = new Command.CommandBuilder()
                .setDevice(this)
                .setType(Command.Type.CON)
                .setAdapterType(atp)
                .setPriority(4)
                .setCode(code)
                .setUri(url)
                .setCallback(request)
                .setHeaders((Map<String, String>) attr.getParams())
                .setResendInterval(35 * 1000)
                .setDeadline(35 * 1000)
                .setConfirmable(true)
                .build();
        // The command is registered as pending before the listener is set and before sending, so
        // the Bluetooth adapter already holds it when the send happens.
        BluetoothAdapter2.getInstance().addPendingCommand(cmd);

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("DoorLock", "devConfigCmdForV4 - url = " + url + ",res:" + reply);
                // With no callback the reply is only logged.
                if (null == cb) {
                    Logs.debug("DoorLock", "cb  is  null  !!");
                    return;
                }
                // A direct response hands its payload through unchanged. Other replies, for
                // example ones that arrive later from the device, are re-read as
                // CMFingerProInfoReqPayload.
                if (reply.isResponse) {
                    cb.onResultCallback(reply.errorCode, reply.payload);
                } else {
                    JsonResult result = new CMFingerProInfoReqPayload().fromJson(reply.payload.toJsonString());
                    cb.onResultCallback(reply.errorCode, result);
                }
            }
        });
        sendCommand(cmd);

        Logs.debug("DoorLock", "devConfigCmdForV4 - send: url == " + url);
    }


    // 创建增删改IC卡指令（新协议要求）
    private void sendCardPrivilege(final Code cmd, final int qi, final ResultCallback<JsonResult> cb) {
        // card_id is always 1 and privil_id is qi. DELETE identifies the card by pid set to qi and
        // kls fixed at "1". Any other code sends nothing.
        switch (cmd) {
            case POST:
            case PUT:
                ArrayList<DlockOpenInfoForV4> list = new ArrayList<DlockOpenInfoForV4>();
                DlockOpenInfoForV4 newPwds = new DlockOpenInfoForV4();
                newPwds.card_id = 1;
                newPwds.privil_id = qi;
                list.add(newPwds);

                Attribute attr = new Attribute<ArrayList<DlockOpenInfoForV4>>("ulcs", list);
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("aid", "" + lastQueryId);
                headers.put("aep", lockCode);
                attr.setParams(headers);

                sendDeviceCommand(attr, cmd, cb);

                break;
            case DELETE:
                Attribute dattr = new Attribute<AmountInfo>("ulcs", null);
                ArrayMap<String, String> ddheaders = new ArrayMap<String, String>();
                ddheaders.put("aid", "" + lastQueryId);
                ddheaders.put("aep", lockCode);
                ddheaders.put("pid", "" + qi);
                ddheaders.put("kls", "" + 1);
                dattr.setParams(ddheaders);

                sendDeviceCommand(dattr, cmd, cb);
                break;
        }
    }

    // 创建开锁、设备管理用户（新协议要求）
    private void postUserPrivilege(final PrivilegeV4Req req, final ResultCallback<JsonResult> cb) {
        // privil_id is passed as qi, but the POST branch of sendUserPrivilege does not read qi;
        // the request list carries it instead.
        sendUserPrivilege(Code.POST, req, req.privil_id, cb);
    }

    private void putUserPrivilege(final PrivilegeV4Req req, final ResultCallback<JsonResult> cb) {
        sendUserPrivilege(Code.PUT, req, req.privil_id, cb);
    }

    private void deleteUserPrivilege(final int qi, final ResultCallback<JsonResult> cb) {
        // req is null here, which only the DELETE branch tolerates, since that branch reads
        // nothing from req.
        sendUserPrivilege(Code.DELETE, null, qi, cb);
    }

    // 创建增删改开锁、设备管理员指令（新协议要求）
    private void sendUserPrivilege(final Code cmd, final PrivilegeV4Req req, final Integer qi, final ResultCallback<JsonResult> cb) {
        // POST and PUT wrap the request in a one-element lps list. DELETE sends no body and puts
        // qi in the kls header, so a null qi would be sent as "null".
        switch (cmd) {
            case POST:
            case PUT:
                ArrayList<PrivilegeV4Req> list = new ArrayList<>();
                list.add(req);
                Attribute attr = new Attribute<ArrayList<PrivilegeV4Req>>("lps", list);
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("aid", "" + lastQueryId);
                headers.put("aep", lockCode);
                attr.setParams(headers);
                sendDeviceCommand(attr, cmd, cb);
                break;
            case DELETE:
                Attribute dattr = new Attribute<AmountInfo>("lps", null);
                ArrayMap<String, String> ddheaders = new ArrayMap<String, String>();
                ddheaders.put("aid", "" + lastQueryId);
                ddheaders.put("aep", lockCode);
                ddheaders.put("kls", "" + qi);
                dattr.setParams(ddheaders);
                sendDeviceCommand(dattr, cmd, cb);
                break;
        }
    }

    // 设置防劫持开关 (cp)
    private void sendThreatPassword(boolean isAdd, String encrypt_pwd, final ResultCallback<JsonResult> cb) {
        // The isAdd flag goes to the DlockPwdEnableJson constructor, and encrypt_pwd may be null,
        // as queryInfo sends it. The cp value is written as an ordinary attribute through
        // sendSetAttrs.
        DlockPwdEnableJson pwdSetting = new DlockPwdEnableJson(isAdd);
        pwdSetting.encrypt_pwd = encrypt_pwd;
        Attribute attr = new Attribute<DlockPwdEnableJson>("cp", pwdSetting);
        sendSetAttrs(attr, cb);
    }

    // 设置 mv 属性
    private void setMovement(int send, ResultCallback<JsonResult> cb) {
        // Writes mv through sendSetAttrs, so only the status code reaches cb.
        Attribute attr = new Attribute<Integer>("mv", send);
        sendSetAttrs(attr, cb);
    }

    // 设置音量 (vol)
    private void setVolumeAttr(int value, final ResultCallback<JsonResult> cb) {
        // Writes vol through sendSetAttrs, so only the status code reaches cb.
        Attribute attr = new Attribute<Integer>("vol", value);
        sendSetAttrs(attr, cb);
    }

    // 设置常开 (ao)
    private void setAlwaysOpenAttr(int value, final ResultCallback<JsonResult> cb) {
        // ao takes 1 or 0 as mapped by setSwitch.
        Attribute attr = new Attribute<Integer>("ao", value);
        sendSetAttrs(attr, cb);
    }

    // 设置撬锁告警 (lpa)
    private void setLockPickedAlarmAttr(int value, final ResultCallback<JsonResult> cb) {
        // Writes lpa through sendSetAttrs, so only the status code reaches cb.
        Attribute attr = new Attribute<Integer>("lpa", value);
        sendSetAttrs(attr, cb);
    }

    private void sendDeviceCommand(Attribute attr, Code code, final ResultCallback<JsonResult> cb) {
        // Uses Bluetooth only while a validated BLE session for this lock exists, and Auto
        // otherwise.
        AdapterType atp = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto;
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_CGS.getPath(), attr.getAttrName());

        GenericRequest request = new GenericRequest();
        request.req = attr.getAttrValue();

        // The confirmable command resends every 35 seconds and gives up at a 35-second deadline.
        // The headers come from the attribute, and a DELETE attribute without them would pass
        // null.
        Command cmd = new Command.CommandBuilder()
                .setDevice(this)
                .setType(Command.Type.CON)
                .setAdapterType(atp)
                .setPriority(4)
                .setCode(code)
                .setUri(url)
                .setCallback(request)
                .setHeaders((Map<String, String>) attr.getParams())
                .setResendInterval(35 * 1000)
                .setDeadline(35 * 1000)
                .setConfirmable(true)
                .build();

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("DoorLock", "devConfigCmdForV4 - url = " + url + ",res:" + reply);
                if (null != cb) {
                    // The reply's error code and payload are forwarded as they are, with no
                    // parsing.
                    cb.onResultCallback(reply.errorCode, reply.payload);
                }
            }
        });
        sendCommand(cmd);

        Logs.debug("DoorLock", "devConfigCmdForV4 - send: url == " + url);
    }

    private void sendOperationCommand(Attribute attr, final ResultCallback<JsonResult> cb) {
        AdapterType atp = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto;
        // Operations go to the OPS path instead of the CGS path, always as POST, with a 30-second
        // resend interval and deadline.
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_OPS.getPath(), attr.getAttrName());

        GenericRequest request = new GenericRequest();
        request.req = attr.getAttrValue();

        Command cmd = new Command.CommandBuilder()
                .setDevice(this)
                .setType(Command.Type.CON)
                .setAdapterType(atp)
                .setPriority(4)
                .setCode(Code.POST)
                .setUri(url)
                .setCallback(request)
                .setResendInterval(30 * 1000)
                .setDeadline(30 * 1000)
                .setConfirmable(true)
                .setHeaders((Map<String, String>) attr.getParams())
                .build();

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("DoorLock", "devOperationCmdForV4 - url = " + url + ",res:" + reply);
                // The reply's error code and payload are forwarded as they are, with no parsing.
                if (null != cb) {
                    cb.onResultCallback(reply.errorCode, reply.payload);
                }
            }
        });
        sendCommand(cmd);

        Logs.debug("DoorLock", "devOperationCmdForV4 - send: url == " + url);
    }

    private void sendSetAttrs(Attribute attr, final ResultCallback<JsonResult> cb) {
        // Wraps one attribute in a list and adds aid/aep headers. The transport is Bluetooth when
        // connected and Auto otherwise. The Boolean result from reqSetAttrsToDevice is dropped,
        // and cb receives the code with a null body.
        List<Attribute> list = new ArrayList<Attribute>(1);
        list.add(attr);
        Map<String, String> headers = new HashMap<String, String>(4);
        headers.put("aid", "" + lastQueryId);
        headers.put("aep", lockCode);
        AdapterType atp = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto;
        reqSetAttrsToDevice(list, atp, headers, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int i, Boolean res) {
                if (null != cb) cb.onResultCallback(i, null);
            }
        });
    }

    // 将数据解析成具体值
    private LockStatusResPayload convertRealTimeStatus(DlockDeviceConfig obj) {
        // A null config returns null. Most fields are copied straight across, and a few are
        // remapped below.
        if (null == obj) return null;

        LockStatusResPayload res = new LockStatusResPayload();
        res.lock_state = obj.ls;
        res.inner_handle_status = obj.ihs;
        res.out_handle_status = obj.ohs;
        res.multi_lock_status = obj.mls;
        res.fp_encrypt_level = obj.fel;
        res.voice = obj.vol;
        // rm 2 maps to mode 0, and every other value is shifted up by one. For example, 0 becomes
        // 1, 1 becomes 2 and 3 becomes 4.
        res.mode = 2 == obj.rm ? 0 : obj.rm + 1;
        res.always_open = obj.ao;
        res.freeze = obj.fs;
        // Collapses mv to a flag, so the 5 written by queryDetail reads back as 1.
        res.multi_validation = obj.mv == 0 ? 0 : 1;
        res.multi_auth = obj.ma;
        // A missing cp object counts as disabled and gives 0.
        res.threat_pwd = null != obj.cp && obj.cp.enable ? 1 : 0;
        res.lock_picked_alarm = obj.lpa;
        res.battery = obj.pwv;
        res.signal = obj.sgn;
        res.remote_unlock = 1; //目前直接设为true
        res.wid = obj.wid;
        res.wm = obj.wm;
        res.sn = obj.sn;
        // Converting status also has a side effect. A non-empty ver replaces the stored firmware
        // version and persists local data, which later firmware-support checks may read.
        if (!TextUtils.isEmpty(obj.ver)) {
            firmwareVerion = obj.ver;
            saveLocalData();
        }
        return res;
    }

    // 将数据封装具体为请求值
    private PrivilegeV4Req buildUserPrivilege(DLockAdapterInfo obj) {
        // user_id is always cleared. privil_id comes from the base lock_id, and auth_method from
        // the auth_type enum value.
        PrivilegeV4Req info = new PrivilegeV4Req();
        info.user_id = null;
        info.privil_id = obj.base.lock_id;
        info.enable = obj.base.enable;
        info.admin_privil = obj.base.isHead;
        info.remote_unlock = obj.base.remoteLocking;
        info.unlock_multi_lock = obj.base.backLocking;
        info.auth_method = obj.time.auth_type.getValue();
        info.auth_count = obj.time.auth_count;
        // Time buckets are only built when auth_method is 2. Each bucket's begin_time and end_time
        // are divided by 1000, so for example 90000 becomes 90, while count and the validity flags
        // are copied unchanged.
        if (2 == info.auth_method) {
            info.auth_time_buckets = new ArrayList<>();
            for (DlockPrivilegeTimeInfo time : obj.time.auth_timeList) {
                PrivilegeTimeInfoV4 tmp = new PrivilegeTimeInfoV4();
                tmp.begin_time = (time.begin_time / 1000l);
                tmp.end_time = (time.end_time / 1000l);
                tmp.count = time.count;
                tmp.skip_holiday_valid = time.skip_holiday_valid;
                tmp.week_valid = time.week_valid;
                info.auth_time_buckets.add(tmp);
            }
        }
        return info;
    }

    // 对返回值进行格式化的处理（防止类型兼容问题）
    private String decodeStatusJson(String json_data) {
        // A null input returns null. The device wraps many values as objects. Every value that
        // serializes to a JSON object is read as AttrSucceed and replaced by its v field. For
        // example, {"vol":{"v":3}} becomes {"vol":3}. Plain values are kept, and any exception
        // makes the method return null.
        if (null == json_data) return null;

        try {
            Type typ = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> realTime = (Map<String, Object>) JsonUtils.fromJson(json_data, typ);
            if (null != realTime) {
                Set<String> set = realTime.keySet();
                for (String key : set) {
                    Object value = realTime.get(key);
                    if (null != value) {
                        String content = JsonUtils.toJson(value);
                        if (null != content && content.startsWith("{")) {
                            AttrSucceed retSucceed = (AttrSucceed) JsonUtils.fromJson(content, AttrSucceed.class);
                            if (null != retSucceed) {
                                // Only existing keys are reassigned while iterating, so the key
                                // set stays the same.
                                realTime.put(key, retSucceed.v);
                                // A cp object that has no v field is kept whole as
                                // DlockPwdEnableJson, so convertRealTimeStatus can still read its
                                // enable flag.
                                if (null == retSucceed.v && key.contains("cp")) {
                                    realTime.put(key, (DlockPwdEnableJson) JsonUtils.fromJson(content, DlockPwdEnableJson.class));
                                }
                            }
                        }
                    }
                }
            }

            return JsonUtils.toJson(realTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CoapCommandApi getCoapApi() {
        // Each call creates a new CoapApiV4 bound to this lock, so the API object holds no state
        // between calls.
        return new CoapApiV4(this);
    }

    @Override
    public int getCoapVer() {
        return COAP_V4;
    }

    @Override
    public boolean isV4Lock() {
        return true;
    }
}

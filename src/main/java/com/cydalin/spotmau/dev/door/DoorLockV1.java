/*
 * Drives the locks that the module's lookup assigns to product ids 2005 and 2006. Nearly every
 * operation becomes a named attribute write, sent as an OperaApiV3 command on the remote adapter.
 * Incoming status JSON is mapped field by field onto the LockStatusResPayload shape that
 * DoorLockV2 also returns. Password flows first get a privilege id from DoorLockManager.checkBind
 * and, for short passwords, an encrypted form from generatePwd, and only then send. Admin writes
 * reuse the cached adminPrivilId and lockCode, and fetchLockCode keeps both in step with server
 * results.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.opera.OperaApiV3;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.door.bean.DLockStatusLosResPayload;
import com.cydalin.spotmau.dev.door.bean.DlockPwdEnablePayload;
import com.cydalin.spotmau.dev.door.bean.DlockPwdInfo;
import com.cydalin.spotmau.dev.door.bean.FpPrivilegeOpInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.bean.PrivilegeOpInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorLockV1 extends DoorLock {
    public DoorLockV1(String id, int productId,CategoryType type) {
        super(id, productId,type);
    }

    @Override
    public JsonResult transformRealTimeStatus(String payload) {
        if (payload != null) {
            // The lock reports its own status layout, with different field names and encodings, so
            // it is parsed into DLockStatusLosResPayload and then converted rather than returned
            // directly.
            DLockStatusLosResPayload losResPayload = (DLockStatusLosResPayload) new DLockStatusLosResPayload().fromJson(payload);
            return toStatus(losResPayload);
        } else {
            return null;
        }
    }

    private LockStatusResPayload toStatus(DLockStatusLosResPayload payload) {
        if (payload == null) {
            return null;
        }
        LockStatusResPayload status = new LockStatusResPayload();
        status.lock_state = payload.lock_status;
        status.inner_handle_status = payload.inner_handle_status;
        status.out_handle_status = payload.out_handle_status;
        status.multi_lock_status = payload.multi_lock_status;
        status.fp_encrypt_level = payload.fp_encrypt_level;
        status.voice = payload.volume;
        // running_mode is shifted into the common mode numbering: 2 becomes 0, and any other value
        // n becomes n + 1, so 0 maps to 1 and 1 maps to 2.
        status.mode = 2 == payload.running_mode ? 0 : payload.running_mode + 1;
        status.always_open = payload.always_open;
        status.freeze = payload.frozen_status;

        status.multi_validation = payload.multi_validation;
        status.multi_auth = payload.multi_auth;

        status.coercion_pwd = payload.coercion_pwd;
        // threat_pwd is the numeric copy of the coercion flag: true gives 1, false gives 0.
        status.threat_pwd = payload.coercion_pwd ? 1 : 0;

        status.signal = payload.signal;
        status.dep_app_ver = payload.dep_XUI_ver;
        status.upgrd_status = payload.upgrd_status;
        status.link_status = payload.link_status;
        // Any exception while converting power_value, such as a null or non-numeric reading,
        // reports the battery as 0 instead of failing the whole status conversion.
        try {
            status.battery = Integer.valueOf(payload.power_value);
        } catch (Exception e) {
            status.battery = 0;
        }
        status.version = payload.version;
        status.lock_picked_alarm = payload.lock_picked_alarm;
        status.lock_picked_status = payload.lock_picked_status;
        // Only a non-empty reported version replaces firmwareVerion and is persisted through
        // saveLocalData; an empty or missing one keeps the stored value.
        if (!TextUtils.isEmpty(payload.version)) {
            firmwareVerion = payload.version;
            saveLocalData();
        }
        return status;
    }

    @Override
    public void verifyPassword(String pwd, ResultCallback<Boolean> callback) {
        checkUserBind(pwd, callback);
    }

    @Override
    public void unlockWithPassword(String pwd, ResultCallback<Boolean> callback) {
        checkUserBind(pwd, callback);
    }

    /**
     * Both password verification and unlocking go through here. checkBind under the
     * "isDoorlockUserBind" key supplies the privilege id, and only a 200 result continues. Any
     * other code reaches the callback with false.
     */
    private void checkUserBind(final String pwd, final ResultCallback<Boolean> callback) {
        DoorLockManager.getInstance().checkBind("isDoorlockUserBind", id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int error, Integer value) {
                handleResult(error, value);
            }

            public void handleResult(int result, final Integer privilId) {
                if (200 == result) {
                    // Passwords longer than 6 characters are forwarded unchanged. Null ones, or
                    // ones of up to 6 characters such as "123456", are first run through
                    // generatePwd in sendUserPwd.
                    if (pwd != null && pwd.length() > 6)
                        sendUserPwdRemote(pwd, privilId, callback);
                    else
                        sendUserPwd(pwd, privilId, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, false);
                }
            }
        });
    }

    private void sendUserPwd(final String pwd, final int privilId, final ResultCallback<Boolean> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            // On 200 the string returned by generatePwd is sent with the privilege id. Any other
            // result ends the flow with false and nothing is sent.
            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result) {
                    sendUserPwdRemote(pwdEncrypt, privilId, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, false);
                }
            }
        });
    }

    /**
     * Authentication on this model is always routed through the remote adapter, whereas DoorLockV2
     * uses AdapterType.Auto.
     */
    private void sendUserPwdRemote(String pwdEncrypt, int privilId, ResultCallback<Boolean> callback) {
        sendAuthCommand(AdapterType.Remote, pwdEncrypt, privilId, callback);
    }

    @Override
    public void sendOperation(int operation, ResultCallback<JsonResult> callback) {
        // On this model the generic operation code is written as the "volume" attribute value,
        // without admin credentials.
        setVolume(operation, callback);
    }

    @Override
    public void sendOperationWithCode(int operation, String pwd, ResultCallback<JsonResult> callback) {
        // The operation is mapped onto running_mode: 1 becomes 0 and any other value becomes 1.
        setRunningMode(operation == 1 ? 0 : 1, callback);
    }

    @Override
    public void addPassword(final String pwd, final ResultCallback<JsonResult> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            // The encrypted password goes into a coercion_pwd payload built with true and is
            // written as an admin attribute. A non-200 result or a null encrypted string returns
            // the result code with no value.
            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result && pwdEncrypt != null) {
                    DlockPwdEnablePayload value = new DlockPwdEnablePayload(true);
                    value.encrypt_pwd = pwdEncrypt;
                    setCoercionPwd(value, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, null);
                }
            }
        });

    }

    @Override
    public void queryInfo(ResultCallback<JsonResult> callback) {
        // Sends a coercion_pwd payload built with false and no encrypted password, as an admin
        // attribute write.
        DlockPwdEnablePayload pwdEnable = new DlockPwdEnablePayload(false);
        setCoercionPwd(pwdEnable, callback);
    }

    @Override
    public void fetchPasswordById(String pwdId, final ResultCallback<String> callback) {
        // The bind is resolved with a null key. On 200 the privilege id is cached as adminPrivilId
        // before the lock code is fetched under it, and pwdId travels on as the encrypted-password
        // argument.
        DoorLockManager.getInstance().checkBind(null, id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int error, Integer value) {
                handleResult(error, value);
            }

            public void handleResult(int result, final Integer privilId) {
                if (200 == result) {
                    adminPrivilId = privilId;
                    fetchLockCode(privilId, pwdId, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, null);
                }
            }
        });
    }

    @Override
    public void fetchLockCode(int privilegeId, String pwdEncryt, final ResultCallback<String> callback) {
        // Wraps the base fetch to keep the cached credentials in step. 200 stores the returned
        // lock code and 518 clears it. 522 sets adminPrivilId to -1, so the next admin attribute
        // write calls checkBind again. The caller's callback gets every result code and value
        // unchanged.
        super.fetchLockCode(privilegeId, pwdEncryt, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            public void handleResult(int result, String pwd) {
                if (200 == result) {
                    setLockCode(pwd);
                }
                if (518 == result) {
                    setLockCode((String) null);
                }
                if (522 == result) {
                    adminPrivilId = -1;
                }
                if (callback != null) {
                    callback.onResultCallback(result, pwd);
                }
            }
        });
    }

    @Override
    public void setLockEnabled(int value, ResultCallback<JsonResult> callback) {
        // Written without admin credentials, like volume and running_mode.
        Attribute attr = new Attribute("lock_picked_alarm", value);
        sendAttribute(attr, callback, false);
    }

    @Override
    public void fetchSettings(ResultCallback<JsonResult> callback) {
        // The callback must be non-null here; it always receives -1 with no value.
        callback.onResultCallback(-1,null);//不支持此功能
    }

    @Override
    public void sendDoorLockCmdFull(DoorLockCmdType type, final int day, final String pwd, final int user_id, final ResultCallback<JsonResult> callback) {
        // Deleting needs only the privilege id and op type, so DEL skips password encryption and
        // writes the unlock_pwds entry at once. Every other type encrypts pwd first.
        if (type == DoorLockCmdType.DEL) {
            DlockPwdInfo pwdInfo = new DlockPwdInfo();
            pwdInfo.privil_id = user_id;
            pwdInfo.op_type = type.getValue();
            List<DlockPwdInfo> values = new ArrayList<>();
            values.add(pwdInfo);
            Attribute attr = new Attribute("unlock_pwds", values);
            sendAttribute(attr, callback);
            return;
        }

        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result && pwdEncrypt != null) {
                    DlockPwdInfo pwdInfo = new DlockPwdInfo();
                    pwdInfo.privil_id = user_id;
                    pwdInfo.encrypt_pwd = pwdEncrypt;
                    pwdInfo.op_type = type.getValue();
                    // unlock_pwds takes a list, but each call sends a single entry for user_id.
                    List<DlockPwdInfo> values = new ArrayList<>();
                    values.add(pwdInfo);
                    Attribute attr = new Attribute("unlock_pwds", values);
                    sendAttribute(attr, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, null);
                }
            }
        });
    }

    @Override
    public void sendDoorLockCmd(DoorLockCmdType type, int id, int user_id, ResultCallback<JsonResult> callback) {
        // The parameter id shadows the device id field, so fp_id takes the caller's value here.
        FpPrivilegeOpInfo cardInfo = new FpPrivilegeOpInfo();
        cardInfo.op_type = type.getValue();
        cardInfo.fp_id = id;
        cardInfo.privil_id = user_id;

        List<FpPrivilegeOpInfo> values = new ArrayList<>();
        values.add(cardInfo);

        Attribute attr = new Attribute("unlock_fps", values);
        sendAttribute(attr, callback);
    }

    @Override
    public void sendDoorLockCmdSimple(DoorLockCmdType type, int user_id, ResultCallback<JsonResult> callback) {
        // Card operations carry only the op type and privilege id, as one entry under
        // unlock_cards.
        PrivilegeOpInfo cardInfo = new PrivilegeOpInfo();
        cardInfo.op_type = type.getValue();
        cardInfo.privil_id = user_id;

        List<PrivilegeOpInfo> values = new ArrayList<>();
        values.add(cardInfo);

        Attribute attr = new Attribute("unlock_cards", values);
        sendAttribute(attr, callback);
    }

    @Override
    public void queryDetail(int val, ResultCallback<JsonResult> callback) {
        // val is written directly as the multi_validation attribute, with admin credentials.
        Attribute attr = new Attribute("multi_validation", val);
        sendAttribute(attr, callback);
    }

    private void setCoercionPwd(DlockPwdEnablePayload enablePayload, ResultCallback<JsonResult> callback) {
        Attribute attr = new Attribute("coercion_pwd", enablePayload);
        sendAttribute(attr, callback);
    }

    private void setVolume(int value, ResultCallback<JsonResult> callback) {
        Attribute attr = new Attribute("volume", value);
        sendAttribute(attr, callback, false);
    }

    private void setRunningMode(int value, ResultCallback<JsonResult> callback) {
        Attribute attr = new Attribute("running_mode", value);
        sendAttribute(attr, callback, false);
    }

    /**
     * Default path for writes that change lock settings or user lists: they carry admin
     * credentials.
     */
    private void sendAttribute(final Attribute attr, final ResultCallback<JsonResult> callback) {
        sendAttribute(attr, callback, true);
    }

    /**
     * With Admin set, the write carries admin_privil_id and admin_pwd parameters. If no admin
     * privilege id is cached (zero or negative, for example the -1 set after a 522), checkBind
     * under "DoorLock" fetches one and stores it. The method then re-enters so the second pass
     * reaches the sending branch. A non-200 bind result goes to the callback with no value.
     */
    private void sendAttribute(final Attribute attr, final ResultCallback<JsonResult> callback, boolean Admin) {
        if (Admin) {
            if (adminPrivilId <= 0) {
                DoorLockManager.getInstance().checkBind("DoorLock", id, new ResultCallback<Integer>() {
                    @Override
                    public void onResultCallback(int error, Integer value) {
                        handleResult(error, value);
                    }

                    public void handleResult(int result, final Integer privilId) {
                        if (result == 200) {
                            adminPrivilId = privilId;
                            sendAttribute(attr, callback);
                        } else if (callback != null) {
                            callback.onResultCallback(result, null);
                        }
                    }
                });
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("admin_privil_id", "" + adminPrivilId);
                // admin_pwd is whatever lockCode currently holds, as last updated by fetchLockCode
                // through setLockCode.
                params.put("admin_pwd", lockCode);
                attr.setParams(params);

                // Admin and non-admin writes alike end on the remote adapter.
                sendAttribute(attr, AdapterType.Remote, callback);
            }
        } else {
            sendAttribute(attr, AdapterType.Remote, callback);
        }
    }

    private void sendAttribute(final Attribute attr, AdapterType type, final ResultCallback<JsonResult> callback) {
        // A null attribute is reported as 1001 before any command is built.
        if (attr == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        Command cmd = getCoapApi().sendDevicePayload(attr, callback);
        if (cmd != null) {
            cmd.setAdapterType(type);
            // Fingerprint and card list writes get a resend interval of 40 * 1000 = 40000. Other
            // attribute names keep the interval the command was built with.
            if (attr.getAttrName().equals("unlock_fps") || attr.getAttrName().equals("unlock_cards")) {
                cmd.setResendInterval(40 * 1000L);
            }
        }
        sendCommand(cmd);
    }

    @Override
    public CoapCommandApi getCoapApi() {
        return new OperaApiV3(this);
    }
}

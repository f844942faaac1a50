/*
 * Drives the locks that the module's lookup assigns by default, for any product id without a
 * specific class. Most operations are dedicated requests built by getCoapApi, and most of them
 * pass the cached lockCode along. Status JSON already has the common LockStatusResPayload shape
 * and only gains remote_unlock when the firmware supports it. Password-based calls first encrypt
 * through DoorLockManager.generatePwd. User enrollment goes through addUserCommand with its own
 * resend and timeout values. fetchLockCode keeps lockCode and adminPrivilId in step with server
 * results.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockFpPwdReq;
import com.cydalin.spotmau.dev.door.bean.LockAddUserResPayload;
import com.cydalin.spotmau.dev.door.bean.LockPwdReq;
import com.cydalin.spotmau.dev.door.bean.LockPwdSetReq;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.bean.TempUserPwdReq;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;

public class DoorLockV2 extends DoorLock {
    public DoorLockV2(String id, int productId,CategoryType type) {
        super(id, productId,type);
    }

    @Override
    public JsonResult transformRealTimeStatus(String payload) {
        if (payload != null) {
            // Unlike DoorLockV1, the payload is parsed straight into the common status type.
            // remote_unlock is forced to 1 only when isFirmwareSupported holds; otherwise the
            // parsed value stays.
            LockStatusResPayload status = (LockStatusResPayload) new LockStatusResPayload().fromJson(payload);
            if (isFirmwareSupported()) {
                status.remote_unlock = 1;
            }
            // firmwareVerion is not read from this payload; local data is saved only when a
            // version is already held.
            if (!TextUtils.isEmpty(firmwareVerion)) {
                saveLocalData();
            }
            return status;
        }
        return null;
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
     * There are two routes for verification and unlocking, and the firmware check picks one. On
     * the firmware route, checkRemoteUnlockPrivilege decides: a granted privilege sends the
     * password with privilege id 0, and a 200 answer without the privilege is reported as 517. Any
     * other error is passed through. The other route uses checkBind under "DoorLock" to supply the
     * privilege id.
     */
    private void checkUserBind(final String pwd, final ResultCallback<Boolean> callback) {
        if (isFirmwareSupported()) {
            checkRemoteUnlockPrivilege(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int error, Boolean value) {
                    handleResult(error, value);
                }

                public void handleResult(int error, Boolean value) {
                    if (error == 200 && value == true) {
                        // Same length split as DoorLockV1: more than 6 characters are sent as
                        // given, while shorter or null passwords go through generatePwd first.
                        if (pwd != null && pwd.length() > 6)
                            sendUserPwdRemote(pwd, 0, callback);
                        else
                            sendUserPwd(pwd, 0, callback);
                    } else if (error == 200) {
                        if (callback != null)
                            callback.onResultCallback(517, false);
                    } else {
                        if (callback != null)
                            callback.onResultCallback(error, false);
                    }
                }
            });
        } else {
            DoorLockManager.getInstance().checkBind("DoorLock", id, new ResultCallback<Integer>() {
                @Override
                public void onResultCallback(int error, Integer value) {
                    handleResult(error, value);
                }

                public void handleResult(int result, final Integer privilId) {
                    if (200 == result) {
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
    }

    private void sendUserPwd(final String pwd, final int privilId, final ResultCallback<Boolean> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            // A non-200 result from generatePwd ends the flow with false, and nothing is sent to
            // the lock.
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
     * Auth commands here use AdapterType.Auto, where DoorLockV1 fixes AdapterType.Remote.
     */
    private void sendUserPwdRemote(String pwdEncrypt, int privilId, ResultCallback<Boolean> callback) {
        sendAuthCommand(AdapterType.Auto, pwdEncrypt, privilId, callback);
    }


    @Override
    public void sendOperation(int operation, ResultCallback<JsonResult> callback) {
        // The requests in this group pass the cached lockCode, except sendOperationWithCode, which
        // passes the caller's pwd.
        sendCommand(getCoapApi().queryDeviceInfo(operation, lockCode, callback));
    }

    @Override
    public void sendOperationWithCode(int operation, String pwd, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().queryStatus(operation, pwd, callback));
    }

    @Override
    public void setSwitch(boolean status, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().setFlagAndQuery(status, lockCode, callback));
    }

    @Override
    public void setEnabled(boolean status, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setEnabledFor(status, lockCode, callback));
    }

    @Override
    public void addPassword(final String pwd, final ResultCallback<JsonResult> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            // The plain and the encrypted password are sent together with lockCode through
            // queryWithKeys. A failed or null encryption returns the result code with no value.
            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result && pwdEncrypt != null) {
                    sendWithKeys(pwd, pwdEncrypt, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, null);
                }
            }
        });
    }

    private void sendWithKeys(String pwd, String pwdEncrypt, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().queryWithKeys(pwd, pwdEncrypt, lockCode, callback));
    }

    @Override
    public void queryInfo(ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().queryByName(lockCode, callback));
    }

    /**
     * Always fetches under privilege id 1, with pwdId passed as the encrypted password. Unlike
     * DoorLockV1, there is no bind lookup first.
     */
    @Override
    public void fetchPasswordById(String pwdId, ResultCallback<String> callback) {
        fetchLockCode(1, pwdId, callback);
    }

    @Override
    public void fetchLockCode(int privilegeId, String pwdEncryt, final ResultCallback<String> callback) {
        // Same bookkeeping as DoorLockV1. 200 stores the lock code and 518 clears it. 522 resets
        // adminPrivilId to -1. The callback sees every result unchanged.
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
                    setLockCode(null);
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
    public void queryCount(int count, final String pwd, final ResultCallback<Integer> callback) {
        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            // Enrolls a password user at ctrl/add_user with lockCode plus the plain and encrypted
            // password. On failure the callback gets -1 in place of a user id.
            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result && pwdEncrypt != null) {
                    LockPwdSetReq param = new LockPwdSetReq(lockCode, pwd, pwdEncrypt);
                    addUserCommand(param, "ctrl/add_user", callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, -1);
                }
            }
        });
    }

    @Override
    public void queryStatusCode(int tempValue, ResultCallback<Integer> callback) {
        // fp_id falls back to 1 unless tempValue is between 1 and 3 inclusive: 2 stays 2, while 0
        // or 4 become 1.
        int fp_id = 1;
        if (tempValue > 0 && tempValue <= 3) {
            fp_id = tempValue;
        }
        LockFpPwdReq param = new LockFpPwdReq();
        param.fp_id = fp_id;
        // The fingerprint and card enrollment requests both carry a timeout of 30 and the cached
        // lockCode.
        param.timeout = 30;
        param.pwd = lockCode;
        addUserCommand(param, "ctrl/add_fp_user", callback);
    }

    @Override
    public void queryBattery(int battery, ResultCallback<Integer> callback) {
        LockPwdReq param = new LockPwdReq();
        param.timeout = 30;
        param.pwd = lockCode;
        // The user id from the reply, or -1, reaches the callback through addUserCommand.
        addUserCommand(param, "ctrl/add_card_user", callback);
    }

    @Override
    public void sendDoorLockCmdFull(final DoorLockCmdType type, final int day, final String pwd, final int userId, final ResultCallback<JsonResult> callback) {
        // On model 2004 a DEL request removes the user by id through resetQuery and skips
        // encryption. Any other model or type encrypts pwd and sends a temporary-user request.
        if (isModel2004() && type == DoorLockCmdType.DEL) {
            removeUser(userId, callback);
            return;
        }

        DoorLockManager.getInstance().generatePwd(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int error, String value) {
                handleResult(error, value);
            }

            public void handleResult(int result, String pwdEncrypt) {
                if (200 == result && pwdEncrypt != null) {
                    TempUserPwdReq param = new TempUserPwdReq();
                    // pwd is the lock's cached code, while user_pwd and user_pwd_encry hold the
                    // new user's plain and encrypted password.
                    param.pwd = lockCode;
                    param.user_pwd = pwd;
                    param.user_pwd_encry = pwdEncrypt;
                    param.user_id = userId;
                    sendTempUserPwd(param, callback);
                } else if (callback != null) {
                    callback.onResultCallback(result, null);
                }
            }
        });
    }

    private void sendTempUserPwd(TempUserPwdReq param, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().sendRequest(param, callback));
    }

    private void removeUser(int privilegeId, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().resetQuery(privilegeId, lockCode, callback));
    }

    @Override
    public void bindAdapter(DLockAdapterInfo dLockAdapterInfo, ResultCallback<JsonResult> callback) {
        TempUserPwdReq param = new TempUserPwdReq();
        param.user_id = dLockAdapterInfo.base.lock_id;
        param.pwd = lockCode;
        // backLocking has three states: null leaves unlock_multi_lock null, true gives 1 and false
        // gives 0.
        param.unlock_multi_lock = dLockAdapterInfo.base.backLocking == null ? null : (dLockAdapterInfo.base.backLocking ? 1 : 0);

        // ALWAYS and COUNT send no time window (-1 for both ends), with count 0 and 1
        // respectively. TIME clears count and reads only the first auth_timeList entry, which must
        // exist. Its times are divided by 1000, so 90000 becomes 90.
        switch (dLockAdapterInfo.time.auth_type) {
            case ALWAYS:
                param.count = 0;
                param.start_time = -1L;
                param.end_time = -1L;
                break;
            case COUNT:
                param.count = 1;
                param.start_time = -1L;
                param.end_time = -1L;
                break;
            case TIME:
                param.count = null;
                param.start_time = dLockAdapterInfo.time.auth_timeList.get(0).begin_time / 1000L;
                param.end_time = dLockAdapterInfo.time.auth_timeList.get(0).end_time / 1000L;
                break;
        }
        sendTempUserPwd(param, callback);
    }

    @Override
    public void queryRecord(int op_type, ResultCallback<String> callback) {
        sendCommand(getCoapApi().enableString(op_type, lockCode, callback));
    }

    @Override
    public void sendDoorLockCmd(DoorLockCmdType type, int privilege_id, int user_id, ResultCallback<JsonResult> callback) {
        // Here the second argument is a privilege id, passed together with the op type, lockCode
        // and user id.
        sendCommand(getCoapApi().queryOption(type.getValue(), lockCode, user_id, privilege_id, callback));
    }

    @Override
    public void sendDoorLockCmdSimple(DoorLockCmdType type, int user_id, ResultCallback<JsonResult> callback) {
        sendCommand(getCoapApi().queryPackageInfo(type.getValue(), lockCode, user_id, callback));
    }


//====================Private methods====================

    private void addUserCommand(JsonPayload param, String url, final ResultCallback<Integer> callback) {
        // Enrollment commands are built confirmable (CON) for this device on the Auto adapter,
        // with priority 1. Resend interval and reply timeout are both 40 * 1000, and param is
        // handed to setCallback.
        Command command = new Command.CommandBuilder()
                .setDevice(this)
                .setType(Command.Type.CON)
                .setAdapterType(AdapterType.Auto)
                .setPriority(1)
                .setUri(url).setCallback(param)
                .setResendInterval(40 * 1000)  //重传时间
                .setReplyTimeout(40 * 1000)    //超时时间
                .setConfirmable(true).build();
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("DoorLock","addUserCmd:" + reply);

                // On a 200 reply the payload is cast to LockAddUserResPayload and its user_id
                // returned; any other code returns -1. With a null callback the reply is only
                // logged.
                if (callback != null) {
                    if (reply.errorCode == 200) {
                        Integer id = ((LockAddUserResPayload) reply.payload).user_id;
                        callback.onResultCallback(reply.errorCode, id);
                    } else {
                        callback.onResultCallback(reply.errorCode, -1);
                    }
                }
            }
        });
        sendCommand(command);
    }
}

/*
 * Models a smart door lock on the device layer. It parses real-time status JSON into
 * LockStatusInfo, records the firmware version, and runs a remote unlock through a chain of
 * callbacks. checkPassword calls encryptAndVerify, which first asks checkUnlockPrivilege whether
 * the current user may unlock remotely, then works out the password value to send.
 * sendEncryptedPassword wraps that value as a "ulk" attribute, and sendDevOperation posts it to
 * the device as a confirmable CoAP command. Each stage passes an error code and a result to the
 * next stage's callback, with 200 meaning success.
 */
package com.cydalin.spotmau.dev.lockprivilege;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.lockprivilege.model.LockPrivilegeKeyInfo;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.spotmau.dev.payload.GenericRequest;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Smart lock device
 */

public class SmartDoorDevice extends DeviceBase {

    public SmartDoorDevice(String devId, int prodId, CategoryType categoryType) {
        super(devId, prodId, categoryType);
    }

    public String getExtraInfo() {
        return "";
    }

    @Override
    public JsonResult transformRealTimeStatus(String json) {
        // A null string yields null. Otherwise the parsed LockStatusInfo is returned and its ver
        // becomes the device's firmware version, which saveLocalData persists only when it is
        // non-empty.
        if (json != null) {
            LockStatusInfo statusInfo = (LockStatusInfo) new LockStatusInfo().fromJson(json);
            firmwareVerion = statusInfo.ver;
            if (!TextUtils.isEmpty(firmwareVerion)) saveLocalData();
            return statusInfo;
        }
        return null;
    }

    @Override
    public String[] getAllAttrNames() {
        // Every call returns the same fixed set of twelve attribute names, in insertion order.
        ArrayList<String> attrNamesList = new ArrayList<>();
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("elws");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        attrNamesList.add("");
        return attrNamesList.toArray(new String[0]);
    }

    /**
     * Verify the door lock password.
     */
    public void checkPassword(String pwd, final ResultCallback<Boolean> callback) {
        // Turns the reply into a boolean: the callback gets the reply code unchanged, plus true
        // only when that code is 200, so a denied privilege arrives as (4620, false).
        encryptAndVerify(pwd, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object data) {
                onResult(errorCode, (JsonResult) data);
            }

            public void onResult(int errorCode, JsonResult result) {
                callback.onResultCallback(errorCode, errorCode == 200);
            }

        });
    }

    /**
     * The callback receives one of these codes: the device reply code after a send, the
     * generatePassword code when generation fails, 4620 when the privilege check returned 200 with
     * false, or the privilege check's own code when the check failed.
     */
    private void encryptAndVerify(final String pwd, final ResultCallback<JsonResult> callback) {
        checkUnlockPrivilege(new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object data) {
                onVerified(errorCode, (Boolean) data);
            }

            public void onVerified(int code, Boolean result) {
                // A password is sent only when the privilege lookup returned 200 together with
                // true.
                if (code == 200 && result) {
                    // A password longer than six characters is sent as given. A null password, or
                    // one of at most six characters such as "123456", is first passed with this
                    // device id to DLockPrivilegeManager.generatePassword, and the string it
                    // returns is what gets sent.
                    if (pwd != null && pwd.length() > 6)
                        sendEncryptedPassword(pwd, 0, callback);
                    else {
                        DLockPrivilegeManager.getInstance().generatePassword(null, id, pwd, new ResultCallback() {
                            @Override
                            public void onResultCallback(int errorCode, Object data) {
                                onGenerated(errorCode, (String) data);
                            }

                            public void onGenerated(int code, String encryptedPwd) {
                                // Only a 200 from generation continues to the send; any other code
                                // is forwarded with null data.
                                if (200 == code) {
                                    sendEncryptedPassword(encryptedPwd, 0, callback);
                                } else if (callback != null) {
                                    callback.onResultCallback(code, null);
                                }
                            }
                        });
                    }
                } else if (code == 200) {                 // No permission
                    // The privilege query succeeded but denied remote unlock, so a fixed 4620 is
                    // reported instead of 200.
                    if (callback != null)
                        callback.onResultCallback(4620, null);
                } else {
                    // The privilege query itself failed, so its code is passed on with null data.
                    if (callback != null)
                        callback.onResultCallback(code, null);
                }
            }

        });
    }


    /**
     * Send password
     */
    private void sendEncryptedPassword(String encryptedPwd, int expireTime, final ResultCallback<JsonResult> callback) {
        // The key carries a null privilege id and the encrypted password, and is sent under the
        // attribute name "ulk".
        LockPrivilegeKeyInfo keyInfo = new LockPrivilegeKeyInfo();
        keyInfo.privil_id = null;                               // Null
        keyInfo.encrypt_pwd = encryptedPwd;
        sendDevOperation(new Attribute("ulk", keyInfo), callback);
    }


    private void sendDevOperation(Attribute attr, final ResultCallback<JsonResult> callback) {
        // The attribute name fills the placeholder in the V4 device-operation path, so the "ulk"
        // attribute yields that path with "ulk" in it. The attribute value becomes the req field
        // of the GenericRequest body.
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_OPS.getPath(), attr.getAttrName());
        GenericRequest execReq = new GenericRequest();
        execReq.req = attr.getAttrValue();
        // Builds a confirmable POST with priority 4, automatic adapter choice and a resend
        // interval of 30000; the request body is attached through setCallback.
        Command command = new Command.CommandBuilder()
                .setDevice(this).setType(Command.Type.CON).setAdapterType(AdapterType.Auto)
                .setPriority(4).setCode(Command.Code.POST)
                .setUri(url).setCallback(execReq).setResendInterval(30000)
                .setConfirmable(true).build();
        // The listener is set before sendCommand; it logs each reply and forwards the reply's
        // errorCode and payload unchanged.
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                Logs.debug("SmartDoor", "devOperationCmdForV4 - url = " + url + ",res:" + res);
                if (callback != null) {
                    callback.onResultCallback(res.errorCode, res.payload);
                }
            }
        });
        sendCommand(command);
        Logs.debug("SmartDoor", "devOperationCmdForV4 - send: url == " + url);
    }

    /**
     * Checks whether the current user holds the remote unlock privilege for this device.
     */
    private void checkUnlockPrivilege(final ResultCallback<Boolean> callback) {
        // A family head is granted at once, synchronously, with (200, true) and no network query.
        if (FamilyManager.isFamilyHead()) {
            callback.onResultCallback(200, true);
        } else {
            // Get the user's family permissions
            UserSession session = ComponentHub.getComponent(UserSession.class);
            // For any other user, the privileges are fetched for the session's user id and the
            // answer arrives asynchronously.
            FamilyServiceHolder.getService().getMemberPrivileges(session.getUserId(), new ResultCallback() {
                @Override
                public void onResultCallback(int errorCode, Object data) {
                    onMembers(errorCode, (ArrayList<MemberPrivilegeInfo>) data);
                }

                public void onMembers(int code, ArrayList<MemberPrivilegeInfo> datas) {
                    // A failed query, a null list or an empty list all give (code, false).
                    if (code == 200
                            && datas != null && !datas.isEmpty()) {
                        boolean valid = false;
                        // The first entry for this device id that has a "remote_unlock" privilege
                        // decides the result: value 1 gives true, any other value gives false, and
                        // scanning stops there. If no entry matches, the loop ends and false is
                        // reported with the query code.
                        for (MemberPrivilegeInfo m : datas) {
                            // Entry for this device
                            if (id.equals(m.device_id) && m.privileges != null && !m.privileges.isEmpty()) {
                                for (MemberPrivilegeInfo.Privilege privilege : m.privileges) {
                                    if ("remote_unlock".equals(privilege.id)) {
                                        valid = privilege.value == 1;
                                        callback.onResultCallback(code, valid);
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
    }

    /**
     * Marks this lock as a standalone device.
     */
    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    public int getCoapVer() {
        return COAP_V4;
    }

    /**
     * Builds a new CoapApiV4 bound to this device on every call.
     */
    @Override
    public CoapCommandApi getCoapApi() {
        return new CoapApiV4(this);
    }

}

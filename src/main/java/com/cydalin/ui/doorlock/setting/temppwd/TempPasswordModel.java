/*
 * Stores temporary passwords read from a door lock in local caches, encrypted, and reads them back
 * for sharing. syncPasswords wipes the device's cached entries and queries the lock. It pads each
 * returned password with random digits, encrypts it with a freshly generated key, and saves the
 * entries and the key, the key itself encrypted with CoapCrypto. loadPassword reverses this for
 * one entry and remembers it in pendingToken, so commitPending can delete that entry once it is
 * shared. Results go to the one registered Listener, which must be set before setPasswordEnabled
 * runs.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.db.bean.TempPwd;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DlockIndexedPayload;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.dao.EzKeyCache;
import com.cydalin.ui.doorlock.dao.TempPwdCache;
import com.cydalin.ui.support.CryptoUtils;

import java.util.ArrayList;

public class TempPasswordModel extends BaseDoorLockPresenter {

    Listener listener;
    /**
     * Key from the latest successful sync, kept here as well as in EzKeyCache.
     */
    byte[] key;
    /**
     * Encrypted entry returned by the last loadPassword call, consumed by commitPending.
     */
    private String pendingToken;

    public TempPasswordModel(Intent intent) {
        super(intent);
    }

    /**
     * Surrounds the token with two independent 13-digit random codes. For example, a six-character
     * token becomes 32 characters, with the token at positions 13 to 18.
     */
    private String wrapToken(String token) {
        StringBuilder builder = generateRandomCode();
        builder.append(token);
        builder.append(generateRandomCode());
        return builder.toString();
    }

    /**
     * Reverse of wrapToken: skips the 13-digit prefix and returns the next six characters. A code
     * shorter than 19 characters throws StringIndexOutOfBoundsException.
     */
    private String extractToken(String code) {
        String token = code.substring(13, 19);
        return token;
    }

    public StringBuilder generateRandomCode() {
        byte length = 13;
        StringBuilder builder = new StringBuilder();
        for (byte i = 0; i < length; i++) {
            // Truncating Math.random() * 10 gives a digit from 0 to 9 inclusive.
            int rand = (int) (Math.random() * 10);
            String number = String.valueOf(rand);
            builder.append(number);
        }
        return builder;
    }

    private void savePasswordRecord(byte[] key, DoorLockV4 device) {
        if (key == null) {
            EzKeyCache.deleteByDevice(getUserId(), device.id);
            return;
        }

        String content = null;
        try {
            if (key != null) {
                // The key is hex-encoded, encrypted as text, and the result hex-encoded again. If
                // encryption throws, content stays null and a record with null content is still
                // saved.
                content = StringUtils.bytesToHex(CoapCrypto.encryptText(StringUtils.bytesToHex(key), CoapCrypto.cryptoKey5));
            }
        } catch (Exception e) {
            Logs.debug("TokenUtils", e.getMessage());
        }
        EZKey ke = new EZKey(getUserId(), device.id, content);
        EzKeyCache.save(ke);
    }

    /**
     * Returns the key as the hex text written by savePasswordRecord, or null when none is stored
     * or decryption fails.
     */
    private String decryptToken(int uid, String devId) {
        String token = null;
        String tk = EzKeyCache.findKey(uid, devId);
        if (tk != null && !TextUtils.isEmpty(tk)) {
            try {
                token = CoapCrypto.decryptToText(StringUtils.hexToBytes(tk), CoapCrypto.cryptoKey5);
            } catch (Exception e) {
                Logs.debug("TokenUtils", e.getMessage());
            }
        }
        return token;
    }


    public void syncPasswords(final DoorLockV4 device, final int uid, final String devId) {
        // Wipes every cached entry and the key for uid and devId before the query, so a failed
        // query leaves nothing cached.
        storePassword(true, null, uid, devId);//同步临时密码之前 删除The previous
        final ArrayList<DlockIndexedPayload> tempPwd = new ArrayList<>();
        device.queryTimePrivileges(new ResultCallback<ArrayList<DlockIndexedPayload>>() {
            @Override
            public void onResultCallback(int resultCode, ArrayList<DlockIndexedPayload> dlockIndexedPayloads) {
                // Only a 200 reply with at least one entry writes to the caches, but the listener
                // is told the code in every case.
                if (resultCode == 200 && dlockIndexedPayloads != null && dlockIndexedPayloads.size() > 0) {
                    final ArrayList<TempPwd> pwdBeen = new ArrayList<>();
                    int userId = getUserId();
                    // One new key per sync encrypts every entry and replaces the key saved by the
                    // previous sync.
                    byte[] key = CryptoUtils.generateKey(256);
                    TempPasswordModel.this.key = key;
                    for (DlockIndexedPayload payload : dlockIndexedPayloads) {
                        String encoded = wrapToken(payload.p);
                        String encrypted = CryptoUtils.encrypt(encoded, key);
                        // The cache user id comes from the session, not from the uid argument.
                        TempPwd pwd = new TempPwd(null, payload.i, encrypted, userId, device.id);
                        pwdBeen.add(pwd);
                    }
                    TempPwdCache.saveAll(pwdBeen);
                    savePasswordRecord(key, device);

                }
                if (listener != null) {
                    listener.onResult(resultCode);
                }
            }
        });
    }

    public String loadPassword(int uid, String devId) {
        pendingToken = TempPwdCache.findPwd(uid, devId);
        String token = decryptToken(uid, devId);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(pendingToken)) {
            // The stored key hex goes back to bytes and the entry is AES-decrypted. The plaintext
            // bytes then return through hex to the padded code.
            String code = StringUtils.hexToString(StringUtils.bytesToHex(CryptoUtils.decrypt(pendingToken, StringUtils.hexToBytes(token), "AES")));
            if (code != null) {
                return extractToken(code);
            }
        }
        return null;
    }

    /**
     * deleteAll wipes both caches for the device. Otherwise only the entry matching token is
     * deleted and the key is kept.
     */
    public void storePassword(boolean deleteAll, String token, int uid, String devId) {
        if (deleteAll) {
            TempPwdCache.deleteAll(uid, devId);
            EzKeyCache.deleteByDevice(uid, devId);
        } else {
            TempPwdCache.deletePwd(uid, devId, token);
        }
    }

    public void setPasswordEnabled(final DoorLockV4 device, final boolean isEnabled) {

        // The lock's reply goes to an empty handler, and the listener is told 200 with isEnabled
        // right after the request is issued.
        device.clearTimePrivileges(new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int i, JsonResult jsonResult) {
                handleResult(i, jsonResult);
            }

            public void handleResult(int resultCode, JsonResult jsonResult) {
            }
        });
        listener.onResultDetail(200, isEnabled);
    }

    /**
     * Deletes the entry loaded by the last loadPassword, then forgets it.
     */
    public void commitPending(int uid, String id) {
        TempPwdCache.deletePwd(uid, id, pendingToken);
        pendingToken = null;
    }

    /**
     * Only device is used. The call removes the stored key and leaves the cached entries as they
     * are.
     */
    public void clearPassword(int uid, String deviceId, DoorLockV4 device) {
        savePasswordRecord(null, device);
    }

    public int getPasswordCount(int uid, String deviceId) {
        // The long count is narrowed to int.
        long count = TempPwdCache.countPwds(uid, deviceId);
        return (int) count;
    }

    public static int getUserId() {
        UserSession session = ComponentHub.getComponent(UserSession.class);
        return session.getUserId();
    }

    /**
     * Falls back from name to phone to email, and returns whatever email holds if all three are
     * empty.
     */
    public String getUserName() {
        UserSession session = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = session.getUserInfo();
        String userName = userInfo.name;
        if (TextUtils.isEmpty(userName)) {
            userName = userInfo.phone;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = userInfo.email;
        }
        return userName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onResult(int i);

        void onResultDetail(int i, boolean isOpen);
    }

}

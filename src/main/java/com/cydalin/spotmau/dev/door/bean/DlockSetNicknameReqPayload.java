/*
 * Request that sets the nickname of one lock user on a device, sent with a user token; the
 * response is a plain JsonResult and valid returns 0 with no checks.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DlockSetNicknameReqPayload extends JsonPayload {
    public String nickname;
    public int lock_user_id;
    public String device_id;
    public String user_token;

    /**
     * Parameter order is device_id, user_token, nickname, lock_user_id, unlike the field order;
     * the three Strings can be swapped without a compile error.
     */
    public DlockSetNicknameReqPayload(String device_id, String user_token, String nickname, int lock_user_id) {
        this.device_id = device_id;
        this.user_token = user_token;
        this.lock_user_id = lock_user_id;
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // The user token appears in the printed text.
        return "DlockSetNicknameReqPayload{" +
                "device_id='" + device_id + '\'' +
                ", user_token='" + user_token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", lock_user_id=" + lock_user_id +
                '}';
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}

/*
 * Request body naming a user id to delete, along with a password; the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DeleteUserReqPayload extends JsonPayload {

    /**
     * 密码
     */
    public String pwd;
    /**
     * 门锁 id
     */
    public int user_id;

    @Override
    public String toString() {
        // Prints pwd in single quotes and user_id after it, for example
        // DlockDeleteUserReqPayload{pwd='1234', user_id=5}.
        return "DlockDeleteUserReqPayload{" +
                "pwd='" + pwd + '\'' +
                ", user_id=" + user_id +
                '}';
    }

    public DeleteUserReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}

/*
 * Reply body holding a user id and an fp_id.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class AddUserResPayload extends JsonResult {

    /**
     * 门锁 id
     */
    public int user_id;

    /**
     *手机端生成的指纹id
     */
    public int fp_id;

    @Override
    public String toString() {
        // No separator comes before fp_id, so user_id=3 and fp_id=7 print as user_id=3fp_id=7.
        return "DlockAddUserResPayload{" +
                "user_id=" + user_id +"fp_id="+fp_id +
                '}';
    }
}

/*
 * Request body that names one home by id, with the user token FamilyManager reads from settings
 * when the request is built; newResPayload supplies the object the reply is parsed into.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class FamilyHomeRequest extends JsonRequest {

    public String user_token;
    public int home_id;

    public FamilyHomeRequest(int homeId){
        this.user_token = FamilyManager.getUserToken();
        this.home_id = homeId;
    }

    @Override
    public JsonResult newResPayload() {
        return new FamilyUnregisterInviteListRes();
    }
}

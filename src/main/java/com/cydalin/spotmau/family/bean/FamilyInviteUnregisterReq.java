/*
 * Request that invites someone not yet registered into a home by phone, nickname and avatar, with
 * optional callback params. The token comes from FamilyManager at construction, and the caller
 * sets the other fields afterwards.
 */
package com.cydalin.spotmau.family.bean;

import android.support.v4.util.ArrayMap;

import com.cydalin.common.json.BaseReq;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class FamilyInviteUnregisterReq extends BaseReq {


    public String user_token;
    public int home_id;
    public String phone;
    public String nick_name;
    public String avatar;
    public ArrayMap<String, Object> callback_params;

    /**
     * The token is read once here, so a later change to the stored token is not reflected in an
     * existing request.
     */
    public FamilyInviteUnregisterReq() {
        user_token = FamilyManager.getUserToken();
    }

    @Override
    public String toString() {
        // Omits user_token from the text.
        final StringBuffer sb = new StringBuffer("InviteUnregisterMenReq{");
        sb.append("home_id=").append(home_id);
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", nick_name='").append(nick_name).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", callback_params='").append(callback_params).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

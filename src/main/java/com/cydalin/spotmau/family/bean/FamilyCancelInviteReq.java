/*
 * Request for a home id and a phone number that reads the user token from FamilyManager when it is
 * constructed.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseReq;
import com.cydalin.spotmau.family.manage.FamilyManager;

public class FamilyCancelInviteReq extends BaseReq {

    public String user_token;
    public int home_id;
    public String phone;

    public FamilyCancelInviteReq(int home_id, String phone) {
        user_token = FamilyManager.getUserToken();
        this.home_id = home_id;
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Leaves user_token out of the text, so a printed request shows only home_id and phone.
        return "FamilyCancelInviteUnregisterMen{" +
                "home_id=" + home_id +
                ", phone='" + phone + '\'' +
                '}';
    }
}

/*
 * Response carrying the invites the user has received as FamilyUserInvite entries; toString prints
 * status, msg and the list.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.List;

public class UserInvitesRes extends BaseRes {

    public List<FamilyUserInvite> result;

    @Override
    public String toString() {
        return "UserInvitesInfoRes [status=" + status + ", msg=" + msg
                + ", result=" + result + "]";
    }
}

/*
 * Reply that holds a phone number's status, read from the JSON key phone_number_status into status
 * through Gson's SerializedName mapping.
 */
package com.cydalin.spotmau.family.bean;

import com.google.gson.annotations.SerializedName;

public class FamilyPhoneStatusRes {
    @SerializedName("phone_number_status")
    public int status;

    @SuppressWarnings("unused")
    public int user_id;

    @Override
    public String toString() {
        return "FamilyPhoneStatusRes{" +
                "status=" + status +
                '}';
    }
}

/*
 * Contact entry for a zone member, holding name, phone, email, avatar and user id.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.util.StringUtils;

public class ContactInfo {
    public int zoneId;
    public String name;
    public String phone;
    public String avatar;
    public String email;
    public int userId;

    public ContactInfo(int zoneId, String name, String phone, String email, String avatar, int userId) {
        this.zoneId = zoneId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
        this.userId = userId;
    }

    /**
     * Prefers the phone number and falls back to email when StringUtils.isEmpty reports the phone
     * as empty.
     */
    public String getContact() {
        return StringUtils.isEmpty(phone) ? email : phone;
    }
}

/*
 * Profile from the preference profile endpoint. It holds identity fields such as uid, name, email,
 * phone, gender, avatar and creation time, and a list of linked accounts, each named by host, id
 * and username.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;

/**
 * 第三方登录信息
 */

public class ThirdPartyProfile {

    public final static String YW_WX ="smart_lock_wx";

    public final static String SPOTMAU_WX ="wx";

    public String uid;
    public String name;
    public List<LinkedAccount> linked_accounts;
    public String email;
    public String  gender;
    public String avatar_url;
    public String created_at;
    public String phone;

    public class LinkedAccount{
        public String host;
        public String id;
        public String username;
    }
}

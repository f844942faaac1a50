package com.cydalin.spotmau.family.bean;

/**
 * Someone's request to join the current family (/home_manage/get_home_applys/). status is
 * "new", "approve" or "reject".
 */
public class HomeApplyInfo {
    public int user_id;
    public String username;
    public String avatar;
    public String md5_file;
    public String phone;
    public String email;
    public String status;

    @Override
    public String toString() {
        return "HomeApplyInfo{user_id=" + user_id + ", username=" + username + ", status=" + status + '}';
    }
}

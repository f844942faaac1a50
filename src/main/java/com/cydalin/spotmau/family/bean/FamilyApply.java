package com.cydalin.spotmau.family.bean;

/**
 * One of the user's own requests to join a family (/home_manage/get_user_applys/). status is
 * "new", "approve" or "reject".
 */
public class FamilyApply {
    public int home_id;
    public String name;
    public String image;
    public String status;

    @Override
    public String toString() {
        return "FamilyApply{home_id=" + home_id + ", name=" + name + ", status=" + status + '}';
    }
}

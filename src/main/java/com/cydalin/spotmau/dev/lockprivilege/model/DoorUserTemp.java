/*
 * One temp-user entry for a lock privilege, used both as an item in the PATCH request and as a
 * value in the reply map keyed by lock_privil_id.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

public class DoorUserTemp {
    public int lock_privil_id;
    public String nick_name;
    public String avatar;
    /**
     * Boxed, so an absent user id stays null, unlike lock_privil_id, which defaults to 0.
     */
    public Integer user_id;
    public String phone;

    public DoorUserTemp() {
    }

    @Override
    public String toString() {
        return "SmartDoorUserTemp{" +
                "lock_privil_id=" + lock_privil_id +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_id='" + user_id + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}

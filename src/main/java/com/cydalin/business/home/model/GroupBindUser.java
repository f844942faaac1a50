/*
 * A user bound to a zone, identified by id and a numeric role; any role other than the two checked
 * codes makes both isManager and isMember return false.
 */
package com.cydalin.business.home.model;

import com.cydalin.common.Marker;

/**
 * 分组绑定的用户
 */

public class GroupBindUser implements Marker {
    public int id;
    public int role;
    public GroupBindUser(int id, int role){
        this.id = id;
        this.role = role;
    }

    // 1：管理员
    // 10：普通成员
    public boolean isManager(){
        return role == 1;
    }

    public boolean isMember(){
        return role == 10;
    }

    @Override
    public String toString() {
        return "GroupBindUser{" +
                "id=" + id +
                ", role=" + role +
                '}';
    }
}

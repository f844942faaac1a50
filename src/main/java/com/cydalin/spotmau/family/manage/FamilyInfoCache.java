/*
 * Serializable copy of a family's id, name, image, role and description, which FamilyManager
 * stores in AppSettings and reads back in place of FamilyInfo.
 */
package com.cydalin.spotmau.family.manage;

import java.io.Serializable;

class FamilyInfoCache implements Serializable {

    public int id;
    public String name;
    public String image;
    public String role;
    public String desc;

    FamilyInfoCache(int id, String name, String image, String role, String desc) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.role = role;
        this.desc = desc;
    }

}

/*
 * Full description of a zone: identity, name, parent and layer, icon, and the users, device ids
 * and scene ids bound to it.
 */
package com.cydalin.business.home.model;

import java.util.List;

/**
 * 分组
 */

public class GroupInfo{
    public int zone_id;
    public String zone_name;
    public int parent_id;
    public String layer;
    public boolean is_default;
    public String icon;
    public List<GroupBindUser> bind_users;
    /**
     * Devices are referenced by string id and scenes by integer id.
     */
    public List<String> bind_devices;
    public List<Integer> bind_scenes;

    /**
     * A zone counts as fixed exactly when is_default is true.
     */
    public boolean isFixedZone() {
        return is_default;
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "zone_id=" + zone_id +
                ", zone_name='" + zone_name + '\'' +
                ", parent_id=" + parent_id +
                ", layer='" + layer + '\'' +
                ", is_default=" + is_default +
                ", icon='" + icon + '\'' +
                ", bind_users=" + bind_users +
                ", bind_devices=" + bind_devices +
                ", bind_scenes=" + bind_scenes +
                '}';
    }
}

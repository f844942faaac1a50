/*
 * Zone identity returned by the create and update calls: id, parent id and layer.
 */
package com.cydalin.business.home.model;

/**
 * 分组返回值类
 */

public class ZoneInfo {
    public int zone_id;
    public int parent_id;
    public String layer;
}

/*
 * Carries one integer row type for the zone list; ZoneFooterViewHolder.bind chooses its footer
 * layout from it.
 */
package com.cydalin.ui.zone.bean;

/**
 * 区域列表的通用条目，type 为条目类型
 */
public class ZoneListItem {

    public static final int TYPE_OFTEN_HINT = 1;
    public static final int TYPE_NORNAL = 2;
    public static final int TYPE_NONE = 3;
    public static final int TYPE_OFTEN_HINT_NONE = 4;
    public static final int TYPE_PLUS_BUTTON = 5;

    public int type;

    public ZoneListItem(int type) {
        this.type = type;
    }

}

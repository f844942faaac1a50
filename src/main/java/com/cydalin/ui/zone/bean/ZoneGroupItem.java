package com.cydalin.ui.zone.bean;

import com.cydalin.spotmau.coredev.hal.DeviceGroup;

/**
 * 区域组对象
 */
public class ZoneGroupItem {

    /**
     * 标题
     */
    public String title;

    /**
     * 该区域的设备数量
     */
    public int devCount;

    /**
     * 该区域的场景数量
     */
    public int sceneCount;

    /**
     * 该区域下的数据
     */
    public DeviceGroup groupInfo;

    /**
     * 只有标题的条目
     *
     * @param title 标题
     */
    public ZoneGroupItem(String title) {
        // Title-only row. groupInfo stays null and both counts stay 0, which
        // ZoneGroupViewHolder.bind shows as a plain header.
        this.title = title;
    }

    /**
     * 区域数据集合
     *
     * @param title     标题
     * @param devCount  设备数量
     * @param sceneCount 场景数量
     * @param zoneInfo   数据
     */
    public ZoneGroupItem(String title, int devCount, int sceneCount, DeviceGroup zoneInfo) {
        this.title = title;
        this.devCount = devCount;
        this.sceneCount = sceneCount;
        this.groupInfo = zoneInfo;
    }

}

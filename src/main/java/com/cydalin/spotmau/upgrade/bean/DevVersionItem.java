/*
 * One entry of a batch device version query, each Gson field mapped to a snake_case JSON key.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 批量查询设备版本  返回项
 */
public class DevVersionItem {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("product_id")
    public int productId;

    @SerializedName("version")
    public String version;

    @SerializedName("description")
    public String description;

    /**
     * Size is a long here, while the other version beans hold file_size as an int.
     */
    @SerializedName("file_size")
    public long fileSize;

}

/*
 * Request body pairing a device id with the curtain type code to store.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.spotmau.user.bean.BaseUserReq;

/**
 * 设置窗帘类型
 */
public class SetProtectedInfoReq extends BaseUserReq {

    public String device_id;
    public int curtain_type;

}

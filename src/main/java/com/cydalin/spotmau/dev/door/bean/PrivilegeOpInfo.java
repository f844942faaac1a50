/*
 * Holds one card privilege operation, with card_id defaulting to 1 and delay_time to 30.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 房卡创建或修改请求
 **/

public class PrivilegeOpInfo {
    public int op_type;
    public int privil_id;
    public int card_id = 1;
    public int delay_time = 30; // 默认30
}

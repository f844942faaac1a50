/*
 * Holds one fingerprint privilege operation, with fp_id defaulting to 1 and delay_time to 30.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 指纹密码创建或修改请求
 **/

public class FpPrivilegeOpInfo {
    public int op_type;
    public int privil_id;
    public int fp_id = 1;
    public int delay_time = 30; // 默认30
}

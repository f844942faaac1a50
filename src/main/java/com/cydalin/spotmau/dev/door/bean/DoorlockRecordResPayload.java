/*
 * Response holding a list of DoorlockRecord; the status and msg that toString prints are inherited
 * from BaseResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.BaseResPayload;

import java.util.ArrayList;

/**
 * 门锁开锁记录
 */
public class DoorlockRecordResPayload extends BaseResPayload {
    public ArrayList<DoorlockRecord> result;

    @Override
    public String toString() {
        return "DoorlockRecordRes{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}

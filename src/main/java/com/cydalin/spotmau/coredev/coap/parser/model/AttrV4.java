/*
 * Plain holder for one v4 attribute result: serial number, connection state, error codes, message,
 * and a value v of any JSON type. toString prints every field.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

/**
 * 查询设备类信息结果
 */
public class AttrV4 {

    public int dsn;  // 设备序列号

    public int cst;  // 连接状态

    public int cns;

    public int ec;

    public int dec;

    public String msg;

    public Object v;

    @Override
    public String toString() {
        return "AttrV4{" +
                "v=" + v +
                ", dsn=" + dsn +
                ", cst=" + cst +
                ", cns=" + cns +
                ", ec=" + ec +
                ", dec=" + dec +
                ", msg='" + msg + '\'' +
                '}';
    }
}

/*
 * Plain holder for one attribute error: a code, a more detailed code and a message, with a
 * toString that prints all three.
 */
package com.cydalin.spotmau.coredev.hal.attr;

public class AttrError {
    public int ec;
    public int dec;
    /** 错误描述 */
    public String msg;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AttrError{");
        sb.append("ec=").append(ec);
        sb.append(", dec=").append(dec);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

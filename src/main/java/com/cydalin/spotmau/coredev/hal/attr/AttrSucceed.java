/*
 * Plain holder for the result of a successful attribute operation: the value, its data sequence
 * number, its priority and a consecutive-run count; toString prints the value, sequence number and
 * priority, but not the count.
 */
package com.cydalin.spotmau.coredev.hal.attr;

public class AttrSucceed {
    /** 操作成功的值 */
    public Object v;
    /** 数据序号 */
    public int dsn;
    /** 优先级 */
    public int cst;
    /**
     * 连续执行次数
     */
    public int cns;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AttrSucceed{");
        sb.append("v=").append(v).append("");
        sb.append(dsn).append("");
        sb.append(cst);
        sb.append('}');
        return sb.toString();
    }
}

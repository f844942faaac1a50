/*
 * Serializable record of one collection entry, with ca fixed to the client type constant; toString
 * prints every field for logging.
 */
package com.cydalin.spotmau.collection;

import java.io.Serializable;

/** 采集数据
 * 
 */
public class CollectionDataBean implements Serializable {

    /**
     * A fixed serial version keeps stored instances readable while field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 上送客户端类型
     */

    public final String ca="adr-app";

    public  String fa;       //功能名称
    public  String co;       //功能详细内容
    public  String uid;              //用户ID
    public  String aid;        //appid
    public  String did;
    public  String log;


    @Override
    public String toString() {
        return "CollectionDataBean [ca="+ca+", fa=" + fa + ", co="
                + co + ", uid=" + uid + ", aid=" + aid + ", did="
                + did + ", log=" + log + "]";
    }

}

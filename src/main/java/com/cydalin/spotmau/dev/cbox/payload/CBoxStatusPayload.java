/*
 * Status result for a central box with counters, versions, signal, upgrade, time, light and
 * diagnose fields, plus a toString that lists every field in order.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonResult;

public class CBoxStatusPayload extends JsonResult {

    public int on_dev_num;

    public int off_dev_num;

    public int scene_amt;

    public int linkage_amt;

    public int scene_ver;

    public int linkage_ver;

    public int signal;

    public String dep_app_ver;
    
    public int upgrd_status;//升级状态 1:开始，2：成功，3：失败 0：none
    
    /**
     * Held as a 32-bit int, so a value beyond Integer.MAX_VALUE cannot be stored here.
     */
    public int sys_time;//系统时间
    
    public int light_status;//硬件指示灯
    
    /**
     * Named values for upgrd_status, 0 to 3, in the order of the comment on that field.
     */
    public static final int UPGRD_NONE = 0;
    public static final int UPGRD_DOWN_BEGIN = 1;
    public static final int UPGRD_DOWN_SU = 2;
    public static final int UPGRD_DOWN_FAILED = 3;
    
    public int diagnose;

    @Override
    public String toString() {
        return "CBoxStatusResPayload ["
                + "on_dev_num=" + on_dev_num + ", "
                + "off_dev_num=" + off_dev_num + ", "
                + "scene_amt=" + scene_amt + ", "
                + "linkage_amt=" + linkage_amt + ", "
                + "scene_ver=" + scene_ver + ", "
                + "linkage_ver=" + linkage_ver + ", "
                + "signal=" + signal + ", "
                + "dep_app_ver=" + dep_app_ver + ", "
                + "upgrd_status=" + upgrd_status + ", "
                + "sys_time=" + sys_time + ", "
                + "light_status=" + light_status + ", "
                + "diagnose=" + diagnose
                + "]";
    }
}

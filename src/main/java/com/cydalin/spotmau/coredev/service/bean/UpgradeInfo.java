/*
 * One firmware upgrade entry inside an UpgradeLog: the versions before and after, a time string
 * and an integer result.
 */
package com.cydalin.spotmau.coredev.service.bean;

/**
 *
 *  查询固件更新， 固件更新信息
 */
public class UpgradeInfo {

    public String id;
    public String old_version;
    public String new_version;
    public String ctime;
    public int result;

    @Override
    public String toString() {
        // All five fields are printed; null strings show as "null".
        return "DeviceUpgradeInfo:"
                +"id="+id
                +" old_version="+old_version
                +" new_version="+new_version
                +" ctime="+ctime
                +" result="+result
                ;
    }

}

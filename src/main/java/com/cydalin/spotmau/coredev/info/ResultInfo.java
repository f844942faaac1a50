/*
 * Result holder with public String fields; toString prints device_id, home_id, family_header and
 * phone but leaves out dev_sn.
 */
package com.cydalin.spotmau.coredev.info;

public class ResultInfo {
    public String phone;
    public String home_id;
    public String device_id;
    public String family_header;
    public String  dev_sn;

    @Override
    public String toString() {
        // All fields are Strings, so home_id prints quoted, for example home_id='5'.
        return "ResultInfo{" +
                "device_id='" + device_id + '\'' +
                ", home_id='" + home_id + '\'' +
                ", family_header='" + family_header + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}

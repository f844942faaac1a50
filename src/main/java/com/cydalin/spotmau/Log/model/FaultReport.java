/*
 * Request body posted by LogApi.reportFault; the constructor sets only code and type, so every
 * other field stays null until assigned.
 */
package com.cydalin.spotmau.Log.model;

public class FaultReport {
    public String code;
    public String type;
    public String user_token;
    public String app_id;
    public Integer home_id;
    public String device_id;
    public String remark;
    public String file;

    public FaultReport(String code, String type) {
        this.code = code;
        this.type = type;
    }
}

/*
 * Two network choices, Wifi as code 0 and All as code 1, with conversion in both directions.
 */
package com.cydalin.spotmau.settings.bean;

public enum NetType {
    Wifi(0), All(1);

    private int code;
    private NetType(int code)
    {
        this.code = code;
    }

    /**
     * 获取
     */
    public int getCode() {
        return code;
    }

    /**
     * Any code other than 0, such as 2 or -1, maps to All, so it gets the same result as code 1.
     */
    public static NetType valueOf(int code)
    {
        switch (code)
        {
            case 0:
                return Wifi;
            case 1:
                return All;
            default:
                return All;
        }
    }

}

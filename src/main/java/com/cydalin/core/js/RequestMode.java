/*
 * Maps the wire strings for call direction to enum constants. getMode(String) looks them up, and
 * getMode() returns the string sent on the wire.
 */
package com.cydalin.core.js;

/**
 * mode的三种类型
 *
 */
public enum  RequestMode {

    //APP调用H5传递参数
    APP_CALL_H5("app_to_h5"),

    //APP调用H5传递参数，无返回值
    APP_NO_RESPONE("app_no_response"),


    //H5调用APP传递参数
    H5_CALL_APP("h5_to_app");

    private final String mode;

    RequestMode(String mode) {
        this.mode = mode;
    }

    /**
     * An exact match is required; a null or unrecognised mode returns null. For example,
     * "h5_to_app" gives H5_CALL_APP.
     */
    public static RequestMode getMode(String mode) {
        if(mode != null) {
            for (RequestMode o : RequestMode.values()) {
                if(o.mode.equals(mode) )
                    return o;
            }
        }
        return null;
    }

    public String getMode() {
        return mode;
    }
}

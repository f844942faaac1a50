/*
 * Holds a device id and its status; nothing in this class runs nativeInit.
 */
package com.cydalin.core.gpb.jni;

public class PbDeviceStatus {

    public String device_id;

    public int device_status;

    static native int nativeInit();

}

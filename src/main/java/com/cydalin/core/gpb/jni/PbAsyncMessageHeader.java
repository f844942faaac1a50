/*
 * Plain header fields that PbAsyncMessage's native code reads and writes. That class also runs
 * this class's native setup, and toString prints every field on one line.
 */
package com.cydalin.core.gpb.jni;

public class PbAsyncMessageHeader {

    public long id;

    public int type;

    public String service_name;

    public String from;

    public int from_type;

    public String to;

    public int to_type;

    public boolean offline;

    public String session_id;

    public int content_type;

    public String gpb_type;

    public String version;

    public String response_code;

    public PbAsyncMessageHeader() {
        // Starts at -1 rather than the int default of 0, so a header whose content type was never
        // set reads -1, not 0.
        content_type = -1;
    }

    @Override
    public String toString() {
        return "PbMessageV3Reply{" +
                "id=" + id +
                ", type=" + type +
                ", service_name='" + service_name + '\'' +
                ", from='" + from + '\'' +
                ", from_type=" + from_type +
                ", to='" + to + '\'' +
                ", to_type=" + to_type +
                ", offline=" + offline +
                ", session_id='" + session_id + '\'' +
                ", content_type=" + content_type +
                ", gpb_type='" + gpb_type + '\'' +
                ", version='" + version + '\'' +
                ", res_code='" + response_code + '\'' +
                '}';
    }

    /**
     * Package-private, and no static block in this class calls it; PbAsyncMessage calls it from
     * its own static initializer.
     */
    static native int nativeInit();

}

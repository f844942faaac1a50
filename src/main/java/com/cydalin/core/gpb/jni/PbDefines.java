/*
 * Result codes as negative ints, counting up by one from ERR_UNKNOWN at -30000 to -29994, one for
 * each kind of protobuf failure.
 */
package com.cydalin.core.gpb.jni;

public class PbDefines {

    // define result code
    public final static int ERR_UNKNOWN = -30000;
    public final static int ERR_PB_NOT_SUPPORTED = -29999;
    public final static int ERR_PB_MALLOC = -29998;
    public final static int ERR_PB_MISS_REQUIRED_FIELD = -29997;
    public final static int ERR_PB_INVALID_PARAMETERS = -29996;
    public final static int ERR_PB_SERIALIZE = -29995;
    public final static int ERR_PB_PARSE = -29994;
}

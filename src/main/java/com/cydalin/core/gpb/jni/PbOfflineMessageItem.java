/*
 * One stored entry with a time, a name and raw protobuf bytes, with value equality over all three.
 * PbOfflineMessageReply runs its native setup and holds these entries in an array.
 */
package com.cydalin.core.gpb.jni;

import java.util.Arrays;

public class PbOfflineMessageItem {

    public long message_time;

    public String message_name;

    public byte[] gpb_message;

    /**
     * Package-private; it is called from PbOfflineMessageReply's static initializer, since this
     * class has no static initializer.
     */
    static native int nativeInit();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PbOfflineMessageItem that = (PbOfflineMessageItem) o;

        if (message_time != that.message_time) return false;
        if (message_name != null ? !message_name.equals(that.message_name) : that.message_name != null)
            return false;
        // The byte arrays are compared by content, not by reference.
        return Arrays.equals(gpb_message, that.gpb_message);

    }

    @Override
    public int hashCode() {
        int result = (int) (message_time ^ (message_time >>> 32));
        result = 31 * result + (message_name != null ? message_name.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(gpb_message);
        return result;
    }
}

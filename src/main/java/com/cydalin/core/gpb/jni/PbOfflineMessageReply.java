/*
 * Reply with a status, counts and first/last times for a current group and a rest group, plus a
 * name_count_info string and an array of items. All of it is filled and serialized by native code.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.Logs;

public class PbOfflineMessageReply implements ProtobufMessage {

    public long session_id;

    public int status;

    public int current_count;

    public long current_first_time;

    public long current_last_time;

    public int rest_count;

    public long rest_first_time;

    public long rest_last_time;

    public String name_count_info;

    public PbOfflineMessageItem[] offline_messages;

    static {
        try {
            nativeInit();
            // The item class is set up here because it has no static initializer. If the first
            // call throws, this one is skipped and the single catch logs the error.
            PbOfflineMessageItem.nativeInit();
        } catch (UnsatisfiedLinkError e) {
            Logs.error(e.getMessage());
        }
    }

    private static native int nativeInit();

    @Override
    public native void decodeProtobuf(byte[] data, int offset, int length) throws ProtobufException;

    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    @Override
    public String toString() {
        // offline_messages is left out of the string, so the output shows counts and times but not
        // the items.
        return "OfflineReply{" +
                "session_id=" + session_id +
                ", status=" + status +
                ", current_count=" + current_count +
                ", current_first_time=" + current_first_time +
                ", current_last_time=" + current_last_time +
                ", rest_count=" + rest_count +
                ", rest_first_time=" + rest_first_time +
                ", rest_last_time=" + rest_last_time +
                ", name_count_info='" + name_count_info + '\'' +
                '}';
    }
}

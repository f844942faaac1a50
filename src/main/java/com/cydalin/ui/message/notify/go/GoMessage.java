package com.cydalin.ui.message.notify.go;

/**
 * What a tapped message leads to: built from an SMessage by MessageNotifier.buildNotifyInfo and
 * handed to a BaseGoAction, whose registry picks the GoAction by {@link #type}.
 */
public class GoMessage {

    /** The message's custom go value: an event type ("EVENT_MDB_RINGING"…) or a GoType name ("URL", "APP"). */
    public String type;
    public String title;
    public String extra;
    /** -1 or 0: the message belongs to no home. */
    public int homeId;
    public int operatorId;
    public String deviceId;
    public String url;
    /** The serialized SMessage, read back with MessageNotifier.deserialize. */
    public String msgData;
    /** Boolean.TRUE when the message's media is past the cloud-storage period. */
    public Object outDate;
}

/*
 * Pairs an event name with its parsed ReportEventInfo; ReportEventsPayload.addEvent builds one
 * entry per event, copying the name from the info.
 */
package com.cydalin.spotmau.coredev.coap.parser.payload;

public class EventEntry {

    public static final String TAG = "c";

    public String event_name;
    public ReportEventInfo event_value;

    @Override
    public String toString() {
        // The value is printed through ReportEventInfo.toString, which also serializes its infos.
        return new StringBuffer(64)
                .append("EventStruct{")
                .append("event_name='").append(this.event_name).append('\'')
                .append(", event_value=").append(this.event_value)
                .append('}')
                .toString();
    }
}

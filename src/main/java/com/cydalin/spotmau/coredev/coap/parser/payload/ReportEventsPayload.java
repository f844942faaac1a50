/*
 * Collects the parsed events of one v3 event notification as EventEntry items. CoapV3Parser adds
 * each event in turn, then treats a null or empty list as a failed notification.
 */
package com.cydalin.spotmau.coredev.coap.parser.payload;

import com.cydalin.common.json.JsonModel;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class ReportEventsPayload extends JsonPayload {

    public static final String TAG = "e";

    /**
     * Stays null until the first addEvent call, so readers must handle null as well as an empty
     * list.
     */
    public List<EventEntry> events;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    /**
     * A null info is ignored; each other call appends an entry named after info.name, so repeated
     * names are kept in arrival order.
     */
    public void addEvent(ReportEventInfo info){
        if(info == null){
            return ;
        }
        if(events == null){
            events = new ArrayList<>();
        }

        EventEntry _e = new EventEntry();
        _e.event_name = info.name;
        _e.event_value = info;

        events.add(_e);
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonModel fromJson(String jsonStr) {
        return null;
    }

    @Override
    public String toString() {
        return new StringBuffer(64)
                .append("ReportEventsReqPayload{")
                .append("events=").append(this.events)
                .append('}')
                .toString();
    }
}

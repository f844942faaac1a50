/*
 * Holds one decoded event from a v3 notification. CoapV3Parser.parseEvent fills the scalar fields
 * from event_value and sets infos from the registered template's fromJson.
 */
package com.cydalin.spotmau.coredev.coap.parser.payload;

import com.cydalin.common.json.JsonSerializable;

public class ReportEventInfo {

    public String name;
    public int pdt_id;
    public int ctime;
    public int level;
    public int data_serial_no;
    /**
     * Null when the event had no infos field; toString then prints null instead of calling toJson.
     */
    public JsonSerializable infos;

    @Override
    public String toString() {
        return new StringBuffer(64)
                .append("ReportEvent{")
                .append("name='").append(this.name).append('\'')
                .append(", pdt_id=").append(this.pdt_id)
                .append(", ctime=").append(this.ctime)
                .append(", level=").append(this.level)
                .append(", data_serial_no=").append(this.data_serial_no)
                .append(", infos=").append(infos == null ? null : infos.toJson())
                .append('}')
                .toString();
    }
}

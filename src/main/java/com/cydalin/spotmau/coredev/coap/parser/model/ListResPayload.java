/*
 * History reply carrying a session key in sk and the list of returned field names.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonResult;

import java.util.List;

public class ListResPayload extends JsonResult {

    public String sk; // sessionKey1

    public List<String> fs; // ["ls","cc"]
}

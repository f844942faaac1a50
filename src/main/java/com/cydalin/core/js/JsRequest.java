package com.cydalin.core.js;

/**
 * A call between the app and a web page over the JS bridge: its action, mode
 * (RequestMode wire value) and the page's session id.
 */
public class JsRequest {

    private String action;
    private String request_mode;
    private String session_id;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRequest_mode() {
        return request_mode;
    }

    public void setRequest_mode(String request_mode) {
        this.request_mode = request_mode;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}

// Stand-in for com.vivo.push.model.UPSNotificationMessage (Vivo push, not served by a registry): the parameters of a notification.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {
    private Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + params + "}";
    }
}

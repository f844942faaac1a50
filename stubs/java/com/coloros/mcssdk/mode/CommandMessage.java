// Stand-in for com.coloros.mcssdk.mode.CommandMessage (OPPO push (ColorOS mcssdk), not served by a registry).
package com.coloros.mcssdk.mode;

public class CommandMessage {
    private String params;
    private String content;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

// Stand-in for com.coloros.mcssdk.mode.SptDataMessage (OPPO push (ColorOS mcssdk), not served by a registry).
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    private String description;
    private String content;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

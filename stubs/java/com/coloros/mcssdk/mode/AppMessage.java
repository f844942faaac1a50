// Stand-in for com.coloros.mcssdk.mode.AppMessage (OPPO push (ColorOS mcssdk), not served by a registry).
package com.coloros.mcssdk.mode;

public class AppMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

// Stand-in for com.coloros.mcssdk.mode.SubscribeResult (OPPO push (ColorOS mcssdk), not served by a registry): one alias, tag or account of a subscribe call.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

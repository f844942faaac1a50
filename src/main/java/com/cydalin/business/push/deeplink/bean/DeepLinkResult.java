package com.cydalin.business.push.deeplink.bean;

/**
 * What a link resolves to: the action type code given by its handler (0 ext_url, 1 url, 2 phone,
 * 3 message, 4 activity) and the value that action uses.
 */
public class DeepLinkResult {
    private final int actionType;
    private String url;

    public DeepLinkResult(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

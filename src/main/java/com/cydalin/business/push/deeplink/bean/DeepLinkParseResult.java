package com.cydalin.business.push.deeplink.bean;

import java.util.List;

/**
 * The text with every app link replaced by its display name, and one entry per link.
 */
public class DeepLinkParseResult {
    private String finalString;
    private List<DeepLinkEntry> entries;

    public String getFinalString() {
        return finalString;
    }

    public void setFinalString(String finalString) {
        this.finalString = finalString;
    }

    public List<DeepLinkEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<DeepLinkEntry> entries) {
        this.entries = entries;
    }
}

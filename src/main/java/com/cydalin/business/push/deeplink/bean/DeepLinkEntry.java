package com.cydalin.business.push.deeplink.bean;

/**
 * One app link found by DeepLinkParser.parse: the raw link text (group) and the span its display
 * name takes in the parser's final string, end exclusive.
 */
public class DeepLinkEntry {
    private int startIndex;
    private int endIndex;
    private String group;

    public DeepLinkEntry(int startIndex, int endIndex, String group) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.group = group;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getGroup() {
        return group;
    }
}

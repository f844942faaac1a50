package com.cydalin.spotmau.main;

/**
 * What a build flavour fixes for the app: its brand, product and channel, versions, the keys it
 * signs cloud requests with and extra values. A flavour config fills these fields.
 */
public class AppBuildInfo {

    public int code;

    public String version = "";

    public String flavor = "";

    public String channel = "";

    public String brand = "";

    public String product = "";

    public String model = "";

    public String upgradeType = "";

    public String appKey = "";

    public String secret = "";

    public String serverKey = "";

    public String serverSecret = "";

    public String signKey = "";

    public String signSecret = "";

    public int extraCount;

    public String extraA = "";

    public String extraB = "";

    public String extraC = "";

    public String extraD = "";

    public String extraE = "";
}

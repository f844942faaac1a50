package com.cydalin.spotmau.coredev.gpb.bean;

public class AppInfo {
    private String appId;
    private String appName;
    private String appVer;

    private String appOsInfo;
    private String appResource;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVer() {
        // 版本号低于 2.50.00 时按 2.50.00 返回
        return "2.50.00".compareTo(appVer) > 0?"2.50.00":appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getAppOsInfo() {
        return appOsInfo;
    }

    public void setAppOsInfo(String appOsInfo) {
        this.appOsInfo = appOsInfo;
    }

    public String getAppResource() {
        return appResource;
    }

    public void setAppResource(String appResource) {
        this.appResource = appResource;
    }


}

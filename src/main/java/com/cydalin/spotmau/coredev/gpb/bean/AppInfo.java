/*
 * Holds application identity strings with plain accessors; getAppVer is the one computed value,
 * raising a missing or older version to the floor 2.50.00.
 */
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

    /**
     * Example: "2.5" is raised, since segment 50 beats 5; "2.50" is returned unchanged, as its
     * missing third segment counts as "0" and equals "00" numerically.
     */
    public String getAppVer() {
        // 版本号低于 2.50.00 时按 2.50.00 返回
        return appVer == null || compareVersion("2.50.00", appVer) > 0?"2.50.00":appVer;
    }

    /**
     * Compares dot-separated segments left to right and returns the sign of the first difference.
     * Absent segments count as "0", and a segment that is not a number falls back to string order,
     * so an empty version compares below "2".
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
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

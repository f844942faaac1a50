/*
 * Names the cloud hosts the app talks to, in two fixed sets: LegacyHosts and CurrentHosts, each a
 * subclass whose constructor fills the shared fields. forDomain picks a set from a domain string,
 * and isKnownDomain tells whether a string contains either domain.
 */
package com.cydalin.spotmau.main;

import android.text.TextUtils;

/**
 * 服务器域名配置
 */
public class ServerConfig {
    /**
     * 旧版本域名
     */
    private final static CharSequence LEGACY_DOMAIN = "legacy-host.example";

    /**
     * 新版域名
     */
    private final static CharSequence CURRENT_DOMAIN = "current-host.example";

    public String apiHost = null;
    public String embedHost = null;
    public String staticHost = null;
    public String statHost = null;
    public String talk1Host = null;
    public String talk2Host = null;
    public String ocsApiHost = null;
    public String hostKey = null;
    /**
     * The only field with a base default; neither subclass sets it, so both sets use this
     * user-center host.
     */
    public String ucHost = "uc.current-host.example";

    public static ServerConfig forDomain(String domain) {
        // Exact match only: null, empty or any other text, including a longer name that contains
        // the current domain, gives LegacyHosts.
        if (CURRENT_DOMAIN.equals(domain)) {
            return new CurrentHosts();
        } else {
            return new LegacyHosts();
        }
    }

    /**
     * 判断域名是否属于已知的服务器域名
     *
     * @param domain 域名
     * @return 是否为已知域名
     */
    public static boolean isKnownDomain(String domain) {
        if (TextUtils.isEmpty(domain)) return false;
        // Substring test, unlike forDomain: a full host name under either domain counts as known.
        return domain.contains(LEGACY_DOMAIN) || domain.contains(CURRENT_DOMAIN);
    }

    /**
     * 旧版本的域名
     */
    public static class LegacyHosts extends ServerConfig {
        public LegacyHosts() {
            // Every host field is set except ucHost, which keeps the base value.
            this.apiHost = "api.legacy-host.example";
            this.embedHost = "embed.legacy-cn-host.example";
            this.staticHost = "static.legacy-host.example";
            this.statHost = "stat.legacy-host.example";
            this.talk1Host = "talk1.legacy-host.example";
            this.talk2Host = "talk2.legacy-host.example";
            this.ocsApiHost = "ocs-api.legacy-host.example";
            this.hostKey = "EBGDEJBJKDJOGCJNEMGIFKEGHGMFHLIKHEAPEAGPBHIDONOFGJFMHBLECHOJJEPJBCMKOBDLLKJHENDPIJIBNEFMJDKGEDHOFKDLGOAPNJ";
        }
    }

    /**
     * 新版本域名
     */
    public static class CurrentHosts extends ServerConfig {
        public CurrentHosts() {
            // Same fields as the legacy set, pointing at the current domain.
            this.apiHost = "api.current-host.example";
            this.embedHost = "embed.current-host.example";
            this.staticHost = "static.current-host.example";
            this.statHost = "stat.current-host.example";
            this.talk1Host = "talk1.current-host.example";
            this.talk2Host = "talk2.current-host.example";
            this.ocsApiHost = "ocs-api.current-host.example";
            this.hostKey = "EBGDEJBJKDJOGCJNEMGIFKEGHGMFHLIKHEAPEAGPBHIDONOFGJBOHEOPDBLMMDLEBMILKHCBKKMEFDGCMIMAJEECIPKDAEHABFGDDEFJNGPEABHPEJ";
        }
    }
}

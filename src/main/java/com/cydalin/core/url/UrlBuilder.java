/*
 * Builds request URLs. One method adds the auth token as a query parameter; the other two join a
 * scheme, a host from the app config and a path.
 */
package com.cydalin.core.url;

import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;

public class UrlBuilder {

    /**
     *  url addr user_token
     */
    public static String appendUserToken(String url) {
        StringBuilder builder = new StringBuilder(url);
        // The token is joined with '&', so the url passed in is expected to already carry a query
        // part.
        builder.append("&user_token=" + HttpHelper.getAuthToken());
        return builder.toString();
    }

    public static String buildHttpUrl(boolean safe, String url) {
        // The config is looked up on each call rather than cached here.
        AppConfig appConfig = AppContext.getInstance().getAppConfig();
        StringBuilder sb = new StringBuilder();
        if (safe) {
            sb.append("https://")
                    .append(appConfig.getStaticHost())
                    .append(url);
        } else {
            sb.append("http://")
                    .append(appConfig.getStaticHost())
                    .append(url);
        }
        return sb.toString();
    }

    public static String buildAltHttpUrl(boolean safe, String url) {
        AppConfig appConfig = AppContext.getInstance().getAppConfig();
        StringBuilder sb = new StringBuilder();
        if (safe) {
            // Same as buildHttpUrl, but uses the embed host.
            sb.append("https://")
                    .append(appConfig.getEmbedHost())
                    .append(url);
        } else {
            sb.append("http://")
                    .append(appConfig.getEmbedHost())
                    .append(url);
        }
        return sb.toString();
    }
}

/*
 * Translates numeric status and type codes into constant-style labels.
 */
package com.cydalin.spotmau.coredev.gpb.codes;

public class CodeNames {
    /**
     * Covers five status codes; any other code yields "Unknown".
     */
    public static String statusText(int code) {
        switch (code) {
            case 1212:
                return "STATUS_CLOUD_CON_ERR";
            case 1211:
                return "STATUS_CLOUD_LOGIN_ERR";
            case 1220:
                return "STATUS_AUTOLOGO";
            case 1218:
                return "STATUS_CONNECTION_CONFLICT";
            case 1215:
                return "STATUS_CONNECTION_CLOSE";
            default:
                return "Unknown";
        }
    }

    /**
     * Covers three type codes; anything else yields "Unknown Type", distinct from the status
     * fallback.
     */
    public static String typeText(int code) {
        switch (code) {
            case 11:
                return "TYPE_CONNECTION";
            case 9:
                return "TYPE_LOGIN";
            case 13:
                return "TYPE_USER_UNAUTH";
            default:
                return "Unknown Type";
        }
    }
}

/*
 * Builds a dash-prefixed tag from the last five characters of a session's device id: "ABCDEFG"
 * gives "-CDEFG", while a null session, a null id or an id shorter than five gives "-".
 */
package com.cydalin.spotmau.dev.ipc;

public class IdSuffixFormatter {

    public static String getIdSuffix(PpcsSession session) {
        if (session == null || session.deviceId == null || session.deviceId.length() < 5)
            return "-";
        return "-" + session.deviceId.substring((session.deviceId.length() - 5));
    }

}

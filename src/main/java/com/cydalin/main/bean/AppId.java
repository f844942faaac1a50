/*
 * Holds the app_id string from device creation, printable for logs.
 */
package com.cydalin.main.bean;

public class AppId {
    public String app_id;

    @Override
    public String toString() {
        return "AppId [app_id=" + app_id + "]";
    }
}

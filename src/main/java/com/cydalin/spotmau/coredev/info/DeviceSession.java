/*
 * Mutable JsonBean for a session: the constructor sets user token, device id and home id, and each
 * field has its own getter and setter.
 */
package com.cydalin.spotmau.coredev.info;

import com.cydalin.common.json.JsonBean;

public class DeviceSession extends JsonBean {

    private String user_token;
    private String device_id;
    private int home_id;

    /**
     * Stores the arguments exactly as given, so null strings stay null; home_id is an int and
     * cannot be absent.
     */
    public DeviceSession(String user_token, String device_id, int home_id) {
        this.user_token = user_token;
        this.device_id = device_id;
        this.home_id = home_id;
    }

    public String getUserToken() {
        return user_token;
    }

    public void setUserToken(String user_token) {
        this.user_token = user_token;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public int getHomeId() {
        return home_id;
    }

    public void setHomeId(int home_id) {
        this.home_id = home_id;
    }

}

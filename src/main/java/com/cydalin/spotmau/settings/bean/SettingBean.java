package com.cydalin.spotmau.settings.bean;

/**
 * The home Wi-Fi the user last entered when adding a device: its name and password.
 */
public class SettingBean {

    private String ssid;

    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

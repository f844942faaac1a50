/*
 * Local network link that holds ip, port, gateway, uid and two flags. Until ip is set and port is
 * non-negative, it counts as unavailable and reads as Disconnected. createCopy copies every field,
 * while copyStateFrom copies only gateway, ip, port and uid, keeping this link's broadcast and
 * hasPassword.
 */
package com.cydalin.spotmau.coredev.hal;

/**
 * 局域网连接信息.
 */
public class LocalWifiLink extends Link {

    public boolean broadcast;
    public String  uid;

    public String  ip;
    /**
     * -1 means no port is known yet.
     */
    public volatile short port = -1;
    public String  gateway;

    public boolean hasPassword;

    public LocalWifiLink(DeviceBase device) {
        super(device);
        this.type = AdapterType.LocalWifi;
    }

    @Override
    public Link createCopy(DeviceBase device) {
        LocalWifiLink newLink = new LocalWifiLink(device);
        newLink.gateway = gateway;
        newLink.ip = ip;
        newLink.port = port;
        newLink.uid = uid;
        newLink.broadcast = broadcast;
        newLink.hasPassword = hasPassword;
        return newLink;
    }

    @Override
    public DeviceConnectState getConnectState() {
        // Without an address this returns Disconnected even after setConnectState stored
        // Connected.
        if (ip == null || port < 0) {
            return DeviceConnectState.Disconnected;
        }
        return super.getConnectState();
    }

    @Override
    public boolean isAvailable() {
        return !(ip == null || port < 0);
    }

    @Override
    public void copyStateFrom(Link link) {
        // Links of other types leave this one unchanged.
        if (link instanceof LocalWifiLink) {
            LocalWifiLink localLink = (LocalWifiLink) link;
            this.gateway = localLink.gateway;
            this.ip = localLink.ip;
            this.port = localLink.port;
            this.uid = localLink.uid;
        }
    }

    @Override
    public String toString() {
        // Calls getConnectState, so printing takes the object's lock.
        return "L [ip=" + ip + ", pt=" + port + ", bd=" + broadcast + ", g=" + gateway + ", pw=" + hasPassword + ", con=" + getConnectState() + "]";
    }

}

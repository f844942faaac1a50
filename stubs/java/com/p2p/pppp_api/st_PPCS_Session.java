// Stand-in for the CS2 PPCS peer-to-peer library (com.p2p.pppp_api, see PPCS_APIs): the session
// information PPCS_Check fills in.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    public int skt;
    public String remoteIp = "";
    public int remotePort;
    public String myLocalIp = "";
    public int myLocalPort;
    public int mode;

    @Override
    public String toString() {
        return "PPCS_Session{remote=" + remoteIp + ":" + remotePort + ", local=" + myLocalIp + ":" + myLocalPort
                + ", mode=" + mode + '}';
    }
}

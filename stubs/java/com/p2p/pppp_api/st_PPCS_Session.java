// Stand-in for the CS2 PPCS SDK's session info (com.p2p.pppp_api.st_PPCS_Session): the fields
// PPCS_Check fills, printed by toString.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    public int skt;
    public String remoteIp = "";
    public int remotePort;
    public String myLocalIp = "";
    public int myLocalPort;
    public String did = "";
    public int connectTime;
    public byte mode;

    @Override
    public String toString() {
        return "st_PPCS_Session{did=" + did + ", remote=" + remoteIp + ":" + remotePort
                + ", local=" + myLocalIp + ":" + myLocalPort + ", mode=" + mode
                + ", connectTime=" + connectTime + '}';
    }
}

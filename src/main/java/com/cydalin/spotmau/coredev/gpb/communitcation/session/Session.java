/*
 * Minimal session contract, a numeric id, implemented by SocketSession and SslSession.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.session;

public interface Session {

    public long getSessionId();

}

/*
 * Opens client sessions to an endpoint, either plain or SSL. Each session is given the factory's
 * codec and the next number from the shared counter. The single ConnectionManager built in the
 * constructor is passed to every SSL session but to no plain one.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.connector;

import com.cydalin.spotmau.coredev.gpb.communitcation.processor.ConnectionManager;
import com.cydalin.spotmau.coredev.gpb.communitcation.codec.MessageCodec;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SocketSession;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;

import java.net.InetSocketAddress;

public class ConnectionFactory extends AbstractConnectionFactory {

    private ConnectionManager manager;

    public static String connectorPrefix = "gpb-connector-";

    public ConnectionFactory(MessageCodec messageCodec) {
        manager = new ConnectionManager(this);
        codec = messageCodec;
    }

    public SocketSession createSocketSession(InetSocketAddress endpoint) throws Exception {
        // addAndGet returns the value after the increment, so with the counter starting at 0 the
        // first session gets 1 and the next gets 2.
        SocketSession session = new SocketSession(codec, sessionCounter.addAndGet(1));
        session.connect(endpoint);
        return session;
    }

    public SslSession createSslSession(InetSocketAddress endpoint) throws Exception {
        SslSession session = new SslSession(manager, codec, sessionCounter.addAndGet(1));
        session.connect(endpoint);

        return session;
    }
}

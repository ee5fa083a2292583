/*
 * Stand-in for com.epoll.EpollClientImpl of the outside reliable-UDP library (see EpollPeer): the
 * client end, bound to localPort on localhost; connect reaches a server.
 */
package com.epoll;

import Interface.IUdpReceiver;

import java.net.InetSocketAddress;

public class EpollClientImpl extends EpollPeer {

    public EpollClientImpl(int localPort, IUdpReceiver receiver) {
        super(localPort, receiver);
    }

    /** 1 once the server at host:port acked the connect. */
    public int connect(String host, int port) {
        if (!open()) return 0;
        peer = new InetSocketAddress(host, port);
        return sendReliable(CONNECT, (byte) 0, new byte[0]);
    }
}

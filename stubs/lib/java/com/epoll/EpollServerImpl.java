/*
 * Stand-in for com.epoll.EpollServerImpl of the outside reliable-UDP library (see EpollPeer): the
 * server end, bound to localPort on localhost; accept waits for one client.
 */
package com.epoll;

import Interface.IUdpReceiver;

import java.net.SocketAddress;

public class EpollServerImpl extends EpollPeer {

    public EpollServerImpl(int localPort, IUdpReceiver receiver) {
        super(localPort, receiver);
    }

    /** Waits up to timeOut ms for a client; 1 once one is connected. */
    public int accept(int timeOut) {
        if (!open()) return 0;
        long end = System.currentTimeMillis() + timeOut;
        synchronized (this) {
            while (peer == null && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        }
        return peer != null ? 1 : 0;
    }

    @Override
    synchronized void onConnect(SocketAddress from) {
        peer = from;
        notifyAll();
    }
}

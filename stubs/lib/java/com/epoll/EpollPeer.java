/*
 * Stand-in for the outside reliable-UDP library com.epoll (Java side of libreliableUdp), which no
 * registry serves. One end of a link over a UDP socket: every data packet and heartbeat is answered
 * with an ack and resent until acked; a peer that does not ack in time counts as closed. Packets:
 * [kind, seq (4 bytes), type, data...]. Calls return 1 on success, 0 otherwise, as the library's do.
 */
package com.epoll;

import Interface.IUdpReceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

abstract class EpollPeer {
    static final byte CONNECT = 1, DATA = 2, HEART = 3, ACK = 4;
    private static final int TRIES = 3, ACK_WAIT = 300;

    private final IUdpReceiver receiver;
    private final int localPort;
    DatagramSocket socket;
    volatile SocketAddress peer;
    private int nextSeq;
    private int lastReceived = -1;
    private final Set<Integer> acked = new HashSet<>();
    private Thread heart;

    EpollPeer(int localPort, IUdpReceiver receiver) {
        this.localPort = localPort;
        this.receiver = receiver;
    }

    /** Binds the local port on localhost and starts reading. */
    synchronized boolean open() {
        if (socket != null) return true;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
        } catch (IOException e) {
            return false;
        }
        Thread reader = new Thread(this::read, "epoll-" + localPort);
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read() {
        byte[] buf = new byte[65536];
        DatagramSocket s = socket;
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                continue;
            }
            // A released peer takes nothing more, even a packet its last read returned.
            if (s.isClosed() || p.getLength() < 6) continue;
            ByteBuffer b = ByteBuffer.wrap(buf, 0, p.getLength());
            byte kind = b.get();
            int seq = b.getInt();
            byte type = b.get();
            if (kind == ACK) {
                synchronized (this) {
                    acked.add(seq);
                    notifyAll();
                }
                continue;
            }
            if (kind == CONNECT) onConnect(p.getSocketAddress());
            if (!p.getSocketAddress().equals(peer)) continue;
            send(ACK, seq, (byte) 0, new byte[0]);
            if (kind == DATA && seq > lastReceived) {
                lastReceived = seq;
                receiver.onReceive(type, Arrays.copyOfRange(buf, 6, p.getLength()));
            }
        }
    }

    /** A client asks to connect: only the server takes it. */
    void onConnect(SocketAddress from) {
    }

    private void send(byte kind, int seq, byte type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(6 + data.length).put(kind).putInt(seq).put(type).put(data);
        try {
            socket.send(new DatagramPacket(b.array(), b.capacity(), peer));
        } catch (IOException e) {
            // unanswered, like a lost packet
        }
    }

    /** Sends until acked; 1 when acked, 0 when the peer did not answer. */
    int sendReliable(byte kind, byte type, byte[] data) {
        if (socket == null || socket.isClosed() || peer == null) return 0;
        int seq;
        synchronized (this) {
            seq = nextSeq++;
        }
        for (int i = 0; i < TRIES; i++) {
            send(kind, seq, type, data);
            synchronized (this) {
                long end = System.currentTimeMillis() + ACK_WAIT;
                while (!acked.contains(seq) && System.currentTimeMillis() < end) {
                    try {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                if (acked.remove(seq)) return 1;
            }
        }
        return 0;
    }

    public int sendData(byte type, byte[] data) {
        return sendReliable(DATA, type, data);
    }

    /** One heartbeat now (1 if the peer answers), then one every interval ms while it does. */
    public synchronized int startHeart(int interval) {
        if (sendReliable(HEART, (byte) 0, new byte[0]) != 1) return 0;
        if (heart == null) {
            heart = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted() && sendReliable(HEART, (byte) 0, new byte[0]) == 1) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "epoll-heart");
            heart.setDaemon(true);
            heart.start();
        }
        return 1;
    }

    public synchronized void release() {
        if (heart != null) heart.interrupt();
        if (socket != null) socket.close();
        notifyAll();
    }
}

/*
 * Wraps an epoll-backed UDP client and turns each delegated int status into a Java exception, with
 * only a return of 1 counted as success. Calls run in this order: construct, connect, then
 * sendData or startHeart, and release last.
 */
package reliable;

import Interface.IUdpReceiver;

import UdpException.UDPSendException;

import com.epoll.EpollClientImpl;

import java.io.IOException;

public class ReliableUDPClient {

    private EpollClientImpl epollClientImp;

    public ReliableUDPClient(int localPort, IUdpReceiver receiver) {
        epollClientImp = new EpollClientImpl(localPort, receiver);
    }

    public void connect(String host, int port) throws Exception {
        if (epollClientImp.connect(host, port) != 1) {
            throw new IOException("udp connect failed");
        }
    }

    public void sendData(byte type, byte[] data) throws UDPSendException {
        // Any result other than 1 is reported with this same exception, whatever its cause.
        if (epollClientImp.sendData(type, data) != 1) {
            throw new UDPSendException("the udp remote device is closed");
        }
    }

    public void startHeart(int timeout) throws UDPSendException {
        if (epollClientImp.startHeart(timeout) != 1) {
            throw new UDPSendException("the udp remote device is closed");
        }
    }

    public void release() {
        epollClientImp.release();
    }

}

/*
 * Server-side wrapper around an epoll-backed UDP implementation. Each delegated status of 1 means
 * success, and any other value is thrown as an exception. Calls run in this order: construct,
 * accept within a timeout, then sendData or startHeart, and release last.
 */
package reliable;

import Interface.IUdpReceiver;

import UdpException.UDPAcceptTimeOutException;
import UdpException.UDPSendException;

import com.epoll.EpollServerImpl;

public class ReliableUDPServer {

    private EpollServerImpl epollServerImp;

    public ReliableUDPServer(int localPort, IUdpReceiver receiver) {
        epollServerImp = new EpollServerImpl(localPort, receiver);
    }

    public void accept(int timeOut) throws UDPAcceptTimeOutException {
        // Any result other than 1 is reported as a timeout, whatever its actual cause.
        if (epollServerImp.accept(timeOut) != 1) {
            throw new UDPAcceptTimeOutException("udp server accept time out");
        }
    }

    public void sendData(byte type, byte[] data) throws UDPSendException {
        if (epollServerImp.sendData(type, data) != 1) {
            throw new UDPSendException("the udp remote device is closed");
        }
    }

    public void startHeart(int interval) throws UDPSendException {
        if (epollServerImp.startHeart(interval) != 1) {
            throw new UDPSendException("the udp remote device is closed");
        }
    }

    public void release() {
        epollServerImp.release();
    }

}

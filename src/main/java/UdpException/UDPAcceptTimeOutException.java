package UdpException;

/**
 * No client connected to the reliable UDP server within the accept time.
 */
public class UDPAcceptTimeOutException extends Exception {
    public UDPAcceptTimeOutException(String message) {
        super(message);
    }
}

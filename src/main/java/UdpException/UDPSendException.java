package UdpException;

/**
 * A send or heartbeat over reliable UDP was not answered: the remote device is closed.
 */
public class UDPSendException extends Exception {
    public UDPSendException(String message) {
        super(message);
    }
}

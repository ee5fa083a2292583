package Interface;

/**
 * Receives what the peer of a reliable UDP link (reliable.ReliableUDPServer / ReliableUDPClient)
 * sent with sendData: its type byte and its data, once each, in the order sent.
 */
public interface IUdpReceiver {
    void onReceive(byte type, byte[] data);
}

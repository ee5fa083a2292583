/*
 * Exercises ReliableUDPServer and ReliableUDPClient over localhost ports. Each side's receive
 * callback pushes "type:text" into a queue, which the test polls with a timeout. accept blocks
 * until a client connects or the timeout passes, so in the exchange test it runs on another thread
 * while the client connects. After data goes both ways and heartbeats start, the server is
 * released and the client's sends must fail; the second test lets accept time out with no client.
 */
package reliable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import UdpException.UDPAcceptTimeOutException;
import UdpException.UDPSendException;

/** J37: the reliable UDP server and client on localhost. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReliableUdpTest {

    /**
     * Binds port 0 for a free port and closes it at once, so the port is only likely to still be
     * free when used.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void j37_exchangeDataAndHeartbeatsUntilThePeerCloses() throws Exception {
        int serverPort = freePort();
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        BlockingQueue<String> atClient = new LinkedBlockingQueue<>();
        ReliableUDPServer server = new ReliableUDPServer(serverPort, (type, data) -> atServer.add(type + ":" + new String(data)));
        ReliableUDPClient client = new ReliableUDPClient(freePort(), (type, data) -> atClient.add(type + ":" + new String(data)));
        // runAsync takes no checked exceptions, so the timeout is wrapped; accepted.get then
        // rethrows it as a failure.
        CompletableFuture<Void> accepted = CompletableFuture.runAsync(() -> {
            try {
                server.accept(5000);
            } catch (UDPAcceptTimeOutException e) {
                throw new RuntimeException(e);
            }
        });
        // Gives accept time to start waiting before the client connects.
        Thread.sleep(100);
        client.connect("localhost", serverPort);
        accepted.get(5, TimeUnit.SECONDS);

        client.sendData((byte) 1, "ping".getBytes());
        server.sendData((byte) 2, "pong".getBytes());
        // poll returns null after 2 seconds, so a lost message fails here rather than hanging.
        assertEquals("1:ping", atServer.poll(2, TimeUnit.SECONDS));
        assertEquals("2:pong", atClient.poll(2, TimeUnit.SECONDS));
        client.startHeart(50);
        server.startHeart(50);

        server.release();
        assertThrows(UDPSendException.class, () -> client.sendData((byte) 1, "lost".getBytes()));
        assertThrows(UDPSendException.class, () -> client.startHeart(50));
        client.release();
        // The ping was already taken from the queue, so any heartbeat or "lost" frame handed to
        // the server's callback would show here.
        assertEquals(0, atServer.size());
    }

    @Test
    public void acceptWithoutClientTimesOut() throws Exception {
        ReliableUDPServer server = new ReliableUDPServer(freePort(), (type, data) -> { });
        assertThrows(UDPAcceptTimeOutException.class, () -> server.accept(200));
        server.release();
    }
}

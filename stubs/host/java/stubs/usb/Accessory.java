/*
 * Stand-in for the USB accessory: the pad plugged in over USB (Android Open Accessory), a device the
 * app reaches through Robolectric's USB shadows; it replaces the real accessory and its cable.
 * attach() plugs it in: ShadowUsbManager lists it with the app's permission granted (as the
 * manifest's accessory filter grants it on a phone), and the file that ShadowUsbManager.openAccessory
 * opens becomes a link to one end of a raw pseudo-terminal made by util-linux `script`, whose other
 * end is this stand-in: a two-way byte stream like the accessory's bulk endpoints. It answers the
 * frames of BLEDataPackage from its own state: device info (B1), mouse screen (B6) and the config
 * handshake (C0 header, C1 body, C2 keep; layout in src/main/cpp), keeping the config and its sign.
 */
package stubs.usb;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class Accessory {
    public static final String MANUFACTURER = "Galbemex";

    private final String model;
    private final String version;
    private Process link;
    private OutputStream toApp;

    /* The accessory's own state. */
    private final byte deviceType = 0x01;
    private final byte deviceMode = 0x11;
    private final int modeBits = 0x01;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int bodyFrames, bodyLength, bodyCount, pendingSign;
    private boolean bodyBad, bodyReady;
    private byte[] config = new byte[0];
    private int configSign;

    public Accessory(String model, String version) {
        this.model = model;
        this.version = version;
    }

    /** Plugs the accessory in; the app opens it on its next look (AccessoryEngine.onNewIntent). */
    public UsbAccessory attach() throws IOException {
        link = new ProcessBuilder("script", "-qfE", "never", "-c", "stty raw -echo; tty; exec sleep 3600", "/dev/null")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Process p = link;
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        InputStream fromApp = link.getInputStream();
        toApp = link.getOutputStream();
        StringBuilder tty = new StringBuilder();
        for (int c; (c = fromApp.read()) != '\n'; ) {
            if (c < 0) throw new IOException("no pseudo-terminal");
            if (c != '\r') tty.append((char) c);
        }
        Path file = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
        Files.deleteIfExists(file);
        Files.createSymbolicLink(file, Paths.get(tty.toString()));
        Thread reader = new Thread(() -> read(fromApp), "usb-accessory");
        reader.setDaemon(true);
        reader.start();

        UsbAccessory accessory = new UsbAccessory(MANUFACTURER, model, "gamepad", version, null, "0001");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        return accessory;
    }

    public synchronized byte[] config() {
        return config;
    }

    public synchronized int configSign() {
        return configSign;
    }

    /** Cuts the byte stream from the app into frames by their length byte. */
    private void read(InputStream in) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) {
                pending.write(buf, 0, n);
                byte[] d = pending.toByteArray();
                int at = 0;
                while (d.length - at >= 2 && d.length - at >= (d[at + 1] & 0xFF)) {
                    int len = Math.max(d[at + 1] & 0xFF, 1);
                    onFrame(Arrays.copyOfRange(d, at, at + len));
                    at += len;
                }
                pending.reset();
                pending.write(d, at, d.length - at);
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    private synchronized void onFrame(byte[] f) throws IOException {
        if (f.length < 4 || !framed(f)) return;
        switch (f[2] & 0xFF) {
            case 0xB1: send(0xB1, deviceType, deviceMode, modeBits); break;
            case 0xB6: send(0xB6, 0x10, 0x00, 0x10, 0x00); break;
            case 0xC0: {
                // The AOA header is one frame: 16 bytes, [7..10] sign, [13..14] body length, [15] frames.
                boolean good = f.length == 21;
                body.reset();
                bodyCount = 0;
                bodyBad = false;
                bodyReady = false;
                bodyFrames = good ? f[4 + 15] & 0xFF : 0;
                bodyLength = ((f[4 + 13] & 0xFF) << 8) | (f[4 + 14] & 0xFF);
                pendingSign = ((f[4 + 7] & 0xFF) << 24) | ((f[4 + 8] & 0xFF) << 16) | ((f[4 + 9] & 0xFF) << 8) | (f[4 + 10] & 0xFF);
                send(0xC0, good ? 0 : 1);
                break;
            }
            case 0xC1:
                if (bodyFrames == 0) break;
                if (f[3] == bodyCount) body.write(f, 4, f.length - 5);
                else bodyBad = true;
                if (++bodyCount < bodyFrames) break;
                bodyReady = !bodyBad && body.size() == bodyLength;
                bodyCount = 0;
                bodyBad = false;
                send(0xC1, bodyReady ? 0 : 1);
                break;
            case 0xC2:
                if (bodyReady) {
                    config = body.toByteArray();
                    configSign = pendingSign;
                    bodyReady = false;
                    send(0xC2, 0);
                } else {
                    send(0xC2, 1);
                }
                break;
            default:
                break;
        }
    }

    private static boolean framed(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        return (f[0] & 0xFF) == 0xA5 && (f[1] & 0xFF) == f.length && (sum & 0xFF) == (f[f.length - 1] & 0xFF);
    }

    /** One frame [A5, length, type, payload, sum] to the app, in one write. */
    private void send(int type, int... payload) throws IOException {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        toApp.write(f);
        toApp.flush();
    }
}

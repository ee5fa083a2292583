/*
 * The pad stand-in's firmware side: what the pad's MCU, its CH Bluetooth chip and its JL Bluetooth
 * chip (the "ZJ-" models) do when the app updates them. It replaces the pad's boot code. The pad
 * core hands it the frames of the OTA exchanges and sends what it answers; it keeps each image it
 * is sent, checks every length and sum, and after the reboot the app waits for, the pad reports the
 * new version. Versions of "ZJ-" models are BT (2 digits) + MCU (2 digits).
 *   MCU (data characteristic, frames [A5, len, type, ..., sum]):
 *     0x86 header (new MCU version, image sum u16, image length u16) -> [A5 05 86 status sum]
 *     0x88 data blocks, then an empty 0x88 ends the image              -> [A5 05 88 status sum]
 *   CH (non "ZJ-" models): 0x23 header (length u32 LE, sum u8) on the data characteristic, the
 *     image in raw pieces on the OTA write characteristic, 0x24 closing frame -> [A5 05 24 status
 *     sum], then the pad reboots into the new image.
 *   JL ("ZJ-" models, OTA characteristics): the frames of the JL SDK stand-in
 *     (com.jieli.jl_bt_ota.impl.BluetoothOTAManager); in its firmware the pad answers the inquiry
 *     with 1 and reboots into its loader (name + "_OTA"), the loader takes the image and after the
 *     end frame reboots into it.
 * An image tells its version in its first line, "FW <version>".
 */
package stubs.pad;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PadOta {

    /** What the pad core does for this side. */
    public interface Link {
        /** A notification on the data read characteristic. */
        void notifyData(byte[] frame);

        /** A notification on the OTA notify characteristic. */
        void notifyOta(byte[] frame);

        /** Drops the link and comes back, in its loader or in its firmware (see inLoader, version). */
        void restart();
    }

    private static final long ANSWER_DELAY_MS = 80;
    /** The MCU and the CH chip answer a header or an image's end after erasing or checking flash. */
    private static final long FLASH_DELAY_MS = 400;

    private final String model;
    private String version;
    private boolean loader;
    private boolean answering = true;
    private boolean stallInLoader;
    private long mcuDelayMs = FLASH_DELAY_MS;
    private Link link;
    private final ScheduledExecutorService answers = Executors.newSingleThreadScheduledExecutor();

    private ByteArrayOutputStream mcuImage;
    private int mcuLength, mcuSum, mcuNewVersion;
    private boolean mcuFault;
    private ByteArrayOutputStream chImage;
    private long chLength;
    private int chSum;
    private final ByteArrayOutputStream jlFrames = new ByteArrayOutputStream();
    private ByteArrayOutputStream jlImage;
    private int jlLength, jlSum;
    private byte[] lastImage;

    public PadOta(String model, String version) {
        this.model = model;
        this.version = version;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public synchronized String version() {
        return version;
    }

    /** True while the pad runs its loader: it then advertises its name + "_OTA". */
    public synchronized boolean inLoader() {
        return loader;
    }

    /** The last image the pad took in whole. */
    public synchronized byte[] image() {
        return lastImage;
    }

    /** A pad that stops answering drops what it is sent and says nothing. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
        stallInLoader = false;
    }

    /** An MCU that answers its header and its image's end at once. */
    public synchronized void answerMcuAtOnce() {
        mcuDelayMs = 0;
    }

    /** The pad stops answering once it runs its loader (at once if it does), as a failed update leaves it. */
    public synchronized void stallInLoader() {
        stallInLoader = true;
        answering = !loader;
    }

    /**
     * A frame written on the data characteristic; returns false for the types this side doesn't
     * take (0x86, 0x88, 0x23, 0x24 it takes).
     */
    public synchronized boolean onDataFrame(byte[] f) {
        if (f.length < 4) return false;
        int type = f[2] & 0xFF;
        if (type != 0x86 && type != 0x88 && type != 0x23 && type != 0x24) return false;
        if (!answering) return true;
        boolean framed = (f[0] & 0xFF) == 0xA5 && (f[1] & 0xFF) == f.length && sum(f, 0, f.length - 1) == (f[f.length - 1] & 0xFF);
        switch (type) {
            case 0x86:
                if (!framed || f.length != 9) {
                    answerData(0x86, 1);
                    break;
                }
                mcuNewVersion = f[3] & 0xFF;
                mcuSum = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
                mcuLength = ((f[6] & 0xFF) << 8) | (f[7] & 0xFF);
                mcuImage = new ByteArrayOutputStream();
                mcuFault = false;
                answerData(0x86, 0);
                break;
            case 0x88:
                if (mcuImage == null) break;
                if (!framed) {
                    mcuFault = true;
                } else if (f.length > 4) {
                    mcuImage.write(f, 3, f.length - 4);
                } else {
                    byte[] img = mcuImage.toByteArray();
                    boolean ok = !mcuFault && (img.length & 0xFFFF) == mcuLength && (sum(img, 0, img.length, 0xFFFF)) == mcuSum;
                    mcuImage = null;
                    if (ok) {
                        lastImage = img;
                        version = version.substring(0, 2) + String.format("%02d", mcuNewVersion);
                    }
                    answerData(0x88, ok ? 0 : 1);
                }
                break;
            case 0x23:
                if (!framed || f.length != 9) break;
                chLength = (f[3] & 0xFFL) | (f[4] & 0xFFL) << 8 | (f[5] & 0xFFL) << 16 | (f[6] & 0xFFL) << 24;
                chSum = f[7] & 0xFF;
                chImage = new ByteArrayOutputStream();
                break;
            case 0x24:
                if (chImage == null) break;
                byte[] img = chImage.toByteArray();
                chImage = null;
                boolean ok = framed && f.length == 9 && img.length == chLength && sum(img, 0, img.length) == chSum
                        && headerVersion(img) != null;
                answerData(0x24, ok ? 0 : 1);
                if (ok) {
                    lastImage = img;
                    version = headerVersion(img);
                    restartLater();
                }
                break;
        }
        return true;
    }

    /** A piece written on the OTA write characteristic. */
    public synchronized void onOtaWrite(byte[] piece) {
        if (!answering) return;
        if (chImage != null) {
            chImage.write(piece, 0, piece.length);
            return;
        }
        jlFrames.write(piece, 0, piece.length);
        byte[] buf = jlFrames.toByteArray();
        if (buf.length < 8 || (buf[0] & 0xFF) != 0xFE || (buf[1] & 0xFF) != 0xDC || (buf[2] & 0xFF) != 0xBA) {
            if (buf.length >= 3 && (buf[0] & 0xFF) != 0xFE) jlFrames.reset();
            return;
        }
        int len = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
        if (buf.length < len + 8) return;
        jlFrames.reset();
        jlFrames.write(buf, len + 8, buf.length - len - 8);
        int op = buf[3] & 0xFF;
        if (sum(buf, 3, len + 6) != (buf[len + 6] & 0xFF) || (buf[len + 7] & 0xFF) != 0xEF) {
            answerJl(op, 4);
            return;
        }
        switch (op) {
            case 1:
                if (!loader) {
                    // The firmware can't rewrite itself: it reboots into the loader first.
                    answerJl(1, 1);
                    loader = true;
                    answering = !stallInLoader;
                    restartLater();
                } else if (len == 6) {
                    jlLength = ((buf[6] & 0xFF) << 24) | ((buf[7] & 0xFF) << 16) | ((buf[8] & 0xFF) << 8) | (buf[9] & 0xFF);
                    jlSum = ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);
                    jlImage = new ByteArrayOutputStream();
                    answerJl(1, jlLength > 0 ? 0 : 2);
                } else {
                    answerJl(1, 2);
                }
                break;
            case 2: {
                int offset = ((buf[6] & 0xFF) << 24) | ((buf[7] & 0xFF) << 16) | ((buf[8] & 0xFF) << 8) | (buf[9] & 0xFF);
                if (jlImage == null || len < 4 || offset != jlImage.size() || offset + len - 4 > jlLength) {
                    answerJl(2, 2);
                    break;
                }
                jlImage.write(buf, 10, len - 4);
                answerJl(2, 0);
                break;
            }
            case 3: {
                byte[] img = jlImage == null ? new byte[0] : jlImage.toByteArray();
                String v = headerVersion(img);
                boolean ok = img.length == jlLength && sum(img, 0, img.length, 0xFFFF) == jlSum && v != null && v.length() >= 2;
                answerJl(3, ok ? 0 : 3);
                if (ok) {
                    jlImage = null;
                    lastImage = img;
                    version = v.substring(0, 2) + version.substring(2);
                    loader = false;
                    restartLater();
                }
                break;
            }
            default:
                answerJl(op, 5);
        }
    }

    /** The version an image tells in its first line, "FW <version>"; null without one. */
    static String headerVersion(byte[] img) {
        int end = 0;
        while (end < img.length && end < 64 && img[end] != '\n') end++;
        String line = new String(img, 0, end, StandardCharsets.US_ASCII).trim();
        return line.startsWith("FW ") && line.length() > 3 ? line.substring(3).trim() : null;
    }

    private void answerData(int type, int status) {
        byte[] f = {(byte) 0xA5, 5, (byte) type, (byte) status, 0};
        f[4] = (byte) sum(f, 0, 4);
        send(() -> link.notifyData(f), type == 0x86 || type == 0x88 ? mcuDelayMs : FLASH_DELAY_MS);
    }

    private void answerJl(int op, int status) {
        byte[] f = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) op, 0, 1, (byte) status, 0, (byte) 0xEF};
        f[7] = (byte) sum(f, 3, 7);
        send(() -> link.notifyOta(f), ANSWER_DELAY_MS);
    }

    private void restartLater() {
        answers.schedule(() -> link.restart(), FLASH_DELAY_MS * 2, TimeUnit.MILLISECONDS);
    }

    private void send(Runnable r, long delayMs) {
        if (answering && link != null) answers.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    private static int sum(byte[] b, int from, int to) {
        return sum(b, from, to, 0xFF);
    }

    private static int sum(byte[] b, int from, int to, int mask) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return s & mask;
    }
}

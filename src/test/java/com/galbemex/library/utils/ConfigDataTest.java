/*
 * Serializes key lists with the native GenerateConfigData and reads the result back by cutting it
 * into frames the way the BLE and USB senders do. bleFrames cuts fixed 20-byte slots, and
 * aoaFrames walks from offset 40 by each frame's length byte. payload then checks every frame of
 * one type (0xA5 start, length byte, byte-sum checksum, running index) and joins their payloads.
 * The tests check the C0 head, the 11-byte C1 key records, and the short last frame that follows
 * when the keys fill the frames exactly.
 */
package com.galbemex.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galbemex.library.bean.KeyboradButtonBean.KeyarrayBean;
import com.galbemex.library.bean.KeyboradButtonBean.KeyarrayBean.ChildItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GenerateConfigData's native serializer, read back the way BleService and AOAService send it. A
 * plain Application: the library is loaded here as GalbemexApplication loads it, without the services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigDataTest {

    static {
        // Loaded in the static initializer, so it runs before any test builds a
        // GenerateConfigData, whose serializer is native.
        System.loadLibrary("BlueToothData-lib");
    }

    /**
     * P, R and D are fixed so each record ends in known bytes: R 300 is written as 0x01 0x2C and D
     * as 0x12 0x34.
     */
    private static KeyarrayBean key(int keycode, int m, int x, int y) {
        KeyarrayBean k = new KeyarrayBean();
        k.keycode = keycode; k.M = m; k.X = x; k.Y = y; k.P = 128; k.R = 300; k.D = 0x1234;
        return k;
    }

    /** The frames as BleService.sendC0 and start_writeConfig cut them. */
    private static List<byte[]> bleFrames(byte[] d) {
        List<byte[]> f = new ArrayList<>();
        // The first slot holds a full frame and the second a frame of its own length, byte 1; in
        // serializesKeysForBle the 16-byte head puts 15 payload bytes in the first and 1 in a
        // 6-byte second frame.
        f.add(Arrays.copyOfRange(d, 0, 20));
        f.add(Arrays.copyOfRange(d, 20, 20 + d[21]));
        // Body frames fill 20-byte slots from offset 40, and one last frame is read by its length
        // byte; with 165 body bytes, 11 full frames of 15 payload bytes leave 5 bytes, so count is
        // 11 and the last frame is empty.
        int count = (d.length - 40) / 20;
        for (int i = 0; i < count; i++) f.add(Arrays.copyOfRange(d, 40 + i * 20, 60 + i * 20));
        int last = 40 + count * 20;
        f.add(Arrays.copyOfRange(d, last, last + d[last + 1]));
        return f;
    }

    /** The frames as AOAService.sendC0 and start_writeConfig cut them. */
    private static List<byte[]> aoaFrames(byte[] d) {
        List<byte[]> f = new ArrayList<>();
        // The head frame sits at 0 with its own length, and body frames start at 40, each found
        // from the previous one's length byte.
        f.add(Arrays.copyOfRange(d, 0, d[1]));
        int at = 40;
        // One more pass than the whole 64-byte spans, for the short frame at the end: 59 keys give
        // 649 bytes, which is 11 frames of 59 payload bytes plus a 5-byte frame, so 709 bytes
        // after offset 40 and 12 passes.
        for (int i = 0; i < (d.length - 40) / 64 + 1; i++) {
            f.add(Arrays.copyOfRange(d, at, at + d[at + 1]));
            at += d[at + 1];
        }
        // The walk must end exactly at the array's end, with no gap and no overrun.
        assertEquals(d.length, at);
        return f;
    }

    /** Checks each frame and joins the payloads of one type. */
    private static byte[] payload(List<byte[]> frames, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int index = 0;
        for (byte[] f : frames) {
            // Frames of other types are skipped without touching index, so the index counts only
            // frames of this type.
            if ((f[2] & 0xFF) != type) continue;
            int sum = 0;
            // The checksum is the low byte of the unsigned sum of every byte before it.
            for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
            assertEquals(0xA5, f[0] & 0xFF);
            assertEquals(f.length, f[1]);
            assertEquals(sum & 0xFF, f[f.length - 1] & 0xFF);
            // The index byte starts at 0 for each type and rises by one per frame.
            assertEquals(index++, f[3]);
            // The payload is everything between the 4-byte header and the checksum byte.
            out.write(f, 4, f.length - 5);
        }
        return out.toByteArray();
    }

    private static int u16(byte[] b, int at) {
        // Reads a big-endian unsigned 16-bit value, so 0x00 0xD2 gives 210.
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    @Test
    public void serializesKeysForBle() {
        KeyarrayBean fire = key(7, 0, 1500, 800);
        KeyarrayBean macro = key(9, 31, 200, 300);
        ChildItemBean child = new ChildItemBean();
        child.keycode = 10; child.M = 1; child.X = 210; child.Y = 310;
        macro.child_item.add(child);
        KeyarrayBean plain = key(11, 0, 5, 6);
        plain.child_item.add(new ChildItemBean()); // written only for M 31 and 51
        BluetoothBean bean = new BluetoothBean();
        bean.mode = 0x05;

        GenerateConfigData data = new GenerateConfigData(Arrays.asList(fire, macro, plain));
        // 2340 and 1080 reappear in the head as 0x09 0x24 and 0x04 0x38, followed by the 1 and
        // then the sign as 0xCA 0xFE 0x12 0x34.
        byte[] d = data.getBleConfigData(bean, 2340, 1080, 1, 0xCAFE1234);
        data.release();

        // getBleConfigData also stores the sign in the bean passed to it.
        assertEquals(0xCAFE1234, bean.Device_sign);
        List<byte[]> frames = bleFrames(d);
        for (byte[] f : frames) assertTrue(f.length <= 20);
        byte[] head = payload(frames, 0xC0);
        assertArrayEquals(new byte[]{0, 1, 0x09, 0x24, 0x04, 0x38, 1, (byte) 0xCA, (byte) 0xFE, 0x12, 0x34,
                0, 4, 0, 44, 3}, head);
        // Bytes 13 and 14 of the head give the body length, 44.
        byte[] body = payload(frames, 0xC1);
        // Four records of 11 bytes: fire, macro, macro's child and plain; plain's child is not
        // written.
        assertEquals(44, body.length);
        // The head's last byte counts the C1 frames, which are all frames except the two head
        // frames; 44 bytes at 15 per frame need 3.
        assertEquals(frames.size() - 2, head[15]);
        // First record: keycode, P 128, M 0, X 1500 as 0x05 0xDC, Y 800 as 0x03 0x20, then R and
        // D.
        assertArrayEquals(new byte[]{7, (byte) 128, 0, 0x05, (byte) 0xDC, 0x03, 0x20, 0x01, 0x2C, 0x12, 0x34},
                Arrays.copyOfRange(body, 0, 11));
        // The child follows its macro as the third record, at 22, and its X starts 3 bytes in, at
        // 25.
        assertEquals(10, body[22]);
        assertEquals(210, u16(body, 25));
        // Plain's record comes straight after, at 33.
        assertEquals(11, body[33]);
    }

    @Test
    public void lastFrameStaysShortWhenKeysFillItExactly() {
        List<KeyarrayBean> keys = new ArrayList<>();
        // 59 keys in all; the first 15 alone give 165 body bytes, exactly 11 BLE frames.
        for (int i = 0; i < 59; i++) keys.add(key(i, 0, i, i));
        GenerateConfigData data = new GenerateConfigData(keys.subList(0, 15));
        List<byte[]> ble = bleFrames(data.getBleConfigData(new BluetoothBean(), 100, 200, 0, 1));
        data.release();
        assertEquals(165, payload(ble, 0xC1).length);
        // No body bytes remain for the last frame, yet it is still sent with only its header and
        // checksum.
        assertEquals(5, ble.get(ble.size() - 1).length);

        data = new GenerateConfigData(keys);
        AOABean aoa = new AOABean();
        aoa.mode = 3;
        List<byte[]> usb = aoaFrames(data.getAOAConfigData(aoa, 100, 200, 0, 1));
        data.release();
        byte[] head = payload(usb, 0xC0);
        assertEquals(1, head[0]);
        assertEquals(1, head[1]);
        byte[] body = payload(usb, 0xC1);
        // 59 records of 11 bytes fill 11 USB frames of 59 payload bytes exactly.
        assertEquals(59 * 11, body.length);
        // The last record starts at 58 × 11 and holds keycode 58.
        assertEquals(58, body[58 * 11]);
        // As on BLE, a 5-byte frame with no payload closes the data.
        assertEquals(5, usb.get(usb.size() - 1).length);
    }
}

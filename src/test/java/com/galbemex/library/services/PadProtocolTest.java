/*
 * Tests the pad's frame format at two levels. The first test feeds JavaParserBLEData frames built
 * by hand, where the frame helper produces the layout the parser accepts, so one field can be
 * broken at a time. The second test runs a full config write through rig.ble.WriteConfig against
 * the rig's pad, with one reply from the pad garbled. It checks that exactly one success comes
 * back and that the pad stores the expected bytes.
 */
package com.galbemex.library.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.galbemex.library.CallBack.IEmbeddedSystemDataParserEvent;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.bean.KeyboradButtonBean.KeyarrayBean;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.GenerateConfigData;
import com.galbemex.library.utils.JavaParserBLEData;
import com.galbemex.library.utils.VariableData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.pad.Pad;
import stubs.pad.PadRig;
import stubs.pad.RealSleepClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.pad.PadRig.await;

/** The frame rules of JavaParserBLEData and the config-write handshake with the pad's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalbemexApplication.class, shadows = RealSleepClock.class)
public class PadProtocolTest {
    final PadRig rig = new PadRig();

    @After
    public void stopPad() {
        rig.stop();
    }

    /** [A5, length, type, payload..., sum]. */
    private static byte[] frame(int type, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5;
        // The length byte counts the whole frame: header, length, type, payload and checksum,
        // which is payload.length + 4.
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        int sum = 0;
        // & 0xFF reads each signed byte as 0..255, and only the low byte of the sum is stored. For
        // frame(0xB2, 0x14) the bytes A5 05 B2 14 sum to 0x170, so the checksum is 0x70.
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    @Test
    public void parserTakesWholeFramesOnly() {
        List<String> events = new ArrayList<>();
        // A dynamic proxy records every call on the event interface by method name and marks calls
        // whose first argument is a BluetoothGatt. This shows which callbacks fired without
        // writing each method.
        IEmbeddedSystemDataParserEvent recorder = (IEmbeddedSystemDataParserEvent) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IEmbeddedSystemDataParserEvent.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + (args != null && args[0] instanceof BluetoothGatt ? "(gatt)" : ""));
                    return null;
                });
        JavaParserBLEData parser = new JavaParserBLEData(recorder);
        BluetoothBean bean = new BluetoothBean();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));

        byte[] direct = frame(0xB2, 0x14);
        byte[] wrongSum = direct.clone();
        // wrongSum raises the checksum byte, index 4 of the 5-byte frame. wrongLength is a 6-byte
        // frame whose length byte is changed to 4.
        wrongSum[4]++;
        byte[] wrongLength = frame(0xB2, 0x14, 0);
        wrongLength[1] = 4;
        parser.parser(gatt, bean, wrongSum, null);
        parser.parser(gatt, bean, wrongLength, null);
        // Type 0x55 is a frame that leads to no event and no mode change here. The 3-byte prefix
        // on the next line is shorter than any frame.
        parser.parser(gatt, bean, frame(0x55, 0x14), null);
        parser.parser(gatt, bean, Arrays.copyOf(direct, 3), null);
        // None of the four broken inputs may fire an event or change the bean's mode.
        assertEquals(List.of(), events);
        assertEquals(0, bean.DEVICE_MODE);

        // The intact frame fires exactly one callback with the gatt and sets DEVICE_MODE to its
        // payload byte, 0x14.
        parser.parser(gatt, bean, direct, null);
        assertEquals(List.of("BT_AN_MT_MODE(gatt)"), events);
        assertEquals(0x14, bean.DEVICE_MODE);

        // A USB read may hold several frames; a cut one at the end is left.
        events.clear();
        byte[] header = frame(0xC0, 0), syn = frame(0xC2, 0);
        // read holds header (5 bytes), syn (5 bytes) and the first 3 bytes of another header: 13
        // bytes in all.
        byte[] read = new byte[header.length + syn.length + 3];
        System.arraycopy(header, 0, read, 0, header.length);
        System.arraycopy(syn, 0, read, header.length, syn.length);
        System.arraycopy(header, 0, read, header.length + syn.length, 3);
        // parserAoA must handle the two whole frames in order and let the cut-off tail fire no
        // event.
        parser.parserAoA(read, null);
        assertEquals(List.of("start_writeConfig", "SynConfigSuccess"), events);
    }

    @Test
    public void configWrittenThroughTheHandshakeAfterOneResend() throws Exception {
        BluetoothBean bean = rig.connect(Pad.MODEL_M1, "MooJiang-M1", "1010");
        List<KeyarrayBean> keys = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            KeyarrayBean key = new KeyarrayBean();
            key.keycode = i; key.M = 0; key.X = 100 * i; key.Y = 50 * i; key.P = 128; key.R = 300;
            keys.add(key);
        }
        GenerateConfigData configData = new GenerateConfigData(keys);
        // configSign later reads back the last argument, 0x5EED1234, from the pad.
        byte[] data = configData.getBleConfigData(bean, 2340, 1080, 1, 0x5EED1234);
        configData.release();

        List<String> results = new ArrayList<>();
        WriteConfigState state = new WriteConfigState() {
            @Override public void write_success(String name, KeyboradButtonBean oldbean, int pos) { results.add("ok " + name + " " + pos); }
            @Override public void write_fail(int status, int pos) { results.add("fail " + pos); }
            @Override public void setNeed_to_end_flushUI(boolean end_flushUI) { }
        };
        // garbleNext works on the pad's next reply of type 0xC1, so the write succeeds only if the
        // handshake sends again. Even so, exactly one write_success must arrive.
        rig.pad.garbleNext(0xC1);
        rig.ble.WriteConfig(VariableData.ConnectGatt, data, state, "Shooter", 7, null);
        // The wait ends at the first result, and the next assert requires that result to be the
        // only one.
        await("config kept", () -> !results.isEmpty());

        assertEquals(List.of("ok Shooter 7"), results);
        assertEquals(0x5EED1234, rig.pad.configSign());
        assertEquals(44, rig.pad.config().length);
        // The pad keeps 44 bytes, and bytes 33 to 39 must match exactly. 128 and 150 are written
        // with (byte) casts because they are above Java's signed byte range.
        assertArrayEquals(new byte[]{3, (byte) 128, 0, 1, 44, 0, (byte) 150}, Arrays.copyOfRange(rig.pad.config(), 33, 40));
    }
}

/*
 * Attaches an Accessory that reports a model name and firmware version, waits for the
 * application's AOAService to bind and read it, and checks what the read leaves in
 * VariableData.aoaBean. It then serializes one key with GenerateConfigData.getAOAConfigData, sends
 * the bytes through AOAService.WriteConfig, and checks the sign and key record the accessory got.
 * Results arrive through callbacks and static fields, so each check first waits for them with
 * await.
 */
package com.galbemex.library.services;

import com.galbemex.library.CallBack.AOADeviceConnectState;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.GenerateConfigData;
import com.galbemex.library.utils.VariableData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.pad.RealSleepClock;
import stubs.usb.Accessory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static stubs.pad.PadRig.await;

/** J36: the USB accessory's stand-in through AOAService and AccessoryEngine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalbemexApplication.class, shadows = RealSleepClock.class)
public class UsbJobsTest {

    @Test
    public void j36_accessoryIsReadAndTakesAConfig() throws Exception {
        // Cleared first so that the wait below can pass only after this attach is read, and not on
        // a flag left from an earlier run.
        VariableData.USB_Connect = false;
        Accessory accessory = new Accessory("ZJ-M1", "2.0.1");
        accessory.attach();
        GalbemexApplication app = (GalbemexApplication) RuntimeEnvironment.getApplication();
        await("AOAService bound", () -> app.getAOAService() != null);
        AOAService aoa = app.getAOAService();
        // A one-element array lets the anonymous callback count endRead calls, and the wait below
        // needs exactly one.
        int[] ends = new int[1];
        aoa.setAOADeviceConnectState(new AOADeviceConnectState() {
            @Override public void disconnect() { }
            @Override public void endRead() { ends[0]++; }
            @Override public void initRead() { }
        });
        await("accessory read", () -> VariableData.USB_Connect && ends[0] == 1);
        assertEquals("ZJ-M1", VariableData.aoaBean.UsbModelName);
        assertEquals("2.0.1", VariableData.aoaBean.UsbFirmwareVersion);
        assertEquals(1, VariableData.aoaBean.mode);

        KeyboradButtonBean.KeyarrayBean key = new KeyboradButtonBean.KeyarrayBean();
        key.keycode = 7; key.X = 300; key.Y = 400;
        GenerateConfigData data = new GenerateConfigData(Collections.singletonList(key));
        // The last argument comes back from accessory.configSign() after the write, which ties the
        // sign to this call.
        byte[] config = data.getAOAConfigData(VariableData.aoaBean, 2340, 1080, 1, 0x5EED);
        // The native data is released once the bytes are in hand, as ConfigDataTest also does.
        data.release();
        String[] result = new String[1];
        aoa.WriteConfig(config, new WriteConfigState() {
            @Override public void write_success(String name, KeyboradButtonBean oldbean, int pos) { result[0] = "ok"; }
            @Override public void write_fail(int status, int pos) { result[0] = "fail " + pos; }
            @Override public void setNeed_to_end_flushUI(boolean end_flushUI) { }
        });
        await("config written", () -> result[0] != null);
        assertEquals("ok", result[0]);
        assertEquals(0x5EED, accessory.configSign());
        // One 11-byte key record: keycode 7, two zero bytes for the unset P and M, X 300 as 0x01
        // 0x2C, Y 400 as 0x01 0x90, then zeros for the unset R and D.
        assertArrayEquals(new byte[]{7, 0, 0, 0x01, 0x2C, 0x01, (byte) 0x90, 0, 0, 0, 0}, accessory.config());
    }
}

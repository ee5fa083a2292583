/*
 * Stand-in for the BLE gamepad (the pad), a device the app reaches through Robolectric's Bluetooth
 * shadows; it replaces the real pad and its radio. While on and not connected it advertises its
 * model in its manufacturer data (the way MyBluetoothGattCallback's scan callback reads it); it can
 * be bonded and connected; it offers the data, notify and OTA characteristics of FinalData and the
 * device information (model 2a24, firmware 2a26, name 2a00), and answers each frame written to it
 * from its own state by the protocol of BLEDataPackage / JavaParserBLEData: device info and mode,
 * the config-write handshake (C0 header, C1 body, C2 keep; it keeps the config and its sign), the C1
 * basic and macro configs, lights, fan power and light with a temperature, key reports in
 * receive-key mode, mode switch, rename and restart; the boot command of a Nordic ("ZN-...") model
 * restarts it as its Nordic boot loader. The OTA exchanges go to PadOta.
 * All callbacks reach the app on the pad's own radio thread, as a phone's Bluetooth stack delivers
 * them, never inside the app's call. Models the code checks: "ZJ-..." (MODEL_M1), MODEL_C1, MODEL_FAN.
 */
package stubs.pad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.galbemex.library.utils.FinalData;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Pad implements PadOta.Link {
    public static final String MODEL_M1 = "ZJ-M1";
    public static final String MODEL_C1 = "ZJ-C1";
    public static final String MODEL_FAN = "ZJ-MJID";

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DIS = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID GAP = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final int MTU = 247;
    private static final int PAGE = 15;
    /** The name a ZN-MG2's Nordic boot loader advertises. */
    private static final String NORDIC_LOADER = "MoWing-M1_OTA";
    private static int count;

    private final String address;
    private final String model;
    private final PadOta ota;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pad-radio");
        t.setDaemon(true);
        return t;
    });
    private final List<BluetoothGatt> links = new CopyOnWriteArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothGattCharacteristic dataWrite, dataNotify, otaWrite, otaNotify, nameChar, firmwareChar;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private volatile BluetoothDevice nordicLoader;
    private volatile boolean on;
    private volatile int garbleType = -1;

    /* The pad's own state. */
    private String name;
    private String newName;
    private byte deviceType = 0x01;
    private byte deviceMode = 0x11;
    private int modeBits = 0x01;
    private int rotation;
    private boolean recvKeyMode;
    private int keys;
    private int configSign;
    private byte[] config;
    private final ByteArrayOutputStream header = new ByteArrayOutputStream();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private boolean headerBad, bodyBad, bodyReady;
    private int bodyFrames, bodyCount, bodyLength, pendingSign;
    private byte[] basicCfg = new byte[88];
    private final ByteArrayOutputStream basicPending = new ByteArrayOutputStream();
    private final TreeMap<Integer, byte[]> macros = new TreeMap<>();
    private final ByteArrayOutputStream macroPending = new ByteArrayOutputStream();
    private byte[] leftLight, rightLight, stickLight;
    private boolean lightsSaved;
    private int fanPower;
    private final byte[] fanLight = new byte[13];
    private int temperature = 36;

    /** A pad of the given model, Bluetooth name and firmware version ("ZJ-" models: BT + MCU digits). */
    public Pad(String model, String name, String firmware) {
        this.model = model;
        this.name = name;
        this.address = String.format("C0:FF:EE:00:00:%02X", ++count);
        this.ota = new PadOta(model, firmware);
        ota.setLink(this);
        basicCfg[3] = 88;
        for (int i = 0; i < 32; i++) basicCfg[56 + i] = (byte) i;
        buildServices();
    }

    private void buildServices() {
        BluetoothGattService data = new BluetoothGattService(FinalData.uuid_services[1], BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dataWrite = characteristic(data, FinalData.uuid_write_chas[1], BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        dataNotify = characteristic(data, FinalData.uuid_read_chas[1], BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        boolean jl = model.startsWith("ZJ-");
        BluetoothGattService otaService = new BluetoothGattService(FinalData.uuid_ota_services[jl ? 1 : 0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
        otaWrite = characteristic(otaService, FinalData.uuid_ota_write_chas[jl ? 2 : 0], BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        otaNotify = characteristic(otaService, FinalData.uuid_ota_notify_chas[jl ? 1 : 0], BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService dis = new BluetoothGattService(DIS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(dis, MODEL, BluetoothGattCharacteristic.PROPERTY_READ).setValue(model);
        firmwareChar = characteristic(dis, FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattService gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        nameChar = characteristic(gap, NAME, BluetoothGattCharacteristic.PROPERTY_READ);
        services.addAll(Arrays.asList(data, otaService, dis, gap));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /**
     * Puts the pad in the phone's range: its device on the phone's Bluetooth adapter, then on.
     * Call once the application exists.
     */
    public Pad start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        if (adapter.getBondedDevices() == null) shadowAdapter.setBondedDevices(new HashSet<>());
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
        powerOn();
        return this;
    }

    public void powerOn() {
        on = true;
    }

    /** Turns the pad off: the links drop and it stops advertising. */
    public void powerOff() {
        on = false;
        radio.execute(this::dropLinks);
    }

    /** Drops the links and comes back, with the name it was given and its current firmware. */
    @Override
    public void restart() {
        radio.execute(() -> {
            synchronized (this) {
                if (newName != null) name = newName;
                newName = null;
            }
            // It comes back under its new name at once (loader or firmware), before anyone reconnects.
            shadowOf(device).setName(ota.inLoader() ? name() + "_OTA" : name());
            dropLinks();
        });
    }

    public boolean isOn() {
        return on;
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    public BluetoothDevice device() {
        return device;
    }

    public String model() {
        return model;
    }

    public PadOta ota() {
        return ota;
    }

    public synchronized String name() {
        return name;
    }

    public synchronized byte deviceMode() {
        return deviceMode;
    }

    /** The mode the pad is in (0x11 unless set), as its device info reports it. */
    public synchronized Pad setMode(int mode) {
        deviceMode = (byte) mode;
        return this;
    }

    public synchronized int modeBits() {
        return modeBits;
    }

    /** The key records of the config the pad keeps (null before one is kept), and its sign. */
    public synchronized byte[] config() {
        return config;
    }

    public synchronized int configSign() {
        return configSign;
    }

    public synchronized byte[] basicCfg() {
        return basicCfg.clone();
    }

    /** The macros kept, by macro number (0..3). */
    public synchronized TreeMap<Integer, byte[]> macros() {
        return new TreeMap<>(macros);
    }

    /** The lights as last set: left and right rainbow frames, stick light frame; saved once kept. */
    public synchronized byte[][] lights() {
        return new byte[][]{leftLight, rightLight, stickLight};
    }

    public synchronized boolean lightsSaved() {
        return lightsSaved;
    }

    public synchronized boolean recvKeyMode() {
        return recvKeyMode;
    }

    public synchronized int fanPower() {
        return fanPower;
    }

    /** Fan light: mode, speed, brightness, first RGB, second RGB. */
    public synchronized byte[] fanLight() {
        return Arrays.copyOfRange(fanLight, 4, 13);
    }

    /** A radio fault: the next frame of this type written to the pad arrives with one byte changed. */
    public void garbleNext(int type) {
        garbleType = type;
    }

    /** Leaves the phone's range for good: off, and its radio stops. */
    public void stop() {
        powerOff();
        radio.shutdown();
    }

    /** Presses a key (ZikKey codes 0..31); reported while the pad is in receive-key mode. */
    public void pressKey(int code) {
        radio.execute(() -> {
            synchronized (this) {
                keys |= 1 << code;
            }
            keyReport();
        });
    }

    public void releaseKeys() {
        radio.execute(() -> {
            synchronized (this) {
                keys = 0;
            }
            keyReport();
        });
    }

    /** The fan's temperature changes: the pad reports it. */
    public void setTemperature(int celsius) {
        radio.execute(() -> {
            synchronized (this) {
                temperature = celsius;
            }
            send(frame(0xF3, celsius));
        });
    }

    /* ---- radio ---- */

    private void advertise() {
        try {
            if (!on || !links.isEmpty()) return;
            BluetoothDevice dev = nordicLoader != null ? nordicLoader : device;
            String advName = dev != device ? NORDIC_LOADER : ota.inLoader() ? name() + "_OTA" : name();
            shadowOf(dev).setName(advName);
            byte[] m = model.getBytes(StandardCharsets.US_ASCII);
            byte[] n = advName.getBytes(StandardCharsets.US_ASCII);
            byte[] record = new byte[62];
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            r.write(new byte[]{2, 0x01, 0x06}, 0, 3);
            if (dev == device) {
                r.write(m.length + 3);
                r.write(0xFF);
                r.write(0x5A);
                r.write(0x4A);
                r.write(m, 0, m.length);
            }
            r.write(n.length + 1);
            r.write(0x09);
            r.write(n, 0, n.length);
            System.arraycopy(r.toByteArray(), 0, record, 0, Math.min(r.size(), record.length));
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(dev, -50, record);
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (device.getBondState() == BluetoothDevice.BOND_BONDED && !bonded.contains(device)) {
                Set<BluetoothDevice> set = new HashSet<>(bonded);
                set.add(device);
                shadowOf(adapter).setBondedDevices(set);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** connectGatt on the pad's device: the link comes up if the pad is on. */
    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Air(gatt, shadow.getGattCallback()));
        for (BluetoothGattService s : services) shadow.addDiscoverableService(s);
        shadow.allowCharacteristicNotification(dataNotify);
        shadow.allowCharacteristicNotification(otaNotify);
        if (!on || nordicLoader != null) return;
        synchronized (this) {
            firmwareChar.setValue(ota.version());
            nameChar.setValue(name);
        }
        links.add(gatt);
        shadowOf(device).setConnected(true);
        gatt.connect();
    }

    private void dropLinks() {
        shadowOf(device).setConnected(false);
        for (BluetoothGatt gatt : links) {
            links.remove(gatt);
            BluetoothGattCallback app = ((Air) shadowOf(gatt).getGattCallback()).app;
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
        synchronized (this) {
            recvKeyMode = false;
        }
    }

    /** Hands the shadow's callbacks to the app on the radio thread, and what was written to the pad. */
    private class Air extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Air(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.execute(() -> app.onMtuChanged(g, Math.min(mtu, MTU), status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.execute(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            radio.execute(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            UUID uuid = c.getUuid();
            radio.execute(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (!links.contains(g)) return;
                if (uuid.equals(otaWrite.getUuid())) {
                    ota.onOtaWrite(value);
                } else if (uuid.equals(dataWrite.getUuid())) {
                    if (value.length > 4 && (value[2] & 0xFF) == garbleType) {
                        garbleType = -1;
                        value[value.length - 2] ^= 0x5A;
                    }
                    onFrame(g, value);
                }
            });
        }
    }

    @Override
    public void notifyData(byte[] frame) {
        send(frame);
    }

    @Override
    public void notifyOta(byte[] frame) {
        for (BluetoothGatt gatt : links) notify(gatt, otaNotify, frame);
    }

    private void send(byte[] frame) {
        for (BluetoothGatt gatt : links) notify(gatt, dataNotify, frame);
    }

    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] frame) {
        radio.execute(() -> {
            if (!links.contains(gatt)) return;
            c.setValue(frame);
            ((Air) shadowOf(gatt).getGattCallback()).app.onCharacteristicChanged(gatt, c, frame);
        });
    }

    /* ---- protocol ---- */

    static byte[] frame(int type, int... payload) {
        byte[] f = new byte[payload.length + 4];
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        return seal(f, type);
    }

    private static byte[] frame(int type, byte[] payload, int from, int len) {
        byte[] f = new byte[len + 4];
        System.arraycopy(payload, from, f, 3, len);
        return seal(f, type);
    }

    private static byte[] seal(byte[] f, int type) {
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static boolean framed(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        return (f[0] & 0xFF) == 0xA5 && (f[1] & 0xFF) == f.length && (sum & 0xFF) == (f[f.length - 1] & 0xFF);
    }

    /** Pages [A5, len, type, page from 1, up to 15 bytes, sum] of data. */
    private void sendPages(int type, byte[] data) {
        for (int i = 0; i * PAGE < data.length; i++) {
            int len = Math.min(PAGE, data.length - i * PAGE);
            byte[] f = new byte[len + 5];
            f[3] = (byte) (i + 1);
            System.arraycopy(data, i * PAGE, f, 4, len);
            send(seal(f, type));
        }
    }

    private synchronized void onFrame(BluetoothGatt gatt, byte[] f) {
        if (f.length < 4 || ota.onDataFrame(f)) return;
        boolean ok = framed(f);
        int type = f[2] & 0xFF;
        if (type == 0xC0 || type == 0xC1) {
            configFrame(type, f, ok);
            return;
        }
        if (!ok) return;
        switch (type) {
            case 0xB1: send(frame(0xB1, deviceType, deviceMode, modeBits)); break;
            case 0xB2: send(frame(0xB2, deviceMode)); break;
            case 0xB3: send(frame(0xB3, f[3])); break;
            case 0xB4:
                deviceMode = f[3];
                restart();
                break;
            case 0xB5:
                if (f.length == 6) rotation = f[3];
                else send(frame(0xB5, rotation, 0));
                break;
            case 0xB6: send(frame(0xB6, 0x10, 0x00, 0x10, 0x00)); break;
            case 0xB7:
                modeBits = f[3] & 0xFF;
                send(frame(0xB7, modeBits));
                break;
            case 0xB8: restart(); break;
            case 0xBA: {
                int end = 3;
                while (end < f.length - 1 && f[end] != 0) end++;
                newName = new String(f, 3, end - 3, StandardCharsets.UTF_8);
                break;
            }
            case 0xBB:
                // A Nordic model's boot command: it restarts as its boot loader, a device of its own
                // address that advertises its name alone.
                if (model.startsWith("ZN-")) {
                    nordicLoader = adapter.getRemoteDevice(address.replace("EE:00:00", "EE:00:01"));
                    restart();
                }
                break;
            case 0xC2: {
                boolean kept = bodyReady;
                if (kept) {
                    config = body.toByteArray();
                    configSign = pendingSign;
                    bodyReady = false;
                }
                send(frame(0xC2, kept ? 0 : 1));
                break;
            }
            case 0xD3:
                if (f[6] == 2) rightLight = f.clone();
                else leftLight = f.clone();
                lightsSaved = false;
                break;
            case 0xD4: stickLight = f.clone(); lightsSaved = false; break;
            case 0xD6: lightsSaved = true; break;
            case 0xD7:
                if (f.length == 4) sendPages(0xD7, basicCfg);
                else basicPage(f);
                break;
            case 0xD8:
                if (f.length == 4) {
                    for (byte[] m : macros.values()) sendPages(0xD8, m);
                } else {
                    macroPage(f);
                }
                break;
            case 0xD9:
                recvKeyMode = f[3] == 1;
                send(frame(0xD9, f[3]));
                break;
            case 0xE2: send(frame(0xE2, configSign >>> 24, configSign >> 16, configSign >> 8, configSign)); break;
            case 0xF1: send(frame(0xF1, fanPower, temperature)); break;
            case 0xF2:
                fanPower = f[3];
                send(frame(0xF2, fanPower));
                break;
            case 0x70:
                if (f.length != 17) break;
                System.arraycopy(f, 3, fanLight, 0, 13);
                send(frame(0x70, fanLight[4]));
                break;
            case 0x71: send(frame(0x71, fanLight, 0, fanLight.length)); break;
            default: break;
        }
    }

    /** The config handshake: header frames, then body frames, each part checked whole. */
    private void configFrame(int type, byte[] f, boolean ok) {
        if (type == 0xC0) {
            if (ok) header.write(f, 4, f.length - 5);
            else headerBad = true;
            if ((f[3] & 0xFF) < 1 && header.size() < 16) return;
            byte[] h = header.toByteArray();
            boolean good = !headerBad && h.length == 16;
            header.reset();
            headerBad = false;
            body.reset();
            bodyCount = 0;
            bodyBad = false;
            bodyReady = false;
            if (good) {
                pendingSign = ((h[7] & 0xFF) << 24) | ((h[8] & 0xFF) << 16) | ((h[9] & 0xFF) << 8) | (h[10] & 0xFF);
                bodyLength = ((h[13] & 0xFF) << 8) | (h[14] & 0xFF);
                bodyFrames = h[15] & 0xFF;
            } else {
                bodyFrames = 0;
            }
            send(frame(0xC0, good ? 0 : 1));
            return;
        }
        if (bodyFrames == 0) return;
        if (ok) body.write(f, 4, f.length - 5);
        else bodyBad = true;
        if (++bodyCount < bodyFrames) return;
        boolean good = !bodyBad && body.size() == bodyLength;
        bodyReady = good;
        if (!good) body.reset();
        bodyCount = 0;
        bodyBad = false;
        send(frame(0xC1, good ? 0 : 1));
    }

    /** A page of the C1 control config; kept when its declared length has come. */
    private void basicPage(byte[] f) {
        if (f[3] == 1) basicPending.reset();
        basicPending.write(f, 4, f.length - 5);
        byte[] d = basicPending.toByteArray();
        if (d.length >= 4 && d.length >= (((d[2] & 0xFF) << 8) | (d[3] & 0xFF))) {
            basicCfg = d;
            basicPending.reset();
        }
    }

    /** A page of a macro, or an empty macro that clears one. */
    private void macroPage(byte[] f) {
        if (f.length == 15 && f[6] == 0 && f[7] == 10 && f[9] == f[3]) {
            macros.remove((int) f[3]);
            return;
        }
        if (f[3] == 1) macroPending.reset();
        macroPending.write(f, 4, f.length - 5);
        byte[] d = macroPending.toByteArray();
        if (d.length >= 5 && d.length >= (((d[3] & 0xFF) << 8) | (d[4] & 0xFF)) + 1) {
            macros.put((int) d[0], d);
            macroPending.reset();
        }
    }

    private void keyReport() {
        byte[] f = new byte[18];
        synchronized (this) {
            if (!recvKeyMode) return;
            f[3] = (byte) (keys >>> 24);
            f[4] = (byte) (keys >>> 16);
            f[5] = (byte) (keys >>> 8);
            f[6] = (byte) keys;
        }
        send(seal(f, 0x02));
    }
}

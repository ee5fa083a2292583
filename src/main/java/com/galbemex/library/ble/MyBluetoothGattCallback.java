/*
 * Manages BLE GATT connections to several peripherals at once, keeping per-connection state in
 * maps keyed by BluetoothGatt. A connect event registers the gatt and starts service discovery.
 * Discovery picks the write and OTA characteristics, then a pool thread requests an MTU of 512,
 * waits for onMtuChanged and turns on notifications; it then either hands the gatt on or asks the
 * service to disconnect. Sends and reads are serialised per gatt through a Lock: each request
 * waits on a monitor that the matching write, read or descriptor callback notifies, and the status
 * fields it then checks are shared by all gatts. Incoming notifications are routed by
 * characteristic UUID and by the byte at index 2, and a nested scan callback parses advertising
 * records to start connection threads.
 */
package com.galbemex.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.BleConnCallback;
import com.galbemex.library.CallBack.BleNotiftCallback;
import com.galbemex.library.CallBack.BleState;
import com.galbemex.library.CallBack.GattReceiver;
import com.galbemex.library.CallBack.JLOtaNotifyListener;
import com.galbemex.library.CallBack.McuDataListener;
import com.galbemex.library.JL_Ota.JLBLEStatus;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.utils.BLEDataPackage;
import com.galbemex.library.utils.HexTools;
import com.galbemex.library.utils.VariableData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance is passed as the callback to every connectGatt call made in connect, so all
 * connected gatts share this object's maps and status fields.
 */
public class MyBluetoothGattCallback extends BluetoothGattCallback {
	private final static String TAG = "MyBleGattCallback";

	private Context mContext;
	private Options mOptions;
	private GattReceiver mDataReceiver;
	private GattReceiver mOtaReceiver;
	private BleState mBleState;

	private McuDataListener mdatalistener;

	/**
	 * Gatts that reached STATE_CONNECTED and have not been closed. Send and read loops check
	 * membership here so that they stop retrying once closegatt removes the gatt.
	 */
	private Vector<BluetoothGatt> connectgattList;
	/**
	 * Filled in onServicesDiscovered with the first matching characteristic per gatt, set to
	 * no-response writes; the OTA maps below hold the OTA write and OTA notify targets.
	 */
	private HashMap<BluetoothGatt,BluetoothGattCharacteristic> writeCharacteristics;
	private HashMap<BluetoothGatt,BluetoothGattCharacteristic> otawriteCharacteristics;
	private HashMap<BluetoothGatt,BluetoothGattCharacteristic> otanotifyCharacteristics;
	/**
	 * Read only by sendOtaData after a write completes, so setting it makes later OTA sends report
	 * false but does not interrupt a write in progress.
	 */
	private boolean otaStop;

	/**
	 * The status of the most recent write and read callbacks. They are not kept per gatt, so a
	 * sender sees whatever callback arrived last before it was woken.
	 */
	private int writeStatus;
	private int readstauts;
	/**
	 * Despite the name this becomes a pool of five threads, created lazily on the first successful
	 * discovery.
	 */
	private ExecutorService mSingleThread = null;

	/**
	 * The standard Client Characteristic Configuration descriptor; writing to it turns
	 * notifications on at the peripheral.
	 */
	private final UUID descriptoruuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Reset to GATT_FAILURE at the start of each discovery and overwritten by every descriptor
	 * write, so the setup check sees only the last descriptor written.
	 */
	private int writeDescriptorstatus = -1;
	/**
	 * Set to false just before a heartbeat write and to true by any notification that passes the
	 * filters in onCharacteristicChanged; sendHeartData returns this value.
	 */
	private HashMap<BluetoothGatt, Boolean> devicesconnectionStatus = new HashMap<BluetoothGatt, Boolean>();
	/**
	 * Holds the result of the last local setCharacteristicNotification call for the gatt, preset
	 * to false during setup.
	 */
	private HashMap<BluetoothGatt, Boolean> notifyStatus = new HashMap<BluetoothGatt, Boolean>();

	/**
	 * A gatt gets a Lock when its discovery thread starts and loses it in closegatt. Sends, reads
	 * and MTU queries return early when it is absent.
	 */
	private HashMap<BluetoothGatt, Lock> lockMap = new HashMap<BluetoothGatt, MyBluetoothGattCallback.Lock>();

	/**
	 * The type byte of the last notification accepted for each gatt, used to drop back-to-back
	 * TYPE_MOUSE_SCREEN packets.
	 */
	private HashMap<BluetoothGatt, Integer> onCharacteristicChangedTypes = new HashMap<BluetoothGatt, Integer>();
	/**
	 * Type bytes of sent packets longer than 3 bytes that still await a reply. A notification
	 * whose type is not in the fixed list in onCharacteristicChanged is let through only by
	 * consuming one matching entry here.
	 */
	private HashMap<BluetoothGatt, Vector<Integer>> writeTypes = new HashMap<BluetoothGatt, Vector<Integer>>();
	/**
	 * The characteristic last requested by readData. onCharacteristicRead ignores results for any
	 * other UUID and leaves the reader waiting.
	 */
	private HashMap<BluetoothGatt, BluetoothGattCharacteristic> requestReadTypes = new HashMap<BluetoothGatt, BluetoothGattCharacteristic>();
	/**
	 * Stores the usable payload, the negotiated MTU minus the 3-byte ATT header; a 512 MTU is
	 * stored as 509.
	 */
	private HashMap<BluetoothGatt,Integer> mGattMTUs = new HashMap<BluetoothGatt, Integer>();

	private BluetoothAdapter bluetoothAdapter;
	public  JLOtaNotifyListener mJLOtaNotifyListener;
	/**
	 * Static, so every instance shares it and reports connect, MTU and disconnect events to the
	 * same listener.
	 */
	public static JLBLEStatus mJLBLEStatus;
	/**
	 * The model name the scan callback starts with, until startScan replaces it.
	 */
	private String mConnectdevice_model = "CH-GP-A9";

	private BleNotiftCallback mBleNotiftCallback;

	private ModelNameBleScanCallback mModelBleScanCallback;


	/**
	 * Builds the per-gatt collections, creates the scan callback for the default model and asks
	 * the adapter to switch on if it is off.
	 */
	public MyBluetoothGattCallback(Context context, Options options, GattReceiver otaReceiver, GattReceiver dataReceiver, BleState bleState) {
		super();
		mContext = context;
		mOptions = options;
		mOtaReceiver = otaReceiver;
		mDataReceiver = dataReceiver;
		mBleState = bleState;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		connectgattList = new Vector<BluetoothGatt>();
		writeCharacteristics = new HashMap<BluetoothGatt, BluetoothGattCharacteristic>();
		otawriteCharacteristics = new HashMap<BluetoothGatt, BluetoothGattCharacteristic>();
		otanotifyCharacteristics = new HashMap<BluetoothGatt, BluetoothGattCharacteristic>();
		mModelBleScanCallback = new ModelNameBleScanCallback(mConnectdevice_model);
		LogUtils.LOGD("fg_bluetoothstate", "\u6253\u5f00\u84dd\u7259");
		openBluetooth();
	}

	/**
	 * On a connected event the gatt is registered only when no listed gatt has the same device
	 * address, so a repeat event for a device already in the list starts no second discovery.
	 * Disconnect events go to the application's BLE service.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		LogUtils.LOGD(TAG, "onConnectionStateChange: newState = " + newState + ", status = " + status);
		if (null != gatt && null !=gatt.getDevice())
			LogUtils.LOGD(TAG, "onConnectionStateChange: deviceName-> " + gatt.getDevice().getName());
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			LogUtils.LOGD(TAG, "onConnectionStateChange: connected");
			if (!isGattConnect(gatt.getDevice())){
				// The list must exist before any send, because the send methods add to
				// writeTypes.get(gatt) without a null check.
				writeTypes.put(gatt, new Vector<Integer>());
				connectgattList.add(gatt);
				if (null != mBleConnCallback) {
					LogUtils.LOGD(TAG, "onConnectionStateChange: Before onDeviceConnected");
					mBleConnCallback.onDeviceConnected(gatt.getDevice());
				}
				// The result arrives in onServicesDiscovered, which continues the setup.
				boolean discoverServices = gatt.discoverServices();
				LogUtils.LOGD(TAG, "onConnectionStateChange STATE_CONNECTED discoverServices-> "+discoverServices);
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			GalbemexApplication.galbemexApplication.getBleService().bledisconnect(gatt.getDevice());
		}
	}

	/**
	 * Runs in two stages: it selects characteristics on the callback thread, then moves the
	 * blocking MTU request and notification setup onto a pool thread, so this callback can return
	 * and later callbacks can wake the waits.
	 */
	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
		LogUtils.LOGD(TAG, "onServicesDiscovered: status = "+status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			LogUtils.LOGD(TAG, "onServicesDiscovered: Gatt success. deviceName-> "+gatt.getDevice().getName());
			// Cleared so that the checks after setup cannot pass on statuses left by another gatt.
			writeDescriptorstatus = BluetoothGatt.GATT_FAILURE;
			writeStatus = BluetoothGatt.GATT_FAILURE;
			readstauts = BluetoothGatt.GATT_FAILURE;

			BluetoothGattService service = null;
			// The uuid list is tried in order and the first service the device offers wins, so
			// earlier entries take priority.
			for (UUID serviceUuid : mOptions.uuid_services) {
				service = gatt.getService(serviceUuid);
				if (null != service)break;
			}
			if (null != service) {
				BluetoothGattCharacteristic characteristic = null;
				for (UUID writeChaUuid : mOptions.uuid_write_chas) {
					characteristic = service.getCharacteristic(writeChaUuid);
					if (null != characteristic)break;
				}
				// If the main service lacks every listed write characteristic the method ends
				// here: no OTA lookup, no Lock and no notification setup, so sends and reads on
				// this gatt return false.
				if (null == characteristic) return;
				characteristic.setWriteType(
						BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				writeCharacteristics.put(gatt, characteristic);
			}
			BluetoothGattService otaService = null;
			for (UUID serviceUuid : mOptions.uuid_ota_services) {
				otaService = gatt.getService(serviceUuid);
				if (null != otaService)break;
			}
			LogUtils.LOGD(TAG, "onServicesDiscovered: now to check Ota bgs.");
			if (null != otaService) {
				BluetoothGattCharacteristic characteristic = null;
				for (UUID writeChaUuid : mOptions.uuid_ota_write_chas) {
					characteristic = otaService.getCharacteristic(writeChaUuid);
					if (null != characteristic) break;
				}
				if (null != characteristic) {
					characteristic.setWriteType(
							BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					otawriteCharacteristics.put(gatt, characteristic);
				}
				characteristic = null;
				for (UUID notifyChaUuid : mOptions.uuid_ota_notify_chas) {
					characteristic = otaService.getCharacteristic(notifyChaUuid);
					if (null != characteristic) break;
				}
				// The OTA notify characteristic is kept only if it is also writable, because
				// sendOtaData writes to it when areWriteCharacteristics is false.
				if (null != characteristic && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) ==
						BluetoothGattCharacteristic.PROPERTY_WRITE) {
					characteristic.setWriteType(
							BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					otanotifyCharacteristics.put(gatt, characteristic);
				}

			}
			if (null == mSingleThread) {
					LogUtils.LOGD(TAG, "onServicesDiscovered: new single thread.");
				mSingleThread = Executors.newFixedThreadPool(5);
			}
				LogUtils.LOGD(TAG, "onServicesDiscovered: Before execute.");
			mSingleThread.execute(() -> {
					LogUtils.LOGD(TAG, "onServicesDiscovered: Before new Lock.");
				Lock lock = new Lock(); //初始化锁
					LogUtils.LOGD(TAG, "onServicesDiscovered: Before put Lock.");
				// The Lock is stored before requestMtu, because onMtuChanged ignores a gatt that
				// has no Lock and would then never wake this thread.
				lockMap.put(gatt, lock);
					LogUtils.LOGD(TAG, "onServicesDiscovered: Before synchronized (lock.requestMtuLock).");
				// requestMtu is issued while holding the monitor, so onMtuChanged cannot notify
				// before wait starts; it needs the same monitor, which wait releases. There is no
				// timeout, so the thread waits until that callback arrives.
				synchronized (lock.requestMtuLock) {
					LogUtils.LOGD(TAG, "onServicesDiscovered: now to requestMtu(512).");
					gatt.requestMtu(512);
					LogUtils.LOGD(TAG, "onServicesDiscovered: After requestMtu(512).");
					try {
							LogUtils.LOGD(TAG, "onServicesDiscovered: to wait requestMtuLock.");
						lock.requestMtuLock.wait(); //阻塞 直到获取回调的mtu值
							LogUtils.LOGD(TAG, "onServicesDiscovered: requestMtuLock release.");
					} catch (InterruptedException e) {
						e.printStackTrace();
							LogUtils.LOGD(TAG, "onServicesDiscovered: InterruptedException, msg-> "+e.getMessage());
					}
				}
					LogUtils.LOGD(TAG, "onServicesDiscovered: After synchronized (lock.requestMtuLock).");
				// Preset to false so a device with no notifying characteristic fails the check
				// below.
				notifyStatus.put(gatt, false);
				displayGattServices(gatt); //准备数据通道
					LogUtils.LOGD(TAG, "onServicesDiscovered: After displayGattServices.");
				// Setup counts as successful only if the last descriptor write succeeded and the
				// last local notification call returned true; anything else hands the device to
				// bledisconnect.
				if (writeDescriptorstatus == BluetoothGatt.GATT_SUCCESS
						&& notifyStatus.get(gatt)) {
					// Devices whose name contains "_OTA" are stored as VariableData.ConnectGatt,
					// which the scan connection threads poll; all others go through notify_open.
					if(gatt.getDevice().getName().contains("_OTA")) {
							LogUtils.LOGD(TAG, "onServicesDiscovered: OTA devices.");
						VariableData.ConnectGatt = gatt;
					} else {
							LogUtils.LOGD(TAG, "onServicesDiscovered: Now to notify open.");
						mBleState.notify_open(gatt,MyBluetoothGattCallback.this);
					}
					if (null != mJLBLEStatus)
					mJLBLEStatus.onDeviceConnected(gatt.getDevice());
				} else {
					GalbemexApplication.galbemexApplication.getBleService().bledisconnect(gatt.getDevice());
						LogUtils.LOGD(TAG, "onServicesDiscovered: BT disconnect.");
				}
					LogUtils.LOGD(TAG, "onServicesDiscovered: Exit singleThread.");
			});
				LogUtils.LOGD(TAG, "onServicesDiscovered: After execute.");
		} else {
				LogUtils.LOGD(TAG, "onServicesDiscovered: BT disconnect.");
			GalbemexApplication.galbemexApplication.getBleService().bledisconnect(gatt.getDevice());
		}

	}

	/**
	 * Notifications from OTA notify characteristics go only to the OTA listener. For others,
	 * packets shorter than 3 bytes are dropped and byte 2 is the type: types in the case list pass
	 * at once, while any other type passes only as a reply to a sent packet. For example, after
	 * sendBleData sends a 5-byte packet with type t, writeTypes holds t; the first notification of
	 * type t removes it and is delivered, and a second is dropped.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] bs = characteristic.getValue();
		LogUtils.LOGD(TAG, "onCharacteristicChanged: data-> "+HexTools.Hex2String(bs));
		if (HexTools.ArraysContain(mOptions.uuid_ota_notify_chas, characteristic.getUuid())){
				LogUtils.LOGD(TAG, "onCharacteristicChanged: contain");
			if (null != mJLOtaNotifyListener){
					LogUtils.LOGD(TAG, "onCharacteristicChanged: OTA notify");
				mJLOtaNotifyListener.onCharacteristicChanged(gatt,characteristic);
			}
		} else {
			if (null == bs || bs.length < 3) return;
			// The mask turns the signed byte into 0 to 255 so it can match cases such as 0xD2 and
			// 0xff.
			int type = bs[2] & 0xff;
			LogUtils.LOGD(TAG, "onCharacteristicChanged: type = "+type);
			LogUtils.LOGD(TAG, " onCharacteristicChanged:"+ HexTools.Hex2String(bs));
			LogUtils.LOGD(TAG,gatt.getDevice().getAddress()
					+ " bluetooth_rawdata rx: "+(bs != null ? HexTools.Hex2String(bs) : ""));
			switch (type) {
				case 0x00:
				case BLEDataPackage.TYPE_KEYBOARD_KEY:
				case BLEDataPackage.TYPE_GAMEPAD_KEY:
				case BLEDataPackage.TYPE_MOUSE:
				case BLEDataPackage.TYPE_TOUCH_CMD:
				case 0x08:
				case BLEDataPackage.TYPE_FAN_LIGHT_SET:
				case 0x7A:
				case BLEDataPackage.TYPE_MCU_STATE:
				case BLEDataPackage.TYPE_RECV_KEYBOARD:
				case BLEDataPackage.TYPE_RESTART:
				case 0xD2:
				case BLEDataPackage.TYPE_SAVE_RAINBOW:
				case BLEDataPackage.TYPE_BASIC_CFG:
				case BLEDataPackage.TYPE_MACRO_CFG:
				case BLEDataPackage.TYPE_RECV_KEY_MODE:
				case BLEDataPackage.TYPE_CONFIG_SIGN:
				case BLEDataPackage.TYPE_FAN_TEMP:
				case 0xff:
					break;
				default:
					Vector<Integer> vector = writeTypes.get(gatt);
					if (null==vector || vector.size()==0) return;
					// Only the first matching entry is removed, so two sends of the same type
					// allow two replies. Reaching the last index without a match returns, which
					// drops the packet.
					for (int j = 0; j < vector.size();j++){
						int k = vector.get(j);
						if (type==k){
							vector.remove(j);
							break;
						}
						if (j==vector.size()-1) return;
					}
					Integer lastType = onCharacteristicChangedTypes.get(gatt);
					// A TYPE_MOUSE_SCREEN packet right after another of the same type on this gatt
					// is dropped, though it still used up a pending writeTypes entry.
					if (null != lastType && lastType == type && type == BLEDataPackage.TYPE_MOUSE_SCREEN) {
						onCharacteristicChangedTypes.put(gatt, type);
						return;
					}
			}
			// Any packet that gets this far marks the link alive for sendHeartData.
			devicesconnectionStatus.put(gatt,true);
			onCharacteristicChangedTypes.put(gatt, type);
			// MCU OTA packets, or packets from an OTA write UUID, go only to the OTA data listener
			// when one is set; otherwise they fall through to the checks below.
			if (HexTools.ArraysContain(mOptions.uuid_ota_write_chas, characteristic.getUuid())
				|| (type == BLEDataPackage.TYPE_MCU_OTA_HEAD) || (type == BLEDataPackage.TYPE_MCU_OTA_DATA)) {
				if (null != mdatalistener) {
					mdatalistener.onChange(bs);
					return;
				}
			}
			// A packet from a read characteristic goes both to the notify callback here and to
			// mDataReceiver below.
			if ((HexTools.ArraysContain(mOptions.uuid_read_chas, characteristic.getUuid()))) {
				if (null != mBleNotiftCallback)
					mBleNotiftCallback.onChanged(characteristic);
			}
			// When mOtaReceiver is null, OTA-write-UUID packets are not returned here and continue
			// to the read-UUID check.
			if (HexTools.ArraysContain(mOptions.uuid_ota_write_chas, characteristic.getUuid()))
				if (null != mOtaReceiver) {
					mOtaReceiver.onReceiver(gatt, characteristic);
					return;
				}
			if ((HexTools.ArraysContain(mOptions.uuid_read_chas, characteristic.getUuid()))) {
				if (null != mDataReceiver) mDataReceiver.onReceiver(gatt, characteristic);
			}
		}
	}

	/**
	 * Only the result for the characteristic readData asked for, matched by UUID string, is
	 * recorded and wakes the reader. Results for other characteristics are ignored.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			int status) {
		BluetoothGattCharacteristic requested = requestReadTypes.get(gatt);
		if (null == requested)return;
		if (requested.getUuid().toString().compareTo(characteristic.getUuid().toString()) != 0)return;
		byte[] bs = characteristic.getValue();
		LogUtils.LOGD(TAG, " onCharacteristicRead: data-> "+HexTools.Hex2String(bs)+", status = "+status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			mBleState.onReadSuccess(gatt, characteristic);
		}
		// Failures are recorded too, so readData returns false when it wakes.
		readstauts = status;
		Lock lock = lockMap.get(gatt);
		synchronized (lock.writeWaitSuccessfulLock) {
			lock.writeWaitSuccessfulLock.notify();
		}
	}

	/**
	 * Wakes setCharacteristicNotification, which waits for this callback after each successful
	 * writeDescriptor call.
	 */
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		LogUtils.LOGD(TAG, " onDescriptorWrite: uuid-> "+descriptor.getUuid()
				+", status = "+status);
		writeDescriptorstatus = status;
		Lock lock = lockMap.get(gatt);
		synchronized (lock.writeWaitSuccessfulLock) {
			lock.writeWaitSuccessfulLock.notify();
		}

	}


	/**
	 * Records the status and wakes the sender waiting in sendBleData, sendBleMultiData or
	 * sendOtaData. If no thread is waiting, as after a heartbeat write, the notify has no effect.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		LogUtils.LOGD(TAG, "onCharacteristicWrite: data-> "+HexTools.Hex2String(characteristic.getValue())
				+", status = "+status);
		writeStatus = status;
		Lock lock = lockMap.get(gatt);
		synchronized (lock.writeWaitSuccessfulLock) {
			LogUtils.LOGD(TAG, "onCharacteristicWrite: status = "+status);
			lock.writeWaitSuccessfulLock.notify();
		}
	}

			/**
			 * Ignored entirely, including the listener calls, when the gatt has no Lock. The
			 * status is not checked, so the reported MTU is stored whatever the status.
			 */
			@Override
			public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
				super.onMtuChanged(gatt, mtu, status);
				LogUtils.LOGD(TAG, "onMtuChanged: status = " + status);
				Lock lock = lockMap.get(gatt);
				if (null == lock) return;
				synchronized (lock.requestMtuLock) {
					// Stored under requestMtuLock so getGattMtu, which reads under the same
					// monitor, sees the value once discovery is released.
					mGattMTUs.put(gatt, mtu-3);
					lock.requestMtuLock.notify();
				}
				if (null != mBleConnCallback)mBleConnCallback.onMtuChanged(gatt,mtu);
				if (null != mJLBLEStatus)mJLBLEStatus.onMtuChanged(gatt,mtu);

			}

	/**
	 * Wakes any waiting sender, closes the gatt and removes it from every per-gatt collection. The
	 * VariableData globals are cleared even when gatt is null or is not the one they refer to.
	 */
	private void closegatt(BluetoothGatt gatt){
		LogUtils.LOGD(TAG, "closegatt.");
		devicesconnectionStatus.remove(gatt);
		if (null != gatt) {
			Lock lock = lockMap.get(gatt);
			if (null != lock) {
				synchronized (lock.writeWaitSuccessfulLock) {
					// Any sender blocked on this gatt is woken before the Lock is dropped.
					// Otherwise it could wait forever for a callback that will not come. It then
					// sees a failure, not the status an earlier write or read left.
					writeStatus = BluetoothGatt.GATT_FAILURE;
					readstauts = BluetoothGatt.GATT_FAILURE;
					lock.writeWaitSuccessfulLock.notify();
					lockMap.remove(gatt);
				}
			}
			// The gatt is closed only after waiters are woken and the Lock is gone, so no new
			// operation can start on it.
			gatt.close();
			notifyStatus.remove(gatt);
			onCharacteristicChangedTypes.remove(gatt);
			writeTypes.remove(gatt);
			requestReadTypes.remove(gatt);
			connectgattList.remove(gatt);
			writeCharacteristics.remove(gatt);
			otawriteCharacteristics.remove(gatt);
			otanotifyCharacteristics.remove(gatt);
			// The shared device map is keyed by BluetoothDevice, not by gatt.
			VariableData.mBluetoothMap.remove(gatt.getDevice());
		}
		VariableData.ConnectGatt = null;
		VariableData.ConnectBluetoothBean = null;
	}

	/**
	 * 关闭资源
	 * @param device
	 */
	public void closegatt(BluetoothDevice device) {
		// A null device is rejected before the list is searched; the device is matched with
		// equals, whereas isGattConnect compares addresses.
		if (null == device){
			LogUtils.LOGE(TAG, "closegatt: device is null !!!");
			return;
		}
			LogUtils.LOGD(TAG, "closegatt: name-> "+device.getName());
		for (BluetoothGatt gatt : connectgattList) {
			if (device.equals(gatt.getDevice())) {
				if (null != mJLBLEStatus) {
					LogUtils.LOGD(TAG, "closegatt: JL ble handle.");
					mJLBLEStatus.onDeviceDisConnected(gatt.getDevice());
				}
				closegatt(gatt);
				// The break is needed as well as useful: closegatt removes the gatt from
				// connectgattList, and continuing this for-each over the Vector would then fail
				// with ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * Runs on the discovery thread. Every notifying characteristic in a listed main or OTA service
	 * is enabled in turn, and each one blocks until its descriptor write is confirmed.
	 */
	private void displayGattServices(BluetoothGatt gatt) {
			LogUtils.LOGD(TAG, " displayGattServices.");
		List<BluetoothGattService> gattServices = gatt.getServices();
			LogUtils.LOGD(TAG, " displayGattServices: gattServices size: " + gattServices.size());
		for (BluetoothGattService gattService : gattServices) {
			if (HexTools.ArraysContain(mOptions.uuid_services, gattService.getUuid())
					|| HexTools.ArraysContain(mOptions.uuid_ota_services, gattService.getUuid())) {
					LogUtils.LOGD(TAG, " displayGattServices: gattService.Uuid: " + gattService.getUuid());
				for (BluetoothGattCharacteristic gattChara : gattService
						.getCharacteristics()) {
					if ((gattChara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
						gattChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						setCharacteristicNotification(gatt, gattChara, true);
					}
				}
			}
		}
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic Characteristic to act on.
	 * @param enabled        If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		// The descriptor always receives ENABLE_NOTIFICATION_VALUE; enabled only reaches the local
		// setCharacteristicNotification call at the end.
		LogUtils.LOGD(TAG, "setCharacteristicNotification: enabled = "+enabled);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(descriptoruuid);
		if (descriptor != null) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			Lock lock = lockMap.get(gatt); //锁
			// Without a Lock the method returns before the local notification call, leaving
			// notifyStatus unchanged.
			if(null==lock) {
				return;
			}
			synchronized (lock.multiPackageLock) {
				// The gatt may have been closed while this thread waited for multiPackageLock, so
				// nothing is written then.
				if (!connectgattList.contains(gatt)) return;
					LogUtils.LOGD(TAG, "setCharacteristicNotification: Notification multiPackage Lock");
				synchronized (lock.writeWaitSuccessfulLock) {
					LogUtils.LOGD(TAG, " Notification synchronized");
					boolean writeDescriptor = gatt.writeDescriptor(descriptor);
					LogUtils.LOGD(TAG, " setCharacteristicNotification:" + writeDescriptor);
					try {
						// This is woken by onDescriptorWrite, which records the status checked
						// after setup. A write the stack refused, e.g. while another operation is
						// pending, gets no callback: it is not waited for and counts as failed.
						if (writeDescriptor) lock.writeWaitSuccessfulLock.wait();
						else writeDescriptorstatus = BluetoothGatt.GATT_FAILURE;
						SystemClock.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogUtils.LOGD(TAG, " Notification synchronized release");
			}
			LogUtils.LOGD(TAG, " Notification multiPackage unLock");
		}
		// This runs even when the characteristic has no configuration descriptor, so notifyStatus
		// can be true without any descriptor write.
		notifyStatus.put(gatt, gatt.setCharacteristicNotification(characteristic,
				enabled));
	}

	/**
	 * Returns the live Vector itself, so callers see later additions and removals.
	 */
	public Vector<BluetoothGatt> getConnectGatts(){
		return connectgattList;
	}

	/**
	 * Compares device addresses; any exception, such as a null device, is caught and reported as
	 * not connected.
	 */
	public boolean isGattConnect(BluetoothDevice device){
		boolean isGatt= false;
		try {
				LogUtils.LOGD(TAG, "isGattConnect: Gatt list size "+connectgattList.size());
			for (BluetoothGatt gatt : connectgattList) {
				if (gatt.getDevice().getAddress().equals(device.getAddress())){
					LogUtils.LOGD(TAG, "isGattConnect: is connected.");
					isGatt = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isGatt;
	}

	/*连接的锁*/
	class Lock{
		/**
		 * Held for a whole operation, including every packet of a multi-packet send, so operations
		 * from different threads on one gatt do not interleave.
		 */
		public final Object multiPackageLock = new Object();
		/**
		 * Held from issuing a request until its callback notifies, with wait releasing it in
		 * between; callbacks and closegatt notify it.
		 */
		public final Object writeWaitSuccessfulLock = new Object(); // 发送的锁
		/**
		 * Guards the MTU handshake during discovery and the stored MTU values.
		 */
		public final Object requestMtuLock = new Object();
	}


	/**
	 * 发送心跳包数据
	 */
	public boolean sendHeartData(final BluetoothGatt gatt, byte[] bytes){
		// Writes one packet without waiting for the write callback, then returns whether a
		// notification marked the link alive within about one second. While
		// VariableData.BluetoothDataReading is set it returns true without writing. For example, a
		// reply arriving 300 ms after the write makes it return true.
		if (null != gatt) {
			Lock lock = lockMap.get(gatt);
			if (null == lock) return false;
			synchronized (lock.multiPackageLock) {
				if (VariableData.BluetoothDataReading) return true;
				if (!isGattConnect(gatt.getDevice())) return false;
				BluetoothGattCharacteristic characteristic = writeCharacteristics
						.get(gatt);
				if (null == characteristic) return false;
				characteristic.setValue(bytes);
				// Cleared before the write, so only a notification that arrives after it can make
				// the result true.
				devicesconnectionStatus.put(gatt, false);
				synchronized (lock.writeWaitSuccessfulLock) {
					// The flag is checked again after the inner monitor is taken, right before the
					// write.
					if (VariableData.BluetoothDataReading) return true;
					gatt.writeCharacteristic(characteristic);
					SystemClock.sleep(15);
				}
			}
			// The long pause is taken outside both monitors, so other senders can use the gatt
			// while the heartbeat waits for a reply.
			SystemClock.sleep(985);
		}
		Boolean status = devicesconnectionStatus.get(gatt);
		if (null == status)return false;
		return status;
	}

	/**
	 * 发送数据
	 * @param bytes 需要发送的数据
	 */
	public boolean sendBleData(BluetoothGatt gatt, byte[] bytes){
		boolean flag = false;
		if (null == gatt || null == bytes) {
			LogUtils.LOGE(TAG, "sendBleData: Param(s) null !!!");
			return flag;
		}
			LogUtils.LOGD(TAG, "sendBleData: dataLen = "+bytes.length+", data-> "+HexTools.Hex2String(bytes));
		// This requires a Lock, which exists only after onServicesDiscovered has started setup for
		// this gatt and until it is closed; without one nothing is sent.
		Lock lock = lockMap.get(gatt);
		if (null == lock) return flag;
		synchronized (lock.multiPackageLock) {
			LogUtils.LOGD(TAG, "sendBleData: To check whether connect.");
			if (!isGattConnect(gatt.getDevice())) {
				LogUtils.LOGE(TAG, "sendBleData: Gatt is not connect !!!");
				return flag;
			}
				LogUtils.LOGD(TAG, "sendBleData: LongPackageLock");
			synchronized (lock.writeWaitSuccessfulLock) {
				BluetoothGattCharacteristic characteristic = writeCharacteristics
						.get(gatt);
				if (null == characteristic) return flag;
				characteristic.setValue(bytes);
				// bytes must hold at least 3 bytes, since index 2 is read as the type.
				int type = bytes[2] & 0xFF;
				// Packets longer than 3 bytes record their type so that the matching reply passes
				// the filter in onCharacteristicChanged.
				if (bytes.length>3)writeTypes.get(gatt).add(type);
					LogUtils.LOGD(TAG, "sendBleData synchronized");
				// A refused write is retried every 20 ms with no limit while the gatt is still
				// connected; only closegatt ends it early.
				while (!gatt.writeCharacteristic(characteristic) && connectgattList.contains(gatt)){
					LogUtils.LOGD(TAG, "sendBleData: writeCharacteristic failed !!!");
					SystemClock.sleep(20);
				}
				LogUtils.LOGD(TAG, "sendBleData: writeCharacteristic success.");
				// Closed during the retries, so there is no callback to wait for.
				if(!connectgattList.contains(gatt)) return flag;
				try {
					// Woken by onCharacteristicWrite or by closegatt; there is no timeout.
					lock.writeWaitSuccessfulLock.wait();
					LogUtils.LOGD(TAG, "sendBleData: type = "+type);
					// OTA data gets a 30 ms pause and most other types 15 ms. TYPE_FAN_LIGHT_SET
					// and 0x7A return true as soon as they are woken, without checking
					// writeStatus.
					if (type == BLEDataPackage.TYPE_MCU_OTA_DATA) {
						SystemClock.sleep(30);
					} else if (type == BLEDataPackage.TYPE_FAN_LIGHT_SET || type == 0x7A){
						return true;
					} else
					SystemClock.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtils.LOGD(TAG, "sendBleData: success, exit.");
		// writeStatus holds the status of the last write callback received on any gatt.
		if (writeStatus != BluetoothGatt.GATT_SUCCESS) return flag;
		flag = true;
		return flag;
	}

	/**
	 * 发送数据
	 */
	public boolean sendBleMultiData(BluetoothGatt gatt, byte[][] values){
		// Sends every packet in order while holding multiPackageLock, so nothing else on this gatt
		// runs between them, and waits for each write callback before the next. With an empty
		// array nothing is written, and the result depends on writeStatus left by an earlier
		// write.
		boolean flag = false;
		if (null == gatt || null == values) {
			LogUtils.LOGE(TAG, "sendBleMultiData: Param(s) error !!!");
			return flag;
		}
		Lock lock = lockMap.get(gatt);
		if (null == lock) return flag;
		synchronized (lock.multiPackageLock) {
			if (!isGattConnect(gatt.getDevice())) return flag;
				LogUtils.LOGD(TAG, "sendBleMultiData: Long Package Lock");
			for (byte[] bytes : values) {
				synchronized (lock.writeWaitSuccessfulLock) {
					BluetoothGattCharacteristic characteristic = writeCharacteristics
							.get(gatt);
					if (null == characteristic) return flag;
					characteristic.setValue(bytes);
					if (bytes.length>3) writeTypes.get(gatt).add(bytes[2] & 0xFF);
						LogUtils.LOGD(TAG, "sendBleMultiData synchronized, dataLen = "+bytes.length);
					while (!gatt.writeCharacteristic(characteristic) && connectgattList.contains(gatt)){
						LogUtils.LOGD(TAG, "sendBleMultiData: writeCharacteristic failed !!!");
						SystemClock.sleep(15);
					}
					LogUtils.LOGD(TAG, "sendBleMultiData: send data-> "+HexTools.Hex2String(bytes));
					if(!connectgattList.contains(gatt)) return flag;
					try {
						lock.writeWaitSuccessfulLock.wait();
						SystemClock.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogUtils.LOGD(TAG, "sendBleMultiData synchronized release");
				// The first failed write stops the rest of the packets; the check after the loop
				// then returns false.
				if (writeStatus != BluetoothGatt.GATT_SUCCESS) break;
			}
		}
		LogUtils.LOGD(TAG, "sendBleMultiData: LongPackage unLock");
		if (writeStatus != BluetoothGatt.GATT_SUCCESS) return flag;
		flag = true;
		return flag;
	}

	/*OTA*/
	/**
	 * 发送OTA的数据
	 * @param bytes 需要发送的数据
	 */
	public boolean sendOtaData(BluetoothGatt gatt, byte[] bytes, boolean areWriteCharacteristics){
		// areWriteCharacteristics selects the OTA write characteristic when true and the OTA
		// notify characteristic when false. Otherwise it follows the same request, wait and status
		// steps as sendBleData.
		boolean flag = false;
		if (null == gatt || null == bytes) return flag;
		Lock lock = lockMap.get(gatt);
		if (null == lock) return flag;
		synchronized (lock.multiPackageLock) {
			if (!isGattConnect(gatt.getDevice())) return flag;
				LogUtils.LOGE(TAG, "sendOtaData: multiPackage Lock");
			synchronized (lock.writeWaitSuccessfulLock) {
				BluetoothGattCharacteristic characteristic = areWriteCharacteristics?otawriteCharacteristics
						.get(gatt):otanotifyCharacteristics
						.get(gatt);
				if (null == characteristic) return flag;
					LogUtils.LOGE(TAG, "otawriteCharacteristics:"+ characteristic.getUuid());
				characteristic.setValue(bytes);
				if (bytes.length >3)writeTypes.get(gatt).add(bytes[2] & 0xFF);
					LogUtils.LOGE(TAG, " sendOtaData synchronized");
				while (!gatt.writeCharacteristic(characteristic) && connectgattList.contains(gatt)) {
					LogUtils.LOGE(TAG, " sendota operator failed");
					SystemClock.sleep(15);
				}
				LogUtils.LOGE(TAG, " sendota" + HexTools.Hex2String(bytes));
				if(!connectgattList.contains(gatt)) return flag;
				try {
					lock.writeWaitSuccessfulLock.wait();
					SystemClock.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				LogUtils.LOGE(TAG, " sendOtaData synchronized release");
		}
		LogUtils.LOGE(TAG, " sendOtaData multiPackage unLock");
		if (writeStatus != BluetoothGatt.GATT_SUCCESS) return flag;
		// A successful write is still reported as false once stopOta has been called.
		if (otaStop)return flag;
		flag = true;
		return flag;
	}

	/**
	 * startOta and stopOta only set the flag that sendOtaData reads after each write.
	 */
	public void startOta(){
		otaStop = false;
	}
	public void stopOta(){
		otaStop = true;
	}

	/**
	 * 获取数据
	 */
	public boolean readData(final BluetoothGatt gatt,BluetoothGattCharacteristic characteristic){
		// Reads one characteristic and waits for its result. Returns true only if readstauts is
		// GATT_SUCCESS when the waiting thread resumes.
		boolean flag = false;
		if (null != gatt) {
			Lock lock = lockMap.get(gatt);
			if (null == lock) return flag;
				LogUtils.LOGD(TAG, "readData.");
			synchronized (lock.multiPackageLock) {
				if (!isGattConnect(gatt.getDevice())) return flag;
					LogUtils.LOGD(TAG, "readData: multiPackageLock");
				synchronized (lock.writeWaitSuccessfulLock) {
					// The request stays recorded after the read completes, until the next readData
					// or closegatt.
					requestReadTypes.put(gatt,characteristic);
						LogUtils.LOGD(TAG, "readData synchronized");
					// A refused read is retried every 20 ms with no limit while the gatt stays
					// connected.
					while (!gatt.readCharacteristic(characteristic) && connectgattList.contains(gatt)){
						LogUtils.LOGD(TAG, "readData: readCharacteristic failed !!!");
						SystemClock.sleep(20);
					}
					LogUtils.LOGD(TAG, "readData: readCharacteristic success");
					if(!connectgattList.contains(gatt)) return flag;
					try {
						lock.writeWaitSuccessfulLock.wait();
						SystemClock.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					LogUtils.LOGD(TAG, " readData synchronized release");
			}
			LogUtils.LOGD(TAG, " readData multiPackage unLock");
			if (readstauts == BluetoothGatt.GATT_SUCCESS) {
				flag = true;
			}
		}else {
			LogUtils.LOGE(TAG, "readData: Gatt is null !!!");
		}
		return flag;
	}

	/**
	 * 获取当前连接的mtu值
	 */
	public int getGattMtu(String address){
		// address is not used; the value is for VariableData.ConnectGatt. With no Lock for it,
		// including when ConnectGatt is null, the result is 0.
		BluetoothGatt gatt = VariableData.ConnectGatt;
		Lock lock = lockMap.get(gatt);
		if(null==lock) {
			return 0;
		}
		synchronized (lock.requestMtuLock) {
			Integer mtu = mGattMTUs.get(gatt);
			// 20 is the payload of the default 23-byte ATT MTU and is used until onMtuChanged has
			// stored a value; a negotiated 247 returns 244.
			if (null == mtu)return 20;
			return mtu;
		}
	}

	/**
	 * 注册监听
	 */
	public void setOtaListener(McuDataListener listener) {
		// The listener receives MCU OTA head and data packets, and packets from OTA write UUIDs,
		// from onCharacteristicChanged.
		this.mdatalistener = listener;
	}

	/**
	 * Receives every notification from a read characteristic that passes the type filter.
	 */
	public void setDataNotifyListener(BleNotiftCallback listener) {
		this.mBleNotiftCallback = listener;
	}

	/**
	 * isscan must not be null, because onLeScan unboxes it when it handles a manufacturer data
	 * record.
	 */
	public void startScan(String model,Boolean isscan) {
		LogUtils.LOGD(TAG, "startScan: modelName-> "+model+", isScan = "+isscan);
		mModelBleScanCallback.setModelname(model);
		mModelBleScanCallback.setScanType(isscan);
		bluetoothAdapter.startLeScan(mModelBleScanCallback);
	}

	public void stopScan() {
		LogUtils.LOGD(TAG, "stopScan.");
		bluetoothAdapter.stopLeScan(mModelBleScanCallback);
	}

	public Set getBondedDevices(){
		return bluetoothAdapter.getBondedDevices();
	}

	private BleConnCallback mBleConnCallback;

	/**
	 * Also called from the constructor. enable only starts the switch-on; the adapter may not be
	 * on yet when this returns.
	 */
	public void openBluetooth(){
		if (null!=bluetoothAdapter&&false==bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();
		}
	}


	public Boolean getBluetoothState() {
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Returns true when the platform returned a gatt object, not when the link is up; the
	 * connection result arrives in onConnectionStateChange.
	 */
	public boolean connect(BluetoothDevice device){
		boolean flag = false;
		if (null == device){
			LogUtils.LOGE(TAG, "connect: device is null !!!");
			return flag;
		}
			LogUtils.LOGD(TAG, "connect: name-> "+device.getName());
		// Transport value 2 is BluetoothDevice.TRANSPORT_LE, which this connectGatt overload takes
		// from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			if (null != device.connectGatt(mContext, false,
					this, 2))
				flag = true;
		} else {
			if (null != device.connectGatt(mContext, false,
					this))
				flag = true;
		}
		return flag;
	}

	/**
	 * Filters scan results by the model string in the manufacturer data and either starts a
	 * connection thread or bonds with the device.
	 */
	public class ModelNameBleScanCallback implements BluetoothAdapter.LeScanCallback {

		private final String RAINBOW_C1_MODEL  =	"ZJ-C1";
		public  final String RAINBOW_C1_DEV_NAME_HEAD  =	"Rainbow";

		/**
		 * mIsBootScan chooses between matching "_OTA" devices and matching regular devices in
		 * onLeScan.
		 */
		private Boolean mIsBootScan;
		private String mModelName;

		public ModelNameBleScanCallback(String model) {
			super();
			mModelName = model;

		}

		public void setModelname(String modelName){
			mModelName = modelName;
		}

		public void setScanType(Boolean BootScan){
			mIsBootScan = BootScan;
		}

		/**
		 * Devices without a name and results without a scan record are skipped before any parsing.
		 */
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] data) {
			if (null == device || null == device.getName() || null == data) return;
			String devName=  device.getName();
			// ZJ-C1 型号只处理 Rainbow 设备和 OTA 设备
			if (RAINBOW_C1_MODEL.equals(mModelName)) {
				// For the ZJ-C1 model, only devices whose name starts with the Rainbow prefix or
				// contains "_OTA" are looked at.
				if (!devName.startsWith(RAINBOW_C1_DEV_NAME_HEAD) && !devName.contains("_OTA"))	return;
			}

				LogUtils.LOGD(TAG, "onLeScan: Enter. deviceName-> "+device.getName());
				LogUtils.LOGD(TAG, "onLeScan: scanRecord size: "+data.length+", scanRecord-> "+HexTools.Hex2String(data));
				int size;
				// Each advertising structure is one length byte followed by that many bytes, the
				// first being the AD type, so the next structure starts size + 1 later. For
				// example, with size 7 at i = 0, the type is data[1], dataTemp takes data[2..7]
				// and the loop moves to i = 8.
				for (int i = 0,len = data.length; i < len; i = i + size + 1){
					size = data[i];
					// i + size is the index of the structure's last byte and must be below len.
					// With len 10, i = 8 and size 2 it would need index 10, so parsing stops.
					if (size <= 0 || i + size >= len) break;
					int type = data[i+1];
					byte[] dataTemp = new byte[size-1];
					System.arraycopy(data,i+2,dataTemp,0,dataTemp.length);
					LogUtils.LOGD(TAG, "onLeScan: data-> "+HexTools.Hex2String(dataTemp));
					LogUtils.LOGD(TAG, "onLeScan: type = "+type);
					if(dataTemp.length > 2){
						//剔除前两位数据
						String model = new String(dataTemp, 2, dataTemp.length - 2);
						LogUtils.LOGD(TAG, "onLeScan: mModelname-> "+mModelName+", model-> "+model);
						// The AD type byte is signed, so 0xFF, manufacturer specific data, reads
						// as -1.
						if (type == -1){
							// In boot scan mode only "_OTA" devices whose model contains "ZJ-" are
							// considered, and the model must equal mModelName exactly before
							// scanning stops and a connection thread starts.
							if (mIsBootScan) {
								if (device.getName().contains("_OTA") && model.contains("ZJ-")) {
									if (mModelName.compareTo(model) == 0 && isTestDevice(devName)) {
										LogUtils.LOGD(TAG, "onLeScan: Match device, now stopScan.");
										stopScan();
										new Thread() {

											@Override public void run() {
												// This retries every 2 s with no limit until
												// VariableData.ConnectGatt is set, while the device
												// has no connected gatt in setup.
												while (null == VariableData.ConnectGatt) {
													LogUtils.LOGD(TAG, "onLeScan: now to connect.");
													if (!isGattConnect(device)) connect(device);
													SystemClock.sleep(2000);
												}
											}
										}.start();
									}
									// Any "_OTA" device with a "ZJ-" model ends processing of this
									// scan result, even when the model does not match.
									return;
								}
							}else {
							// A Rainbow-named device with the exact model stops the scan and
							// starts the bounded connection thread below.
							if (model.equals(mModelName) && isRainbowDev(devName)) {
								stopScan();
								LogUtils.LOGD(TAG, "onLeScan: is rainbow device, now to connect gatt.");
								new Thread() {
									@Override
									public void run() {
										LogUtils.LOGD(TAG, "onLeScan: Now to connect OTA device.");
										boolean isConnected = false;
										// connect runs for times 0 through 50, which is 51
										// attempts about 2 s apart, so it gives up after roughly
										// 100 s. No attempt is made while the device has a
										// connected gatt in setup.
										for (int times = 0; true; times++) {
											if (null != VariableData.ConnectGatt) {
												isConnected = true;
												break;
											}
											if (!isGattConnect(device)) connect(device);
											// 连接尝试超过50次后超时
											if (times >= 50) {
												LogUtils.LOGD(TAG, "onLeScan: Connect gatt timeout !!!");
												break;
											}
											SystemClock.sleep(2000);
										}
										LogUtils.LOGD(TAG, "onLeScan: Gatt isConnected = " + isConnected);
									}
								}.start();
								return;
							}
							// isTestDevice accepts every name, so any other device with the exact
							// model is bonded here.
							if (model.equals(mModelName) && isTestDevice(devName)) {
								boolean bond = device.createBond();
								LogUtils.LOGD(TAG, "onLeScan: bond = " + bond);
								if (bond) {
									stopScan();
									return;
								}
								// A refused bond still ends parsing of this scan result, but
								// scanning continues.
								break;
							}
						}}
					}
				}
				LogUtils.LOGD(TAG, "onLeScan: Exit.");

		}

		/**
		 * True only for a non-null name starting with the Rainbow prefix.
		 */
		private boolean isRainbowDev(String devName) {
			if (null == devName || !devName.startsWith(RAINBOW_C1_DEV_NAME_HEAD)) {
				return false;
			}
			return true;
		}

		/**
		 * Returns true for every name, so the checks that use it depend on their other conditions
		 * alone.
		 */
		private boolean isTestDevice(String devName) {
			return true;
		}

	}
}

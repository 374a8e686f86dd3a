/*
 * Scans for Bluetooth LE speakers, connects to one through the library's IHomeDevice and
 * IHomeTranslator objects, and keeps a cached ZenergyDevice model in step with it. Discovery fills
 * devicesList for 5.5 seconds, and zenergyConnect then picks an address from that set and creates
 * the translator whose receive callback feeds decodePacket. onConnected pushes the clock and date
 * and starts a Timer that re-reads the speaker every 5 seconds. Get methods send hex command
 * strings as bytes, and replies come back through the callback, where their group and opcode bytes
 * pick the model field to fill. Set methods pause the timer while writing and restart it 3 seconds
 * later, and registered observers hear of updates, on/off changes and repeated replies.
 */
package com.cylevel.zenergy.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.actions.ihome.IHomeDevice;
import com.actions.ihome.IHomeTranslator;
import com.actions.ihome.OnDataReceiveListener;
import com.google.gson.Gson;
import com.cylevel.zenergy.R;
import com.cylevel.zenergy.holder.LeDevice;
import com.cylevel.zenergy.holder.ZenergyDevice;
import com.cylevel.zenergy.utils.ConversionUtil;
import com.cylevel.zenergy.utils.IDeviceNotifier;
import com.cylevel.zenergy.utils.IDeviceSyncNotifier;
import com.cylevel.zenergy.utils.Logger;
import com.cylevel.zenergy.utils.iHomeCommand;
import com.cylevel.zenergy.utils.iHomeUtility;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared instance, created by getInstance and also acting as the observer subject; a
 * connection attempt needs a prior discovery, because zenergyConnect only searches devicesList.
 */
public class IBluetoothManager implements ISubjectInterface{

	private static String TAG = "Zenergy BLE manager";
	/**
	 * Created once by getInstance and never cleared here; resetInstance reinitializes its state
	 * instead of replacing it.
	 */
	private static IBluetoothManager bluetoothManager = null;
	public static String ZENERGY_PREF = "zenergy_android_info";
	/**
	 * Holds the bare address after onConnected, Gson JSON of the device after zenergyConnect, and
	 * null once a discovery starts.
	 */
	public static String CONNECTED_DEVICE = "zenergy_connected_device";
	public static String DEVICE_DATA = "zenergy_device_data";
	/**
	 * Static and shared by all callers; true from onConnected until onDisconnected or initIBLE,
	 * and it gates scheduling in both startPeriodicTimer overloads and in runPeriodicTimer.
	 */
	public static boolean speakerConnected = false;

	private Context mContext;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BluetoothGatt bluetoothGatt;
	private boolean mDiscoveryStarted;
	/**
	 * Devices from the latest scan; startDiscovery replaces it with an empty set each time, so
	 * zenergyConnect only sees devices from the last scan.
	 */
	private HashSet<LeDevice> devicesList;
	private Handler mHandler;
	/**
	 * Set to null by initIBLE and read by getSpeakerID; nothing else in this class assigns it.
	 */
	private String speakerID = null;
	/**
	 * Cleared by each zenergyConnect call and by resetInstance, while connectedDevice keeps the
	 * last match; getConnectedDevice prefers this one and falls back to the other.
	 */
	private BluetoothDevice currentDevice = null;
	private BluetoothDevice connectedDevice = null;
	/**
	 * 1 after onConnected, 0 at start and after onDisconnected.
	 */
	private int mConnectionStatus = 0;
	private IDeviceNotifier notifier;
	private IDeviceSyncNotifier syncNotifier;
	private ZenergyDevice zenergyDevice = null;
	private IHomeDevice iHomeDevice;
	/**
	 * Replaced on each successful address match in zenergyConnect; every get and set method does
	 * nothing while it is still null.
	 */
	private IHomeTranslator mIHomeTranslator;
	private iHomeUtility utility = null;
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so each startPeriodicTimer call builds a
	 * new one.
	 */
	private Timer syncTimer;
	/**
	 * Raised once at the end of every getNonHomeItems run, that is once per full sync pass.
	 */
	private int syncCount = 0;
	/**
	 * True only while the int overload of setCommandToSpeaker runs.
	 */
	private boolean inProcess = false;
	private int mConnectRetryTimes;
	
	/**
	 * Copy-on-write because the timer thread and the receive callback iterate it while other
	 * threads may register or unregister.
	 */
	List<IHomeObserver> observerList = new CopyOnWriteArrayList<IHomeObserver>();
	/**
	 * Last packet text and its repeat count, kept by decodePacket across calls; the timer's
	 * speaker-off branch also clears the count.
	 */
	String previousData = "";
	int prevCount = 0;

	/**
	 * Attached to iHomeDevice by doZenergyDiscovery and resetInstance; the library calls it when
	 * the link comes up or goes down.
	 */
	private IHomeDevice.OnConnectionListener mOnConnectionListener = new IHomeDevice.OnConnectionListener() {
		
		@Override
		public void onConnected(BluetoothDevice device) {
			Logger.i(TAG, "connected device " + device.getName());
			// The translator must learn its device before setNecessaryItems sends the time and
			// date through it, and only then does the sync timer start, 100 ms later.
			if (iHomeDevice != null) {
				mIHomeTranslator.setConnectedDevice(iHomeDevice);
				mConnectionStatus = 1;
				speakerConnected = true;
				SharedPreferences pref = mContext
						.getSharedPreferences(ZENERGY_PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				// Replaces the JSON written by zenergyConnect with the bare address string.
				edit.putString(CONNECTED_DEVICE, device.getAddress());
				edit.commit();
				notifier.deviceConnected();
				setNecessaryItems();
				startPeriodicTimer(100);
			}
		}
		
		@Override
		public void onDisconnected(BluetoothDevice device) {
			try {
				Logger.i(TAG, "disconnected device " + device.getName());
				// The translator is detached and the timer stopped before the notifier hears of
				// it, so no further sync pass is scheduled against the lost link.
				mIHomeTranslator.setConnectedDevice(null);
				stopPeriodicTimer();
				mConnectionStatus = 0;
				speakerConnected = false;
				notifier.deviceDisconnected();
			}catch (StackOverflowError e){
				
			}
		}
	};

	/**
	 * Filled from app resources by initIBLE and reloaded by each resetInstance; these are public
	 * statics that other classes read.
	 */
	public static int[] audio_command_values;
	public static String[] audio_mode_desc_values;
	public static int[] tone_command_values;
	public static int[] light_command_values;
	public static String[] light_mode_desc_values;
	public static int[] sleep_tone_values;
	public static String[] sleep_audio_mode_desc_values;
	public static int[] sleep_light_values;
	public static String[] sleep_light_mode_desc_values;
	public static int[] prewake_audio_command_values;
	public static String[] nap_audio_mode_desc_values;
	public static int[] prewake_tone_command_values;
	public static int[] prewake_light_command_values;

	/**
	 * Reached only through getInstance.
	 */
	private IBluetoothManager(Context context) {
		this.mContext = context;
		devicesList = new HashSet<LeDevice>();
		initIBLE(context);
	}

	/**
	 * Rebuilds all per-connection state: a new IHomeDevice, resource arrays, an empty model, a new
	 * Timer and a zero sync count; the connection listener is not attached here, which
	 * resetInstance and doZenergyDiscovery do afterwards.
	 */
	private void initIBLE(Context context) {
		// Built from the application context so the library object does not hold on to an
		// Activity.
		iHomeDevice = IHomeDevice.create(context.getApplicationContext());
		speakerConnected = false;
		this.speakerID = null;
		this.currentDevice = null;
		audio_command_values = context.getResources().getIntArray(
				R.array.audio_mode_commands);
		tone_command_values = context.getResources().getIntArray(
				R.array.audio_tone_commands);
		light_command_values = context.getResources().getIntArray(
				R.array.light_mode_commands);
		sleep_tone_values = context.getResources().getIntArray(
				R.array.sleep_tone_commands);
		sleep_light_values = context.getResources().getIntArray(
				R.array.sleep_light_commands);
		prewake_audio_command_values = context.getResources().getIntArray(
				R.array.prewake_audio_mode_commands);
		prewake_tone_command_values = context.getResources().getIntArray(
				R.array.prewake_audio_tone_commands);
		prewake_light_command_values = context.getResources().getIntArray(
				R.array.prewake_light_mode_commands);
		audio_mode_desc_values = context.getResources().getStringArray(
				R.array.audio_mode_desc);
		sleep_audio_mode_desc_values = context.getResources().getStringArray(
				R.array.sleep_audio_mode_desc);
		nap_audio_mode_desc_values = context.getResources().getStringArray(
				R.array.nap_audio_mode_desc);
		light_mode_desc_values = context.getResources().getStringArray(
				R.array.light_mode_desc);
		sleep_light_mode_desc_values = context.getResources().getStringArray(
				R.array.sleep_light_mode_desc);
		// A fresh model, so every cached value from an earlier connection is dropped.
		zenergyDevice = new ZenergyDevice();
		utility = new iHomeUtility();
		syncTimer = new Timer();
		syncCount = 0;
	}

	/**
	 * The context of the first call is kept for good; later calls ignore their argument.
	 */
	public static IBluetoothManager getInstance(Context context) {
		if (bluetoothManager == null) {
			bluetoothManager = new IBluetoothManager(context);
		}
		return bluetoothManager;
	}

	/**
	 * Stops the timer first so no old task runs against the new state; initIBLE swaps in a new
	 * IHomeDevice, so the listener has to be attached again, while the translator and the observer
	 * list are kept.
	 */
	public void resetInstance() {
		stopPeriodicTimer();
		initIBLE(this.mContext);
		this.currentDevice = null;
		this.iHomeDevice = getiHomeDevice();
		iHomeDevice.setOnConnectionListener(mOnConnectionListener);
	}

	public IHomeDevice getiHomeDevice() {
		if (iHomeDevice == null) {
			iHomeDevice = IHomeDevice.create(mContext.getApplicationContext());
		}
		return iHomeDevice;
	}

	public ZenergyDevice getZenergyDevice() {
		return zenergyDevice;
	}

	/**
	 * Start device discovery
	 * 
	 * @param notifier
	 */
	public void doZenergyDiscovery(IDeviceNotifier notifier) {
		this.notifier = notifier;
		// The listener is attached before scanning so the later connect, which reuses this
		// IHomeDevice, reports back to this class.
		this.iHomeDevice = getiHomeDevice();
		iHomeDevice.setOnConnectionListener(mOnConnectionListener);
		startDiscovery();
	}
	
	public void setDeviceNotifier(IDeviceNotifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * Start device discovery
	 */
	private void startDiscovery() {
		// A new set per scan drops devices seen in earlier scans, and the saved device is cleared
		// before anything is found.
		devicesList = new HashSet<LeDevice>();
		SharedPreferences pref = mContext.getSharedPreferences(ZENERGY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(CONNECTED_DEVICE, null);
		edit.commit();
		final BluetoothManager mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter mBluetoothAdapter = mBluetoothManager
				.getAdapter();
		// A Handler with no Looper argument binds to the calling thread, so this must run on a
		// thread that has a Looper, such as the main thread.
		this.mHandler = new Handler();
		this.mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Devices without a name, or whose name lacks the filter text, are ignored.
				if (device.getName() != null) {
					if (device.getName().indexOf("iHome iZBT") != -1) {
						
						LeDevice leDevice = new LeDevice();
						leDevice.setBluetoothDevice(device);
						leDevice.setSelected(false);
						
						// Repeated advertisements from the same device are skipped when LeDevice
						// equality finds it already in the set.
						if(devicesList!=null && devicesList.size() >= 0 && !devicesList.contains(leDevice)) {
							devicesList.add(leDevice);
						}
					}
				}
			}

		};

		// The scan lasts 5500 ms; the delayed task stops it and hands the set to the notifier,
		// with no error for a scan that found nothing.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			long SCAN_PERIOD = 5500;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// An empty set is still reported through deviceFoundSuccess.
					if (devicesList != null && devicesList.size() >= 0) {
						notifier.deviceFoundSuccess(devicesList);
					} else {
						notifier.deviceFoundError();
					}
				}
			}, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// With no adapter, or Bluetooth off, nothing is scanned and the notifier hears of it.
			notifier.deviceFoundError();
		}
	}
	
	/**
	 * Only asks the library to drop the current link; the new notifier then receives the
	 * deviceDisconnected call from onDisconnected.
	 */
	public void reconnectDevice(IDeviceNotifier notifier) {
		this.notifier = notifier;
		getiHomeDevice().disconnect(getConnectedDevice());
	}

	/**
	 * The timer is stopped so no sync pass sends commands while the new link is being set up.
	 */
	public void zenergyConnect(String address,IDeviceNotifier notifier) {
		// Stop Periodic Timer
		stopPeriodicTimer();
		
		this.notifier = notifier;
		
		zenergyConnect(address);
		
	}

	public void zenergyConnect(String address) {

		// Set default device; an address that is not in the scan set leaves none.
		this.currentDevice = null;
		if (devicesList != null) {
			for( LeDevice bleDevice : devicesList) {
				BluetoothDevice dev = bleDevice.getBluetoothDevice();
				// A substring match, not equality: a partial address matches, and with several
				// matches the first in HashSet iteration order wins.
				if (dev.getAddress().contains(address)) {
					this.currentDevice = dev; 
					SharedPreferences pref = mContext.getSharedPreferences(
							ZENERGY_PREF, Context.MODE_PRIVATE);
					this.connectedDevice = dev;
					SharedPreferences.Editor edit = pref.edit();
					Gson gson = new Gson();
					// Gson writes out the BluetoothDevice's fields; onConnected later overwrites
					// this with the address alone.
					String json = gson.toJson(dev);
					edit.putString(CONNECTED_DEVICE, json);
					edit.commit();
					break;
				}
			}
		}

		// Start connect to default device
		if (currentDevice != null) {
			// A new translator per connect attempt; its callback turns the bytes into hex text and
			// decodes each whitespace-separated token as one packet.
			mIHomeTranslator = IHomeTranslator.create(mContext,
					new OnDataReceiveListener() {
						@Override
						public void onDataReceive(byte[] data) {
							String[] pkts = ConversionUtil.bytesToHex(data).split("\\s");
							for(String pk : pkts){
								Logger.i(TAG, "data received "+pk);
								decodePacket(pk);
							}							
						}
					});

			// With no IHomeDevice the translator is still created, but no connect starts and the
			// notifier hears nothing.
			if (iHomeDevice != null)
				iHomeDevice.connect(currentDevice);

			Logger.i(TAG, "connecting device");

		} else {
			Logger.i(TAG, "connection failed");
			// No match in the scanned set leaves any earlier translator in place and reports a
			// disconnect.
			notifier.deviceDisconnected();
		}
	}

	/**
	 * Starts the library's own discovery; nothing in this class adds its results to devicesList.
	 */
	public void startScan() {
		iHomeDevice.startDiscovery();
	}

	/**
	 * Returns the live set itself, so callers see and can change the scan results.
	 */
	public HashSet getDeviceList() {
		return devicesList;
	}

	/**
	 * zenergyConnect searches whatever set is put here.
	 */
	public void setDevicesList(HashSet list) {
		devicesList = list;
	}

	public String getSpeakerID() {
		return speakerID;
	}

	public BluetoothDevice getConnectedDevice() {
		return currentDevice == null ? connectedDevice : currentDevice;
	}
	
	public void setConnectedDevice(BluetoothDevice device) {
		currentDevice = device;
		connectedDevice = device;
	}

	/**
	 * Sent on every connect: the phone's time, then the date, then the model's display time is
	 * refreshed locally.
	 */
	public void setNecessaryItems() {
		setTime(utility.getDeviceHours(), utility.getDeviceMinutes(),
				utility.getDeviceSeconds());
		setDate();
		setAppTime();
	}
	
	/**
	 * Sends the queries one at a time with 100 ms pauses, blocking its thread for about 1.1 s here
	 * plus up to 1.4 s in getNonHomeItems, so a pass fits inside the 5 s timer period. Replies are
	 * decoded as they arrive, so the audio mode tested below may be the one from an earlier pass
	 * rather than from this pass's getAudioMode.
	 */
	public void syncSpeaker() {
		try{
			getSpeakerState();
			Thread.sleep(100);
			getTime();
			Thread.sleep(100);
			getFWVersion();	
			Thread.sleep(100);
			getVolume();
			Thread.sleep(100);
			get12H24H();
			Thread.sleep(100);
			getLightMode();
			Thread.sleep(100);
			getLightBrightness();
			Thread.sleep(100);
			getAudioMode();
			Thread.sleep(100);
			getAudioTone();
			Thread.sleep(100);
			getLightMode();
			Thread.sleep(100);
			getRadioFrequency();
			Thread.sleep(100);
			// The protocol layer switches the speaker to radio to answer the country, so it is
			// asked only while the speaker plays FM (audio mode 3).
			if ("03".equals(zenergyDevice.getAudioMode())) {
				getRadioCountry();
				Thread.sleep(100);
			}
			getNonHomeItems();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the nap, then alarm, pre-alarm, pre-wake, sleep, snooze and sleep timer settings for
	 * id 1 and, on most models, id 2; setAppTime only updates the local model. Any exception
	 * silently ends the remaining queries, yet syncCount is still raised.
	 */
	private void getNonHomeItems(){
		try{
			getNapInfo();
			Thread.sleep(100);
			setAppTime();
			Thread.sleep(100);
			getAlarmInfo(1);
			Thread.sleep(100);
			getPreAlarmInfo(1);
			Thread.sleep(100);
			getPreWakeState(1);
			Thread.sleep(100);
			getSleepInfo(1);
			Thread.sleep(100);
			getSnooze(1);
			Thread.sleep(100);
			getSleepTimer(1);
			Thread.sleep(100);
			// Second alarm set is not queried for iZBT5
			if(getConnectedDevice().getName().indexOf("iHome iZBT5") == -1) {
				getAlarmInfo(2);
				Thread.sleep(100);
				getPreAlarmInfo(2);
				Thread.sleep(100);
				getPreWakeState(2);
				Thread.sleep(100);
				getSleepInfo(2);
				Thread.sleep(100);
				getSnooze(2);
				Thread.sleep(100);
				getSleepTimer(2);
			}
	}catch ( Exception e) {
			
		}
		syncCount ++;
	}
	
	/**
	 * Number of sync passes that reached their end since the last initIBLE.
	 */
	public int getSyncCount() {
		return syncCount ;
	}
	
	public Timer getSyncTimer() {
		return syncTimer;
	}
	
	/**
	 * Returns the current task, which is null after stopPeriodicTimer.
	 */
	public TimerTask getSyncTimerTask() {
		return timerTaskObj;
	}
	
	/**
	 * prevCount counts the packets in a row that equal the one before them; a differing packet
	 * resets it. On the fourth repeat the periodic sync stops, observers get noSync, and that
	 * packet is not decoded.
	 */
	private void decodePacket(String packet) {
		if(packet.equals(previousData)){
			prevCount ++;
			previousData = packet;
			if(prevCount == 4){
				stopPeriodicTimer();
				noSync();
				prevCount = 0;
				return;
			}
		} else {
			prevCount = 0;
		}
		previousData = packet;		
		System.out.println("split packet "+Arrays.toString(utility.splitStringEvery(packet, 2)));
		// Packets are read as two-character byte tokens: token 4 picks the group, token 5 the
		// opcode, and the payload starts at token 8. For example group 02 with opcode 83 stores
		// the volume from token 8.
		String[] pkts = utility.splitStringEvery(packet, 2);
		// A packet too short for the fields it claims throws an index error that is caught below;
		// fields already set before the throw keep their new values.
		try{
			if(pkts[4].equalsIgnoreCase("00")){
				if(pkts[5].equalsIgnoreCase("83")){
					zenergyDevice.setFirmware(utility.convertToString(pkts[8])+"."+utility.convertToString(pkts[9]));
				}
				// The speaker-state reply is the only one that notifies observers at once, and the
				// periodic timer reads this flag to choose between a full sync and a state check.
				if(pkts[5].equalsIgnoreCase("90")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01"))
						zenergyDevice.setSpeakerState(true);
					else
						zenergyDevice.setSpeakerState(false);
					notifyObserverForSpeakerState();
				}
				if(pkts[5].equalsIgnoreCase("92")){
					zenergyDevice.setAudioMode(utility.convertToString(pkts[8]));
				}
				// Token 8 is the item id; any id other than 01 goes to slot 2, with the single
				// value from token 9.
				if(pkts[5].equalsIgnoreCase("95")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						zenergyDevice.setSleepTimerInfo1(utility.convertToString(pkts[9]));
					}else{
						zenergyDevice.setSleepTimerInfo2(utility.convertToString(pkts[9]));
					}
				}
				if(pkts[5].equalsIgnoreCase("97")){
					zenergyDevice.setAudioTone(utility.convertToString(pkts[8]));
				}
			}
			// Group 01 replies keep the converted id from token 8 as the first pipe-separated
			// field: alarms take tokens 8 to 17, pre-alarms 8 to 14, snooze 8 and 9.
			if(pkts[4].equalsIgnoreCase("01")){
				if(pkts[5].equalsIgnoreCase("85")){
					// Any id other than 01 lands in the second alarm slot.
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14]) + "|" + utility.convertToString(pkts[15]) 
								+ "|" + utility.convertToString(pkts[16])+ "|" + utility.convertToString(pkts[17]));
						zenergyDevice.setAlarmInfo1(val);	
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14]) + "|" + utility.convertToString(pkts[15]) 
								+ "|" + utility.convertToString(pkts[16])+ "|" + utility.convertToString(pkts[17]));
						zenergyDevice.setAlarmInfo2(val);
					}		
				}
				if(pkts[5].equalsIgnoreCase("87")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14]) );
						zenergyDevice.setPreAlarmInfo1(val);
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14]) );
						zenergyDevice.setPreAlarmInfo2(val);
					}
					
				}
				if(pkts[5].equalsIgnoreCase("89")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]));
						zenergyDevice.setSnooze1(val);
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]));
						zenergyDevice.setSnooze2(val);
					}
					
				}
				if(pkts[5].equalsIgnoreCase("8D")){
					String val = utility.convertToString(pkts[8]);
					zenergyDevice.setTimeFormat(val);
				}
				// Group 01 opcode 90 is sleep info, eleven fields from tokens 8 to 18, distinct
				// from group 00 opcode 90, because group and opcode must both match.
				if(pkts[5].equalsIgnoreCase("90")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14])
								+ "|" + utility.convertToString(pkts[15]) + "|" + utility.convertToString(pkts[16]) + "|" + utility.convertToString(pkts[17]) + "|" + utility.convertToString(pkts[18]));
						zenergyDevice.setSleepInfo1(val);
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) 
								+ "|" + utility.convertToString(pkts[12]) + "|" + utility.convertToString(pkts[13]) + "|" + utility.convertToString(pkts[14])
								+ "|" + utility.convertToString(pkts[15]) + "|" + utility.convertToString(pkts[16]) + "|" + utility.convertToString(pkts[17]) + "|" + utility.convertToString(pkts[18]));
						zenergyDevice.setSleepInfo2(val);
					}
					
				}
				// Writes the same sleep timer slots as group 00 opcode 95, but with four fields;
				// whichever reply arrives later wins.
				if(pkts[5].equalsIgnoreCase("9A")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) );
						zenergyDevice.setSleepTimerInfo1(val);
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]) );
						zenergyDevice.setSleepTimerInfo2(val);
					}
					
				}
				if(pkts[5].equalsIgnoreCase("96")){
					if(utility.convertToString(pkts[8]).equalsIgnoreCase("01")){
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) );
						zenergyDevice.setPreWakeState1(val);
					}else{
						String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) );
						zenergyDevice.setPreWakeState2(val);
					}
					
				}
				
				// Nap has no id branch; its four fields from tokens 8 to 11 fill one slot.
				if(pkts[5].equalsIgnoreCase("98")){
					String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) + "|" + utility.convertToString(pkts[10]) + "|" + utility.convertToString(pkts[11]));
					zenergyDevice.setNapInfo(val);
				}
				
			}
			if(pkts[4].equalsIgnoreCase("02")){
				if(pkts[5].equalsIgnoreCase("83")){
					zenergyDevice.setVolume(utility.convertToString(pkts[8]));
				}
			}
			if(pkts[4].equalsIgnoreCase("04")){
				if(pkts[5].equalsIgnoreCase("81")){
					zenergyDevice.setLightMode(utility.convertToString(pkts[8]));
					// The colour takes tokens 9 to 11 unconverted: tokens FF, 80 and 00 give
					// "#FF8000".
					zenergyDevice.setLightColor("#"+pkts[9]+pkts[10]+pkts[11]);
				}
				if(pkts[5].equalsIgnoreCase("83")){
					zenergyDevice.setBrightness(utility.convertToString(pkts[8]));
				}
			}
			if(pkts[4].equalsIgnoreCase("05")){
				if(pkts[5].equalsIgnoreCase("81")){
					zenergyDevice.setRadioCountry(utility.convertToString(pkts[8]));
					
				}
				if(pkts[5].equalsIgnoreCase("83")){
					// Stored as two pipe-separated fields from tokens 8 and 9.
					String val = (utility.convertToString(pkts[8]) + "|" + utility.convertToString(pkts[9]) );
					zenergyDevice.setRadioFrequency(val);
				}
			}
		}catch( Exception e) {
			// Decode errors are only printed; the packet is already in previousData, so it still
			// counts toward repeat detection.
			System.out.println("error during decode " + e.getMessage());
		}
	}
	
	/* Get commands */
	public void getTime() {
		// Each get sends nothing while the translator is null. BigInteger.toByteArray drops
		// leading zero bytes and adds a 0x00 sign byte when the first byte is 80 or higher: "0102"
		// sends 01 02, "0001" sends 01, "FF01" sends 00 FF 01.
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_TIME, 16)
					.toByteArray());
		}
	}

	public void getFWVersion() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_FW_VERSION,
					16).toByteArray());
		}
	}

	public void getLightMode() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_LIGHT_MODE,
					16).toByteArray());
		}
	}

	public void getLightBrightness() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(
					iHomeCommand.GET_LIGHT_BRIGHTNESS, 16).toByteArray());
		}
	}

	public void getVolume() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_VOLUME, 16)
					.toByteArray());
		}
	}

	public void getAudioMode() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_AUDIO_MODE,
					16).toByteArray());
		}
	}

	public void getAudioTone() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_AUDIO_TONE,
					16).toByteArray());
		}
	}

	/**
	 * The id is appended as "0" plus its decimal digits, so 1 adds "01", while 12 would add "012",
	 * three characters.
	 */
	public void getAlarmInfo(int alarmId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(
					iHomeCommand.GET_ALARM_INFO + "0" + alarmId, 16)
					.toByteArray());
		}
	}

	public void getPreAlarmInfo(int prealarmId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(
					iHomeCommand.GET_PRE_ALARM_INFO + "0" + prealarmId, 16)
					.toByteArray());
		}
	}

	public void getPreWakeState(int prewakeId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(
					iHomeCommand.GET_PRE_WAKE_INFO + "0" + prewakeId, 16)
					.toByteArray());
		}
	}

	public void getSleepInfo(int sleepId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_SLEEP_INFO
					+ "0" + sleepId, 16).toByteArray());
		}
	}

	public void getSnooze(int snoozeId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_SNOOZE + "0"
					+ snoozeId, 16).toByteArray());
		}
	}

	/**
	 * Not part of syncSpeaker; only sent when a caller asks for it.
	 */
	public void getDSTState() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_DST_STATE, 16)
					.toByteArray());
		}
	}

	public void get12H24H() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_12H_24H, 16)
					.toByteArray());
		}
	}

	/**
	 * The nap query always asks for id 01.
	 */
	public void getNapInfo() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_NAP_INFO+"01", 16)
					.toByteArray());
		}
	}

	public void getSleepTimer(int sleepTimerId) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_SLEEP_TIMER+"0"+sleepTimerId, 16)
					.toByteArray());
		}
	}

	public void getSpeakerState() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_SPEAKER_STATE, 16)
					.toByteArray());
		}
	}

	public void getRadioCountry() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_RADIO_COUNTRY, 16)
					.toByteArray());
		}
	}

	public void getRadioFrequency() {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.GET_FM_FREQ, 16)
					.toByteArray());
		}
	}

	/* Set commands */
	public void setCommandToSpeaker(String function, int value) {
		inProcess = true;
		stopPeriodicTimer();
		if (mIHomeTranslator != null) {
			if (function.equalsIgnoreCase("setAudioMode"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_AUDIO_MODE+convertValueToHex(value),16).toByteArray());
			else if (function.equalsIgnoreCase("setAudioTone"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_AUDIO_TONE+convertValueToHex(value),16).toByteArray());
			else if (function.equalsIgnoreCase("setVolume"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_VOLUME+convertValueToHex(value),16).toByteArray());
			else if (function.equalsIgnoreCase("setLightBrightness"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_LIGHT_BRIGHTNESS+convertValueToHex(value),16).toByteArray());
			else if (function.equalsIgnoreCase("switchOffSpeaker")) {
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SWITCH_OFF_SPEAKER+convertValueToHex(value),16).toByteArray());
				try{
					// After the switch-off command, the 100 ms pause comes before the state query,
					// whose reply sets the model's speaker state and notifies observers.
					Thread.sleep(100);
				}catch(Exception e) {}
				
				getSpeakerState();
			}
		}
		// Restarted even when nothing was sent, though no task is scheduled while speakerConnected
		// is false.
		startPeriodicTimer(3000);
		inProcess = false;
	}

	/**
	 * The data string is appended to the command text as further hex digits; a non-hex character
	 * makes BigInteger throw NumberFormatException, which is not caught here. This overload leaves
	 * inProcess untouched.
	 */
	public void setCommandToSpeaker(String function, String data) {
		stopPeriodicTimer();
		if (mIHomeTranslator != null) {
			if (function.equalsIgnoreCase("setAlarm"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_ALARM + data, 16)	.toByteArray());
			else if (function.equalsIgnoreCase("setPreAlarm"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_PRE_ALARM + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setSnooze"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_SNOOZE + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setPreWake"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_PRE_WAKE + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setSleep"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_SLEEP + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setSleepTimer"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_SLEEP_TIMER + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setNap"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_NAP + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setLightMode"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_LIGHT_MODE + data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setPreAlarmTonePreview"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_PRE_ALARM_TONE_PREVIEW+ data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setPreAlarmLightPreview"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_PRE_ALARM_LIGHT_PREVIEW+ data, 16).toByteArray());
			else if (function.equalsIgnoreCase("setFMFreq"))
				mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_FM_FREQ + data, 16).toByteArray());
		}
		startPeriodicTimer(3000);
		
	}

	/**
	 * Sends hour, minute and second as three two-character fields after the command prefix.
	 */
	public void setTime(int hour, int minute, int second) {
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_TIME
					+ convertValueToHex(hour) + convertValueToHex(minute)
					+ convertValueToHex(second), 16).toByteArray());
		}
	}

	/**
	 * The year is the two decimal digits from "yy", appended as they are, while month, day and
	 * weekday go through convertValueToHex. Calendar months run 0 to 11, so December gives 11 + 1
	 * = 12, and DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Sunday becomes 0.
	 */
	public void setDate() {
		DateFormat df = new SimpleDateFormat("yy");
		String year = df.format(Calendar.getInstance().getTime());
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int weekNo = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if (mIHomeTranslator != null) {
			mIHomeTranslator.send(new BigInteger(iHomeCommand.SET_DATE + year
					+ convertValueToHex(month) + convertValueToHex(day)
					+ convertValueToHex(weekNo), 16).toByteArray());
		}
	}

	/**
	 * Only updates the local model; minutes under 10 get a leading zero, so 7 shows as "07" next
	 * to the display hour and AM/PM text.
	 */
	public void setAppTime() {
		zenergyDevice.setTime(utility.getDisplayDeviceHours()
				+ ":"
				+ (("" + utility.getDeviceMinutes()).length() == 1 ? "0"
						+ utility.getDeviceMinutes() : ""
						+ utility.getDeviceMinutes()) + " "
				+ utility.getDisplayDeviceAMPM());
	}

	// Converts to hex, padding single-digit results with a leading 0
	private String convertValueToHex(int actualValue) {
		iHomeUtility utility = new iHomeUtility();
		String tempValue = utility.convertToHex(actualValue);
		if (tempValue.length() == 1)
			tempValue = "0" + tempValue;
		return tempValue;
	}

	

	private Handler handler;
	
	Runnable speakerRunnable = new Runnable() {
		@Override
		public void run() {
			syncSpeaker();
		}
	};
	
	/**
	 * A one-shot sync 1.5 s later, run on the Handler's thread rather than the timer thread; it
	 * does nothing while no speaker is connected.
	 */
	public void runPeriodicTimer() {
		if (speakerConnected) {
			handler = new Handler();
			handler.postDelayed(speakerRunnable, 1500);
		}
	}
	
	/**
	 * Initial task running a bare sync; each startPeriodicTimer call replaces it.
	 */
	TimerTask timerTaskObj = new TimerTask() {

		@Override
		public void run() {
			syncSpeaker();
		}
	};

	/**
	 * Same as the int overload with a fixed 1000 ms first delay. Each tick either runs a full sync
	 * and then notifies observers, before every reply may have arrived, or, with the speaker off,
	 * only asks for its state.
	 */
	public void startPeriodicTimer() {
		stopPeriodicTimer();
		syncTimer = new Timer();
		timerTaskObj = new TimerTask() {

		@Override
		public void run() {
			if (zenergyDevice != null && zenergyDevice.isSpeakerState()) {
				syncSpeaker();
				notifyObservers();
			} else {
				// The off speaker answers the same state reply each time, which is no sign of a
				// lost sync, so the repeat count starts again.
				prevCount = 0;
				getSpeakerState();
				notifyObserverForSpeakerState();
			}
		}
		};
		// With no speaker connected a new Timer exists but has no task.
		if (speakerConnected)
		syncTimer.schedule(timerTaskObj, 1000, 5000);
	}

	/**
	 * The first sync runs after delayMillis. The period stays at 5000 ms.
	 */
	public void startPeriodicTimer(int delayMillis) {
		// A scheduled TimerTask or cancelled Timer cannot be scheduled again, so both are
		// cancelled here and rebuilt below.
		stopPeriodicTimer();
		syncTimer = new Timer();
		timerTaskObj = new TimerTask() {

		@Override
		public void run() {
			// The on/off choice uses the cached state from the last decoded speaker-state reply.
			if (zenergyDevice != null && zenergyDevice.isSpeakerState()) {
				syncSpeaker();
				notifyObservers();
			} else {
				// The off speaker answers the same state reply each time, which is no sign of a
				// lost sync, so the repeat count starts again.
				prevCount = 0;
				getSpeakerState();
				notifyObserverForSpeakerState();
			}
		}
		};
		if (speakerConnected)
			syncTimer.schedule(timerTaskObj, delayMillis, 5000);
	}

	/**
	 * cancel does not interrupt a pass already running, and repeated calls do nothing once both
	 * fields are null.
	 */
	public void stopPeriodicTimer() {
		if (syncTimer != null){
			syncTimer.cancel();
			syncTimer = null;
		}
		if (timerTaskObj != null){
			timerTaskObj.cancel();
			timerTaskObj = null;
		}
	}

	/**
	 * Reads the static flag, so it reflects the last connect or disconnect callback.
	 */
	public boolean isDeviceConnected() {
		return speakerConnected;
	}

	/**
	 * Serializes the model as last decoded, without querying the speaker.
	 */
	public String devicetoJson() {
		Gson gson = new Gson();
		return gson.toJson(getZenergyDevice(), ZenergyDevice.class);
	}

	@Override
	public void register(IHomeObserver obj) {
		// Duplicates, judged by equals, are added only once.
		if (!observerList.contains(obj)) {
			observerList.add(obj);
		}
	}

	@Override
	public void unregister(IHomeObserver obj) {
		observerList.remove(obj);
	}

	@Override
	public void notifyObservers() {
		// Observers run on the timer thread. The list is copied on write, so registering or
		// unregistering meanwhile does not disturb the iteration.
		for (IHomeObserver observer : observerList) {
			observer.update();
		}
	}
	
	@Override
	public void notifyObserverForSpeakerState() {
		// Reached both from the receive callback and from the timer thread.
		for (Iterator<IHomeObserver> itr = observerList.iterator(); itr.hasNext();) {
			IHomeObserver observer = itr.next();
			observer.updateSpeakerState();
		}
	}
	
	@Override
	public void noSync() {
		for (IHomeObserver observer : observerList) {
			observer.noSync();
		}
	}
}

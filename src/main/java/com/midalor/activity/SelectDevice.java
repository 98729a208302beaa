/*
 * Lets the user scan for Bluetooth devices, pair with one and queue a task carrying it on
 * TaskService, and also stores three hint preferences. onCreate registers mReceiver for discovery
 * results. onResume builds the list, title bar and checkboxes and reads back the saved hint flags.
 * Found devices go into two parallel lists: mArrayAdapter holds the display text and mDeviceList
 * holds the device objects, at equal indexes. A tap pairs the device and starts the task, whose
 * replies come back through mHandler; mHandler sets the static bluetooth_device_state, which
 * decides what the next tap does.
 */
package com.midalor.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.AdapterBluetoothDevice;
import com.midalor.task.Task;
import com.midalor.task.TaskService;
import com.midalor.util.ClsUtils;
import com.midalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Set;

public class SelectDevice extends BaseActivity implements AdapterView.OnItemClickListener {
	private ViewTitleBar viewTitleBar;
	private ImageView updateTimeImageView;
	private Animation operatingAnim;
	private SharedPreferences sp;
	private boolean isvibrate, isvoice, isnotification;
	private CheckBox Bluetooth_vibration_checkbox, Bluetooth_voice_checkbox,
			Bluetooth_notice_checkbox;
	private ListView mDevList;
	private AdapterBluetoothDevice adapterbluetoothdevice;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code sent with the system enable-Bluetooth intent in initBroadcastReceiver.
	 */
	private final int REQUES_BT_ENABLE_CODE = 123;
	/**
	 * Display strings of the form name, newline, address, one per entry of mDeviceList at the same
	 * index. The list adapter is constructed with this list and is handed it again by setData in
	 * mHandler.
	 */
	private ArrayList<String> mArrayAdapter = new ArrayList<String>();

	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	/**
	 * Last device that pair() accepted; it is set on every path where pair's result becomes true.
	 */
	private static BluetoothDevice remoteDevice = null;
	/**
	 * Connection state written by mHandler from msg.arg1. It starts at 3, so the first tap tries
	 * to pair. Being static, it outlives this activity instance.
	 */
	public static int bluetooth_device_state = 3;
	static final String ACTION_BLUETOOTHBC = "android.bluetooth.device.action.PAIRING_REQUEST";
	/**
	 * Each newly found device is appended to both lists together, so their indexes stay aligned. A
	 * device already in mDeviceList is skipped, so repeated ACTION_FOUND broadcasts for it add no
	 * duplicate row. When discovery finishes, the refresh icon's spin is stopped.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (!mDeviceList.contains(device)) {
					mArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
					mDeviceList.add(device);
					adapterbluetoothdevice.notifyDataSetChanged();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				if (null != updateTimeImageView && null != operatingAnim
						&& operatingAnim.hasStarted()) {
					updateTimeImageView.clearAnimation();
				}
			}
		}
	};
	/**
	 * msg.arg1 is stored as the state before the switch, so even a value outside 1 to 3 changes
	 * what onItemClick does. States 1 and 2 select row 0 and hand the list over again. State 3
	 * empties both lists together and clears the selection. Any exception is printed and dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				BluetoothDevice dev = (BluetoothDevice) msg.obj;
				// arg1: 1 and 2 are connected states, 3 is disconnected
				bluetooth_device_state = msg.arg1;
				switch (msg.arg1) {
				case 1:
					adapterbluetoothdevice.select(0);
					adapterbluetoothdevice.setData(mArrayAdapter);

					break;
				case 2:
					adapterbluetoothdevice.select(0);
					adapterbluetoothdevice.setData(mArrayAdapter);
					adapterbluetoothdevice.notifyDataSetChanged();
					break;
				case 3:
					mArrayAdapter.clear();
					mDeviceList.clear();
					adapterbluetoothdevice.select(-1);
					adapterbluetoothdevice.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_search);
		initDatas();
		initBroadcastReceiver();
	}

	/**
	 * With no adapter it only shows a toast and registers nothing, which is why onDestroy
	 * unregisters only when mBluetoothAdapter is non-null. If Bluetooth is off, it asks the system
	 * to enable it but registers the receiver right away without waiting for the answer.
	 */
	private void initBroadcastReceiver(){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null == mBluetoothAdapter) {
			ToastUtil.showToast(SelectDevice.this,
					R.string.your_phone_no_bluetooth, 3000);
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUES_BT_ENABLE_CODE);
			}
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			SelectDevice.this.registerReceiver(mReceiver, filter);
		}
	}
	/**
	 * Runs on every onResume, so each resume looks up the views again and builds a fresh
	 * AdapterBluetoothDevice over the same mArrayAdapter list, which keeps the rows already found.
	 */
	private void initViews() {
		Bluetooth_vibration_checkbox = (CheckBox) findViewById(R.id.Bluetooth_vibration_checkbox);
		Bluetooth_voice_checkbox = (CheckBox) findViewById(R.id.Bluetooth_voice_checkbox);
		Bluetooth_notice_checkbox = (CheckBox) findViewById(R.id.Bluetooth_notice_checkbox);
		mDevList = (ListView) findViewById(R.id.devList);
		mDevList.setOnItemClickListener(this);
		adapterbluetoothdevice = new AdapterBluetoothDevice(
				SelectDevice.this, mArrayAdapter);
		mDevList.setAdapter(adapterbluetoothdevice);
		viewTitleBar = (ViewTitleBar) findViewById(R.id.viewtitle_baby_bluetooth_search);
		updateTimeImageView = viewTitleBar.getRightImageView();
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.update_time_rotate_anime);
		// Linear interpolation keeps the refresh icon spinning at a steady speed, without easing
		// in or out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	private void initDatas() {
		// Same preferences file that StartActivity reads its login flags from.
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
	}

	/**
	 * Runs on each onResume right after initViews, attaching listeners to the newly looked-up
	 * views.
	 */
	private void initProcessData() {
		viewTitleBar.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scan starts only when none is running, so repeated taps don't restart it. The
				// animation is cleared first if it has already run, so startAnimation begins it
				// from the start.
				if (null != mBluetoothAdapter && !mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.startDiscovery();
					if (null != updateTimeImageView && null != operatingAnim) {
						if (operatingAnim.hasStarted()) {
							updateTimeImageView.clearAnimation();
						}
						updateTimeImageView.startAnimation(operatingAnim);
					}
				}
			}
		});
		viewTitleBar.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDevice.this.finish();
			}
		});
		// Each checkbox writes its new checked state with commit, which writes synchronously, so
		// the next onResume reads back the value just set.
		Bluetooth_vibration_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Bluetooth_vibration_checkbox.isChecked()) {
					sp.edit().putBoolean("BLUETOOTH_HINT_VIRATE", true)
							.commit();
				} else {
					sp.edit().putBoolean("BLUETOOTH_HINT_VIRATE", false)
							.commit();
				}
			}
		});
		Bluetooth_voice_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Bluetooth_voice_checkbox.isChecked()) {
					sp.edit().putBoolean("BLUETOOTH_HINT_VOICE", true)
							.commit();
				} else {
					sp.edit().putBoolean("BLUETOOTH_HINT_VOICE", false)
							.commit();
				}
			}
		});
		Bluetooth_notice_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Bluetooth_notice_checkbox.isChecked()) {
					sp.edit().putBoolean("BLUETOOTH_HINT_ISNOTIFICATION",
							true).commit();
				} else {
					sp.edit().putBoolean("BLUETOOTH_HINT_ISNOTIFICATION",
							false).commit();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		initProcessData();
		// Missing keys default to false, so every hint starts unchecked.
		isvibrate = sp.getBoolean("BLUETOOTH_HINT_VIRATE", false);
		isvoice = sp.getBoolean("BLUETOOTH_HINT_VOICE", false);
		isnotification = sp
				.getBoolean("BLUETOOTH_HINT_ISNOTIFICATION", false);
		Bluetooth_vibration_checkbox.setChecked(isvibrate);
		Bluetooth_voice_checkbox.setChecked(isvoice);
		Bluetooth_notice_checkbox.setChecked(isnotification);
	}

	private void findDevice() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				mArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				mDeviceList.add(device);
			}
		}
		adapterbluetoothdevice.notifyDataSetChanged();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered when the phone has Bluetooth
		if (null != mBluetoothAdapter) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// State 3 means disconnected, so the tap pairs. States 1 and 2 only show a toast, and any
		// other value does nothing.
		if (bluetooth_device_state == 3) {

			// pair expects the device's address (toString gives it masked on newer Android)
			if (pair(mDeviceList.get(arg2).getAddress(), "1234")) {
				// Only after pair succeeds does it start TaskService with mHandler for replies and
				// queue a task with code 2 carrying the tapped device. arg2 indexes mDeviceList
				// because that list parallels the displayed one. Exceptions here are swallowed.
				try {
					TaskService.start(SelectDevice.this, mHandler);
					TaskService.newTask(new Task(mHandler, 2,
							new Object[] { mDeviceList.get(arg2) }));
				} catch (Exception e) {
				}
			}
		} else if (bluetooth_device_state == 1 || bluetooth_device_state == 2) {
			ToastUtil.showToast(SelectDevice.this,
					R.string.bluetooth_device_connected, 3000);
		}

	}

	/**
	 * Works from the address alone through the default adapter. It cancels discovery, turns
	 * Bluetooth on if it is off, then runs the ClsUtils calls with the given PIN. An invalid
	 * address is only logged. It returns false only when every attempted call sequence throws and
	 * the device is still not bonded afterwards.
	 */
	public static boolean pair(String devAdd, String strPsw) {
		boolean result = false;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		bluetoothAdapter.cancelDiscovery();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) {
			Log.d("mylog", "devAdd un effient!");
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(devAdd);
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

			try {
			 Log.d("mylog", "NOT BOND_BONDED");
			 ClsUtils.autoBond(device.getClass(), device, "1234");
			 ClsUtils.createBond(device.getClass(), device);
			 ClsUtils.setPin(device.getClass(), device, strPsw);
			 ClsUtils.cancelPairingUserInput(device.getClass(), device);
			 remoteDevice = device;
			 result = true;
			} catch (Exception e) {
				Log.d("mylog", "setPiN failed!");
				e.printStackTrace();
			}

		} else {
			Log.d("mylog", "HAS BOND_BONDED");
			try{
				ClsUtils.autoBond(device.getClass(), device, "1234");
				ClsUtils.createBond(device.getClass(), device);
				ClsUtils.setPin(device.getClass(), device, strPsw);
				ClsUtils.cancelPairingUserInput(device.getClass(), device);
				remoteDevice = device;
				result = true;
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		// Bond state is read again after the calls above. A device that is not bonded yet gets one
		// more autoBond and createBond pass, while a bonded one is accepted directly.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
			 ClsUtils.autoBond(device.getClass(), device, "1234");
			 ClsUtils.createBond(device.getClass(), device);
			 remoteDevice = device;
			 result = true;
			} catch (Exception e) {
			}

		} else {
			remoteDevice = device; 
			result = true;
		}
		return result;
	}
}

/*
 * Android service that keeps a Bluetooth RFCOMM link to one device, reconnects it and alerts the
 * user when it drops. Callers queue a Task with newTask; TaskThread takes the device from the
 * first task and starts ConnectThread, which connects and hands the socket to the reading
 * ConnectedThread. While idle, TaskThread posts message 4 to mServiceHandler about every 10
 * seconds, and a failing reader posts it at once. The handler reports the link state to the
 * activity handler set by start and, with no link, raises the alarms chosen in preferences and
 * requeues the last device. When no activity handler is set, these checks do nothing.
 */
package com.midalor.task;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.midalor.R;
import com.midalor.activity.SelectDevice;
import com.midalor.application.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskService extends Service {

	private final String TAG = "TaskService";

	public static final int BT_STAT_UNKNOWN = 3;
	public static final int BT_STAT_WAIT = 0;
	public static final int BT_STAT_CONN = 1;
	public static final int BT_STAT_ONLINE = 2;

	/**
	 * Read by the reader thread after its socket fails; only while this is true does a failure
	 * post a link check.
	 */
	private boolean isServerMode = true;

	private TaskThread mThread;

	private Vibrator mVibrator01;

	private MediaPlayer mMediaPlayer;

	/**
	 * Last device a connection was started for; the link check requeues it so a dropped link is
	 * retried.
	 */
	private BluetoothDevice bluetoothdevice;

	/**
	 * Static, so tasks queued before the service starts are kept; newTask and TaskThread both lock
	 * on the list itself.
	 */
	private static ArrayList<Task> mTaskList = new ArrayList<Task>();
	/**
	 * Static and set by start, so the most recent caller receives the status messages.
	 */
	private static Handler mActivityHandler;

	private BluetoothAdapter mBluetoothAdapter;
	private ConnectThread mConnectThread;
	/**
	 * Each thread's cancel sets its own field back to null; the link check reads these fields to
	 * tell online from connecting.
	 */
	private ConnectedThread mCommThread;

	private SharedPreferences sp;

	private boolean isvibrate;

	private boolean isvoice;

	private boolean isnotification = false;

	private NotificationManager notificationmanager;

	// Handles link checks: reports the current link state and alerts the user when the link is lost
	private Handler mServiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Preference flags are reread on every check, so a changed setting applies from the
			// next check on.
			case 4:
				Message hanMsg;
				isvibrate = sp.getBoolean("BLUETOOTH_HINT_VIRATE",
						false);
				isvoice = sp
						.getBoolean("BLUETOOTH_HINT_VOICE", false);
				isnotification = sp.getBoolean(
						"BLUETOOTH_HINT_ISNOTIFICATION", false);
				if (mActivityHandler != null) {
					hanMsg = mActivityHandler.obtainMessage();
					hanMsg.what = msg.what;
					// A live reader counts as online (arg1 1) and a live connector as connecting
					// (arg1 2); in both cases the ringtone, vibration and notifications are
					// stopped. Otherwise arg1 is 3 and the alerts start.
					if (mCommThread != null && mCommThread.isAlive()) {
						hanMsg.obj = mCommThread.getRemoteDevice();
						hanMsg.arg1 = 1;
						stop();
						mVibrator01.cancel();
						if (notificationmanager != null) {
							notificationmanager.cancelAll();
						}
					} else if (mConnectThread != null
							&& mConnectThread.isAlive()) {
						hanMsg.obj = mConnectThread.getDevice();
						hanMsg.arg1 = 2;
						stop();
						mVibrator01.cancel();
						if (notificationmanager != null) {
							notificationmanager.cancelAll();
						}
					} else {

						hanMsg.arg1 = 3;
						if (isvoice && mBluetoothAdapter.isEnabled()) {
							startAlarm();
						}
						if (isvibrate && mBluetoothAdapter.isEnabled()) {
							// The pattern waits 100 ms, vibrates 10 ms, pauses 100 ms and vibrates
							// 1000 ms; repeat index 1 loops from the 10 ms step until cancel is
							// called.
							mVibrator01.vibrate(
									new long[] { 100, 10, 100, 1000 }, 1);
						}
						if (isnotification && mBluetoothAdapter.isEnabled()) {

							bluetooth_Notification();
						}
						if (bluetoothdevice != null) {
							// TaskThread reads only mParams[0] from this task, so the device must
							// come first.
							newTask(new Task(mActivityHandler,
									2,
									new Object[] { bluetoothdevice }));
						}
					}
					mActivityHandler.sendMessage(hanMsg);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Without an adapter, sp, the vibrator and TaskThread are never set up, so no connections or
	 * link checks happen.
	 */
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Your device is not support Bluetooth!");
		} else {
			sp = this.getSharedPreferences("preferences_key",
					Context.MODE_PRIVATE);
			mVibrator01 = (Vibrator) getApplication().getSystemService(
					Service.VIBRATOR_SERVICE);
			mThread = new TaskThread();
			mThread.start();
		}
	}

	// Stopping the service ends the link checks and the link, and silences the alerts. A link
	// closed here sends no check.
	@Override
	public void onDestroy() {
		isServerMode = false;
		if (mThread != null) {
			mThread.cancel();
			// Interrupting wakes TaskThread from its 200 ms sleep, so it sees isRun false and
			// exits promptly.
			mThread.interrupt();
			mVibrator01.cancel();
		}
		if (mConnectThread != null) {
			mConnectThread.cancel();
		}
		if (mCommThread != null) {
			mCommThread.cancel();
		}
		// Drops link checks already queued, so none can restart the alarm or requeue a device
		// after shutdown.
		mServiceHandler.removeMessages(4);
		stop();
		if (notificationmanager != null) {
			notificationmanager.cancelAll();
		}
		super.onDestroy();
	}

	/**
	 * Stores the handler before the service starts, so it is in place for the first link check.
	 */
	public static void start(Context c, Handler handler) {
		mActivityHandler = handler;
		Intent intent = new Intent(c, TaskService.class);
		c.startService(intent);
	}

	public static void stop(Context c) {
		Intent intent = new Intent(c, TaskService.class);
		c.stopService(intent);
	}

	public static void newTask(Task target) {
		synchronized (mTaskList) {
			mTaskList.add(target);
		}
	}

	// connected new bluetooth server
	private void manageConnectedSocket(BluetoothSocket socket) {
		try {
			// new ConnectedThread
			mCommThread = new ConnectedThread(socket);
			mCommThread.start();
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private class TaskThread extends Thread {
		private volatile boolean isRun = true;
		/**
		 * Counts idle 200 ms sleeps: 50 of them make about 10 seconds. An interrupted sleep adds
		 * nothing.
		 */
		private int mCount = 0;

		public void cancel() {
			isRun = false;
		}

		public void run() {
			while (isRun) {
				// The size is checked without the lock and then again under it, before the list is
				// read.
				if (mTaskList.size() > 0) {
					synchronized (mTaskList) {
						if (mTaskList != null && mTaskList.size() > 0) {
							Task task = mTaskList.get(0);
							if (task.mParams == null
									|| task.mParams.length == 0) {
								break;
							} else {
								// The task is removed only after its ConnectThread starts, so each
								// task gives one connection attempt.
								BluetoothDevice remoteDivce = (BluetoothDevice) task.mParams[0];
								bluetoothdevice = remoteDivce;
								mConnectThread = new ConnectThread(remoteDivce);
								mConnectThread.start();
								mTaskList.remove(task);
							}
						}
					}
				} else {
					try {
						Thread.sleep(200);
						mCount += 1;
					} catch (InterruptedException ex) {
					}

					// roughly every 10 seconds, trigger a link check
					if (mCount >= 50) {
						mCount = 0;
						Message msg = mServiceHandler.obtainMessage();
						msg.what = 4;
						mServiceHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private byte[] buffer;
		private BufferedOutputStream mmBos;

		public ConnectedThread(BluetoothSocket socket) {
			Log.d(TAG, "ConnectedThread");
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {

			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			// new BufferedOutputStream
			mmBos = new BufferedOutputStream(mmOutStream);
		}

		public OutputStream getOutputStream() {
			return mmOutStream;
		}

		/**
		 * Returns true only when the bytes were written and flushed; null input or an IOException
		 * gives false.
		 */
		public boolean write(byte[] msg) {
			boolean sended = false;
			if (msg != null) {
				try {
					// output msg
					mmBos.write(msg);
					mmBos.flush();
					sended = true;
				} catch (IOException e) {
				}
			}
			return sended;
		}

		// return RemoteBluetoothDevice
		public BluetoothDevice getRemoteDevice() {
			return mmSocket.getRemoteDevice();
		}

		/**
		 * Closing the socket makes the blocking read in run throw, which ends the thread.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
			mCommThread = null;
		}

		public void run() {
			int link_stat = 0;
			buffer = new byte[1024];
			BufferedInputStream bis = new BufferedInputStream(mmInStream);
			HashMap<String, Object> data = null;
			try {
				while (true) {
					// Read from the InputStream
					bis.read(buffer);
					if (link_stat != 0) {
						if (mActivityHandler == null) {
							return;
						}
						Message msg = mActivityHandler.obtainMessage();
						msg.what = 5;
						msg.obj = data;
						mActivityHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any read failure closes the socket and, unless the service is stopping, triggers
				// a link check at once instead of waiting for the 10-second tick.
				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				if (isServerMode) {
					Message msg = mServiceHandler.obtainMessage();
					msg.what = 4;
					mServiceHandler.sendMessage(msg);
				}
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		/**
		 * mmDevice is kept so the link check can report which device is being connected while this
		 * thread runs.
		 */
		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			mmDevice = device;
			try {
				Method m;
				m = device.getClass().getMethod("createRfcommSocket",
						new Class[] { int.class });
				// create the RFCOMM socket on channel 1 via reflection
				tmp = (BluetoothSocket) m.invoke(device, 1);
			} catch (Exception e) {
				Log.d(TAG, "createRfcommSocketToServiceRecord error!");
			}
			mmSocket = tmp;
		}

		public BluetoothDevice getDevice() {
			return mmDevice;
		}

		public void run() {
			// No socket (e.g. Bluetooth off): nothing to connect; the next link check retries.
			if (mmSocket == null) {
				return;
			}
			// A discovery in progress slows down a connection, so it is cancelled first.
			mBluetoothAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (IOException connectException) {
				Log.e(TAG, "Connect server failed" + connectException);
			}
			// The socket is handed over whether or not connect succeeded; on a failed socket the
			// reader's first read throws, which leads to a link check.
			manageConnectedSocket(mmSocket);
		}

		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
			}
			mConnectThread = null;
		}
	}

	/**
	 * The ringtone loops, so it plays until stop() runs, either from a link check that finds the
	 * link up or connecting, or from onDestroy. When create returns null, no alarm sounds.
	 */
	private void startAlarm() {

		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setLooping(true);
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mMediaPlayer.start();
	}

	// stop player
	private void stop() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	private Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
	}

	@SuppressWarnings("deprecation")
	public void bluetooth_Notification() {

		notificationmanager = (NotificationManager) MyApplication.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.applogo, this
				.getResources().getString(R.string.notice_title),
				System.currentTimeMillis());
		notification.icon = R.drawable.applogo;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent(MyApplication.getContext(), SelectDevice.class);
		PendingIntent pi = PendingIntent.getActivity(
				MyApplication.getContext(), 100, it, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(MyApplication.getContext(), this
				.getResources().getString(R.string.app_name),
				this.getResources().getString(R.string.notice_content), pi);
		notificationmanager.notify(1, notification);

	}
}

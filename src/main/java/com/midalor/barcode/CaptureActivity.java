/*
 * Runs a barcode scan screen: the camera preview feeds a decode handler, a successful decode
 * beeps, vibrates and sends the scanned text to the device service for checking, and that
 * service's reply, delivered to resultHandler, either finishes the activity with a result code or
 * shows an error dialog. onResume and onPause open and close the camera through reStartScan and
 * rePause. The camera is opened either directly, when the preview surface already exists, or later
 * from surfaceCreated. The hint layout under the viewfinder is positioned once, after the scan
 * frame has been measured.
 */
package com.midalor.barcode;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.BaseActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.barcode.camera.CameraManager;
import com.midalor.barcode.decoding.CaptureActivityHandler;
import com.midalor.barcode.decoding.InactivityTimer;
import com.midalor.barcode.view.ViewfinderView;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.view.dialog.HintDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Opens the camera and scans a device barcode. It draws a viewfinder, and once a code is
 * decoded the IMEI is checked with the device service and the outcome is returned to the caller.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";
	/**
	 * Used as both the left and right channel volume of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds, as taken by Vibrator.vibrate(long).
	 */
	private static final long VIBRATE_DURATION = 200L;

	// 返回条码转换
	public static final int RESULT_BACK = 100;
	public static final int RESULT_WERITER = 101;
	public static final int RESULT_OK = 102;
	/**
	 * Returned when the user chooses manual entry, and also when opening the camera throws a
	 * RuntimeException.
	 */
	public static final int RESULT_MANUAL_INPUT = 103;
	/**
	 * Returned with the service's String under the RESULT key.
	 */
	public static final int RESULT_NO_BINDER = 104;
	/**
	 * Returned with the service's ArrayList under the RESULT key.
	 */
	public static final int RESULT_BINDER_GROUP = 105;
	/**
	 * Intent extra key shared by the RESULT_NO_BINDER and RESULT_BINDER_GROUP replies.
	 */
	public static final String RESULT = "result";

	/**
	 * Null whenever the camera is closed; rePause clears it and initCamera creates it only if it
	 * is null, so each camera session has one handler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface currently exists; it decides whether reStartScan opens
	 * the camera at once or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	private ViewTitleBar viewtitle_barcode_scan;
	private TextView bt_writer_barcode;
	private View view;

	private DeviceService deviceService;
	private String scanImei;
	private HintDialog dialog;
	private int scanBottom;
	private RelativeLayout parent;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_capture_scan_layout);
		// resultHandler is a field initializer, so it is already built when it is passed to the
		// service here.
		deviceService = new DeviceService(resultHandler);

		// CameraManager.init()要在拍照之前初始化CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		parent = (RelativeLayout) viewfinderView.getParent();
		view = View.inflate(this, R.layout.scan_layout_with_heremi, null);
		// The hint layout is added on top of the viewfinder's parent and is only placed by the
		// pre-draw listener below.
		parent.addView(view);

		viewtitle_barcode_scan = (ViewTitleBar) findViewById(R.id.viewtitle_barcode_scan);
		viewtitle_barcode_scan.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
		});
		viewtitle_barcode_scan.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent web_intent = new Intent();
				web_intent.setClass(CaptureActivity.this, WebViewActivity.class);
				web_intent.putExtra("web_view_title", getResources().getString(R.string.add_device));
				web_intent.putExtra("web_view_url", "http://help.example/midalor/help_device_select.html");
				startActivity(web_intent);
			}
		});
		// 手动input
		findViewById(R.id.tv_write_imei).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_MANUAL_INPUT, intent);
				CaptureActivity.this.finish();
			}
		});
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		// Place the hint layout below the scan frame once the frame has been measured
		parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				scanBottom = viewfinderView.getScanBottom();
				// While the frame has no bottom yet, let this draw go ahead and keep the listener
				// for the next frame.
				if (scanBottom <= 0) {
					return true;
				}
				
				view.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// For example, a scanBottom of 600 px puts the hint's top at 600 px plus the pixel
				// value of 42 dp.
				layoutParams.topMargin = scanBottom + AndroidUtil.dipToPx(CaptureActivity.this, 42);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(layoutParams);
				
				// Removing the listener makes the placement happen only once; returning false
				// skips this draw so the next one uses the new layout.
				parent.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}

	/**
	 * Reuses a single dialog, dismissing it first if it is already showing, and makes its button
	 * the only way to resume scanning.
	 */
	protected void showErrorDialog(String info) {
		if (dialog == null) {
			dialog = new HintDialog(this, R.layout.dialog_hint, R.style.Theme_dialog);
		} else {
			dialog.dismiss();
		}
		dialog.setHintText(info);
		dialog.setCenterSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closes the camera and handler before reopening them, so the restart gets a fresh
				// handler instead of reusing the stopped session.
				rePause();
				reStartScan();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Called from onResume and after an error dialog, so it must tolerate repeated calls;
	 * initCamera keeps an existing handler.
	 */
	protected void reStartScan() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// With no surface yet, surfaceCreated will call initCamera once the preview is ready.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both are handed as null to the CaptureActivityHandler that initCamera creates.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is suppressed in silent or vibrate ringer modes; vibration stays on regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		reStartScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		rePause();
	}

	private void rePause() {
		if (handler != null) {
			// Stops the decode handler before the camera driver is closed beneath it.
			handler.quitSynchronously();
			// Cleared so getHandler returns null while paused and initCamera builds a new one.
			handler = null;
		}

		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			LogUtil.i("CaptureActivity", "IOException ioe");
			return;
		} catch (RuntimeException e) {
			LogUtil.i("CaptureActivity", "RuntimeException e");
			// The camera could not be opened, so fall back to manual input
			Intent intent = new Intent();
			setResult(RESULT_MANUAL_INPUT, intent);
			CaptureActivity.this.finish();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard stops a second surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next reStartScan will then wait for a new surface instead of opening the camera on a
		// dead one.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * A valid barcode has been found, so give an indication of success and check the scanned IMEI.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();
		// Kept in a field, and the check's outcome arrives later through resultHandler rather than
		// being returned here.
		scanImei = rawResult.getText();
		deviceService.checkDeviceImei(scanImei, HeremiCommonConstants.USER_ID);

	}

	private void initBeepSound() {
		// The player is built only once and only when beeping is allowed; if preparing fails it is
		// set back to null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start() play the whole beep again.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * imei检查的结果
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// Replies that carry a result finish the activity; an IMEI error keeps it open behind
			// a dialog whose button restarts scanning.
			switch (msg.what) {
			case DeviceService.MESSAGE_IMEI_NO_BIND:
				intent.putExtra(RESULT, (String) msg.obj);
				CaptureActivity.this.setResult(RESULT_NO_BINDER, intent);
				CaptureActivity.this.finish();
				overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
				break;
			case DeviceService.MESSAGE_DEVICE_BINDED_GROUPS:
				intent.putExtra(RESULT, (ArrayList) msg.obj);
				CaptureActivity.this.setResult(RESULT_BINDER_GROUP, intent);
				CaptureActivity.this.finish();
				overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
				break;
			case DeviceService.MESSAGE_IMEI_ERROR:
				showErrorDialog((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
}

/*
 * onStartCommand reads the address, shows a toast and downloads on a new thread; when that ends, a
 * runnable posted to the Handler made in onCreate carries the result to the main thread, which
 * shows a toast, opens the installer if a file was saved, and stops this start by its id.
 */
package com.midalor.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.midalor.R;
import com.midalor.util.DownloadVoice;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.io.File;

/**
 * 下载新版本安装包
 * Started with the APK address in the "downloadUrl" extra. Downloads it, then opens the
 * installer on it and stops.
 */
public class UpdateVersionService extends Service {
	protected static final String TAG = "UpdateVersionService";
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Made on the main thread in onCreate, so runnables posted from the download thread run
		// there.
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		ToastUtil.showToast(this, R.string.update_version_start_download, 3000);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File apk = download(downloadUrl);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (apk != null) {
							ToastUtil.showToast(UpdateVersionService.this, R.string.update_version_finish_download, 3000);
							install(apk);
						} else {
							ToastUtil.showToast(UpdateVersionService.this, R.string.app_download_faile, 3000);
						}
						// Stopping by startId keeps the service running if a later start arrived
						// meanwhile.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// The system does not restart the service if it is killed, so a broken download is not
		// retried.
		return START_NOT_STICKY;
	}

	/**
	 * Saves the APK as update.apk in the app's external files folder; null on failure.
	 */
	private File download(String downloadUrl) {
		File apk = new File(getExternalFilesDir(null), "update.apk");
		if (DownloadVoice.download(downloadUrl, apk) != 0) {
			LogUtil.i(TAG, "下载失败");
			return null;
		}
		return apk;
	}

	/** 打开安装界面 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the installer is started from a Service, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package com.midalor.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载语音文件
 * 
 */
public class DownloadVoice {

	/**
	 * Fetches urlStr into the app's files folder as dir + fileName (dir ends with "/", e.g.
	 * "TestRecord/"), replacing any file of that name. Makes a network call, so it must run off
	 * the main thread. Returns 0 when the file is written and -1 on any failure.
	 */
	public static int downloadmp(Context context, String urlStr, String dir, String fileName) {
		File folder = new File(context.getFilesDir(), dir);
		folder.mkdirs();
		return download(urlStr, new File(folder, fileName));
	}

	/**
	 * Fetches urlStr into file, replacing it. Off the main thread only. 0 when written, -1 on any
	 * failure.
	 */
	public static int download(String urlStr, File file) {
		InputStream input = null;
		OutputStream output = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			input = conn.getInputStream();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

package com.midalor.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.midalor.application.MyApplication;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.util.Constats;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 头像服务：获取、显示和上传头像
 * Avatars are GET hm/user/faceimg/{userId}/{type}; the app always asks for type 2.
 */
public class ImageService {
	protected static final String TAG = "ImageService";
	public static final int MESSAGE_UPLOAD_IMAGE = 3; // 上传头像结果，obj 成功时为 Bitmap，失败时为 null
	public static final int MESSAGE_GET_IMAGE = 4; // 获取头像成功，obj 为 Bitmap
	private Handler handler;
	private RequestQueue queue;
	/**
	 * Shared by every instance, so an avatar loaded once is set at once by later setImage calls.
	 */
	private static ImageLoader imageLoader;

	public ImageService(Handler h) {
		handler = h;
		queue = MyApplication.getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(queue, new BitmapCache());
		}
	}

	private String getImageUrl(String userId, int type) {
		return Constats.HEREMI_HTTP_URL + Constats.GET_IMAGE + "/" + userId + "/" + type;
	}

	/**
	 * 获取当前用户的头像
	 */
	public void getImage(int type) {
		getImage(type, HeremiCommonConstants.USER_ID);
	}

	/**
	 * 获取头像，成功时发送 MESSAGE_GET_IMAGE
	 */
	public void getImage(int type, String userId) {
		String url = getImageUrl(userId, type);
		LogUtil.i(TAG, "getImage url:" + url);
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_GET_IMAGE;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i(TAG, "getImage error:" + error);
			}
		});
		// Not cached, so an avatar just uploaded shows on the next load.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * Shows the avatar in view: at once when it was loaded before, else when it arrives. On
	 * failure the view keeps its own image. Must be called on the main thread.
	 */
	public void setImage(ImageView view, String userId, int type) {
		imageLoader.get(getImageUrl(userId, type), ImageLoader.getImageListener(view, 0, 0));
	}

	/**
	 * 上传当前用户的头像
	 */
	public void uploadImage(String path) {
		uploadImage(path, HeremiCommonConstants.USER_ID);
	}

	/**
	 * Uploads the image file at path as userId's avatar, then sends MESSAGE_UPLOAD_IMAGE with the
	 * image as a Bitmap when the server answers success, or with null.
	 */
	public void uploadImage(final String path, final String userId) {
		final String url = Constats.HEREMI_HTTP_URL + Constats.UP_LOAD_IMG + userId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				if (upload(url, path)) {
					bitmap = BitmapFactory.decodeFile(path);
				}
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_UPLOAD_IMAGE;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * POST multipart/form-data with one part, name "file1", filename "head.jpg". True when the
	 * reply's success is true.
	 */
	private boolean upload(String reqUrl, String path) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		try {
			byte[] b = toByteArray(new FileInputStream(path));
			con = (HttpURLConnection) new URL(reqUrl).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			String token = MyApplication.getContext()
					.getSharedPreferences(Constats.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
					.getString("token", "");
			if (!TextUtils.isEmpty(token)) {
				con.setRequestProperty("authorization", token);
			}
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"head.jpg\"" + end);
			ds.writeBytes("Content-Type: image/jpeg" + end);
			ds.writeBytes(end);
			ds.write(b, 0, b.length);
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();
			String reply = new String(toByteArray(con.getInputStream()), "UTF-8");
			LogUtil.i(TAG, "upload reply:" + reply);
			return new JSONObject(reply).optBoolean("success");
		} catch (Exception e) {
			LogUtil.i(TAG, "上传失败");
			return false;
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception ignored) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private byte[] toByteArray(InputStream input) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}
}

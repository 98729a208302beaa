/*
 * Fetches a device's chat voice messages from a server and uploads a recorded voice clip,
 * reporting results to the UI through the Handler given at construction. Both list calls build a
 * URL from the device id, a page or last index, and the Base64 time zone id. They queue it on the
 * shared Volley queue, parse the JSON reply into LiaoBaChatInfo with Gson, and send its data list
 * as a message. Paged loading keeps its position in pageNum. Uploads are limited by preTime and
 * run on a new thread that writes a multipart POST by hand.
 */
package com.midalor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.application.MyApplication;
import com.midalor.http.BabyChatGetVoiceListVolleyHttp;
import com.midalor.modle.LiaoBaChatInfo;
import com.midalor.util.AndroidUtil;
import com.midalor.util.Base64Util;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class VoiceService {
	protected static final String TAG = "VoiceService";
	/**
	 * Message codes the handler receives; every callback below sends one message under one of
	 * these, with a list in obj that is empty rather than null.
	 */
	public static final int MESSAGE_VOICE_LIST = 1;
	public static final int MESSAGE_GET_NEW_VOICE = 3;
	/**
	 * Page size sent to the server; a reply with fewer items than this marks the end of the list.
	 */
	public static final int COUNT_VOICE_LIST_PAGER = 20;
	private Context context;
	private RequestQueue queue;
	private Handler handler;
	/**
	 * Page to request next, starting at 1; -1 means the last page has been read, and nothing in
	 * this class sets it back.
	 */
	private int pageNum=1;
	public VoiceService(Handler h){
		context = HeremiCommonConstants.context;
		handler = h;
		queue = MyApplication.getRequestQueue();
	}
	/**
	 * @Description 获取最新聊天内容
	 * @param DeviceId
	 * @param voiceIndex 最后一条数据序号
	 */
	public void getBabyChatVoiceListByLastId(String DeviceId, int voiceIndex) {
		String timeZone = TimeZone.getDefault().getID();
		String timeZoneBase64 = Base64Util.getBase64(timeZone.getBytes());
		
		String url = "http://api.voiceapp.example:8090/hm/user/voice/listone/"
				+ voiceIndex + "/" + DeviceId + "/"+ timeZoneBase64;
		LogUtil.i(TAG, "url:" + url);
		// The request is queued before the listener is set; the callbacks below turn the reply
		// into one MESSAGE_GET_NEW_VOICE message.
		BabyChatGetVoiceListVolleyHttp bcgvlvh = new BabyChatGetVoiceListVolleyHttp(
				context, queue);
		Map<String, String> volleyHttpParams = new HashMap<String, String>();
		bcgvlvh.addJsonObjectRequest(url, volleyHttpParams);
		bcgvlvh.setListener(new BabyChatGetVoiceListVolleyHttp.GetVoiceListVolleyHttpListener() {

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, "response:" + response.toString());
				LogUtil.i(TAG, "response UserId:" + HeremiCommonConstants.USER_ID);
				Gson gson = new Gson();
				LiaoBaChatInfo liaoBaChatInfo = gson.fromJson(
						response.toString(), LiaoBaChatInfo.class);
				Message msg = handler.obtainMessage();
				// A missing or empty data list is replaced by a new empty one, so the handler
				// always gets a non-null list.
				if (liaoBaChatInfo.data == null
						|| liaoBaChatInfo.data.size() == 0) {
					liaoBaChatInfo.data = new ArrayList<>();
				}
				msg.what = MESSAGE_GET_NEW_VOICE;
				msg.obj = liaoBaChatInfo.data;
				handler.sendMessage(msg);
			}

			@Override
			public void onError() {
				LogUtil.i(TAG, "网络连接失败");
				// A failed request is sent just like an empty result, so the handler sees no
				// difference between no new messages and a network error.
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_GET_NEW_VOICE;
				msg.obj = new ArrayList<>();
				handler.sendMessage(msg);
			}

		});
	}

	/**
	 * @Description 获取聊天内容
	 * @param DeviceId
	 */
	public void getBabyChatVoiceList(String DeviceId) {
		// After the last page, answer with an empty list after 500 ms instead of asking the server
		// again.
		if(pageNum==-1){
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_VOICE_LIST;
			msg.obj = new ArrayList<>();
			handler.sendMessageDelayed(msg, 500);
			return;
		}
		//获取时区
		String timeZone = TimeZone.getDefault().getID();
		//获取时区的base64编码
		String timeZoneBase64 = Base64Util.getBase64(timeZone.getBytes());
		LogUtil.i(TAG, "时区:" + timeZone+"---"+timeZoneBase64);
		//构建服务器请求链接
		String url = "http://api.voiceapp.example:8090/hm/user/voice/list/"
				+ DeviceId + "/"+ pageNum + "/" + COUNT_VOICE_LIST_PAGER + "/"+ timeZoneBase64;
		// The URL above carries device id, page, page size and encoded zone in that order, so the
		// second page ends in /2/20/ followed by the zone.
		BabyChatGetVoiceListVolleyHttp bcgvlvh = new BabyChatGetVoiceListVolleyHttp(context, queue);
		Map<String, String> volleyHttpParams = new HashMap<String, String>();
		bcgvlvh.addJsonObjectRequest(url, volleyHttpParams);
		bcgvlvh.setListener(new BabyChatGetVoiceListVolleyHttp.GetVoiceListVolleyHttpListener() {

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, "response:" + response.toString());
				
					Gson gson = new Gson();
					LiaoBaChatInfo liaoBaChatInfo = gson.fromJson(
							response.toString(), LiaoBaChatInfo.class);
					if(liaoBaChatInfo.data==null){
						liaoBaChatInfo.data = new ArrayList<>();
					}
					// With 20 per page, a full reply moves pageNum from 1 to 2, while 7 items set
					// it to -1; a final page of exactly 20 costs one more request, which comes
					// back short.
					if(liaoBaChatInfo.data.size()<COUNT_VOICE_LIST_PAGER){
						pageNum = -1;
						
					}else{
						pageNum++;
					}
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_VOICE_LIST;
					msg.obj = liaoBaChatInfo.data;
					handler.sendMessage(msg);
			}

			@Override
			public void onError() {
				// pageNum is left unchanged, so the next call requests the same page again.
				LogUtil.i(TAG, "网络连接失败");
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_VOICE_LIST;
				msg.obj = new ArrayList<>();
				handler.sendMessage(msg);
			}

		});
	}
	/**
	 * Time in milliseconds of the last accepted upload; 0 means none yet.
	 */
	private long preTime=0;
	/**
	 * Accepts at most one upload per 5 seconds: a call at 0 ms is taken, one at 3000 ms shows a
	 * toast and returns without moving preTime, one at 5000 ms is taken.
	 */
	public void updataVoice(String time,String deviceId ){
		long currentTime = System.currentTimeMillis();
		if(preTime==0){
			preTime = currentTime;
		}else{
			if(currentTime-preTime<5000){
				ToastUtil.showToast(context, R.string.error_click_to_fast, 3000);
				return;
			}else{
				preTime = currentTime;
			}
		}
		String url = "http://api.voiceapp.example:8090/hm/user/voice/upload/"+HeremiCommonConstants.USER_ID+"/"+deviceId+"/"+time;
		// The network work runs off the calling thread; uploadVoice posts its failure toast back
		// through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					uploadVoice(url, "user.amr");
			}
		}).start();
	}
	private void uploadVoice(String reqUrl, String filename) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		DataOutputStream ds = null;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			// The file sent is always SendVoice.amr under TestRecord in the app files directory;
			// filename only names it inside the form part.
			java.io.File file = new java.io.File(MyApplication.getContext()
					.getFilesDir().getAbsolutePath()
					+ "/TestRecord/"
					+ "SendVoice" + ".amr");
			LogUtil.d(TAG, "SendVoicePath = " + file.getAbsolutePath());
			InputStream inputStream = new FileInputStream(file);
			byte[] b;
			try {
				b = toByteArray(inputStream);
			} finally {
				inputStream.close();
			}
			LogUtil.i(TAG, "size:" + b.length);
			URL url = new URL(reqUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);

			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			String countryStr = AndroidUtil.getCountry(MyApplication.getContext());
			String languageCode = AndroidUtil.getLanguage(MyApplication.getContext());
			// Only en and zh set the language header: zh from HK or TW maps to zh_TC, other zh to
			// zh_CN, and any other language sends none.
			if (languageCode.equals("en")) {
				con.setRequestProperty("language", "zh_EN");
			} else if (languageCode.equals("zh")) {
				if (countryStr.equals("HK") || countryStr.equals("TW")) {
					con.setRequestProperty("language", "zh_TC");
				} else {
					con.setRequestProperty("language", "zh_CN");
				}
			}
			String token = MyApplication.getContext()
					.getSharedPreferences("preferences_key",
							Context.MODE_PRIVATE)
					.getString("token", "");
			// The saved token is sent only when one is stored.
			if (!TextUtils.isEmpty(token)) {
				con.setRequestProperty("authorization", token);
			}
			ds = new DataOutputStream(con.getOutputStream());
			// The body is one multipart part named file1: opening boundary, disposition header,
			// blank line, raw file bytes, then the closing boundary with trailing dashes.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file1\";filename=\"" + filename + "\"" + end);
			ds.writeBytes(end);


			ds.write(b, 0, b.length);


			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			is = con.getInputStream();
			StringBuffer sb1 = new StringBuffer();
			int ss;
			while ((ss = is.read()) != -1) {
				sb1.append((char) ss);
			}
			// Returning here still runs the finally block and skips only the toast below; a false,
			// missing or unparsable success field falls through to it.
			if (new JSONObject(sb1.toString()).optBoolean("success")) {
				return;
			}
		} catch (Exception e) {
			LogUtil.i(TAG,"上传失败");
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only when the voice was not sent: no file, no answer, or the server refused it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showToast(context, R.string.voice_send_fail, 3000);
			}
		});
	}
	


/**
 * Reads the stream to its end in 4096-byte chunks and returns every byte; the caller closes the
 * stream.
 */
private byte[] toByteArray(InputStream input) throws IOException {
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	byte[] buffer = new byte[4096];
	int n = 0;
while (-1 != (n = input.read(buffer)))
		output.write(buffer, 0, n);
	return output.toByteArray();
}
}

package com.midalor.webService;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.midalor.util.Constats;
import com.midalor.util.LogUtil;
import com.midalor.view.NetLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * SOAP 1.1 client for the web service at Constats.HTTP_URL (namespace http://tempuri.org/). One
 * instance calls one method, e.g. "GetTracking" or "GetAddressByLatlng"; each entry of the
 * property map becomes one parameter element, and the reply is the text of METHODResult.
 */
public class WebService {
	private static final String TAG = "WebService";
	private static final String NAMESPACE = "http://tempuri.org/";
	private Context context;
	/** 调用方给这次请求的编号 */
	private int requestId;
	/** 线程方式请求时是否显示加载框 */
	private boolean isShowDialog;
	private String methodName;

	public WebService(Context context, int requestId, boolean isShowDialog, String methodName) {
		this.context = context;
		this.requestId = requestId;
		this.isShowDialog = isShowDialog;
		this.methodName = methodName;
	}

	/**
	 * Calls the method on the calling thread and returns the text of METHODResult, or null when
	 * the call fails.
	 */
	public String SyncGet(HashMap<String, Object> property) {
		HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			body.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
			body.append("<soap:Body>");
			body.append("<" + methodName + " xmlns=\"" + NAMESPACE + "\">");
			for (Map.Entry<String, Object> entry : property.entrySet()) {
				body.append("<" + entry.getKey() + ">");
				body.append(TextUtils.htmlEncode(String.valueOf(entry.getValue())));
				body.append("</" + entry.getKey() + ">");
			}
			body.append("</" + methodName + ">");
			body.append("</soap:Body>");
			body.append("</soap:Envelope>");
			LogUtil.i(TAG, "request " + requestId + ":" + body);

			con = (HttpURLConnection) new URL(Constats.HTTP_URL).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + methodName + "\"");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply.toString("UTF-8")));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && (methodName + "Result").equals(parser.getName())) {
					String result = parser.nextText();
					LogUtil.i(TAG, "result " + requestId + ":" + result);
					return result;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			LogUtil.i(TAG, methodName + " failed:" + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * Calls the method on a new thread; the loading dialog, when asked for, shows until the
	 * reply is in. Must be called on the main thread.
	 */
	public void SyncGetReturnByThread(final HashMap<String, Object> property) {
		final Handler handler = new Handler();
		final NetLoadingDialog dialog = isShowDialog ? new NetLoadingDialog(context) : null;
		if (dialog != null) {
			dialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				SyncGet(property);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
	}
}

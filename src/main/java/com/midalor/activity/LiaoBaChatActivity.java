/*
 * Runs one online voice chat session on Android. On creation it marks itself active in preferences
 * and reads the device and record ids. It then either polls for a consent flag straight away, when
 * a record id was passed in, or first applies for a chat. A single Handler drives the flow.
 * Message 0 checks SharedPreferences every 2 s for a flag under spKey. Message 1 ticks a 15-step
 * countdown, message 2 refreshes the voice list every 15 s, and message 3 retries the application.
 * onDestroy cancels all messages, reports leaving, and clears the flag.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.ChatInfoAdapter;
import com.midalor.http.LiaoBaChatApplyVolleyHttp;
import com.midalor.http.LiaoBaVoiceListVolleyHttp;
import com.midalor.http.LiaobaOutChatVolleyHttp;
import com.midalor.http.LiaobaStopStatusVolleyHttp;
import com.midalor.modle.LiaoBaChatInfo;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊吧
 * 在线语音功能页面
 */
public class LiaoBaChatActivity extends BaseActivity {
	
	private static final String TAG = "LiaoBaChatActivity";

	private ViewTitleBar viewtitle_liaoba_chat; // 标题栏

	/**
	 * The waiting layouts are shown while consent is pending; rl_liaoba_chat_content is shown once
	 * the chat is agreed.
	 */
	private LinearLayout ll_waiting_request, ll_wait_response;
	private TextView tv_liaoba_requesting, tv_time_count;
	private RelativeLayout rl_liaoba_chat_content;
	
	private RequestQueue mRequestQueue;
	
	private SharedPreferences sp;
	
	private ListView ll_liaoba_chat_info;
	
	private ChatInfoAdapter adapter;

	/**
	 * Holds the same list object the adapter was built with, so later pages appended to it show up
	 * after notifyDataSetChanged.
	 */
	private List<LiaoBaChatInfo.ChatInfo > chatInfoList ;
	
	public static final String INTENT_DEVICEID = "deviceID";
	public static final String TAKER_DEVICEID = "takerDeviceId";
	
	public static final String INTENT_USERID = "userID";
	public static final String RECORDID = "recordId";
	

	private String deviceId = "", takerDeviceId;
	private String userId = "";
	/**
	 * Zero means no chat record exists yet; it decides between applying and polling, and whether
	 * onDestroy reports leaving.
	 */
	private int recordId = 0;
	/**
	 * Keeps a preset value until a record id is known, then becomes "liaoba_if_allow_chat_" +
	 * recordId; polling and cleanup both read this key.
	 */
	private String spKey = "!!!!!";
	
	/**
	 * Id of the last chat item received, used as the cursor for the next voice-list request.
	 */
	private int lastDeviceId = 0;
	
	/**
	 * Becomes true once the first voice-list request is made, which enables the title bar's
	 * refresh button.
	 */
	private boolean canRefresh = false;
	
	/**
	 * True while a voice-list request is in flight, so the timed refresh skips sending another.
	 */
	private boolean isRefreshVoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "oncreate().excute");
		setContentView( R.layout.activity_liaoba_chat_layout);
		
		SharedPreferencesUtils.put(this, "is_liaoba_chat_activity", true);
		
        mRequestQueue = Volley.newRequestQueue( this);
        
        sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
        deviceId = getIntent().getStringExtra(INTENT_DEVICEID);
        takerDeviceId = getIntent().getStringExtra(TAKER_DEVICEID);
        String temp = getIntent().getStringExtra(RECORDID);
        if(!TextUtils.isEmpty(temp)){
        	// A non-numeric extra makes Integer.valueOf throw NumberFormatException here.
        	recordId = Integer.valueOf(temp);
        }
        if(TextUtils.isEmpty(deviceId)){
        	deviceId = sp.getString("last_device_id", "");
        }
        
        userId = sp.getString("userid", "");
        
        setStopStatus(2);
        
        initView();
        
        // For example, an intent carrying recordId "42" sets spKey to "liaoba_if_allow_chat_42"
        // and starts polling at once, without applying.
        if(recordId != 0){
        	spKey = "liaoba_if_allow_chat_" + recordId;
            handler.sendEmptyMessage(0);
        }else{
        	applyOnlineChat();
        }
        LogUtil.i(TAG, "recordId:" + recordId);
	}
	
	/**
	 * Requests voice items of recordId after lastVoiceId; the first non-empty page creates the
	 * adapter, later pages are appended; an empty page changes nothing.
	 */
	protected void getVoiceList(String lastVoiceId) {
		canRefresh = true;
		LiaoBaVoiceListVolleyHttp liaoBaVoiceListVolleyHttp = new LiaoBaVoiceListVolleyHttp( this, mRequestQueue);
		liaoBaVoiceListVolleyHttp.setCallback(new LiaoBaVoiceListVolleyHttp.LiaoBaVoiceListVolleyHttpCallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.i(TAG, "VoiceList::" + response.toString());
				Gson gson = new Gson();
				LiaoBaChatInfo liaoBaChatInfo = gson.fromJson(response.toString(), LiaoBaChatInfo.class);
				List<LiaoBaChatInfo.ChatInfo> data = liaoBaChatInfo.data;
				if(data != null && data.size() != 0){
					if(chatInfoList == null){
						chatInfoList = data;
						adapter = new ChatInfoAdapter(LiaoBaChatActivity.this, chatInfoList, deviceId);
						ll_liaoba_chat_info.setAdapter( adapter);
						
						// Selecting position size scrolls the list to its newest item.
						ll_liaoba_chat_info.setSelection(chatInfoList.size());
						
						// Remembering the last id means the next refresh asks only for newer
						// items.
						LiaoBaChatInfo.ChatInfo chatInfo = chatInfoList.get(chatInfoList.size() - 1);
						lastDeviceId = chatInfo.id;
					}else{
						chatInfoList.addAll(data);
						adapter.notifyDataSetChanged();
						ll_liaoba_chat_info.setSelection(chatInfoList.size());
						
						LiaoBaChatInfo.ChatInfo chatInfo = chatInfoList.get(chatInfoList.size() - 1);
						lastDeviceId = chatInfo.id;
					}
				}
				// Cleared on both success and error, so the next timed refresh can send a new
				// request.
				isRefreshVoice = false;
			}

			@Override
			public void onError(VolleyError error) {
				isRefreshVoice = false;
			}
		});
		
		String url = "http://chat.example:8090/hm/device/voice/list/" + recordId + "/" + lastVoiceId;
		LogUtil.i(TAG, url);
		Map<String, String> params = new HashMap<String, String>();
		liaoBaVoiceListVolleyHttp.addJsonObjectRequest( url, params);
		// Set after enqueueing; the response arrives later on the main thread, so the flag is
		// already true by then.
		isRefreshVoice  = true;
	}

	/**
	 * 设置是否可以播放在线语音
	 */
	private void setStopStatus(int stop) {
		LiaobaStopStatusVolleyHttp liaobaStopStatusVolleyHttp = new LiaobaStopStatusVolleyHttp( this, mRequestQueue);
		String url = "http://chat.example:8090/hm/user/chat/stop/" + userId + "/" + stop;
		
		liaobaStopStatusVolleyHttp.addStringRequest( url);
	}
	
	private void initView() {
		viewtitle_liaoba_chat = (ViewTitleBar) findViewById( R.id.viewtitle_liaoba_chat);
		viewtitle_liaoba_chat.setCancleListen(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewtitle_liaoba_chat.setSureListen(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(canRefresh){
					// Dropping the pending refresh first restarts the 15 s cycle instead of
					// running two cycles side by side.
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
					LogUtil.i(TAG, "viewtitle_liaoba_chat.setSureListen");
				}
			}
		});
		
		
		ll_waiting_request = (LinearLayout) findViewById(R.id.ll_waiting_request);
		tv_liaoba_requesting = (TextView) findViewById(R.id.tv_liaoba_requesting);
		ll_wait_response = (LinearLayout) findViewById(R.id.ll_wait_response);
		rl_liaoba_chat_content = (RelativeLayout) findViewById(R.id.rl_liaoba_chat_content);
		
		ll_liaoba_chat_info = (ListView) findViewById(R.id.ll_liaoba_chat_info);
		tv_time_count = (TextView) findViewById(R.id.tv_time_count);
		ll_liaoba_chat_info.setDivider(null);
	}
	
	/**
	 * Posts userId, deviceId and takerDeviceId. The reply message then decides whether to wait for
	 * consent or to close.
	 */
	private void applyOnlineChat(){
		String url = "http://chat.example:8090/hm/device/voice/apply";
        Map<String, String> params = new HashMap<String, String>();
        
        LogUtil.i(TAG, "userId:" + userId);
        LogUtil.i(TAG, "deviceId:" + deviceId);
        LogUtil.i(TAG, "takerDeviceId:" + takerDeviceId);
        
        params.put("userId", userId);
        params.put("deviceId", deviceId);
        params.put("takerDeviceId", takerDeviceId);
        
        LiaoBaChatApplyVolleyHttp liaoBaChatApplyVolleyHttp = new LiaoBaChatApplyVolleyHttp(this, mRequestQueue);
        liaoBaChatApplyVolleyHttp.setCallback(new LiaoBaChatApplyVolleyHttp.LiaoBaChatApplyVolleyHttpListener() {
			
			@Override
			public void onSuccess(String msg, JSONObject response) {
                String success = getResources().getString(R.string.send_successful_application);
				if(!TextUtils.isEmpty(msg)){
					tv_liaoba_requesting.setText(msg);
				}
				// Only a reply equal to the localized success string continues; any other message
				// is shown as a toast and the activity closes.
				if(success.equals(msg)){
					ll_wait_response.setVisibility(View.VISIBLE);
					
					// Starts consent polling at 2 s and the countdown at 1 s; count is reset to 15
					// for this wait.
					handler.sendEmptyMessageDelayed(0, 2000);
					handler.sendEmptyMessageDelayed(1, 1000);
					
					count = 15;
					
					try {
						// If the reply lacks data.id, the exception is only printed and spKey
						// keeps its preset value, so polling looks for that key.
						recordId = response.getJSONObject("data").getInt("id");
						LogUtil.i(TAG, "recordId:" + recordId);
						spKey = "liaoba_if_allow_chat_" + recordId;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), msg, 3000);
					finish();
				}
			}

			@Override
			public void onError() {
				LogUtil.i(TAG, "LiaoBaChatApplyVolleyHttp");
				if(AndroidUtil.isNetworkConnected( getApplicationContext())){
                    String loading = getResources().getString(R.string.loading);
					ToastUtil.showToast(getApplicationContext(), loading, 5000);
					// Retries the application after 2 s only while a network is connected;
					// otherwise the activity stays open without retrying.
					handler.sendEmptyMessageDelayed(3, 2000);
				}else{
                    String text = getResources().getString(R.string.network_faile);
					ToastUtil.showToast(getApplicationContext(), text, 5000);
				}
			}
		});
        liaoBaChatApplyVolleyHttp.addStringRequest( url, params);
	}
	
	// 0: 轮询对方是否同意聊天  1: 等待倒计时  2: 刷新语音列表  3: 重新申请
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.i(TAG, "spKey:" + spKey);
				LogUtil.i(TAG, "sp.contains:" + sp.contains(spKey));
				// Any stored value under spKey ends polling and the countdown; the value itself
				// chooses between chat and refusal.
				if(sp.contains(spKey)){
					 handler.removeMessages(0);
					 handler.removeMessages(1);
					boolean ifAgree = sp.getBoolean(spKey, false);
					if(ifAgree){
						ll_waiting_request.setVisibility(View.INVISIBLE);
						rl_liaoba_chat_content.setVisibility(View.VISIBLE);
                        String text = getResources().getString(R.string.liaoba_can_chat);
						ToastUtil.showToast(getApplicationContext(), text, 5000);
                        // "0" asks for the list from the start; the 15 s refresh cycle begins
                        // after it.
                        getVoiceList("0");
						handler.sendEmptyMessageDelayed(2, 15000);
					}else{
						ll_wait_response.setVisibility(View.INVISIBLE);
						String respStr = getResources().getString(R.string.refuse_chat);
						tv_liaoba_requesting.setText(respStr);
						ToastUtil.showToast(getApplicationContext(), respStr, 3000);
						finish();
					}
				}else{
					handler.sendEmptyMessageDelayed(0, 2000);
				}
				break;
			case 1:
				// Each tick swaps the number in the label for one less. For example, "15" becomes
				// "14" and count becomes 14. After 14 ticks count is 1, and the next tick reports
				// no answer, about 15 s after the wait began.
				if(count > 1){
					String text = tv_time_count.getText().toString();
					// String.replace swaps every occurrence of the current number's digits in the
					// label, not just the first.
					text = text.replace(new StringBuilder(count + "").toString(), new StringBuilder((--count) +"").toString());
					tv_time_count.setText(text);
					handler.sendEmptyMessageDelayed(1, 1000);
				}else{
					handler.removeMessages(0);
					handler.removeMessages(1);
                    String text = getResources().getString(R.string.no_answer);
					ToastUtil.showToast(getApplicationContext(), text, 3000);
					finish();
				}
				break;
			case 2:
				if(!isRefreshVoice){
					getVoiceList(lastDeviceId + "");
				}
				// Reschedules even when a request is still pending, so refreshing continues until
				// the messages are removed.
				handler.sendEmptyMessageDelayed(2, 15000);
				break;
			case 3:
				applyOnlineChat();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starting value of the wait countdown; applyOnlineChat resets it before each wait.
	 */
	private int count = 15;   //聊吧等待发起者确认时间

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferencesUtils.put(this, "is_liaoba_chat_activity", false);
		// Removing every pending message stops callbacks from touching views after the activity is
		// destroyed.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		// The leave request goes out only when a chat record exists for this session.
		if(recordId != 0){
			LogUtil.i(TAG, "LiaobaOutChatVolleyHttp");
			LiaobaOutChatVolleyHttp outChatVolleyHttp = new LiaobaOutChatVolleyHttp(this, mRequestQueue);
			String url = "http://chat.example:8090/hm/device/voice/out/" + recordId + "/" + userId + "/" + deviceId;
			outChatVolleyHttp.addStringRequest(url);
		}
		// Removes the stored consent answer so a later session cannot read it as a fresh reply. It
		// also clears the flag of the record held under LIAOBA_CHAT_RECORDID and resets that entry
		// to "0".
		if(sp.contains(spKey)){
			sp.edit().remove(spKey).commit();
			if(SharedPreferencesUtils.contains(this, "LIAOBA_CHAT_RECORDID")){
				String recordID = (String)SharedPreferencesUtils.get(this, "LIAOBA_CHAT_RECORDID", "0");
				if(!"0".equals(recordID)){
					if(SharedPreferencesUtils.contains(this, "liaoba_if_allow_chat_" + recordID)){
						SharedPreferencesUtils.remove(this, "liaoba_if_allow_chat_" + recordID);
						SharedPreferencesUtils.put(this, "LIAOBA_CHAT_RECORDID", "0");
					}
				}
			}
		}
	}
	
}

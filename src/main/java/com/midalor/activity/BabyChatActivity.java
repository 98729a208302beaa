/*
 * Shows the voice chat thread for one device: it loads the history, polls for newer voices while
 * the screen is visible and uploads recorded clips. VoiceService is built with mhandler, and the
 * handler's switch matches on VoiceService message codes. Each list that arrives is merged into
 * mDataArrays, which the adapter shares. onResume starts a GET_NEW_VOICE check after 5 seconds.
 * Each MESSAGE_GET_NEW_VOICE reply schedules the next check in 10 seconds while pollingActive is
 * set, and onPause stops the loop. The device id comes from the intent and falls back to the last
 * stored id.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.BabyChatInfoAdapter;
import com.midalor.modle.LiaoBaChatInfo;
import com.midalor.service.VoiceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.view.MyListView;
import com.midalor.view.record.AudioRecordButton;
import com.midalor.view.record.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

public class BabyChatActivity extends BaseActivity {
	private static final String TAG = "BabyChatActivity";

	private ViewTitleBar viewtitle_baby_chat;
	private MyListView listv_baby_chat_info;
	private AudioRecordButton bt_baby_chat_say;
	/**
	 * Shared with mAdapter. History loads are inserted at the front and new voices are appended,
	 * so the last element holds the id used for polling.
	 */
	private List<LiaoBaChatInfo.ChatInfo> mDataArrays = new ArrayList<LiaoBaChatInfo.ChatInfo>();
	private BabyChatInfoAdapter mAdapter;
	private VoiceService voiceService;
	private boolean downRefresh = false;
	private boolean pollingActive = false;
	private SharedPreferences sp;
	private String deviceId = "";
	private String userId = "";
	private static final int GET_NEW_VOICE = 2;
	private ImageView iv_no_data;
	public static final String INTENT_DEVICEID = "device_id";

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		// Kept between polls, so an empty list still reuses the previous id. It stays 0 until some
		// voice has loaded.
		private int lastVoiceId;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// full voice list loaded
			case VoiceService.MESSAGE_VOICE_LIST:
				List<LiaoBaChatInfo.ChatInfo> temps = (List<LiaoBaChatInfo.ChatInfo>) msg.obj;
				if (temps.size() > 0) {


					// Inserted at index 0 so the loaded entries sit above those already shown.
					mDataArrays.addAll(0, temps);
					mAdapter.notifyDataSetChanged();
				}

				// A pull-to-refresh load only ends the refresh indicator, while any other load
				// scrolls to the last row.
				if (downRefresh) {
					listv_baby_chat_info.onRefreshFinished();
					downRefresh = false;
				} else {
					listv_baby_chat_info.setSelection(listv_baby_chat_info
							.getCount() - 1);
				}
				break;
			case GET_NEW_VOICE:
				// Drops any queued check so only one poll chain is pending.
				mhandler.removeMessages(GET_NEW_VOICE);
				if (mDataArrays.size() != 0) {
					lastVoiceId = mDataArrays.get(mDataArrays.size() - 1).id;
				}
				// With no id yet, no request is sent and the check retries in 5 seconds, for
				// example while the first list load is still outstanding.
				if (lastVoiceId != 0) {
					voiceService.getBabyChatVoiceListByLastId(deviceId,
							lastVoiceId);
				} else {
					Message message = Message.obtain();
					message.what = GET_NEW_VOICE;
					mhandler.sendMessageDelayed(message, 5000);
				}
				break;
			// voices newer than the last known id loaded
			case VoiceService.MESSAGE_GET_NEW_VOICE:
				// A reply cancels any pending check before re-arming, so the delays never pile up.
				mhandler.removeMessages(GET_NEW_VOICE);
				List<LiaoBaChatInfo.ChatInfo> tempList = (List<LiaoBaChatInfo.ChatInfo>) msg.obj;
				if (tempList.size() > 0) {
					mDataArrays.addAll(tempList);
					mAdapter.notifyDataSetChanged();

					listv_baby_chat_info.setSelection(mDataArrays.size());
				}
				// The loop is re-armed only while resumed, so a reply that arrives after onPause
				// does not restart polling.
				if (pollingActive) {
					Message message = Message.obtain();
					message.what = GET_NEW_VOICE;
					mhandler.sendMessageDelayed(message, 10000);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "oncreate().excute");
		setContentView(R.layout.activity_baby_chat_layout);
		sp = getSharedPreferences("preferences_key",
				Context.MODE_PRIVATE);

		deviceId = getIntent().getStringExtra(INTENT_DEVICEID);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = sp.getString("last_device_id","");
		}

		clearBabyChatNotifycation();
		userId = sp.getString("userid", "");
		// The per-device key "<deviceId>,NOTICE_VOICE" is removed once this chat is opened.
		if (sp.contains(deviceId + "," + "NOTICE_VOICE")) {
			sp.edit().remove(deviceId + "," + "NOTICE_VOICE").commit();
		}
		voiceService = new VoiceService(mhandler);
		initView();
	}

	private void clearBabyChatNotifycation() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification id is the numeric device id plus 20001, so device "5" gives 20006.
			// An empty or non-numeric id throws NumberFormatException, which is caught, and
			// nothing is cancelled.
			int notifyID = Integer.valueOf(deviceId)
					+ Integer.valueOf("20001");
			notificationManager.cancel(notifyID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pollingActive = true;
		// Cleared before scheduling so that repeated resumes do not stack several poll chains.
		mhandler.removeMessages(GET_NEW_VOICE);
		Message msg = Message.obtain();
		msg.what = GET_NEW_VOICE;
		mhandler.sendMessageDelayed(msg, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pollingActive = false;
		mhandler.removeMessages(GET_NEW_VOICE);
	}

	private void initView() {
		viewtitle_baby_chat = (ViewTitleBar) findViewById(R.id.viewtitle_baby_chat);
		viewtitle_baby_chat.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		viewtitle_baby_chat.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyChatActivity.this,
						LiaoBaActivity.class);
				startActivity(intent);
			}
		});
		listv_baby_chat_info = (MyListView) findViewById(R.id.listv_baby_chat_info);
		bt_baby_chat_say = (AudioRecordButton) findViewById(R.id.bt_baby_chat_say);
		try {
			// The reply is posted to mhandler and handled on this thread only after initView
			// returns, so mAdapter exists by then.
			getVoiceList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = new BabyChatInfoAdapter(this, mDataArrays);
		listv_baby_chat_info.setAdapter(mAdapter);
		listv_baby_chat_info.setSelection(listv_baby_chat_info.getCount() - 1);
		listv_baby_chat_info.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				try {
					getVoiceList();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set so that the next list reply ends the refresh instead of scrolling to the
				// bottom.
				downRefresh = true;
			}
		});
		bt_baby_chat_say.setAudioRecord(AudioRecorder.getInstance());
		bt_baby_chat_say.setOnFinish(new AudioRecordButton.OnFinish() {
			@Override
			public void Finish(String filePath, float recodeTime) {
				// Only the duration is uploaded, truncated to an int: 3.7 becomes 3.
				sendVoice((int) recodeTime);
			}
		});
		iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
		// The empty-state image is sized to half the screen width.
		iv_no_data.getLayoutParams().width = AndroidUtil
				.getScreenWidth(BabyChatActivity.this) / 2;
	}

	private void getVoiceList() {
		// Without a device id no request is made and the list stays empty.
		if (!TextUtils.isEmpty(deviceId)) {
			voiceService.getBabyChatVoiceList(deviceId);
		}
	}

	public void sendVoice(int recordTime) {
		if (!TextUtils.isEmpty(deviceId)) {
			voiceService.updataVoice(String.valueOf(recordTime), deviceId);
		}
	}

}

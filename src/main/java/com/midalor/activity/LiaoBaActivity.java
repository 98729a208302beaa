/*
 * Shows two tabs for the device stored in shared preferences: the devices currently online and the
 * voice chat records. On every start it sends stop status 1, then requests page 1 of the online
 * list and the chat records through one shared Volley queue. Each success callback parses its JSON
 * with Gson and clears its own loading flag. Whichever response arrives second calls freshUI,
 * which fills the ViewPager with two fragments. A cursor image under the tab labels follows page
 * scrolling, and destroying the activity sends stop status 3.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.adapter.PagerAdapterLiaoBa;
import com.midalor.fragment.LiaoBaChatFragment;
import com.midalor.fragment.LiaobaOnlineFragment;
import com.midalor.http.LiaoBaOnlineListVolleyHttp;
import com.midalor.http.LiaoBaOnlineListVolleyHttp.LiaoBaOnlineListCallBack;
import com.midalor.http.LiaobaChatRecoderVolleyHttp;
import com.midalor.http.LiaobaChatRecoderVolleyHttp.LiaobaChatRecoderCallBack;
import com.midalor.http.LiaobaStopStatusVolleyHttp;
import com.midalor.modle.LiaoBaChatRecorder;
import com.midalor.modle.LiaoBaOnlineInfos;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiaoBaActivity extends BaseFragmentActivity implements
		OnClickListener {
	private static final String TAG = "LiaoBaActivity";
	private ViewTitleBar liaoBaViewTitleBar;
	private ViewPager liaoBaViewPager;
	private View pbLoading;
	private View rlContent;
	private String deviceID;
	/**
	 * Both flags are set back to true in onStart; each callback clears its own flag and checks the
	 * other, so the UI is built only after both requests have finished.
	 */
	private boolean lioabaOnlineLoading = true;
	private boolean lioabaChatRecoderLooading = true;
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;
	private LiaoBaOnlineInfos onlineInfos;
	private LiaoBaChatRecorder liaoBaChatRecorder;
	private ImageView ivCursor;
	private TextView tvOnline, tvChat;
	private int screenWidth;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because onStart builds its URLs from deviceID and userID and
		// queues requests on mRequestQueue.
		initData();
		initView();
		LogUtil.d(TAG, "oncreate().excute");
	}

	private void initView() {
		setContentView(R.layout.activity_liaoba_content_activity);

		liaoBaViewTitleBar = (ViewTitleBar) findViewById(R.id.viewtitle_liaoba);
		liaoBaViewTitleBar.setCancleListen(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		liaoBaViewPager = (ViewPager) findViewById(R.id.vp_liaoba_content);
		pbLoading = findViewById(R.id.progress_loading);
		rlContent = findViewById(R.id.linearLayout_content);
		tvOnline = (TextView) findViewById(R.id.tv_onlines);
		tvChat = (TextView) findViewById(R.id.tv_chat);

		ivCursor = (ImageView) findViewById(R.id.iv_cursor);
		screenWidth = AndroidUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivCursor
				.getLayoutParams();
		// The two tabs split the screen, so the cursor is half the screen wide.
		params.width = screenWidth / 2;
		ivCursor.setLayoutParams(params);

		liaoBaViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			// Slide the tab cursor along with the page scroll
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivCursor
						.getLayoutParams();

				// The half-width is integer-divided before scaling; with screenWidth 1080,
				// position 0 and positionOffset 0.5 this gives 540*0 + 540*0.5 = 270 pixels, and
				// position 1 with offset 0 gives 540.
				params.leftMargin = (int) ((screenWidth / 2) * position + (screenWidth / 2)
						* positionOffset);
				ivCursor.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		tvOnline.setOnClickListener(this);
		tvChat.setOnClickListener(this);
	}

	private void initData() {
		// This one queue serves every request in the activity and is also handed to the chat
		// fragment.
		mRequestQueue = Volley.newRequestQueue(this);
		getDeviceInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lioabaChatRecoderLooading = true;
		lioabaOnlineLoading = true;
		// Runs on every start, not only on creation, so status 1 is sent again each time the
		// activity returns to the foreground.
		setStopStatus(1);
		getOnlienDevice(1);
		getChatRecoder();
	}

	private void setStopStatus(int status) {
		LiaobaStopStatusVolleyHttp liaobaStopStatusVolleyHttp = new LiaobaStopStatusVolleyHttp(
				this, mRequestQueue);
		// The path ends with the userID and then the status code.
		String url = "http://api.service.example:8090/hm/user/chat/stop/" + userID + "/"
				+ status;
		liaobaStopStatusVolleyHttp.addStringRequest(url);
	}

	// 获取聊天记录
	private void getChatRecoder() {
		LiaobaChatRecoderVolleyHttp chatRecoderVolleyHttp = new LiaobaChatRecoderVolleyHttp(
				this, mRequestQueue);
		String url = "http://api.service.example:8090/hm/device/voice/record/" + deviceID;
		LogUtil.i(TAG, url);
		Map<String, String> params = new HashMap<String, String>();
		chatRecoderVolleyHttp.addJsonObjectRequest(url, params);
		chatRecoderVolleyHttp
				.setCallBack(new LiaobaChatRecoderCallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.i(TAG, "getChatRecoder:" + response.toString());
						lioabaChatRecoderLooading = false;
						Gson gson = new Gson();
						liaoBaChatRecorder = gson.fromJson(response.toString(),
								LiaoBaChatRecorder.class);

						if (!lioabaChatRecoderLooading
								&& !lioabaOnlineLoading) {
							freshUI();
						}
					}

					@Override
					public void onError(VolleyError error) {
						LogUtil.i(TAG, "getChatRecoder error:" + error);
						lioabaChatRecoderLooading = false;
						// Only the spinner is hidden here; freshUI is not called, so the content
						// area is not made visible by this path.
						pbLoading.setVisibility(View.INVISIBLE);
					}

				});

	}

	private void freshUI() {
		// The null checks matter after an error: the flag is cleared but the data field is not
		// set, so the pages are not built.
		if (liaoBaChatRecorder != null && onlineInfos != null) {
			pbLoading.setVisibility(View.INVISIBLE);
			rlContent.setVisibility(View.VISIBLE);
			String currentOnline = getResources().getString(
					R.string.current_online);
			String chatRecord = getResources().getString(R.string.chat_record);
			int size = onlineInfos.data.size();
			// Each tab label shows its list size, for example "(5)" when five devices are online.
			tvOnline.setText(currentOnline + " (" + size + ")");
			size = liaoBaChatRecorder.data.size();
			tvChat.setText(chatRecord + " (" + size + ")");
			List<Fragment> fragments = new ArrayList<Fragment>();
			// The list order fixes the page indexes that onClick uses: 0 for online devices, 1 for
			// chat records.
			fragments.add(new LiaobaOnlineFragment(onlineInfos.data, deviceID));
			fragments.add(new LiaoBaChatFragment(liaoBaChatRecorder.data,
					deviceID, mRequestQueue));

			PagerAdapterLiaoBa pagerAdapterLiaoBa = new PagerAdapterLiaoBa(
					getSupportFragmentManager(), fragments);
			// A new adapter and new fragments are made each time both loads finish, so every
			// onStart rebuilds the pages.
			liaoBaViewPager.setAdapter(pagerAdapterLiaoBa);
		}
	}

	public void getOnlienDevice(int pageNum) {

		LiaoBaOnlineListVolleyHttp liaoBaOnlineListHttp = new LiaoBaOnlineListVolleyHttp(
				this, mRequestQueue, false);
		// The path is device, page number and a fixed page size of 20; onStart always asks for
		// page 1.
		String url = "http://api.service.example:8090/hm/device/online/" + deviceID + "/"
				+ pageNum + "/" + 20;
		LogUtil.i(TAG, "url" + url);
		Map<String, String> params = new HashMap<String, String>();
		// Here the callback is set before the request is queued.
		liaoBaOnlineListHttp
				.setCallBack(new LiaoBaOnlineListCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						lioabaOnlineLoading = false;
						LogUtil.i(TAG, response.toString());
						Gson gson = new Gson();
						LiaoBaOnlineInfos fromJson = gson.fromJson(
								response.toString(), LiaoBaOnlineInfos.class);
						onlineInfos = fromJson;
						if (!lioabaChatRecoderLooading && !lioabaOnlineLoading) {
							freshUI();
						}
					}

					@Override
					public void onError() {
						LogUtil.i(TAG, "getOnlienDevice error");
						lioabaOnlineLoading = false;
						pbLoading.setVisibility(View.INVISIBLE);
					}
				});
		liaoBaOnlineListHttp.addJsonObjectRequest(url, params);
	}

	private void getDeviceInfo() {
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		// If a key is missing, both IDs fall back to the default given here, and the URLs are
		// built from that default.
		deviceID = sp.getString("last_device_id", "");
		userID = sp.getString("userid", "");
		LogUtil.i(TAG, "deviceID:" + deviceID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_onlines:
			// Jumping to a page moves the cursor as well, because setCurrentItem triggers
			// onPageScrolled.
			liaoBaViewPager.setCurrentItem(0);
			break;
		case R.id.tv_chat:
			liaoBaViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Status 3 is sent when the activity is destroyed; the request goes into the same queue
		// that was used while the activity was running.
		setStopStatus(3);
	}
}

/*
 * Collects free-text feedback and posts it to the server together with the stored user id, closing
 * the screen once the post succeeds. The title bar's cancel action closes the screen, and its
 * confirm action checks the text before calling postFeed.
 */
package com.midalor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.SetFeedbackVolleyHttp;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/*
* 意见采纳界面*/
public class FeedbackActivity extends BaseActivity {
	private static final String TAG = "FeedbackActivity";
	private EditText feedback_edittext;
	private ViewTitleBar viewtitle_my_feedback_back;
	private SharedPreferences sp;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		// This screen's own queue, used by postFeed and stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(FeedbackActivity.this);
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		feedback_edittext = (EditText)findViewById(R.id.edittext_feed_back);
		viewtitle_my_feedback_back = (ViewTitleBar)findViewById(R.id.viewtitle_feed_back);
		viewtitle_my_feedback_back.findViewById(R.id.viewtitle_feed_back);
		viewtitle_my_feedback_back.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击以后返回上一个界面
				finish();
			}
		});
		// The text is trimmed first, so input made only of spaces counts as empty and shows the
		// prompt toast instead of sending; a missing stored userid is sent as "".
		viewtitle_my_feedback_back.setSureListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送给服务端
				String feed_str = feedback_edittext.getText().toString().trim();
				if(!TextUtils.isEmpty(feed_str)){
					String url = "http://server.example:8090/hm/feedback";
					String userId = sp.getString("userid","");
					Map<String,String> params = new HashMap<String, String>();
					params.put("userId",userId);
					params.put("content",feed_str);
					postFeed(url,params);
				}else{
					ToastUtil.showToast(FeedbackActivity.this, R.string.input_content, 3000);
				}
			}
		});
	}

	/**
	 * Stops the queue created in onCreate when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	// 提交内容新服务器
	private void postFeed(String url, Map<String,String> params) {
		// The screen closes only from onSuccess, so after any other outcome it stays open with the
		// text still entered.
		SetFeedbackVolleyHttp feedbackVolleyHttp = new SetFeedbackVolleyHttp(FeedbackActivity.this,mRequestQueue);
		feedbackVolleyHttp.setCallback(new SetFeedbackVolleyHttp.SetFeedbackCallback() {
			@Override
			public void onSuccess() {
				// 提交成功后返回上一个界面
				finish();
			}
		});
		feedbackVolleyHttp.addStringRequest(url,params);
	}
}

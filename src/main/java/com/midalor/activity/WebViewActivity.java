/*
 * Loads the URL from the URL intent extra into a JavaScript-enabled WebView and shows the TITLE
 * extra as its title. Both the title bar's cancel button and the hardware back key step back
 * through page history first, and only when no history is left does the activity close.
 */
package com.midalor.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.LogUtil;

public class WebViewActivity extends BaseActivity {
	private static final String TAG = "WebViewActivity";
	public static final String URL = "web_view_url";
	public static final String TITLE = "web_view_title";
	private String mUrl;
	private String mTitle;
	private WebView web_view;
	private ViewTitleBar viewtitle_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		mUrl = getIntent().getStringExtra(URL);
		mTitle = getIntent().getStringExtra(TITLE);
		LogUtil.d(TAG, "mUrl = " + mUrl);
		initView();
	}

	private void initView() {
		viewtitle_webview = (ViewTitleBar) findViewById(R.id.viewtitle_webview);
		viewtitle_webview.setTitle(mTitle);
		// web_view is assigned just below, before any click can arrive.
		viewtitle_webview.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (web_view.canGoBack()) {
					web_view.goBack();
				} else {
					finish();
				}
			}
		});

		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps link navigation inside this view instead of handing it to another
		// app.
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(mUrl);
		// Returning false when there is no history lets the back key reach the activity, which
		// then closes normally.
		web_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (web_view.canGoBack()) {
						web_view.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}
}

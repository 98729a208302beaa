package com.midalor.fragment.addwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalor.R;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.barcode.CaptureActivity;
import com.midalor.fragment.BaseFragment;

/**
 * First page of adding a watch. Start opens the barcode scan for a result, which the host
 * activity handles: 104 the scanned IMEI, 105 its groups, 103 typed input (chosen on the scan
 * page, or when the camera cannot open).
 */
public class AddWatchSplashFragment extends BaseFragment {
	private static final int REQUEST_SCAN = 1;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_addwatch_splash, null);
		view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the activity, so the result reaches AddWatchActivity.onActivityResult.
				Intent intent = new Intent(activity, CaptureActivity.class);
				activity.startActivityForResult(intent, REQUEST_SCAN);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitleBarCancleType(BaseFragmentActivity.CANCEL_TYPE_EXIT, null);
			((BaseFragmentActivity) activity).setTitleBarSureType(BaseFragmentActivity.SURE_TYPE_CLICK_HELP, new BaseFragmentActivity.SureTitleClickListener() {
				@Override
				public boolean onClick() {
					Intent intent = new Intent();
					intent.setClass(activity, WebViewActivity.class);
					intent.putExtra("web_view_url", "http://app.example/help/help_device_select.html");
					intent.putExtra("web_view_title", getString(R.string.add_watch_help));
					activity.startActivity(intent);
					return false;
				}
			});
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.add_device));
		}
	}
}

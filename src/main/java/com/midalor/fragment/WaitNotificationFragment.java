/*
 * Shows a waiting notice with a square banner sized from the screen width, plus a button that
 * reports the user's acknowledgement. onCreateView sizes the banner, then initView wires tv_know
 * to call the registered SureWaitNoticeCallback. If no callback is registered, the tap does
 * nothing.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.AndroidUtil;

public class WaitNotificationFragment extends BaseFragment {
	/**
	 * Banner side as a fraction of the screen width, e.g. a 1080-pixel-wide screen gives a 540 by
	 * 540 banner.
	 */
	private static final float IMAGE_SCALE = 0.5f;
	private ImageView imagev_verification_banner;
	private ViewTitleBar viewtitle_wait_notice;
	private TextView tv_know;
	private SureWaitNoticeCallback mCallback;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sure_wait_notice, container, false);
		viewtitle_wait_notice = (ViewTitleBar) view.findViewById(R.id.viewtitle_wait_notice);
		imagev_verification_banner = (ImageView) view.findViewById(R.id.imagev_verification_banner);
		// Width and height both come from the screen width, which keeps the banner square.
		imagev_verification_banner.getLayoutParams().width = (int) (AndroidUtil.getScreenWidth(getActivity())* IMAGE_SCALE);
		imagev_verification_banner.getLayoutParams().height = (int) (AndroidUtil.getScreenWidth(getActivity())* IMAGE_SCALE);
		tv_know = (TextView) view.findViewById(R.id.tv_know);
		// Must run after tv_know is looked up, because initView attaches its listener to that
		// view.
		initView();
		return view;
	}
	private void initView(){
		tv_know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mCallback != null){
					mCallback.onWaitCallback();
				}
			}
		});
	}
	
	public interface SureWaitNoticeCallback{
		void onWaitCallback();
	}

	public void setCallback(SureWaitNoticeCallback callback) {
		this.mCallback = callback;
	}
}

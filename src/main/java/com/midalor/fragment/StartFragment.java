/*
 * Shows the launch image as a single full image. It uses the welcome drawable when
 * AndroidUtil.isZh reports the device language as Chinese, and e_welcome otherwise. The fragment
 * has no listeners or state beyond this image view.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midalor.R;
import com.midalor.util.AndroidUtil;

public class StartFragment extends BaseFragment {

	private ImageView imagev_start_load;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_start_image, container, false);
		imagev_start_load = (ImageView) view.findViewById(R.id.imagev_start_load);
		// 判断手机语言是否为中文
		if(AndroidUtil.isZh(getActivity())){
			imagev_start_load.setImageResource(R.drawable.welcome);
		}else{
			imagev_start_load.setImageResource(R.drawable.e_welcome);
		}
		
		return view;
	}

}

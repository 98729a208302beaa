/*
 * Shows the second start-up image in the fragment_start_image layout, choosing load_2 when
 * AndroidUtil.isZh returns true for the activity and load_2_en otherwise.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midalor.R;
import com.midalor.util.AndroidUtil;

public class LoadFragment_2 extends BaseFragment {

	private ImageView imagev_start_load;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_start_image,
				container, false);
		imagev_start_load = (ImageView) rootView
				.findViewById(R.id.imagev_start_load);
		// The check runs each time the view is created, so a rebuilt view follows the current
		// result.
		boolean isZh = AndroidUtil.isZh(getActivity());
		if (isZh) {
			imagev_start_load.setImageResource(R.drawable.load_2);
		} else {
			imagev_start_load.setImageResource(R.drawable.load_2_en);
		}
		
		return rootView;
	}

}

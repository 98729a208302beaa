// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment), which no reachable registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment holding a GoogleMap. Its view is a plain map-coloured area whose taps go to the map.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE5E3DF);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getMap().tap(v, event.getX(), event.getY());
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * The map of this fragment, made on the first call.
	 */
	public final GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}

// Stand-in for Amap search (com.amap.api.services.help.Inputtips), not served in the form the code calls.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips while typing. Amap's tip service is not reachable, so the one tip for a keyword is the
 * keyword itself in the city searched in; an empty keyword gets none. The tips arrive on the main
 * thread with rCode 0 (success).
 */
public class Inputtips {

	private Handler handler = new Handler(Looper.getMainLooper());
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		if (keyword.length() > 0) {
			tips.add(new Tip(keyword, city));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}

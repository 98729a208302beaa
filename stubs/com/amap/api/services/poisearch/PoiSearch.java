// Stand-in for Amap search (com.amap.api.services.poisearch.PoiSearch), not served in the form the code calls.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keyword search for places. Amap's place index is not reachable, so a keyword finds a place only
 * when it holds coordinates, "lat, lng" (as the reverse geocoding stand-in writes addresses): one
 * POI there, on the first page. The answer arrives on the main thread with rCode 0 (success).
 */
public class PoiSearch {

	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)");

	private Handler handler = new Handler(Looper.getMainLooper());
	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		Matcher matcher = LAT_LNG.matcher(query.keyWord);
		if (query.pageNum == 0 && matcher.find()) {
			pois.add(new PoiItem(new LatLonPoint(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)))));
		}
		final PoiResult result = new PoiResult(query, pois, new ArrayList<SuggestionCity>());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	/**
	 * A keyword, a category and a city code. Only the keyword and the page number change the
	 * stand-in's answer.
	 */
	public static class Query {

		private String keyWord;
		private int pageNum;

		public Query(String keyWord, String category, String city) {
			this.keyWord = keyWord;
		}

		/** The stand-in finds one place at most, which any page size holds. */
		public void setPageSize(int size) {
		}

		/** From 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}

/*
 * Binds family members to rows that show a round avatar, a remark name and a mobile number. Each
 * avatar is fetched over the application's shared Volley request queue from a URL built from the
 * member's user id. A BitmapCache that lives as long as the adapter holds the fetched images. Each
 * row's pending image request is kept in its holder so it can be cancelled when the row is
 * recycled.
 */
package com.midalor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.midalor.R;
import com.midalor.application.MyApplication;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.modle.UserInfos;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.List;

public class AdapterFamilyMemberList extends BaseAdapter {
	private Context context;
	private List<UserInfos> mlist;
	private LayoutInflater inflater;
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;
	/**
	 * Created once per adapter, so every ImageLoader built in getView reads and writes the same
	 * cache.
	 */
	private BitmapCache mBitmapCache;

	public AdapterFamilyMemberList(Context context, List<UserInfos> mlist) {
		this.context = context;
		this.mlist = mlist;
		inflater = LayoutInflater.from(context);
		mRequestQueue = MyApplication.getRequestQueue();
		sp = context.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
	     mBitmapCache = new BitmapCache();
	}

	@Override
	public int getCount() {

		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_family_member_list, null);
			holder.imagev_family_member_list_head = (RoundImageViewByXfermode) convertView
					.findViewById(R.id.imagev_family_member_list_head);
			holder.family_member_list_name_text = (TextView) convertView
					.findViewById(R.id.family_member_list_name_text);
			holder.family_member_list_telnum_text = (TextView) convertView
					.findViewById(R.id.family_member_list_telnum_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind so a recycled row gets the same placeholder background as a new one.
		holder.imagev_family_member_list_head.setBackgroundResource(R.drawable.baby_care_load_en);
		holder.family_member_list_name_text.setText(mlist.get(position).getRemarkName());
		holder.family_member_list_telnum_text.setText(mlist.get(position).getMobilePhone());
		// A fresh loader is built on each bind, but it wraps the adapter's shared queue and cache.
		ImageLoader imageLoader = new ImageLoader(mRequestQueue,mBitmapCache);
		// The listener shows list_head_custom while the image loads and again if the request
		// fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				holder.imagev_family_member_list_head, R.drawable.list_head_custom,
				R.drawable.list_head_custom);
		String imageUrl = "http://server.example:8090/hm/user/faceimg/" + mlist.get(position).getUserId() + "/2";
		// A recycled row may still have a request running for the member it showed before;
		// cancelling it stops that older image from arriving on this row after the new one.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		holder.imageContainer = imageLoader.get(imageUrl, listener);// 执行imagrloader
		return convertView;
	}

	class Holder {
		RoundImageViewByXfermode imagev_family_member_list_head;
		TextView family_member_list_name_text;
		TextView family_member_list_telnum_text;
		ImageLoader.ImageContainer imageContainer;

	}

}

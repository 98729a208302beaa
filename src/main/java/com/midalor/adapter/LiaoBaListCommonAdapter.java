/*
 * Base list adapter that holds the rows, the activity and a Volley ImageLoader. It supplies the
 * row ViewHolder, avatar loading and the chat-screen launch that the chat-record and online-user
 * adapters use. Those subclasses override getView to inflate or reuse the row, bind their item,
 * then call setUserIcon and enterLiaoBaChatActivity. The base getView only inflates the row and
 * sets a click that opens the chat screen with no extras.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.midalor.R;
import com.midalor.activity.LiaoBaChatActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.util.LogUtil;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.List;

public class LiaoBaListCommonAdapter<T> extends BaseAdapter {
	private static final String TAG="UserInfo";
	/**
	 * Public so that subclasses can read it; getCount treats a null list as empty, but getItem
	 * does not.
	 */
	public List<T> mList;
	public Activity mActivity;
	public RequestQueue mRequestQueue;
	public ImageLoader imageLoader;
	public BitmapCache mBitmapCache;
	
	public LiaoBaListCommonAdapter(Activity activity,List<T> list) {
		mActivity=activity;
		mList=list;
		// The app's one request queue is shared. Each adapter instance builds its own cache, so
		// loaded avatars are not shared between adapters.
		mRequestQueue = MyApplication.getRequestQueue();
		mBitmapCache = new BitmapCache();
		imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);

	}
	
	@Override
	public int getCount() {
		// A null list reports 0 rows, so the ListView never asks for a view.
		return mList==null?0:mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView!=null){
			ViewHolder holder=(ViewHolder)convertView.getTag();
		}else{
			ViewHolder holder=new ViewHolder();
			convertView=View.inflate(mActivity, R.layout.list_item_liaoba_current_online, null);
			holder.userIcon=(RoundImageViewByXfermode) convertView.findViewById(R.id.imagev_item_liaoba_icon);
			holder.userName=(TextView) convertView.findViewById(R.id.tv_username);
			holder.userAge=(TextView) convertView.findViewById(R.id.tv_age);
			holder.ivSex=(ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
			holder.tvOther=(TextView) convertView.findViewById(R.id.tv_other);
			convertView.setTag(holder);
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,LiaoBaChatActivity.class));
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * 创建viewHolder
	 *
	 */
	class ViewHolder {
		RoundImageViewByXfermode userIcon;
        TextView userName;
        TextView userAge;
        ImageView ivSex;
        TextView tvAddress;
        TextView tvOther;
    }
	
	/**
	 * 设置用户头像
	 * @param userIcon
	 */
	public void setUserIcon(ImageView userIcon,int userID){
		// The default image and the error image are the same drawable, so the row shows it both
		// while loading and if the request fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(userIcon,
				R.drawable.baby_head, R.drawable.baby_head);
		String url="http://images.example:8090/hm/user/faceimg/"+userID+"/2";
		// The loader looks up this adapter's BitmapCache by URL before it queues a network
		// request, and the listener sets the bitmap on the view when it arrives.
		imageLoader.get(url, listener);
	}
	
	
	/**
	 * 进入聊吧聊天界面
	 */
	public void enterLiaoBaChatActivity(String deviceId,String takerDeviceId){
		LogUtil.i(TAG, "deviceId:"+deviceId+"---takerDeviceId:"+takerDeviceId);
		Intent intent=new Intent(mActivity,LiaoBaChatActivity.class);
		intent.putExtra(LiaoBaChatActivity.INTENT_DEVICEID, deviceId);
		intent.putExtra("takerDeviceId", takerDeviceId);
		
		mActivity.startActivity(intent);
	}
}

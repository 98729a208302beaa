/*
 * Binds nearby online users into list rows, using the base adapter's layout, ViewHolder and avatar
 * loader. getView fills in the name, sex icon, distance and address, and a row tap opens the chat
 * screen for this device and that user's device.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.LiaoBaOnlineInfos;
import com.midalor.util.LogUtil;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.List;

/**
 * 附近的人 - 在线用户列表适配器
 */
public class LiaoBaCurrentOnlineListAdapter extends LiaoBaListCommonAdapter<LiaoBaOnlineInfos.OnLineUserInfo>{
	private Activity activity;
	private List<LiaoBaOnlineInfos.OnLineUserInfo> list;
	private final static String TAG="LiaoBaCurrentOnlineListAdapter";
	public LiaoBaCurrentOnlineListAdapter(Activity activity, List<LiaoBaOnlineInfos.OnLineUserInfo> list) {
		super(activity,list);
		this.activity=activity;
		this.list=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and cached only when no recycled row is passed in; a reused row
			// gets its holder back from the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(mActivity, R.layout.list_item_liaoba_current_online, null);
				holder.userIcon=(RoundImageViewByXfermode) convertView.findViewById(R.id.imagev_item_liaoba_icon);
				holder.userName=(TextView) convertView.findViewById(R.id.tv_username);
				holder.userAge=(TextView) convertView.findViewById(R.id.tv_age);
				holder.ivSex=(ImageView) convertView.findViewById(R.id.iv_sex);
				holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
				holder.tvOther=(TextView) convertView.findViewById(R.id.tv_other);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			final LiaoBaOnlineInfos.OnLineUserInfo onLineUserInfo=list.get(position);
			// The listener is replaced on each bind, so a recycled row opens the chat for the user
			// now shown rather than for the one captured earlier.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//本机设备id，对方设备id
					enterLiaoBaChatActivity(String.valueOf(SharedPreferencesUtils.get(activity,"last_device_id", "")),
							String.valueOf(onLineUserInfo.deviceId));
					
				}
			});
			
			
			
			holder.userName.setText(onLineUserInfo.deviceName);
			
			// Only "1" picks the boy icon; any other value, null included, shows the girl icon.
			if("1".equals(onLineUserInfo.sex)){
				holder.ivSex.setImageResource(R.drawable.boy_icon);
			}else{
				holder.ivSex.setImageResource(R.drawable.girl_icon);
			}
			
			
			holder.tvOther.setText(formatDistance(onLineUserInfo.distance));
			
			LogUtil.i(TAG, "onLineUserInfo.address:"+onLineUserInfo.address);
			
			holder.tvAddress.setText(onLineUserInfo.address);
			
			// The id is turned into text and parsed back to an int, so any non-integer id throws
			// NumberFormatException out of getView.
			setUserIcon(holder.userIcon,Integer.valueOf(onLineUserInfo.deviceUserId+""));
			
		return convertView;
	}
	
	
	/**
	 * 格式化距离数值
	 * @param distance
	 * @return
	 */
	public String formatDistance(String distance){
		int temp=Integer.valueOf(distance);
		return temp<1?"< 1KM":temp+"KM";
	}
}

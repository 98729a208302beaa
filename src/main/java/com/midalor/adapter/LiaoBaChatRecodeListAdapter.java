/*
 * Fills each row of the chat-record list from a LiaoBaChatRecorder.ChatRecorder, reusing the row
 * layout and ViewHolder of LiaoBaListCommonAdapter. getView binds the name, sex icon, address or
 * offline text and a relative time, then asks the base class to load the avatar. Tapping a row
 * opens the chat screen with this device's stored id and the record's peer device id.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.LiaoBaChatRecorder;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.view.RoundImageViewByXfermode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiaoBaChatRecodeListAdapter extends LiaoBaListCommonAdapter<LiaoBaChatRecorder.ChatRecorder> {
	private Activity activity;
	/**
	 * The same list reference the base class keeps in mList; getView reads rows from here.
	 */
	private List<LiaoBaChatRecorder.ChatRecorder> list;
	public LiaoBaChatRecodeListAdapter(Activity activity, List<LiaoBaChatRecorder.ChatRecorder> list) {
		super(activity,list);
		this.activity=activity;
		this.list=list;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		    ViewHolder holder;
			// A null convertView means there is no recycled row, so the row is inflated and its
			// child views are cached in a ViewHolder tag; otherwise the tag is reused, so each
			// branch leaves holder filled.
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
			
		 
			
			final LiaoBaChatRecorder.ChatRecorder recorder=list.get(position);
			// The listener is replaced on every bind, because a recycled row would otherwise keep
			// the previous record's captured peer id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//本机设备id，对方设备id
					enterLiaoBaChatActivity(String.valueOf(SharedPreferencesUtils.get(activity,"last_device_id", "")),
							String.valueOf(recorder.deviceId));
					
				}
			});
			
			
			
			holder.userName.setText(recorder.deviceName);
			
			if("1".equals(recorder.sex)){
				holder.ivSex.setImageResource(R.drawable.boy_icon);
			}else{
				holder.ivSex.setImageResource(R.drawable.girl_icon);
			}
			
			if(!TextUtils.isEmpty(recorder.address)){
				holder.tvAddress.setText(recorder.address);
			}else{
				// Empty text is set explicitly so that a recycled row does not show the previous
				// record's address.
				holder.tvAddress.setText("");
			}
			// This runs after the address is set, so an online value of "2" replaces the address
			// with the not-online text.
			if("2".equals(recorder.online)){
				//不在线
				holder.tvAddress.setText(R.string.device_not_online);
			}
			
			holder.tvOther.setText(formatDate(recorder.createDate));
			// Concatenating with an empty string and then parsing accepts any type whose text is
			// an integer, e.g. 42 gives "42" and then 42; any other text throws
			// NumberFormatException.
			setUserIcon(holder.userIcon,Integer.valueOf(recorder.deviceUserId+""));
		return convertView;
	}

	

	
	
	/**
	 * Parses the server time in the default time zone and turns it into relative text: times
	 * within a week read as a relative phrase with the time, and older ones fall back to an
	 * abbreviated date with the year. The single-letter H, m and s accept one- or two-digit
	 * fields. On a parse failure the trace is printed and null is returned, which setText shows as
	 * empty.
	 */
	private String formatDate(String time){
		SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		String showDate=null;
		 
		try {
			
			Date parseDate = srcFormat.parse(time);
			long lTime=parseDate.getTime();
			int flags=DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
			showDate=(String) DateUtils.getRelativeDateTimeString(mActivity, lTime, 
					DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, flags);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return showDate;
		
		
	}
	
	
}

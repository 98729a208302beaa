/*
 * Shows a device's alarms in a swipeable list and lets the user add, edit, delete and switch them
 * on or off. The alarms start as a comma-separated string passed in the "alarmcontent" extra and
 * are parsed into one string map per alarm in mList, which the adapter shares as the same list
 * object. Each delete, each switch tap and each edit result that carries data rebuilds a "REMIND"
 * instruction from the whole list and posts it with the stored device id through alarmInstruction.
 * Editing and adding go through BabyCareSetClockEditActivity: the row position is the request code
 * for an edit and 5 for a new alarm. Leaving through cancel or back returns the list to the caller
 * in the input format, with result code 1.
 */
package com.midalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.application.MyApplication;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.InstructionVolleyHttp.InstructionCallback;
import com.midalor.util.ToastUtil;
import com.midalor.view.swipemenulistview.SwipeMenu;
import com.midalor.view.swipemenulistview.SwipeMenuCreator;
import com.midalor.view.swipemenulistview.SwipeMenuItem;
import com.midalor.view.swipemenulistview.SwipeMenuListView;
import com.midalor.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闹钟设置列表
 */


public class BabyCareSetClockActivity extends BaseActivity {

	/**
	 * One map per alarm, with keys alarm_time, switchType, frequency, alarm_weekdays, hour, minute
	 * and the day flags a to g, which getView reads as Sunday through Saturday; onCreate replaces
	 * this list before onStart hands it to the adapter, so the adapter always wraps the list in
	 * use.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private SwipeMenuListView listv_clock_alarm_set;
	private ViewTitleBar viewtitle_alram_clock_set;
	private static final String TAG = "BabyCareSetClockActivity";
	
	/**
	 * Scratch reference to the map being built; each parsed entry and each edit result gets a
	 * fresh HashMap, so no two rows share one map.
	 */
	private Map<String, String> map;
	private AdapterParentList mAdapter;

	private String hour;
	private String minute;

	private String sundayFlag = "0";  //标记星期日
	private String mondayFlag = "0";  //标记星期一
	private String tuesdayFlag = "0";  //标记星期二
	private String wednesdayFlag = "0";  //标记星期三
	private String thursdayFlag = "0";  //标记星期四
	private String fridayFlag = "0";  //标记星期五
	private String saturdayFlag = "0";  //标记星期六
	
	private String deviceId;
	private SharedPreferences sp;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_set_clock_layout);
		
		mRequestQueue = Volley.newRequestQueue(this);
		//取出deviceid
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		// Falls back to an empty id when no device was stored; the id is sent with every
		// instruction this screen posts.
		deviceId = sp.getString("last_device_id","");

		
		mList=new ArrayList<Map<String,String>>();

		viewtitle_alram_clock_set=(ViewTitleBar)findViewById(R.id.viewtitle_alram_clock_set);
		//取消
		viewtitle_alram_clock_set.setCancleListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();

			}
		});
		//确定
		viewtitle_alram_clock_set.setSureListen(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At most three alarms can be added from here; request code 5 keeps a new alarm
				// apart from edits, which use row positions 0 to 4 as request codes.
				if(mList.size()<3){
					Intent intent=new Intent(BabyCareSetClockActivity.this,BabyCareSetClockEditActivity.class);
					startActivityForResult(intent,5);//新增闹钟
				}else {
					ToastUtil.showToast(BabyCareSetClockActivity.this,R.string.babycare_setalarm_accountlim,3000);
				}

			}
		});

		listv_clock_alarm_set=(SwipeMenuListView)findViewById(R.id.listv_clock_alarm_set);
		// 获取数据
		Intent intent = getIntent();
		// The starting intent must carry extras; a missing or empty alarmcontent leaves the list
		// empty.
		String alarmcontent = intent.getExtras().getString("alarmcontent");

		//拆分
		while (alarmcontent != null && !alarmcontent.equals("")) {
			map = new HashMap<String, String>();
			map.put("alarm_time", alarmcontent.substring(0, 5));//时间
			map.put("switchType", alarmcontent.substring(6, 7));//闹钟开关
			map.put("frequency", alarmcontent.substring(8, 9));//频率
			//时间的拆分
			map.put("hour", alarmcontent.substring(0, 2));
			map.put("minute", alarmcontent.substring(3, 5));

			// The comma is looked up before the entry is consumed, so the loop knows where the
			// next entry starts.
			int temp = alarmcontent.indexOf(",");

			//重复的天
			if(alarmcontent.substring(8, 9).equals("3")){
				map.put("alarm_weekdays",alarmcontent.substring(10,17));
				map.put("a", alarmcontent.substring(10, 11));
				map.put("b", alarmcontent.substring(11, 12));
				map.put("c", alarmcontent.substring(12, 13));
				map.put("d", alarmcontent.substring(13, 14));
				map.put("e", alarmcontent.substring(14, 15));
				map.put("f", alarmcontent.substring(15, 16));
				map.put("g", alarmcontent.substring(16, 17));

			}else if(alarmcontent.substring(8, 9).equals("2")){
				map.put("alarm_weekdays", "1111111");
				map.put("a", "1");
				map.put("b", "1");
				map.put("c", "1");
				map.put("d", "1");
				map.put("e", "1");
				map.put("f", "1");
				map.put("g", "1");
			}else if(alarmcontent.substring(8, 9).equals("1")){
				map.put("alarm_weekdays", "0000000");
				map.put("a", "0");
				map.put("b", "0");
				map.put("c", "0");
				map.put("d", "0");
				map.put("e", "0");
				map.put("f", "0");
				map.put("g", "0");
			}

			mList.add(map);
			// With no comma left, the loop ends; otherwise the string is cut at the comma, and the
			// next step drops the comma itself. Input "A,B," becomes "B," and then "", so the
			// trailing comma that back() writes ends the loop cleanly.
			if (temp < 0) {
				alarmcontent = "";
			} else {
				alarmcontent = alarmcontent.substring(temp);
			}

			if (alarmcontent != null && !alarmcontent.equals("")) {
				alarmcontent = alarmcontent.substring(1);
			}
		}

	}
	//返回键
	@Override
	public void onBackPressed() {
		// The back key goes through back() so the current list is returned to the caller rather
		// than dropped.
		back();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue keeps pending requests from calling back into a destroyed activity.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	//取消的点击事件
	public void back(){
		// The starting intent is reused as the result, and its alarmcontent extra is overwritten
		// with the current list.
		Intent intent1=getIntent();
		String instruction="";
		for (int i = 0; i <mList.size(); i++) {
			// Writes each entry with a trailing comma, in the same layout onCreate parses; two
			// alarms give "07:30-1-3-0111110,08:00-0-2-1111111,", and an empty list gives "".
			instruction += mList.get(i).get("alarm_time")+"-"+mList.get(i).get("switchType")+"-"+mList.get(i).get("frequency")+"-"+mList.get(i).get("alarm_weekdays")+",";
		}
		//map的循环取值   列表取数(返回)数据
		intent1.putExtra("alarmcontent", instruction);
		// Result code 1 is sent whether or not anything changed.
		setResult(1,intent1);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// initView runs on every onStart, so the adapter and listeners are rebuilt from mList each
		// time the activity becomes visible again, including after returning from the edit screen.
		initView();
	}
	
	//初始化控件
	private void initView(){
		/**
		 * 数据放在mList里，就用适配器展示出来了，这里使用的是AdapterParentList
		 */
		mAdapter = new AdapterParentList(BabyCareSetClockActivity.this,(ArrayList<Map<String, String>>) mList);
		
		listv_clock_alarm_set.setAdapter(mAdapter);

		// 步骤1. 初始化item，可以设置背景,title等
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 创建删除item
				SwipeMenuItem delete = new SwipeMenuItem(BabyCareSetClockActivity.this);
				delete.setBackground(R.color.red);
				delete.setTitle(R.string.watch_set_delete);
				delete.setWidth(dp2px(90));
				delete.setTitleSize(18);
				delete.setTitleColor(Color.WHITE);
				// Menu items are added in order, which fixes the index seen in onMenuItemClick: 0
				// is delete, 1 is cancel.
				menu.addMenuItem(delete);
				// 创建取消item
				SwipeMenuItem cancle = new SwipeMenuItem(BabyCareSetClockActivity.this);
				cancle.setBackground(R.color.light_gray);
				cancle.setTitle(R.string.cancel);
				cancle.setWidth(dp2px(90));
				cancle.setTitleSize(18);
				cancle.setTitleColor(Color.WHITE);
				menu.addMenuItem(cancle);
			}
		};
		// 步骤2. 设置item
		listv_clock_alarm_set.setMenuCreator(creator);
		
		listv_clock_alarm_set.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// 删除
					mList.remove(position);
					//数据提交
					String instruction="REMIND";//提示
					// The instruction starts with "REMIND" and prefixes each entry with a comma,
					// with no trailing comma; deleting the last alarm sends just "REMIND". One
					// remaining alarm gives "REMIND,07:30-1-3-0111110".
					for (int i = 0; i <mList.size(); i++) {
						instruction += ","+mList.get(i).get("alarm_time")+"-"+mList.get(i).get("switchType")+"-"+mList.get(i).get("frequency")+"-"+mList.get(i).get("alarm_weekdays");
					}
					// The instruction is posted right away, and the delete toast below shows
					// without waiting for the server's reply.
					alarmInstruction(deviceId,instruction);
					ToastUtil.showToast(BabyCareSetClockActivity.this, getResources().getString(R.string.watch_set_delete), 3000);
					// The adapter holds the same list object, so notifying it is enough to drop
					// the removed row.
					mAdapter.notifyDataSetChanged();
					
					break;
				case 1:
					// 取消
					ToastUtil.showToast(BabyCareSetClockActivity.this, getResources().getString(R.string.cancel), 3000);
					break;
				}
				
			}
		});
		// 点击跳转到设置好的闹钟, 比如 要修改1的时间，就在点击的时候会获取当时的数据并传递到1界面
		// 再从编辑界面把1的数据传回来并替换原来的数据
		listv_clock_alarm_set.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long id) {
				//时分和星期的获取
				Intent intent = new Intent(BabyCareSetClockActivity.this,BabyCareSetClockEditActivity.class);

				// Only hour, minute and the seven day flags go to the edit screen; the request
				// code is the row position, which onActivityResult maps back to that row.
				intent.putExtra("hour", mList.get(postion).get("hour"));
				intent.putExtra("minute", mList.get(postion).get("minute"));
				intent.putExtra("a", mList.get(postion).get("a"));
			   	intent.putExtra("b", mList.get(postion).get("b"));
			   	intent.putExtra("c", mList.get(postion).get("c"));
			   	intent.putExtra("d", mList.get(postion).get("d"));
			   	intent.putExtra("e", mList.get(postion).get("e"));
			   	intent.putExtra("f", mList.get(postion).get("f"));
			   	intent.putExtra("g", mList.get(postion).get("g"));

				startActivityForResult(intent, postion);
				
			}
		});
		
	}

	//适配器
   class AdapterParentList extends BaseAdapter{
		/**
		 * Holds the same list object as the activity's mList, so a switch change made here is seen
		 * by the activity's delete, edit and back paths.
		 */
		private ArrayList<Map<String, String>> mList;
		private Activity mActivity;
		private LayoutInflater mInflater;
	   public AdapterParentList(Activity activity,ArrayList<Map<String, String>> list){
		   mActivity=activity;
		   mList=list;
		   mInflater=LayoutInflater.from(activity);
	   }

	   public void setData(ArrayList<Map<String, String>> list){
		   mList=list;
	   }

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int postion) {
            return mList != null ? mList.get(postion) : null;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

	   @Override
	   public View getView(final int postion, View contentView, ViewGroup arg2) {
		   // Every call inflates a fresh row, so the holder only groups the three views found in
		   // that row.
		   ViewHold temp_ViewHold = new ViewHold();
		   contentView = mInflater.inflate(R.layout.item_baby_care_set_aralm,null);

		   temp_ViewHold.holdTimeTextView = (TextView) contentView.findViewById(R.id.alarm_time);
		   temp_ViewHold.holdDateTextView = (TextView) contentView.findViewById(R.id.alarm_memo);
		   temp_ViewHold.alarmSwitch = (CheckBox) contentView.findViewById(R.id.alarm_right_button);
		   temp_ViewHold.alarmSwitch.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {

				   //数据提交   Map<String, String> map中的值保存到提交的字符串中然后提交
				   if(!mList.isEmpty()){
					   // Flips "0" to "1" and any other value to "0" in the shared map, then posts
					   // the whole list; the row's position is captured from this getView call.
					   if(mList.get(postion).get("switchType").equals("0")){
						   mList.get(postion).put("switchType","1");
					   }else{
						   mList.get(postion).put("switchType","0");
					   }
					   String instruction="REMIND";//提示
					   for (int i = 0; i <mList.size(); i++) {
						   instruction += ","+mList.get(i).get("alarm_time")+"-"+mList.get(i).get("switchType")+"-"+mList.get(i).get("frequency")+"-"+mList.get(i).get("alarm_weekdays");
					   }

					   alarmInstruction(deviceId,instruction);
				   }
			   }
		   });
		   
		   //时间
		   String hour = mList.get(postion).get("alarm_time").substring(0, 2);
		   // The minute part keeps the separator at index 2, so hour plus minute rebuild the whole
		   // time. An hour of "24" is shown as "00", so "24:15" displays as "00:15".
		   String minute = mList.get(postion).get("alarm_time").substring(2, 5);
		   if(hour.equals("24")){
			   hour = "00";
		   }
		   temp_ViewHold.holdTimeTextView.setText(hour+minute);
		   //重复的天
		   String weekstate = "";
		   // Day labels are joined in order a to g, Sunday to Saturday, with no separator; a day
		   // whose flag is missing or not "1" is left out.
		   if(mList.get(postion).get("a")!=null){
			   if(mList.get(postion).get("a").equals("1")){
				   weekstate += getResources().getString(R.string.sunday);
			   }
		   }
		   if(mList.get(postion).get("b")!=null){
			   if(mList.get(postion).get("b").equals("1")){
				   weekstate += getResources().getString(R.string.monday);
			   }
		   }
		   if(mList.get(postion).get("c")!=null){
			   if(mList.get(postion).get("c").equals("1")){
				   weekstate += getResources().getString(R.string.tuesday);
			   }
		   }
		   String hour1 = mList.get(postion).get("alarm_time").substring(0, 2);
		   if(mList.get(postion).get("d")!=null){
			   if(mList.get(postion).get("d").equals("1")){
				   weekstate += getResources().getString(R.string.wednesday);
			   }
		   }
		   if(mList.get(postion).get("e")!=null){
			   if(mList.get(postion).get("e").equals("1")){
				   weekstate += getResources().getString(R.string.thursday);
			   }
		   }
		   if(mList.get(postion).get("f")!=null){
			   if(mList.get(postion).get("f").equals("1")){
				   weekstate += getResources().getString(R.string.friday);
			   }
		   }
		   if(mList.get(postion).get("g")!=null){
			   if(mList.get(postion).get("g").equals("1")){
				   weekstate += getResources().getString(R.string.saturday);
			   }
		   }
		   temp_ViewHold.holdDateTextView.setText(weekstate);

		   //开关状态
		  if(mList.get(postion).get("switchType")!=null && mList.get(postion).get("switchType").equals("1")){
			  temp_ViewHold.alarmSwitch.setChecked(true);
		  }else{
			  temp_ViewHold.alarmSwitch.setChecked(false);
		  }

		   return contentView;
	   }

		class ViewHold {
			TextView holdTimeTextView;
			TextView holdDateTextView;
			CheckBox alarmSwitch;
		}
   }

	/**
	 * 跳页获取数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When the edit screen returns no data, nothing in the list changes and no instruction is
		// posted.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String time=bundle.getString("alarm_time");//时间
			String switchType=bundle.getString("switchType");//闹钟开关的状态
			String frequency=bundle.getString("frequency");//频率
			String weekdays=bundle.getString("alarm_weekdays");//重复的天

			String sundayFlag = bundle.getString("a");  //标记星期日
			String mondayFlag = bundle.getString("b");  //标记星期一
			String tuesdayFlag = bundle.getString("c");  //标记星期二
			String wednesdayFlag = bundle.getString("d");  //标记星期三
			String thursdayFlag = bundle.getString("e");  //标记星期四
			String fridayFlag = bundle.getString("f");  //标记星期五
			String saturdayFlag = bundle.getString("g");  //标记星期六

			String hour = bundle.getString("hour");
			String minute = bundle.getString("minute");

			// Request codes 0 to 4 replace the alarm at that row, and 5 appends a new one; the map
			// is kept unless both time and weekdays are empty.
			switch (requestCode) {
			case 0:
				// 第一个闹钟返回的数据
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType",switchType);//闹钟开关的状态
					map.put("frequency",frequency);//频率
					map.put("alarm_weekdays", weekdays);//重复的天
					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);

					// The row must already exist, since set replaces an entry and cannot add one.
					mList.set(0, map);
				}
				
				break;
			case 1:
				// 第二个闹钟返回的数据
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType", switchType);//获取闹钟开关的状态
					map.put("frequency", frequency);//闹钟频率
					map.put("alarm_weekdays", weekdays);//闹钟重复数据

					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);
					

					mList.set(1, map);
				}
				
				break;
			case 2:
				// 第三个闹钟返回的数据
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType",switchType);//闹钟开关的状态
					map.put("frequency",frequency);//频率
					map.put("alarm_weekdays", weekdays);//重复的天
					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);

					mList.set(2, map);
				}
				
				break;
			case 3:
				// 第四个闹钟返回的数据
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType",switchType);//闹钟开关的状态
					map.put("frequency",frequency);//频率
					map.put("alarm_weekdays", weekdays);//重复的天
					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);

					mList.set(3, map);
				}
				
				break;
			case 4:
				// 第五个闹钟返回的数据
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType",switchType);//闹钟开关的状态
					map.put("frequency", frequency);
					map.put("alarm_weekdays", weekdays);
					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);

					mList.set(4, map);
				}
				
				break;
			case 5:
				// 新增闹钟
				if(!time.equals("")||!weekdays.equals("")){
					map = new HashMap<String, String>();
					map.put("alarm_time", time);
					map.put("switchType", switchType);//闹钟开关的状态
					map.put("frequency", frequency);//频率
					map.put("alarm_weekdays", weekdays);//重复的天
					map.put("a", sundayFlag);//闹钟中标记星期日
					map.put("b", mondayFlag);//闹钟中标记星期一
					map.put("c", tuesdayFlag);//闹钟中标记星期二
					map.put("d", wednesdayFlag);//闹钟中标记星期三
					map.put("e", thursdayFlag);//闹钟中标记星期四
					map.put("f", fridayFlag);//闹钟中标记星期五
					map.put("g", saturdayFlag);//闹钟中标记星期六
					map.put("hour",hour);
					map.put("minute",minute);

					// New alarms go to the end of the list, after the three-alarm check made
					// before the edit screen was opened.
					mList.add(map);
				}
				
				break;
			}
			
			
			// The instruction is rebuilt and posted after any result that carries data, even if
			// the list did not change.
			String instruction="REMIND";//提示
			for (int i = 0; i <mList.size(); i++) {
				instruction += ","+mList.get(i).get("alarm_time")+"-"+mList.get(i).get("switchType")+"-"+mList.get(i).get("frequency")+"-"+mList.get(i).get("alarm_weekdays");
			}
			
			alarmInstruction(deviceId,instruction);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * dp转成px
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Converts density-independent pixels for the current screen and truncates the result; at
		// density 2.0, dp2px(90) gives 180.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	//设置闹钟指令
	public void alarmInstruction(String deviceId,String instruction){
		// The request posts deviceId and instruction as form parameters. Success and failure
		// each show a toast.
		String httpUrl="http://device.example:8090/hm/device/cwatch/instruction";
        // Sent as form parameters; an empty deviceId is posted as an empty value.
        Map<String, String> params=new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("instruction", instruction);
        // A new helper is made for each call, but all of them share the activity's request queue,
        // which onDestroy stops.
        InstructionVolleyHttp instructionvolleyhttp=new InstructionVolleyHttp(MyApplication.getContext(),mRequestQueue,false);
        instructionvolleyhttp.setCallback(new InstructionCallback() {

			@Override
			public void successCallback() {
				ToastUtil.showToast(BabyCareSetClockActivity.this, BabyCareSetClockActivity.this.getResources().getString(R.string.babycare_set_instructions_success), 0);
			}

			@Override
			public void responseCallback() {}

			@Override
			public void faileCallbakc(int status) {
				ToastUtil.showToast(BabyCareSetClockActivity.this, R.string.faile, 3000);
			}
		});
        instructionvolleyhttp.addJsonObjectRequest(Request.Method.POST, httpUrl, params);
	}
}

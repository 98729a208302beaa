/*
 * Lets the user pick an alarm hour, minute and set of weekdays, then hands them back to the
 * launching screen as a result. onCreate inflates the layout and wires the views in initView. When
 * the launching intent carries extras, onCreate then preloads the pickers and the seven day
 * checkboxes from them. Each checkbox change goes through WeekCheckedListener, which keeps a
 * one-character flag per day and rebuilds the seven-character weekdays string. The title bar's
 * confirm action reads the pickers, packs the time, weekdays, a frequency code and the per-day
 * flags into the intent, and finishes with result code 2; cancel just finishes.
 */
package com.midalor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.ListenerUtil;
import com.midalor.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class BabyCareSetClockEditActivity extends BaseActivity implements View.OnClickListener{
	
	private SharedPreferences sharedPreferences;
	private String  hour,minute;
	/**
	 * Per-day flags, "1" for checked and "0" for unchecked, in the order of checkboxes 1 to 7; as
	 * strings they concatenate directly into weekdays and are sent back as extras a to g.
	 */
	private String weekFlag1 = "0",weekFlag2 = "0",weekFlag3 = "0",weekFlag4 = "0",weekFlag5 = "0",weekFlag6 = "0",weekFlag7 = "0";
	/**
	 * Seven-character string built from weekFlag1 to weekFlag7 in order, e.g. days 1 and 7 checked
	 * gives "1000001"; it changes only inside WeekCheckedListener, and the confirm action derives
	 * the frequency code from it.
	 */
	private String weekdays = "0000000";
		private ViewTitleBar viewtitle_alram_clock_edit;
		private PickerView edit_pickv_hour;
		private PickerView edit_pickv_minute;
		private CheckBox edit_checkb_week_1;
		private CheckBox edit_checkb_week_2;
		private CheckBox edit_checkb_week_3;
		private CheckBox edit_checkb_week_4;
		private CheckBox edit_checkb_week_5;
		private CheckBox edit_checkb_week_6;
		private CheckBox edit_checkb_week_7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_edit_clock_layout);
		sharedPreferences=getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		// initView must run before the extras are read, because the branch below dereferences the
		// checkbox and picker fields that it assigns.
		initView();
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle == null || bundle.equals("")){
			
		}
		else {
			// Hour and minute extras are expected as numeric strings, such as the "07" and "30"
			// this screen itself returns; parseInt of "07" yields 7, which is passed to the
			// picker's setSelected below.
			int hour = Integer.parseInt((String) bundle.get("hour"));//获取时
			int minute = Integer.parseInt((String) bundle.get("minute"));//获取分
			
			// Keys a to g carry the "1"/"0" flag for days 1 to 7, and any value other than "1"
			// unchecks the day; every key must be present, because Bundle.get returns null for a
			// missing key and equals is then called on null.
			if(bundle.get("a").equals("1")){
				weekFlag1 = "1";
				edit_checkb_week_1.setChecked(true);
				edit_checkb_week_1.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag1 = "0";
				edit_checkb_week_1.setChecked(false);
				edit_checkb_week_1.setTextColor(getResources().getColor(R.color.white));
			}
			if(bundle.get("b").equals("1")){
				weekFlag2 = "1";
				edit_checkb_week_2.setChecked(true);
				edit_checkb_week_2.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag2 = "0";
				edit_checkb_week_2.setChecked(false);
				edit_checkb_week_2.setTextColor(getResources().getColor(R.color.white));
			}
			if(bundle.get("c").equals("1")){
				weekFlag3 = "1";
				edit_checkb_week_3.setChecked(true);
				edit_checkb_week_3.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag3 = "0";
				edit_checkb_week_3.setChecked(false);
				edit_checkb_week_3.setTextColor(getResources().getColor(R.color.white));
			}
			if(bundle.get("d").equals("1")){
				weekFlag4 = "1";
				edit_checkb_week_4.setChecked(true);
				edit_checkb_week_4.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag4 = "0";
				edit_checkb_week_4.setChecked(false);
				edit_checkb_week_4.setTextColor(getResources().getColor(R.color.white));
			}
			if(bundle.get("e").equals("1")){
				weekFlag5 = "1";
				edit_checkb_week_5.setChecked(true);
				edit_checkb_week_5.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag5 = "0";
				edit_checkb_week_5.setChecked(false);
				edit_checkb_week_5.setTextColor(getResources().getColor(R.color.white));
			}
			
			if(bundle.get("f").equals("1")){
				weekFlag6 = "1";
				edit_checkb_week_6.setChecked(true);
				edit_checkb_week_6.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag6 = "0";
				edit_checkb_week_6.setChecked(false);
				edit_checkb_week_6.setTextColor(getResources().getColor(R.color.white));
			}
			
			if(bundle.get("g").equals("1")){
				weekFlag7 = "1";
				edit_checkb_week_7.setChecked(true);
				edit_checkb_week_7.setTextColor(getResources().getColor(R.color.white));
			}else{
				weekFlag7 = "0";
				edit_checkb_week_7.setChecked(false);
				edit_checkb_week_7.setTextColor(getResources().getColor(R.color.white));
			}
			// The pickers are positioned last, after initView has already filled their data lists.
			edit_pickv_hour.setSelected(hour);
			edit_pickv_minute.setSelected(minute);
		}
	}

	private void initView() {
		viewtitle_alram_clock_edit = (ViewTitleBar) findViewById(R.id.viewtitle_alram_clock_edit);
		viewtitle_alram_clock_edit.setCancleListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BabyCareSetClockEditActivity.this.finish();
			}
		});
		viewtitle_alram_clock_edit.setSureListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hour= edit_pickv_hour.getmCurrentSelected();
				minute= edit_pickv_minute.getmCurrentSelected();
				// Hours below ten are normalized to two digits: "7" and "07" both parse to 7 and
				// become "07". Values of ten or more pass through unchanged, and minute is sent
				// exactly as the picker returned it.
				if(Integer.parseInt(hour) <10){
					hour = "0"+Integer.parseInt(hour);
				}
				// The result is written onto the intent that launched this screen, so it also
				// still carries whatever extras the caller passed in.
				Intent intent = getIntent();
				intent.putExtra("alarm_time", hour+":"+minute);//准备返回设置表上的时和分
				intent.putExtra("alarm_weekdays", weekdays);
				intent.putExtra("switchType", "1");
				// Frequency code: "1" when no day is selected, "2" when all seven are, "3" for any
				// other mix, e.g. "0111110" gives "3".
				if(weekdays.equals("0000000")){
					intent.putExtra("frequency", "1");
				}
				else if(weekdays.equals("1111111")){
					intent.putExtra("frequency", "2");
				}
				else{
					intent.putExtra("frequency", "3");
				}
				// Per-day flags and the raw hour and minute are returned under the same keys
				// onCreate reads, so feeding this result into a new edit reopens it in the same
				// state.
				intent.putExtra("a", ""+weekFlag1);
				intent.putExtra("b", ""+weekFlag2);
				intent.putExtra("c", ""+weekFlag3);
				intent.putExtra("d", ""+weekFlag4);
				intent.putExtra("e", ""+weekFlag5);
				intent.putExtra("f", ""+weekFlag6);
				intent.putExtra("g", ""+weekFlag7);
				intent.putExtra("hour", hour);
				intent.putExtra("minute", minute);
				// Result code 2 is the code the caller receives with this intent.
				setResult(2, intent);
				BabyCareSetClockEditActivity.this.finish();
				
			}
		});
		edit_checkb_week_1 = (CheckBox) findViewById(R.id.edit_checkb_week_1);
		edit_checkb_week_2 = (CheckBox) findViewById(R.id.edit_checkb_week_2);
		edit_checkb_week_3 = (CheckBox) findViewById(R.id.edit_checkb_week_3);
		edit_checkb_week_4 = (CheckBox) findViewById(R.id.edit_checkb_week_4);
		edit_checkb_week_5 = (CheckBox) findViewById(R.id.edit_checkb_week_5);
		edit_checkb_week_6 = (CheckBox) findViewById(R.id.edit_checkb_week_6);
		edit_checkb_week_7 = (CheckBox) findViewById(R.id.edit_checkb_week_7);
		// WeekCheckedListener is shared by all seven day checkboxes and tells them apart by view
		// id.
		ListenerUtil.setListener(WeekCheckedListener, edit_checkb_week_1,edit_checkb_week_2,edit_checkb_week_3,
				edit_checkb_week_4,edit_checkb_week_5,edit_checkb_week_6,edit_checkb_week_7);
		
		/*闹钟编辑*/
		edit_pickv_hour = (PickerView) findViewById(R.id.edit_pickv_hour);
		edit_pickv_minute = (PickerView) findViewById(R.id.edit_pickv_minute);
		/*时及分*/
		List<String> data_hour = new ArrayList<String>();
		List<String> data_minute = new ArrayList<String>();
		// Hour labels "00" to "23", zero-padded so every entry has two digits.
		for (int i = 0; i < 24; i++) {
			if(i < 10){
				data_hour.add("0"+i);
			}
			else{
				data_hour.add(""+i);
			}
			edit_pickv_hour.setSelected(i);
		}
		edit_pickv_hour.setData(data_hour);
		
		// Minute labels "00" to "59", padded the same way.
		for (int i = 0; i < 60; i++) {
			
			if(i < 10){
				data_minute.add("0"+i);
			}
			else{
				data_minute.add(""+i);
			}
			edit_pickv_minute.setSelected(i);
		}
		edit_pickv_minute.setData(data_minute);
	}
	
	/**
	 * On a check change for any day box, updates that day's flag from the box's current state. It
	 * then rebuilds weekdays from all seven flags, so the string stays in step with the boxes.
	 */
	CompoundButton.OnCheckedChangeListener WeekCheckedListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.edit_checkb_week_1:
				if(edit_checkb_week_1.isChecked()){
					weekFlag1 = "1";
					edit_checkb_week_1.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag1 = "0";
					edit_checkb_week_1.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_2:
				if(edit_checkb_week_2.isChecked()){
					weekFlag2 = "1";
					edit_checkb_week_2.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag2 = "0";
					edit_checkb_week_2.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_3:
				if(edit_checkb_week_3.isChecked()){
					weekFlag3 = "1";
					edit_checkb_week_3.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag3 = "0";
					edit_checkb_week_3.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_4:
				if(edit_checkb_week_4.isChecked()){
					weekFlag4 = "1";
					edit_checkb_week_4.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag4 = "0";
					edit_checkb_week_4.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_5:
				if(edit_checkb_week_5.isChecked()){
					weekFlag5 = "1";
					edit_checkb_week_5.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag5 = "0";
					edit_checkb_week_5.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_6:
				if(edit_checkb_week_6.isChecked()){
					weekFlag6 = "1";
					edit_checkb_week_6.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag6 = "0";
					edit_checkb_week_6.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			case R.id.edit_checkb_week_7:
				if(edit_checkb_week_7.isChecked()){
					weekFlag7 = "1";
					edit_checkb_week_7.setTextColor(getResources().getColor(R.color.white));
				}
				else{
					weekFlag7 = "0";
					edit_checkb_week_7.setTextColor(getResources().getColor(R.color.white));
				}
				weekdays = weekFlag1+weekFlag2+weekFlag3+weekFlag4+weekFlag5+weekFlag6+weekFlag7;
				break;
			// Ids other than the seven day boxes change nothing.
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		
	}

}

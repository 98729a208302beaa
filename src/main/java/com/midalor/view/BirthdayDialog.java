/*
 * Shows a three-wheel year, month and day picker dialog and keeps the chosen date in static fields
 * that getDate() formats as yyyy-MM-dd. onCreate seeds those fields from an optional birthday
 * string. It then wires each wheel so that changing the year or month recomputes the day wheel's
 * range, and sets the wheel values last. Because year, month and day are static, every instance
 * shares them and they outlive dismissal, so a button listener can call getDate() at any time.
 * Button text and listeners must be set before the dialog is first shown, because onCreate reads
 * them.
 */
package com.midalor.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.midalor.R;

public class BirthdayDialog extends Dialog{
	private Context context;  
	private DialogInterface.OnClickListener backButtonClickListener, confirmButtonClickListener;  
	private String backButtonText, confirmButtonText, birthday;
	private NumberPicker np1, np2, np3;
	/**
	 * Defaults used only until a date is loaded or picked. Every listener overwrites them, so a
	 * later dialog built without a birthday starts from the last picked date.
	 */
	private static String year= "1999";
	private static String month = "1";
	private static String day = "1";
	/**
	 * 数字选择器
	 * @param context 
	 */
	public BirthdayDialog(Context context){
		super(context);
		this.context= context;  
	}
	/**
	 * 数字选择器
	 * @param context 
	 * @param style 样式
	 */
	public BirthdayDialog(Context context, int style, String birthday){
		super(context, style);
		this.context= context;  
		this.style= style;
		// The birthday is expected as yyyy-MM-dd. Only this constructor sets it, so the
		// one-argument form starts from the shared static date.
		this.birthday= birthday;
	}
	private int style;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.dialog);

		if(birthday!= null){
			// Slices fixed positions: "1990-05-17" gives "1990", "05" and "17". The month keeps
			// its leading zero, which Integer.parseInt accepts.
			year= birthday.substring(0, 4);
			month= birthday.substring(5, 7);
			day= birthday.substring(8, 10);
		}

		np1 = (NumberPicker) findViewById(R.id.np1);
		np2 = (NumberPicker) findViewById(R.id.np2);
		np3 = (NumberPicker) findViewById(R.id.np3);

		np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止掉软键盘
		np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止掉软键盘
		np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止掉软键盘
		np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		//年
		np1.setMaxValue(2299);
		np1.setMinValue(1900);
		// The month is read from np2 here too, because the day range depends on both wheels.
		np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				year= np1.getValue()+ "";
				month= np2.getValue()+ "";

				//闰年
				if((Integer.parseInt(year)% 4== 0 && Integer.parseInt(year)% 100!= 0) || Integer.parseInt(year)% 400== 0){
					// Leap test: divisible by 4 and not by 100, or divisible by 400. 2000 is a
					// leap year, so February has 29 days; 1900 is not, so February has 28.
					if(month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")){
						np3.setMaxValue(31);
						np3.setMinValue(1);
					}else if(month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")){
						np3.setMaxValue(30);
						np3.setMinValue(1);
					}else{
						np3.setMaxValue(29);
						np3.setMinValue(1);
					}
				}else{//平年
					if(month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")){
						np3.setMaxValue(31);
						np3.setMinValue(1);
					}else if(month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")){
						np3.setMaxValue(30);
						np3.setMinValue(1);
					}else{
						np3.setMaxValue(28);
						np3.setMinValue(1);
					}
				}
				// Re-read after the range change, because setMaxValue lowers a value that is above
				// the new maximum. Moving 29 February 2000 to 2001 leaves the day wheel at 28, and
				// day must record that.
				year= np1.getValue()+ "";
				month= np2.getValue()+ "";
				day= np3.getValue()+ "";
			}
		});

		//月
		np2.setMaxValue(12);
		np2.setMinValue(1);
		np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// The year used below is the static field, which the year wheel's listener and the
				// initial load keep current.
				month= np2.getValue()+ "";

				if(month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")){
					np3.setMaxValue(31);
					np3.setMinValue(1);
				}else if(month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")){
					np3.setMaxValue(30);
					np3.setMinValue(1);
				}else{

					//闰年
					if((Integer.parseInt(year)% 4== 0 && Integer.parseInt(year)% 100!= 0) || Integer.parseInt(year)% 400== 0){
						np3.setMaxValue(29);
						np3.setMinValue(1);
					}else{
						np3.setMaxValue(28);
						np3.setMinValue(1);
					}
				}
				year= np1.getValue()+ "";
				month= np2.getValue()+ "";
				day= np3.getValue()+ "";
			}
		});

		//日
		np3.setMaxValue(daysInMonth(Integer.parseInt(year), Integer.parseInt(month)));
		// The initial day range comes from the seeded year and month through daysInMonth, so a
		// February birthday gets 28 or 29 days before any wheel moves.
		np3.setMinValue(1);
		np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// A day change needs no range work; all three fields are refreshed so that
				// getDate() matches the wheels.
				year= np1.getValue()+ "";
				month= np2.getValue()+ "";
				day= np3.getValue()+ "";
			}
		});

		// A null text hides the button. Text without a listener shows a button with no click
		// handler, which therefore does not dismiss the dialog either.
		if(this.backButtonText != null){  
			Button bckButton = (Button)findViewById(R.id.dialog_back);  
			bckButton.setText(this.backButtonText);  
			if(this.backButtonClickListener != null)  
				bckButton.setOnClickListener(new View.OnClickListener() {  
					public void onClick(View view) {  
						// The listener gets a new BirthdayDialog, not this one, so read the date
						// with getDate(). The back button passes BUTTON_NEGATIVE and the confirm
						// button passes BUTTON_POSITIVE.
						backButtonClickListener.onClick(new BirthdayDialog(getContext()), DialogInterface.BUTTON_NEGATIVE);  
						dismiss();  
					}  
				});   
		}  
		else  
			findViewById(R.id.dialog_back).setVisibility(View.GONE);  

		if(this.confirmButtonText != null){  
			Button cfmButton = (Button)findViewById(R.id.dialog_confirm);  
			cfmButton.setText(this.confirmButtonText);  
			if(this.confirmButtonClickListener != null)  
				cfmButton.setOnClickListener(new View.OnClickListener() {  
					public void onClick(View view) {  
						confirmButtonClickListener.onClick(new BirthdayDialog(getContext()), DialogInterface.BUTTON_POSITIVE);  
						dismiss();  
					}  
				});   
		}  
		else  
			findViewById(R.id.dialog_confirm).setVisibility(View.GONE);  

		// Values are applied last, after each wheel's range is set, because NumberPicker clamps a
		// value to its current range.
		np1.setValue(Integer.parseInt(year));
		np2.setValue(Integer.parseInt(month));
		np3.setValue(Integer.parseInt(day));
	}

	/** 
	 * Sets the action for the back button, including button text and click listener 
	 * @param text 
	 * @param listener 
	 */  
	public void setBackButton (String text, DialogInterface.OnClickListener listener){  
		backButtonText = text;  
		backButtonClickListener = listener;  
	}  

	/** 
	 * Sets the action for the confirm button, including button text and click listener 
	 * @param text 
	 * @param listener 
	 */  
	public void setConfirmButton (String text, DialogInterface.OnClickListener listener){  
		confirmButtonText = text;  
		confirmButtonClickListener = listener;  
	}

	/**
	 * 获取日期
	 */
	public static String getDate(){
		// Pads single digits in place, so the static fields keep the padded form: month "5"
		// becomes "05", giving for example "1999-05-01". Integer.parseInt still reads the padded
		// values on the next call.
		if(Integer.parseInt(month)< 10){
			month= "0"+ Integer.parseInt(month);
		}
		if(Integer.parseInt(day)< 10){
			day= "0"+ Integer.parseInt(day);
		}
		return year+ "-"+ month+ "-"+ day;
	}

	@Override
	public void show(){
		super.show();
	}

	/**
	 * Same leap rule as the listeners. For m=2 it gives 29 when y=2000 and 28 when y=1900. The
	 * values 4, 6, 9 and 11 give 30, and any other m, including values outside 1..12, gives 31.
	 */
	private static int daysInMonth(int y, int m){
		if(m== 2){
			return ((y% 4== 0 && y% 100!= 0) || y% 400== 0) ? 29 : 28;
		}
		return (m== 4 || m== 6 || m== 9 || m== 11) ? 30 : 31;
	}
}

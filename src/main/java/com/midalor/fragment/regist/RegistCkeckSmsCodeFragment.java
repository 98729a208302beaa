/*
 * Runs the SMS-code step of registration for the phone number passed in the arguments. The Next
 * button is enabled only when the trimmed input is exactly six characters. Its tap sends phone and
 * code to UserService: success replaces the content with RegistWritePswFragment carrying
 * "phone,code", and failure shows an error dialog. A 60-second resend countdown is driven by
 * message 1 on the same handler, once a second. onPause removes the pending tick, and onResume
 * subtracts the time spent away before resuming it.
 */
package com.midalor.fragment.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.service.UserService;
import com.midalor.view.dialog.HintDialog;

/**********************************************************************************************
 * DESCRIPTION：注册的填写手机验证码
 ***********************************************************************************************/
public class RegistCkeckSmsCodeFragment extends BaseFragment implements View.OnClickListener{
	private TextView tvPhone,tvGetAgain;
	private EditText etCode;
	private Button btnNext;
	private Activity activity;
	/**
	 * Time of the last pause or stop, in milliseconds; it stays 0 until the page has been left
	 * once.
	 */
	private long leaveTime;
	private UserService userService;
	private String phone;
	private String code;
	/**
	 * Seconds left before a resend is allowed.
	 */
	private int time = 60;
	/**
	 * Set once the countdown reaches 0, so the next tick restarts the countdown at 60.
	 */
	private boolean needResetTime = false;
	private HintDialog codeErrorDialog;
	private InputMethodManager inputMethodManager;
	@Override
	public void onAttach(Activity activity) {
		inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.activity=activity;
		super.onAttach(activity);
		userService=new UserService(handler);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=View.inflate(activity,R.layout.fragment_regist_check_code,null);
		tvPhone=(TextView) view.findViewById(R.id.tv_phone);
		etCode=(EditText) view.findViewById(R.id.et_code);
		tvGetAgain=(TextView) view.findViewById(R.id.tv_get_code_again);
		btnNext=(Button) view.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		tvGetAgain.setOnClickListener(this);
		// Input is capped at six characters.
		InputFilter[] filter={new InputFilter.LengthFilter(6)};
		etCode.setFilters(filter);
		etCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String temp=s.toString().trim();
				// For example, "123456" stores the code and enables Next, while "12345" clears
				// code and disables Next.
				if(temp.length()==6){
						btnNext.setEnabled(true);
						code=temp;
				}else{
					code="";
					btnNext.setEnabled(false);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		long currentTime=System.currentTimeMillis();
		// For example, leaving with time 45 and returning 20 seconds later gives timeCut 20 and
		// time 25; after 50 seconds away, time is clamped to 0.
		if(currentTime>leaveTime&&leaveTime!=0){
		int timeCut=(int) ((currentTime-leaveTime)/1000);
		time-=timeCut;
		if(time<0){
			time=0;
		}
		}
		// Restarts the one-second tick that onPause removed, unless the countdown has ended.
		if(time!=0)
		handler.sendEmptyMessageDelayed(1, 1000);
		etCode.setFocusableInTouchMode(true);
		etCode.requestFocus();
		inputMethodManager.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT);

		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources()
					.getString(R.string.new_accout_regiest));
			((BaseFragmentActivity) activity)
					.setTitleBarCancleType(1);
			((BaseFragmentActivity) activity).setTitleBarSureType(
					7, new BaseFragmentActivity.SureTitleClickListener(){

						@Override
						public boolean onClick() {
							Intent intent = new Intent();
							intent.setClass(activity, WebViewActivity.class);
							intent.putExtra("web_view_url", "http://help.example/midalor/accout_promber.html");
							intent.putExtra("web_view_title", getString(R.string.add_watch_help));
							activity.startActivity(intent);
							return false;
						}
						
					 });
		}
		// The phone number is read from the arguments on every resume.
		Bundle bundle = getArguments();
		phone=bundle.getString("phone");
		String info = getString(R.string.sms_code_send_to);
		tvPhone.setText(info+phone);
		
		setText();
	}
	/**
	 * While time is non-zero, the label shows the seconds left and cannot be tapped; at 0 it
	 * becomes tappable.
	 */
	private void setText() {
		String getAgain=getString(R.string.get_sms_code_reset);
		if(time!=0){
			tvGetAgain.setText(getAgain+time);
			tvGetAgain.setEnabled(false);
			tvGetAgain.setTextColor(Color.rgb(185, 185, 185));
			needResetTime = false;
		}else{
			needResetTime = true;
			tvGetAgain.setEnabled(true);
			tvGetAgain.setText(getAgain);
			tvGetAgain.setTextColor(getResources().getColor(R.color.simin_blue_text));
		}
	}
	@Override
	public void onPause() {
		// onStop also records leaveTime, so the later of the two calls wins.
		leaveTime=System.currentTimeMillis();
		super.onPause();
		// Removing the tick stops the countdown while paused; onResume makes up the elapsed time.
		handler.removeMessages(1);
		boolean isOpen = inputMethodManager.isActive();
		if(isOpen){
			inputMethodManager.hideSoftInputFromWindow(etCode.getWindowToken(),0);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		leaveTime=System.currentTimeMillis();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next:
			// Next is disabled unless code holds six characters, so a partial code is not sent
			// from here.
			userService.registCheckSmsCode(phone,code);
			break;
		case R.id.tv_get_code_again:
			// Success is reported as MESSAGE_REGIST_GET_SMS_SUCC, which restarts the countdown.
			userService.registGetSmsCode(phone);
			break;
		}
		
	}
	private Handler handler=new Handler(){
		// The next-step fragment is cached inside the handler and reused on repeated successes.
		RegistWritePswFragment WritePswFragment;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UserService.MESSAGE_REGIST_CHECK_CODE_FAIL:
				showErrorPhoneDialog();
				break;
			case UserService.MESSAGE_REGIST_CHECK_CODE_SUCC:
				FragmentTransaction transaction = getFragmentManager().beginTransaction();// 开始事物
				transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
				Bundle bundle=new Bundle();
				// Phone and code are packed into one string, so phone 13800000000 with code 123456
				// gives "13800000000,123456".
				bundle.putString("info", phone+","+code);
				if(WritePswFragment==null){
					WritePswFragment=new RegistWritePswFragment();
				}
				WritePswFragment.setArguments(bundle);
				transaction.replace(R.id.fl_content, WritePswFragment, "write_psw");
				transaction.addToBackStack("");
				// This commit still runs if the result arrives after the state has been saved, at
				// the cost of the change possibly not surviving a restore.
				transaction.commitAllowingStateLoss();// 提交事物
				
				break;
			case UserService.MESSAGE_REGIST_GET_SMS_SUCC:
				// The resend label is tappable only at time 0, when needResetTime is true, so this
				// immediate tick resets time to 60.
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
				break;
			case 1:
				// Removing any pending tick first keeps a single chain of one-second messages
				// running.
				handler.removeMessages(1);
				if(needResetTime){
					time=60;
				}else{
				if(time>0){
					time--;
				}
				}
				if(time!=0)
				handler.sendEmptyMessageDelayed(1, 1000);
				setText();
				break;
			}
		}
	};
	
	private void showErrorPhoneDialog() {
		// A single dialog is reused, and one already showing is dismissed before it is shown
		// again.
		if (codeErrorDialog == null) {
			codeErrorDialog = new HintDialog(activity, R.layout.dialog_hint, R.style.Dialogstyle);
		} else {
			codeErrorDialog.dismiss();

		}
		codeErrorDialog.setHintText(getResources().getString(R.string.sms_code_fail));
		codeErrorDialog.setCenterSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeErrorDialog.dismiss();
				// Clearing the field fires the watcher, which empties code and disables Next.
				etCode.setText("");
			}
		});
		codeErrorDialog.show();
	}
}

/*
 * Drives the first step of password recovery. The user enters a phone number, the server is asked
 * whether that account exists, and if it does and the user confirms, an SMS code is requested.
 * Each step runs in a callback of the previous one: checkPhone, then showSmsCodeDialog, then
 * getSmsCode. Only a successful SMS request passes the number to the host through
 * OnFindPasswordSure. The number is kept in mNumber when checkPhone runs and read by the later
 * dialog and callbacks, and all requests go through a Volley queue created per view and stopped
 * when the view is destroyed.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.CheckPhoneVolleyHttp;
import com.midalor.http.GetSmsVolleyHttp;
import com.midalor.util.ToastUtil;
import com.midalor.view.DialogEditCustom;
import com.midalor.view.dialog.HintDialog;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordFragment extends BaseFragment{
	private ViewTitleBar viewtitle_forget_password;
	private EditText editt_find_password_number;
	private TextView tv_reset_sure;

	/**
	 * Without it, the reset button's click does nothing and no request is sent.
	 */
	private OnFindPasswordSure mCallback;
	
	//用户输入的手机号码
	private String mNumber;
	
	private RequestQueue mRequestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_password_layout, container, false);
		// A new queue per view; onDestroyView stops it, so no further queued requests are
		// processed after that.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		viewtitle_forget_password = (ViewTitleBar) view.findViewById(R.id.viewtitle_forget_password);
		editt_find_password_number = (EditText) view.findViewById(R.id.editt_find_password_number);
		tv_reset_sure = (TextView) view.findViewById(R.id.tv_reset_sure);
		initView();
		return view;
	}
	@Override
	public void onDestroyView() {
		if(mRequestQueue != null){
			mRequestQueue.stop();
		}
		super.onDestroyView();
	}
	private void initView(){
		/*
		 * 自定义标题栏取消按钮监听
		 */
		viewtitle_forget_password.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole host activity rather than popping this fragment.
				getActivity().finish();
			}
		});
		/*
		   * 输入手机号码监听，输入长度为7到15位时重置密码按钮可用，否则不可用
		   */
		  editt_find_password_number.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {		
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {			
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Length is counted after trimming: "1234567" (7) enables the button, while
					// "123456" (6) or a 16-digit entry disables it. Spaces inside the number still
					// count.
					int length = s.toString().trim().length();
					if(length>=7&&length<=15){//输入长度为7到15位
						tv_reset_sure.setEnabled(true);
					}else{
						tv_reset_sure.setEnabled(false);
					}
				}
			});
		  /*
		   * 重置密码按钮监听
		   */
		  tv_reset_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCallback != null){
						checkPhone();
					}				
				}
			});
	}
	/*
	 * 输入手机号码联网检测
	 */
	private void checkPhone(){
		// Stored in a field because the dialog and SMS callbacks below read it later.
		mNumber = editt_find_password_number.getText().toString().trim();
		//联网检查此手机是否已经注册
		String url = "http://server.example:8090/hm/user/logincheck/"+mNumber;
		Map<String, String> params = new HashMap<>();
		CheckPhoneVolleyHttp checkPhoneVolleyHttp = new CheckPhoneVolleyHttp(getActivity(), mRequestQueue);
		checkPhoneVolleyHttp.setCallBack(new CheckPhoneVolleyHttp.CheckPhoneCallBack() {
			//此手机账号不存在
			@Override
			public void checkPhoneNoExist() {
				// A missing account ends the flow with a single-button hint dialog, and nothing is
				// sent to the host.
				final HintDialog  hintdialog   = new HintDialog(getActivity(), R.layout.dialog_hint, R.style.Theme_dialog);
				hintdialog.setHintText(getResources().getString(R.string.account_no_exist));
				hintdialog.setCenterSureListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
							hintdialog.dismiss();
							
					}
				});
				hintdialog.show();
			}
			//此手机账号已存在
			@Override
			public void checkPhoneExist() {
				showSmsCodeDialog();
			}
		});
		checkPhoneVolleyHttp.addJsonObjectRequest(url, params);
	}
	/*
	 * 显示询问对话框
	 */
	private void showSmsCodeDialog(){
		final SureAndCancelDialog    sureandcanceldialog   = new SureAndCancelDialog(getActivity(), R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
		// The title shows the send_code_to text followed by the number, so the user can check it
		// before a code is sent.
		sureandcanceldialog.setsure_and_cancel_title_text(getResources().getString(R.string.send_code_to)+ mNumber);
		sureandcanceldialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	//获取验证码
				getSmsCode(mNumber, "2");
				// The request is started before the dialog closes; its result arrives later
				// through the GetSmsVolleyHttp callback.
				sureandcanceldialog.dismiss();
			}
		});
		sureandcanceldialog.setCancleListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureandcanceldialog.dismiss();
		    	
			}
		});
		sureandcanceldialog.show();	
	}
	
	DialogEditCustom mSmsDialog = null;
    /**
     * 获取短信验证码
     * @param number
     * @param type
     */
    private void getSmsCode(String number, String type){
    	// Both number and type are appended as path segments; this class always passes type "2".
    	String url = "http://server.example:8090/hm/user/SMS/"+number+"/"+type;
		Map<String, String> params = new HashMap<>();
		GetSmsVolleyHttp smshttp = new GetSmsVolleyHttp(getActivity(), mRequestQueue);
		smshttp.setCallback(new GetSmsVolleyHttp.SmsCodeCallBack() {
			//获取验证码成功
			@Override
			public void getSmsSuccess() {
				// Only a successful SMS request hands the number on; the host receives mNumber,
				// the same number used in this request.
				if(mCallback != null){
					//通知找回密码确认
					mCallback.findPasswordSure(mNumber);
				} 
			}
			//获取验证码失败
			@Override
			public void getSmsFaile() {
				// On failure the user stays on this screen and can tap the button again.
				ToastUtil.showToast(getActivity(), R.string.get_code_faile, 3000);
			}
		});
		smshttp.addJsonObjectRequest(url, params);
    }
    
    public static interface OnFindPasswordSure{
    	void findPasswordSure(String phone);
    }
    
    
    public void setOnFindPasswordSure(OnFindPasswordSure callback){
    	mCallback = callback;
    }
    
}

/*
 * Lets a user reset a password for a given phone number with an SMS verification code. The number
 * is shown at the top of the screen and survives fragment recreation through the saved-state
 * bundle. Tapping the code label posts a request through a Volley queue that lives as long as the
 * view, and starts a 120-second countdown that locks the label. A text watcher on both input
 * fields enables the confirm button only when both hold non-blank text. Confirming hands the
 * number, code and password to a registered OnResetPasswordLogin callback, which does the actual
 * reset or login.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "ResetPasswordFragment";
	/**
	 * Countdown length in milliseconds: 120 * 1000 = 120000, so the code label stays locked for
	 * two minutes after each request.
	 */
	private static final int TIME = 120 * 1000;
	private ViewTitleBar reset_password_title_bar;
	private TextView tv_reset_get_code_number;
	private TextView tv_reset_get_code_time, tv_reset_login;
	private EditText et_reset_password, et_reset_code;
	private RequestQueue mRequestQueue;

	/**
	 * Created on the first code request and reused afterwards; while it runs, onTick keeps the
	 * code label unclickable, so another request has to wait for onFinish.
	 */
	private TimeCount time;
	private String mNumber;

	private OnResetPasswordLogin mCallback;

	/**
	 * Implemented by the host, which receives the collected values when the user confirms; this
	 * fragment itself sends no reset request.
	 */
	public interface OnResetPasswordLogin {
		void resetPasswordLogin(String number, String phoneCode, String password);
	}

	public void setOnResetPasswordLogin(OnResetPasswordLogin callback) {
		mCallback = callback;
	}

	public ResetPasswordFragment(String number) {
		this.mNumber = number;
	}

	/**
	 * Fragment recreation uses this constructor; onCreate restores the number from the saved state.
	 */
	public ResetPasswordFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the no-argument constructor leaves mNumber null, so it is read back
		// here from the "number" key written in onSaveInstanceState, before onCreateView displays
		// it.
		if (savedInstanceState != null) {
			mNumber = savedInstanceState.getString("number");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("number", mNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new queue is created for each view and stopped in onDestroyView, so requests are only
		// queued while the view exists.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		View view = inflater.inflate(R.layout.fragment_reset_password_layout,
				container, false);
		reset_password_title_bar = (ViewTitleBar) view
				.findViewById(R.id.reset_password_title_bar);
		reset_password_title_bar
				.setCancleListen(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity().onBackPressed();
					}
				});

		tv_reset_get_code_number = (TextView) view
				.findViewById(R.id.tv_reset_get_code_number);
		tv_reset_get_code_number.setText(" " + mNumber);
		tv_reset_get_code_time = (TextView) view
				.findViewById(R.id.tv_reset_get_code_time);
		tv_reset_get_code_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Requests a code for the stored number with type "2", which becomes the last
				// segment of the request path.
				getSMSCode(mNumber,"2");
			}
		});
		et_reset_code = (EditText) view.findViewById(R.id.et_reset_code);
		et_reset_password = (EditText) view
				.findViewById(R.id.et_reset_password);
		et_reset_code.addTextChangedListener(new MyEditCompleteListem());
		et_reset_password.addTextChangedListener(new MyEditCompleteListem());
		tv_reset_login = (TextView) view.findViewById(R.id.tv_reset_login);
		tv_reset_login.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		if (mRequestQueue != null) {
			// Stops the queue's dispatchers so that queued requests are not processed after the
			// view is gone.
			mRequestQueue.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset_login:
			String password = et_reset_password.getText().toString().trim();
			String phoneCode = et_reset_code.getText().toString().trim();
			// Only the password is checked here, because the button is enabled only once both
			// fields have text. If no callback is registered, a toast is shown instead.
			if (!TextUtils.isEmpty(password)) {
				if (mCallback != null) {
					mCallback.resetPasswordLogin(mNumber, phoneCode, password);
				}else{
					ToastUtil.showToast(getActivity(), "信息不完整", 3000);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The countdown starts before the request is sent, so the label locks at once even if the
	 * request later fails. The number and type travel in the URL path, and the POST body map is
	 * empty.
	 */
	private void getSMSCode(String number, String type) {
		if (time == null) {
			time = new TimeCount(TIME, 1000);
		}
		time.start();
		String url = "http://sms.example:8090/hm/user/SMS/" + number + "/" + type;
		Map<String, String> params = new HashMap<String, String>();
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(
				Method.POST, url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response = " + response);
						// If the response has no "success" field, this reads as false and the
						// failure toast is shown.
						boolean result = response.optBoolean("success");
						if(result){
							if(response.has("data")){
								response.optString("data");
							}
						}else {
							ToastUtil.showToast(getActivity(), R.string.faile, 3000);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, "error = " + error);
						ToastUtil.showToast(getActivity(), "net error", 3000);
					}
				});
		// The queue only exists after onCreateView has run.
		if (mRequestQueue != null) {
			mRequestQueue.add(request);
		}
	}

	/**
	 * Each tick shows the whole seconds left and keeps the label unclickable. Finishing restores
	 * the prompt text and makes the label clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_reset_get_code_time.setText(R.string.get_sms_code_reset);
			tv_reset_get_code_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_reset_get_code_time.setClickable(false);
			// Integer division drops the fraction, e.g. 119500 ms left shows as "119 'S".
			tv_reset_get_code_time.setText(millisUntilFinished / 1000 + " 'S");
		}

	}

	/**
	 * One instance is attached to each field, and every change re-reads both fields, so the
	 * button's state depends on both contents and not only on the field that changed.
	 */
	class MyEditCompleteListem implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String phoneCode = et_reset_code.getText().toString().trim();
			String password = et_reset_password.getText().toString().trim();
			if (!TextUtils.isEmpty(phoneCode)
					&& !TextUtils.isEmpty(password)) {
				tv_reset_login.setEnabled(true);
			} else {
				tv_reset_login.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}

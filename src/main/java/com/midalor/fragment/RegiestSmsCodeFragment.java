/*
 * Handles the registration step in which the SMS code is entered. It shows which number the code
 * went to, enables confirm once the field is non-empty, and passes the trimmed code to
 * SmsCompleteCallback. A 120-second CountDownTimer starts each time the view is built. Its ticks
 * show the seconds left, and when it finishes the label becomes a clickable resend link that
 * restarts the timer and requests a new code. The number comes from the one-argument constructor
 * and survives recreation through the saved-state key "number".
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.RegiestActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.GetSmsVolleyHttp;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;

/**
 * @Description:注册页面输入验证码
 */
public class RegiestSmsCodeFragment extends BaseFragment {
	/**
	 * 120 * 1000 = 120000 ms. With the 1000 ms interval used below, the label updates about once
	 * per second.
	 */
	private static final int TIME = 120 * 1000;
	private TextView tv_set_sms_code_sure;
	private EditText editt_regiest_code;
	private TextView tv_code_prompt;
	private TextView tv_count_time;
	private TimeCount mTimeCount;
	private String mNumber;
	private SmsCompleteCallback mCallback;
	private String mCode;
	SureAndCancelDialog mResendDialog = null;
	private boolean mSureDisable;
	private ViewTitleBar viewtitle_regiest_sms_code;

	public RegiestSmsCodeFragment(String number) {
		mNumber = number;
	}

	/**
	 * Fragment recreation uses this constructor; onCreate restores the number from the saved state.
	 */
	public RegiestSmsCodeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is non-null only when the fragment is recreated; the no-argument constructor
		// then leaves mNumber null, so it is restored here.
		if (savedInstanceState != null) {
			mNumber = savedInstanceState.getString("number");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate; the key must match in both places.
		outState.putString("number", mNumber);
	}

	public void setSureDisable(boolean surb) {
		mSureDisable = surb;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regiest_sms_code,
				container, false);
		viewtitle_regiest_sms_code = (ViewTitleBar) view
				.findViewById(R.id.viewtitle_regiest_sms_code);
		// The flag must be set through setSureDisable before the view is created, because it is
		// only read here.
		viewtitle_regiest_sms_code.setSureDisable(mSureDisable);
		editt_regiest_code = (EditText) view
				.findViewById(R.id.editt_regiest_code);
		editt_regiest_code.requestFocus();
		tv_code_prompt = (TextView) view.findViewById(R.id.tv_code_prompt);
		tv_set_sms_code_sure = (TextView) view
				.findViewById(R.id.tv_set_sms_code_sure);
		tv_count_time = (TextView) view.findViewById(R.id.tv_count_time);
		initView();
		return view;
	}

	public void setCallback(SmsCompleteCallback SmsCompleteCallback) {
		mCallback = SmsCompleteCallback;
	}

	private void initView() {
		viewtitle_regiest_sms_code.setCancleListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showResendCodeDialog();
			}
		});
		viewtitle_regiest_sms_code.setSureListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent web_intent = new Intent();
				web_intent.setClass(getActivity(), WebViewActivity.class);
				web_intent.putExtra("web_view_title", getResources()
						.getString(R.string.find_password));
				web_intent.putExtra("web_view_url",
						"http://web.example/midalor/accout_promber.html");
				startActivity(web_intent);
			}
		});
		tv_code_prompt.setText(getResources().getString(
				R.string.send_code_arriav)
				+ mNumber
				+ ","
				+ getResources().getString(R.string.note_check));

		editt_regiest_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (edit != null && edit.length() > 0) {
					tv_set_sms_code_sure.setEnabled(true);
					tv_set_sms_code_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mCallback != null) {
								mCode = editt_regiest_code.getText().toString()
										.trim();
								mCallback.sureSmsCallback(mCode);
							}
						}
					});
				} else {
					tv_set_sms_code_sure.setEnabled(false);
				}

			}
		});
		// When the view is rebuilt, the existing timer is reused; start() begins counting from the
		// full 120 seconds again.
		if (mTimeCount == null) {
			mTimeCount = new TimeCount(TIME, 1000);// 构造120秒的倒计时
		}
		mTimeCount.start();// 开始计时
	}

	/**
	 * Confirming runs the activity's back handling and then closes the dialog; cancel only closes
	 * it.
	 */
	private void showResendCodeDialog() {
		if (mResendDialog != null) {
			mResendDialog.dismiss();
		}
		mResendDialog = new SureAndCancelDialog(getActivity(),
				R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
		mResendDialog.setsure_and_cancel_title_text(getResources().getString(
				R.string.resend_code_prompt));
		mResendDialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				mResendDialog.dismiss();
			}
		});
		mResendDialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mResendDialog.dismiss();
			}
		});
		mResendDialog.show();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Timer callbacks can arrive after the fragment is detached, and getResources needs it
			// to be attached, so all UI work here is guarded.
			if (isAdded()) {
				tv_count_time.setText(R.string.get_sms_code_reset);
				tv_count_time
						.setTextColor(getResources().getColor(R.color.light_blue));
				tv_count_time.setClickable(true);
				tv_count_time.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Restarts the countdown before sending. The type segment is 1 when the
						// host is RegiestActivity and 2 otherwise. The request uses the
						// application-wide queue, and no callback is registered on it, so its
						// outcome does not change this screen.
						if (mTimeCount == null) {
							mTimeCount = new TimeCount(TIME, 1000);// 构造120秒的倒计时
						}
						mTimeCount.start();
						// Registration codes are type 1, password reset codes type 2.
						GetSmsVolleyHttp smshttp = new GetSmsVolleyHttp(getActivity(), MyApplication.getRequestQueue());
						smshttp.addJsonObjectRequest("http://api.example:8090/hm/user/SMS/" + mNumber + "/"
								+ (getActivity() instanceof RegiestActivity ? "1" : "2"), new HashMap<String, String>());
					}
				});
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Runs on every tick, outside the isAdded guard, so the resend link stays disabled for
			// the whole countdown. Integer division shows 119500 ms as 119.
			tv_count_time.setClickable(false);
			if (isAdded()) {
				tv_count_time.setTextColor(getResources().getColor(R.color.light_gray));
				tv_count_time.setText(millisUntilFinished / 1000 + "'S"
						+ getResources().getString(R.string.resend_sms_code));
			}
		}
	}

	public interface SmsCompleteCallback {

		/**
		 * Implemented by the host; it receives the trimmed code when confirm is clicked.
		 */
		void sureSmsCallback(String mCode);
	}
}

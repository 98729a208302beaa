/*
 * Shows a hint dialog that carries the "msg" intent extra and stays open on outside touches.
 * Pressing its center confirm button dismisses the dialog and clears the stored user info through
 * UserService.
 */
package com.midalor.activity.lang;

import android.os.Bundle;
import android.view.View;

import com.midalor.R;
import com.midalor.activity.BaseActivity;
import com.midalor.service.UserService;
import com.midalor.view.dialog.HintDialog;

/**
 * 显示提示框，确认后清除用户信息
 */
public class ReloadActivity extends BaseActivity {
	/**
	 * Kept as a field so the confirm listener can dismiss the same dialog it belongs to.
	 */
	private HintDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_token);
		String msg = getIntent().getStringExtra("msg");
		dialog = new HintDialog(this,R.layout.dialog_hint,R.style.Theme_dialog);
		dialog.setHintText(msg);
		dialog.setCenterSureListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Runs only after the dialog has been dismissed, with a UserService built from a
				// null argument.
				new UserService(null).clearUserInfo();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}

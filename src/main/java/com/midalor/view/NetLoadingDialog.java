package com.midalor.view;

import android.app.Dialog;
import android.content.Context;

import com.midalor.R;

/**
 * 网络请求时显示的加载对话框
 */
public class NetLoadingDialog extends Dialog {

	/**
	 * The requests create it and show it while they wait, and dismiss it in both listeners. A
	 * touch outside leaves it open; back still closes it.
	 */
	public NetLoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_imageloading);
		setCanceledOnTouchOutside(false);
	}
}

/*
 * Confirmation dialog whose title and both button labels can be changed through setters; the
 * caller's layout must hold the three ids looked up in the constructor. Clicks go only to the
 * listeners given, so closing the dialog is up to them.
 */
package com.midalor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.R;

/**
 * 确定/取消对话框
 */
public class SureAndCancelDialog extends Dialog {
	private TextView sure_and_cancel_title_text;
	private Button dialog_sureand_btn;
	private Button dialog_canceland_btn;

	public SureAndCancelDialog(Context context, int layout, int style) {
		super(context, style);
		// The content view is set first so the lookups below search this layout.
		setContentView(layout);
		sure_and_cancel_title_text = (TextView) findViewById(R.id.sure_and_cancel_title_text);
		dialog_sureand_btn = (Button) findViewById(R.id.dialog_sureand_btn);
		dialog_canceland_btn = (Button) findViewById(R.id.dialog_canceland_btn);
	}

	public void setsure_and_cancel_title_text(String text) {
		sure_and_cancel_title_text.setText(text);
	}

	public void setdialog_sureand_btn_text(String text) {
		dialog_sureand_btn.setText(text);
	}

	public void setdialog_canceland_btn_text(String text) {
		dialog_canceland_btn.setText(text);
	}

	public void setSureListener(View.OnClickListener onClickListener) {
		dialog_sureand_btn.setOnClickListener(onClickListener);
	}

	public void setCancleListener(View.OnClickListener onClickListener) {
		dialog_canceland_btn.setOnClickListener(onClickListener);
	}
}

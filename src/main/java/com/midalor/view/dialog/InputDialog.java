/*
 * Dialog with a title, an EditText and sure and cancel buttons found by fixed ids in the caller's
 * layout. The setters forward the title, hint and listeners, and neither button closes the dialog
 * unless its listener calls dismiss().
 */
package com.midalor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.R;

/**
 * 输入对话框：标题、输入框、确定和取消
 */
public class InputDialog extends Dialog {
	private TextView dialog_input_title;
	private Button dialog_sure_btn;
	private Button dialog_cancel_btn;
	// Callers set filters, input type and text on it directly and read it in their sure listener.
	public EditText input;

	public InputDialog(Context context, int layout, int style) {
		super(context, style);
		// The content view is set first because findViewById searches it, so the lookups below
		// need it in place.
		setContentView(layout);
		dialog_input_title = (TextView) findViewById(R.id.dialog_input_title);
		input = (EditText) findViewById(R.id.dialog_input);
		dialog_sure_btn = (Button) findViewById(R.id.dialog_sure_btn);
		dialog_cancel_btn = (Button) findViewById(R.id.dialog_cancel_btn);
	}

	public void setdialog_input_title(String title) {
		dialog_input_title.setText(title);
	}

	public void setdialog_input_hint(String hint) {
		input.setHint(hint);
	}

	public void setSureListener(View.OnClickListener onClickListener) {
		dialog_sure_btn.setOnClickListener(onClickListener);
	}

	public void setCancleListener(View.OnClickListener onClickListener) {
		dialog_cancel_btn.setOnClickListener(onClickListener);
	}
}

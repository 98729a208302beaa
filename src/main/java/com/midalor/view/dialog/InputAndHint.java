/*
 * Dialog with a title, a message, an EditText and sure and cancel buttons, all found by fixed ids
 * in the layout the caller passes. The setters only forward text, hint or click listeners to those
 * views; nothing here dismisses the dialog, so a listener that should close it must call
 * dismiss().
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
 * 带说明文字的输入对话框（如验证原密码）
 */
public class InputAndHint extends Dialog {
	private TextView dialog_input_and_hint_title;
	private TextView dialog_input_and_hint_message;
	private Button dialog_input_and_hint_sure_btn;
	private Button dialog_input_and_hint_cancel_btn;
	/**
	 * Public so callers can read the typed text in their sure listener.
	 */
	public EditText input;

	public InputAndHint(Context context, int layout, int style) {
		super(context, style);
		// The layout must contain every id looked up below; findViewById returns null for a
		// missing one and that view's setter then throws.
		setContentView(layout);
		dialog_input_and_hint_title = (TextView) findViewById(R.id.dialog_input_and_hint_title);
		dialog_input_and_hint_message = (TextView) findViewById(R.id.dialog_input_and_hint_message);
		input = (EditText) findViewById(R.id.dialog_input_and_hint);
		dialog_input_and_hint_sure_btn = (Button) findViewById(R.id.dialog_input_and_hint_sure_btn);
		dialog_input_and_hint_cancel_btn = (Button) findViewById(R.id.dialog_input_and_hint_cancel_btn);
	}

	public void setdialog_input_and_hint_title(String title) {
		dialog_input_and_hint_title.setText(title);
	}

	public void setdialog_input_and_hint_message(String message) {
		dialog_input_and_hint_message.setText(message);
	}

	public void setinputHint(String hint) {
		input.setHint(hint);
	}

	public void setSureListener(View.OnClickListener onClickListener) {
		dialog_input_and_hint_sure_btn.setOnClickListener(onClickListener);
	}

	public void setCancleListener(View.OnClickListener onClickListener) {
		dialog_input_and_hint_cancel_btn.setOnClickListener(onClickListener);
	}
}

package com.midalor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.R;

/**
 * 提示对话框：一段提示文字和一个确定按钮
 */
public class HintDialog extends Dialog {
	private TextView dialog_content;
	private Button center_sure_btn;

	/**
	 * The layout is set here, so the text and the listener can be given before show().
	 */
	public HintDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
		dialog_content = (TextView) findViewById(R.id.dialog_content);
		center_sure_btn = (Button) findViewById(R.id.center_sure_btn);
	}

	public void setHintText(String text) {
		dialog_content.setText(text);
	}

	public void setCenterSureListener(View.OnClickListener onClickListener) {
		center_sure_btn.setOnClickListener(onClickListener);
	}
}

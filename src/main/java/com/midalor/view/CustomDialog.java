/*
 * Builds a dialog from a caller-supplied layout and style, sizes its window in density-independent
 * units, and caches the common controls that the layout may contain. Callers then use those
 * controls to set the title, the message and the button listeners. Controls are looked up once, in
 * the constructor, so each setter acts on whichever of these views the layout provides.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.R;

/**
 * 通用Dialog
 * 
 */
public class CustomDialog extends Dialog {
	/**
	 * Default size in dp; the constructor converts it to pixels.
	 */
	private static int default_width = 280; // 默认宽度
	private static int default_height = 180;// 默认高度
	private Button dialogsure;
	private Button dialogcancel;
	private Button centersure;
	private TextView tv_dialog_title;
	private TextView dialog_message;
	public EditText input;

	public CustomDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public CustomDialog(Context context, int width, int height, int layout,
			int style) {
		// 设置Layout
		super(context, style);
		// The layout must be set before the findViewById calls below, which return null for any id
		// the layout lacks.
		this.setContentView(layout);

		// 设置窗口的参数
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 按屏幕密度换算宽高
		float mDensity = getDensity(context);
		// Width and height are in dp: with a density of 2.0, the default 280 x 180 becomes 560 x
		// 360 pixels.
		wl.width = (int) (width * mDensity);
		wl.height = (int) (height * mDensity);

		wl.gravity = Gravity.CENTER;

		window.setAttributes(wl);
		// 定义通用控件
		input = (EditText) this.findViewById(R.id.dialog_input);
		dialogsure = (Button) findViewById(R.id.dialog_sure_btn);
		dialogcancel = (Button) findViewById(R.id.dialog_cancel_btn);
		centersure = (Button) findViewById(R.id.center_sure_btn);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		dialog_message = (TextView) findViewById(R.id.dialog_message);
	}

	/**
	 * The title and message setters do nothing when the layout has no such view.
	 */
	public void setCustomMessage(String message) {
		if (dialog_message != null)
			dialog_message.setText(message);
	}

	public void setCustomMessage(int messageResID) {
		if (dialog_message != null)
			dialog_message
					.setText(this.getContext().getResources().getString(
							messageResID));
	}

	public void setCustomTitle(String title) {
		if (tv_dialog_title != null)
			tv_dialog_title.setText(title);
	}

	public void setCustomTitle(int messageResID) {
		if (tv_dialog_title != null)
			tv_dialog_title
					.setText(this.getContext().getResources().getString(
							messageResID));
	}

	/**
	 * The listener is attached only if the button is visible at call time; a button made visible
	 * later keeps no listener.
	 */
	public void setCancleListener(View.OnClickListener onClickListener) {
		if (dialogcancel.getVisibility() == View.VISIBLE)
			dialogcancel.setOnClickListener(onClickListener);
	}

	public void setSureListener(View.OnClickListener onClickListener) {
		if (dialogsure.getVisibility() == View.VISIBLE)
			dialogsure.setOnClickListener(onClickListener);
	}

	public void setCenterSureListener(View.OnClickListener onClickListener) {
		if (centersure.getVisibility() == View.VISIBLE)
			centersure.setOnClickListener(onClickListener);
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
}

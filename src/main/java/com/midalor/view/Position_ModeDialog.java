/*
 * Builds a centred dialog for choosing among three positioning modes and records the choice in the
 * public mode field. The constructor sizes the window from dp values times the screen density and
 * looks up the OK and cancel buttons. It wires each mode button to highlight itself, clear the
 * highlight on the other two and set mode. Callers attach OK and cancel handlers afterwards and
 * read the result through getmode. The dialog adds no dismiss behaviour of its own to those
 * buttons.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.midalor.R;

/**
 * 自定义Dialog
 * 
 */
public class Position_ModeDialog extends Dialog {

	/**
	 * Sizes in dp used by the shorter constructor. At a density of 2.0 they become 560 by 360
	 * pixels.
	 */
	private static int default_width = 280;
	private static int default_height = 180;
	private Button dialogcancel;
	private Button dialogsure;
	
	
	public Button realtime;
	public Button standard;
	public Button powersave;
	
	/**
	 * Set by button taps: 1 real-time, 0 standard, 2 power-save. The caller sets the current mode
	 * first, so OK without a tap keeps it.
	 */
	public int mode;
	public int getmode(){
		return mode;
	}
	
	public Position_ModeDialog(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	public Position_ModeDialog(Context context, int width, int height,
			int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		// The cast truncates: a width of 280 at density 1.5 gives 420 pixels.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		
		dialogsure=(Button)findViewById(R.id.position_dialog_sure_btn);
		dialogcancel=(Button)findViewById(R.id.position_dialog_cancel_btn);
		
		
		realtime=(Button)findViewById(R.id.realtime);
		// The constructor highlights no button itself. Each handler styles all three buttons, so
		// exactly one ends up highlighted after any tap.
		realtime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setseleted(realtime);
				setunseleted(standard);
				setunseleted(powersave);
				mode=1;
			}
		});
		
		standard=(Button)findViewById(R.id.standard);
		standard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setunseleted(realtime);
				setseleted(standard);
				setunseleted(powersave);
				mode=0;
			}
		});
		powersave=(Button)findViewById(R.id.powersave);
		powersave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setunseleted(realtime);
				setunseleted(standard);
				setseleted(powersave);
				mode=2;
			}
		});

	}
	public void setseleted(Button btn)
	{
		btn.setBackgroundResource(R.drawable.golder_year_remind_text_conner);
		btn.setTextColor(Color.WHITE);
	}
	public void setunseleted(Button btn)
	{
		btn.setBackgroundResource(R.drawable.babycare_setforbid_weekdays_conner);
		btn.setTextColor(0xff61d0e3);
	}

	public void setCancleListener(View.OnClickListener onClickListener) {
		// The handler is attached only if the button is visible at the moment of the call. On a
		// hidden button the call is silently ignored.
		if (dialogcancel.getVisibility() == View.VISIBLE) {
			dialogcancel.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Same visibility check as the cancel button. The given listener must dismiss the dialog
	 * itself if that is wanted.
	 */
	public void setSureListener(View.OnClickListener onClickListener) {
		if (dialogsure.getVisibility() == View.VISIBLE) {
			dialogsure.setOnClickListener(onClickListener);
		}
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

}

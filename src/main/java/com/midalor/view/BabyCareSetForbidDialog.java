/*
 * A centred dialog that inflates a given layout with a morning and an afternoon range bar, seven
 * day buttons and confirm/cancel buttons. The constructor sizes the window in dp, looks up each
 * widget by id, and gives both bars listeners with empty bodies. Callers attach click handlers
 * afterwards through the set…Listener methods and read the public fields to get at the bars and
 * day buttons.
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

import com.midalor.R;

public class BabyCareSetForbidDialog extends Dialog {
	/**
	 * Size in dp used by the short constructor. It is converted to pixels by the screen density.
	 */
	private static int default_width = 320; 
	private static int default_height = 400; 
	public Button monBtn,tueBtn,wedBtn,thuBtn,friBtn,satBtn,sunBtn;
	public BabyCareSetForbidMorningSeekbar morningSeekbar;
	public BabyCareSetForbidAffternoonSeekbar affternoonSeekbar;
	private Button dialogsure;
	private Button dialogcancel;
	/**
	 * The layout must hold every id looked up in the long constructor, or the casts and listener
	 * calls fail.
	 */
	public BabyCareSetForbidDialog(Context context,int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}
	public BabyCareSetForbidDialog(Context context, int width, int height,
			int layout, int style) {
		super(context, style);
		// The content view is set before the window attributes and the findViewById calls, so the
		// views exist to look up.
		setContentView(layout);  
        Window window = getWindow(); 
        WindowManager.LayoutParams params = window.getAttributes(); 
        // For example, a density of 2.0 turns 320x400 dp into a 640x800 px window.
        float density = getDensity(context); 
        params.width = (int) (width * density); 
        params.height = (int) (height* density); 
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialogsure = (Button) findViewById(R.id.dialog_sure_disable_btn);
        dialogcancel = (Button) findViewById(R.id.dialog_cancel_disable_btn);
        morningSeekbar = (BabyCareSetForbidMorningSeekbar)findViewById(R.id.seekBar_tg1);
        affternoonSeekbar = (BabyCareSetForbidAffternoonSeekbar)findViewById(R.id.seekBar_tg2);
		monBtn = (Button) findViewById(R.id.monBtn);
		tueBtn = (Button) findViewById(R.id.tueBtn);
		wedBtn = (Button) findViewById(R.id.wedBtn);
		thuBtn = (Button) findViewById(R.id.thuBtn);
		friBtn = (Button) findViewById(R.id.friBtn);
		satBtn = (Button) findViewById(R.id.satBtn);
		sunBtn = (Button) findViewById(R.id.sunBtn);
        // The bodies are empty, so progress reports go nowhere. But the afternoon bar now has a
        // listener, which lets its touch-down clear the flag that setProgressLow/High set.
        morningSeekbar.setOnSeekBarChangeListener(new BabyCareSetForbidMorningSeekbar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(BabyCareSetForbidMorningSeekbar seekBar, double progressLow,
					double progressHigh) {
			}
			@Override
			public void onProgressBefore() {
			}
			@Override
			public void onProgressAfter() {
			}
		});
        affternoonSeekbar.setOnSeekBarChangeListener(new BabyCareSetForbidAffternoonSeekbar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(BabyCareSetForbidAffternoonSeekbar seekBar, double progressLow,
					double progressHigh) {
			}
			@Override
			public void onProgressBefore() {
			}
			@Override
			public void onProgressAfter() {
			}
		});
	}
	/**
	 * Pixels per dp from the context's display metrics, used to turn the dp size into window
	 * pixels.
	 */
	private float getDensity(Context context) {  
		 Resources resources = context.getResources();  
         DisplayMetrics dm = resources.getDisplayMetrics();  
         return dm.density; 
    }
	
	/**
	 * The handler is attached only if the button is visible at the time of the call. A button
	 * shown later stays without one. The same rule holds for each button setter below.
	 */
	public void setmonBtnListener(android.view.View.OnClickListener onClickListener){
        if (monBtn.getVisibility() == View.VISIBLE) {
        	monBtn.setOnClickListener(onClickListener);
        }
	}
	public void settueBtnListener(android.view.View.OnClickListener onClickListener){
		if (tueBtn.getVisibility() == View.VISIBLE) {
			tueBtn.setOnClickListener(onClickListener);
		}
	}
	public void setwedBtnListener(android.view.View.OnClickListener onClickListener){
		if (wedBtn.getVisibility() == View.VISIBLE) {
			wedBtn.setOnClickListener(onClickListener);
		}
	}
	public void setthuBtnListener(android.view.View.OnClickListener onClickListener){
		if (thuBtn.getVisibility() == View.VISIBLE) {
			thuBtn.setOnClickListener(onClickListener);
		}
	}
	public void setfriBtnListener(android.view.View.OnClickListener onClickListener){
		if (friBtn.getVisibility() == View.VISIBLE) {
			friBtn.setOnClickListener(onClickListener);
		}
	}
	public void setsatBtnListener(android.view.View.OnClickListener onClickListener){
		if (satBtn.getVisibility() == View.VISIBLE) {
			satBtn.setOnClickListener(onClickListener);
		}
	}
	public void setsunBtnListener(android.view.View.OnClickListener onClickListener){
		if (sunBtn.getVisibility() == View.VISIBLE) {
			sunBtn.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Cancel and confirm follow the same visibility rule, so set these after the buttons'
	 * visibility is final.
	 */
	public void setCancleListener(android.view.View.OnClickListener onClickListener){
		if (dialogcancel.getVisibility() == View.VISIBLE) {
		dialogcancel.setOnClickListener(onClickListener);
		}
	}
	public void setSureListener(android.view.View.OnClickListener onClickListener){
		if (dialogsure.getVisibility() == View.VISIBLE) {
		dialogsure.setOnClickListener(onClickListener);
		}
	}
}

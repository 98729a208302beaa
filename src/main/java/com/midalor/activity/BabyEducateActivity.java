/*
 * Hosts a three-page child-education screen and sends playback commands for the last-used device
 * to a remote instruction endpoint. initViewPager builds the three fragments and their adapter,
 * and initTextView wires the tab labels, play-mode toggle, volume seek bar and stop button.
 * Tapping a label and swiping a page both restyle the labels, so the highlight follows the visible
 * page either way. Play mode and volume are stored in SharedPreferences under the device id plus a
 * suffix, then restored and pushed to the device in onResume. musicplaymodeInstruction,
 * volumeInstruction and songInstruction each POST a deviceId and instruction pair through a new
 * InstructionVolleyHttp on the shared request queue.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.lang.HomeActivity.OnEducationSelecte;
import com.midalor.fragment.ChildEduFragment1;
import com.midalor.fragment.ChildEduFragment2;
import com.midalor.fragment.ChildEduFragment3;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.InstructionVolleyHttp.InstructionCallback;
import com.midalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyEducateActivity extends BaseFragmentActivity implements OnSeekBarChangeListener, OnEducationSelecte  {

	/**
	 * Label inside the volume hint window, null until the first drag starts, so onProgressChanged
	 * checks it before writing the progress.
	 */
	TextView text;
	private TextView childEdu_title1_tv;
	private TextView childEdu_title2_tv;
	private TextView childEdu_title3_tv;

	/**
	 * Page index from the launching Intent's "fragment_NO" extra, updated by setPosition;
	 * initViewPager only uses it to choose page 0 when it is negative.
	 */
	private int fragmentpage = -1;

	/**
	 * ViewPagerAdapter keeps a reference to this same list, so it must be filled before the
	 * adapter is built.
	 */
	private List<Fragment> views;
	private ViewPager viewPager;

	private ViewPagerAdapter viewpageradapter;

	private Fragment view1;
	private Fragment view2;
	private Fragment view3;

	private SeekBar volumeSeekBar;
	private ImageButton edu_stop_btn;
	private SharedPreferences sp;
	private String deviceId;

	private RequestQueue mRequestQueue;

	private TextView play_mode_tv;
	private ImageButton play_mode_btn;
	/**
	 * Static, so the mode outlives a single activity instance and can be read through
	 * getmusicplaymode without one; 0, 1 and 2 map to single, random and ordered-loop play in the
	 * toggle.
	 */
	private static int musicplaymode = 0;

	private View view;
	private ViewTitleBar viewtitle_search;
	

	/**
	 * Suffixes appended to the device id to form per-device preference keys, e.g. id "abc" gives
	 * "abcMODE" and "abcVOLUME".
	 */
	private static final String MODE = "MODE";
	private static final String VOLUME = "VOLUME";
	
	public static int getmusicplaymode(){
		return musicplaymode;
	}

	/**
	 * Hint window added to the WindowManager during a volume drag; non-null means it is still
	 * attached and must be removed.
	 */
	View layoutView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i("tag", "on create");
		setContentView(R.layout.activity_baby_educate_layout);
		
		// getExtras() is dereferenced directly, so the starting Intent must carry an extras
		// bundle; a missing "fragment_NO" key gives 0.
		fragmentpage = this.getIntent().getExtras().getInt("fragment_NO", 0);

		sp = this.getSharedPreferences("preferences_key",Context.MODE_PRIVATE);
		// With no stored device the id is empty, so the preference keys become just "MODE" and
		// "VOLUME".
		deviceId = sp.getString("last_device_id", "");

		// One queue serves the activity's lifetime; each instruction method checks it for null
		// before sending.
		mRequestQueue = Volley.newRequestQueue(this);
		// Builds the pager first; onResume and setPosition both depend on viewPager being set.
		initViewPager();
		initTextView();
		
		viewtitle_search = (ViewTitleBar) findViewById(R.id.viewtitle_babyedu);
		// The title bar's confirm action opens the search screen.
		viewtitle_search.setSureListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent temp_intent = new Intent();
				temp_intent.setClass(BabyEducateActivity.this,
						BabyEduSearchActivity.class);
				startActivity(temp_intent);
			}
		});
	}

	private void initTextView() {
		childEdu_title1_tv = (TextView) findViewById(R.id.childedu_baby_word_tv);
		childEdu_title2_tv = (TextView) findViewById(R.id.childedu_health_music_tv);
		childEdu_title3_tv = (TextView) findViewById(R.id.childedu_sleep_story_tv);

		childEdu_title1_tv.setOnClickListener(new TextViewClickListener());
		childEdu_title2_tv.setOnClickListener(new TextViewClickListener());
		childEdu_title3_tv.setOnClickListener(new TextViewClickListener());

		// Marks the first tab as selected: 0xffffff has no alpha byte, so its background is fully
		// transparent, while the other labels get opaque white or the right-corner drawable.
		childEdu_title1_tv.setTextColor(Color.WHITE);
		childEdu_title1_tv.setBackgroundColor(0xffffff);
		childEdu_title2_tv.setBackgroundColor(Color.WHITE);
		childEdu_title3_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_rightiner_corners_bg));

		play_mode_tv = (TextView) findViewById(R.id.play_mode_tv);
		play_mode_btn = (ImageButton) findViewById(R.id.play_mode_btn);
		view = findViewById(R.id.play_mode);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0→1→2→0, e.g. from 2, (2+1)%3 gives 0. Each case sends the new mode,
				// updates label and icon, and saves it under deviceId+MODE without waiting for the
				// response.
				musicplaymode = musicplaymode + 1;
				musicplaymode = musicplaymode % 3;
				switch (musicplaymode) {
				case 0:
					musicplaymodeInstruction(deviceId, "MODE,0");
					play_mode_tv.setText(BabyEducateActivity.this
							.getString(R.string.singleplay));
					play_mode_btn
							.setImageDrawable(getResources().getDrawable(
									R.drawable.single_cycle));
					sp.edit().putString(deviceId+MODE, "0").commit();
					break;
				case 1:
					musicplaymodeInstruction(deviceId, "MODE,1");
					play_mode_tv.setText(BabyEducateActivity.this
							.getString(R.string.randomplay));
					play_mode_btn.setImageDrawable(getResources().getDrawable(
							R.drawable.random));
					sp.edit().putString(deviceId+MODE, "1").commit();
					break;
				case 2:
					musicplaymodeInstruction(deviceId, "MODE,2");
					play_mode_tv.setText(BabyEducateActivity.this
							.getString(R.string.orderloopplay));
					play_mode_btn.setImageDrawable(getResources().getDrawable(
							R.drawable.cycle));
					sp.edit().putString(deviceId+MODE, "2").commit();
					break;
				default:
					break;
				}

			}
		});
		volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_self);
		volumeSeekBar.setOnSeekBarChangeListener(this);

		edu_stop_btn = (ImageButton) findViewById(R.id.edu_stop_btn);
		edu_stop_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the device id again into a local that shadows the field, so the stop
				// command targets the most recently stored device.
				String deviceId = sp.getString("last_device_id", "");
				sp.getString(deviceId +VOLUME, "4");
				// Instruction has the form WORD,STOP,<mode>,<name>; songInstruction picks its
				// toast from the four characters after the first comma.
				songInstruction(deviceId, "WORD,STOP,"+musicplaymode+",任意音乐名");
				
				//重置正在播放的标题列表
				ChildEduFragment1.reflash();
				ChildEduFragment2.reflash();
				ChildEduFragment3.reflash();

			}
		});
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<Fragment>();

		// List order fixes the page indices: 0, 1 and 2 match the tab labels and the switches that
		// restyle them.
		view1 = new ChildEduFragment1();// 宝宝学字
		view2 = new ChildEduFragment2();// 健康音乐
		view3 = new ChildEduFragment3();// 睡前故事

		views.add(view1);
		views.add(view2);
		views.add(view3);

		viewpageradapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewpageradapter);
		// Only a negative fragmentpage forces page 0 here; onResume later sets page 0 regardless.
		if(fragmentpage < 0)
			viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeLisener());

	}
	/**
	 * Restyles the tab labels after a page change; the scroll callbacks do nothing.
	 */
	class PageChangeLisener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Waits 80 ms on a Handler bound to the calling thread's looper, then reads
			// getCurrentItem() rather than the callback argument, so the styling matches whichever
			// page is current when the delay ends.
			new Handler().postDelayed(new Runnable() {
				@SuppressLint("ResourceAsColor") 
				@Override
				public void run() {
					// Each case gives the selected label white text and a transparent background,
					// and the other two the title-bar colour with white or corner-drawable
					// backgrounds; TextViewClickListener applies the same three styles.
					switch (viewPager.getCurrentItem()) { // 0-学字，1-健康，2-睡前
					case 0:
						childEdu_title1_tv.setTextColor(Color.WHITE);
						childEdu_title2_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
						childEdu_title3_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));

						childEdu_title1_tv.setBackgroundColor(0xffffff);
						childEdu_title2_tv.setBackgroundColor(Color.WHITE);
						childEdu_title3_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_rightiner_corners_bg));
						break;
					case 1:
						childEdu_title1_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
						childEdu_title2_tv.setTextColor(Color.WHITE);
						childEdu_title3_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));

						childEdu_title1_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_leftiner_corners_bg));
						childEdu_title2_tv.setBackgroundColor(0xffffff);
						childEdu_title3_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_rightiner_corners_bg));
						break;
					case 2:
						childEdu_title1_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
						childEdu_title2_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
						childEdu_title3_tv.setTextColor(Color.WHITE);

						childEdu_title1_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_leftiner_corners_bg));
						childEdu_title2_tv.setBackgroundColor(Color.WHITE);
						childEdu_title3_tv.setBackgroundColor(0xffffff);
						break;
					default:
						break;

					}
				}
			}, 80);
		}
	}

	/**
	 * Serves the activity's fragment instances by position; FragmentPagerAdapter keeps fragments
	 * it has added in the FragmentManager, so getItem is only asked for positions not yet added.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> views;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.views = BabyEducateActivity.this.views;
		}

		@Override
		public Fragment getItem(int arg0) {
			return views.get(arg0);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Switches to the tapped label's page and restyles the labels at once; when the page actually
	 * changes, onPageSelected applies the same styling again 80 ms later.
	 */
	class TextViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.childedu_baby_word_tv:
				viewPager.setCurrentItem(0);
				childEdu_title1_tv.setTextColor(Color.WHITE);
				childEdu_title2_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
				childEdu_title3_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));

				childEdu_title1_tv.setBackgroundColor(0xffffff);
				childEdu_title2_tv.setBackgroundColor(Color.WHITE);
				childEdu_title3_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_rightiner_corners_bg));

				break;
			case R.id.childedu_health_music_tv:
				viewPager.setCurrentItem(1);
				childEdu_title1_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
				childEdu_title2_tv.setTextColor(Color.WHITE);
				childEdu_title3_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));

				childEdu_title1_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_leftiner_corners_bg));
				childEdu_title2_tv.setBackgroundColor(0xffffff);
				childEdu_title3_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_rightiner_corners_bg));
				break;
			case R.id.childedu_sleep_story_tv:
				viewPager.setCurrentItem(2);
				childEdu_title1_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
				childEdu_title2_tv.setTextColor(getResources().getColor(R.color.simin_title_bar_bg));
				childEdu_title3_tv.setTextColor(Color.WHITE);

				childEdu_title1_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.babyedu_indicator_leftiner_corners_bg));
				childEdu_title2_tv.setBackgroundColor(Color.WHITE);
				childEdu_title3_tv.setBackgroundColor(0xffffff);

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A drag that ends without onStopTrackingTouch must not leave the hint window behind.
		if (layoutView != null) {
			getWindowManager().removeView(layoutView);
			layoutView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume returns to the first page, overriding any page chosen through the extra or
		// setPosition beforehand.
		viewPager.setCurrentItem(0);
		deviceId = sp.getString("last_device_id", "");
		// Default "0" means single play for a device with no stored mode; parseInt runs before the
		// label checks, and only "0", "1" or "2" change the label and icon.
		String playmode = sp.getString(deviceId + MODE, "0");
		if(!TextUtils.isEmpty(playmode)){
			musicplaymode = Integer.parseInt(playmode);
			if(playmode.equals("0")){
				play_mode_tv.setText(getResources().getString(R.string.singleplay));
				play_mode_btn.setImageDrawable(getResources().getDrawable(R.drawable.single_cycle));
			}
			if(playmode.equals("1")){
				play_mode_tv.setText(getString(R.string.randomplay));
				play_mode_btn.setImageDrawable(getResources().getDrawable(R.drawable.random));
			}
			if(playmode.equals("2")){
				play_mode_tv.setText(getString(R.string.orderloopplay));
				play_mode_btn.setImageDrawable(getResources().getDrawable(R.drawable.cycle));
			}
		}	
		
		// Volume defaults to "4" and is sent to the device on each resume, before the seek bar is
		// moved to match.
		final String volume = sp.getString(deviceId + VOLUME, "4");
		volumeInstruction(deviceId, "VOL,"+volume);
		if(volumeSeekBar!=null){
			try{
				int volumeLeve = Integer.parseInt(volume);
				// If the value differs from the current progress, SeekBar calls onProgressChanged,
				// not from the user: it rewrites the same preference and sends nothing.
				volumeSeekBar.setProgress(volumeLeve);
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (text != null) {
			text.setText(progress + "");
		}
		// Sends one request per progress step the user moves, not only when the thumb is released;
		// onResume sends the saved volume itself before its setProgress.
		if (fromUser) {
			volumeInstruction(deviceId, "VOL,"+progress);
		}
		// Saves on every change, including the programmatic one from onResume, under the current
		// deviceId.
		sp.edit().putString(deviceId + VOLUME, progress+"").commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Inflates a fresh hint layout for each drag and adds it as a separate application window
		// that takes neither focus nor touches, so the drag keeps going to the seek bar.
		layoutView = LayoutInflater.from(this).inflate(
				R.layout.center_letter_hint_layout, null);
		text = (TextView) layoutView.findViewById(R.id.content);
		text.setText(seekBar.getProgress() + "");
		getWindowManager().addView(layoutView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The null check covers a stop without a matching start; clearing the field tells
		// onDestroy there is nothing left to remove.
		if (layoutView != null) {
			getWindowManager().removeView(layoutView);
			layoutView = null;
		}
	}

	/**
	 * The success toast reads musicplaymode when the response arrives, so another tap before then
	 * changes which mode name is shown; only error code 31112 produces a failure toast.
	 */
	public void musicplaymodeInstruction(String deviceId, String instruction) {
		if (mRequestQueue != null) {
			InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(
					BabyEducateActivity.this, mRequestQueue, false);

			instructionvolleyhttp
					.setCallback(new InstructionCallback() {

						@Override
						public void successCallback() {
							ToastUtil.showToast(BabyEducateActivity.this,
									R.string.play,
									3000);

							switch (musicplaymode) {
							case 0:

								ToastUtil.showToast(BabyEducateActivity.this,
										R.string.singleplay,
										3000);
								break;
							case 1:

								ToastUtil.showToast(BabyEducateActivity.this,
										R.string.randomplay,
										3000);
								break;
							case 2:

								ToastUtil.showToast(BabyEducateActivity.this,
										R.string.orderloopplay,
										3000);
								break;
							default:
								break;
							}
						}

						@Override
						public void faileCallbakc(int erroCode) {
							if(31112==erroCode){
								ToastUtil
								.showToast(
										BabyEducateActivity.this,
										R.string.isnot_manager_send_faile,
										3000);
							}
						}

						@Override
						public void responseCallback() {

						}
					});
			String call_httpUrl = "http://device.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", deviceId);
			params.put("instruction", instruction);
			instructionvolleyhttp.addJsonObjectRequest(Method.POST,
					call_httpUrl, params);
		}
	}
	
	/**
	 * Same request as musicplaymodeInstruction but silent on success, since it runs on every
	 * resume and every user drag step; failures other than 31112 show nothing.
	 */
	public void volumeInstruction(String deviceId, String instruction) {
		if (mRequestQueue != null) {
			InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(
					BabyEducateActivity.this, mRequestQueue, false);

			instructionvolleyhttp
					.setCallback(new InstructionCallback() {

						@Override
						public void successCallback() {

						}

						@Override
						public void faileCallbakc(int erroCode) {
							if(31112==erroCode){
								ToastUtil
								.showToast(
										BabyEducateActivity.this,
										R.string.isnot_manager_send_faile,
										3000);
							}
						}

						@Override
						public void responseCallback() {

						}
					});
			String call_httpUrl = "http://device.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", deviceId);
			params.put("instruction", instruction);
			instructionvolleyhttp.addJsonObjectRequest(Method.POST,
					call_httpUrl, params);
		}
	}

	// the second comma-separated field of the instruction is PLAY or STOP
	public void songInstruction(String deviceId, String instruction) {
		// Takes the four characters after the first comma: for "WORD,STOP,0,x" indexOf gives 4, so
		// substring(5, 9) is "STOP". At least four characters must follow the first comma or
		// substring throws.
		final String play_or_stop = instruction.substring(
				instruction.indexOf(",") + 1, instruction.indexOf(",") + 5);
		if (mRequestQueue != null) {
			InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(
					BabyEducateActivity.this, mRequestQueue, false);

			String call_httpUrl = "http://device.example:8090/hm/device/cwatch/instruction";
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", deviceId);
			params.put("instruction", instruction);

			instructionvolleyhttp
					.setCallback(new InstructionCallback() {

						@Override
						public void successCallback() {
							// Only PLAY and STOP produce a toast; any other four characters give
							// none.
							if (play_or_stop.equals("PLAY")) {
								ToastUtil.showToast(BabyEducateActivity.this,
										R.string.play,
										3000);
							} else if (play_or_stop.equals("STOP")) {
								ToastUtil.showToast(BabyEducateActivity.this,
										R.string.pause,
										3000);
							}

						}

						@Override
						public void faileCallbakc(int erroCode) {
							if(31112==erroCode){
								ToastUtil
								.showToast(
										BabyEducateActivity.this,
										R.string.isnot_manager_send_faile,
										3000);
							}
						}

						@Override
						public void responseCallback() {

						}
					});

			instructionvolleyhttp.addJsonObjectRequest(Method.POST,
					call_httpUrl, params);
		}
	}

	@Override
	public void setPosition(int position) {
		fragmentpage = position;
		viewPager.setCurrentItem(position);
		
	}
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.showToast(BabyEducateActivity.this,
						R.string.one_more_exit, 3000);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	

}

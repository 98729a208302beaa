/*
 * Launch screen that picks one of three routes from two saved flags. On first use it shows a
 * swipeable guide of three locale-dependent images with gray dots, a red dot that follows the
 * swipe, and, on the last page, a start button leading to login. If the guide was seen before and
 * the user is logged in, a single StartFragment shows for two seconds before MainTabActivity
 * opens; otherwise it goes straight to login. login picks LoginActivity for Chinese and
 * SingInActivity otherwise, and finishes this activity either way.
 */
package com.midalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midalor.R;
import com.midalor.activity.abroad.SingInActivity;
import com.midalor.fragment.StartFragment;
import com.midalor.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseFragmentActivity {
	public static final String TAG = "StartActivity";
	private int[] mImageIds;
	private ArrayList<ImageView> mImageViewList;
	private View viewRedPoint;
	private int mPointWidth;
	private ViewPager vpGuide;
	private LinearLayout llPointGroup;
	private Button btnStart;
	private SharedPreferences sp;
	private boolean isLoging;
	private boolean notFirstuse;

	private MyFrageStatePagerAdapter mAdapter;
	private List<android.support.v4.app.Fragment> mList = new ArrayList<android.support.v4.app.Fragment>();
	/**
	 * Scale of this screen against a 720x1280 design, taken as the smaller of the two axis ratios.
	 */
	private float RATIO;
	/**
	 * Side length and spacing, in pixels, of each guide dot: 20 scaled by RATIO.
	 */
	private int width10;
	private RelativeLayout instruct_point_relative;
	private final Handler mSplashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_layout);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		isLoging = sp.getBoolean("logining", false);
		notFirstuse = sp.getBoolean("notFirst", false);
		initFirstUse();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending two-second launch so it cannot open MainTabActivity after this
		// activity is gone.
		mSplashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initFirstUse() {
		if (AndroidUtil.isZh(this)) {
			mImageIds = new int[] { R.drawable.guide_one, R.drawable.guide_two,
					R.drawable.guide_three };
		} else {
			mImageIds = new int[] { R.drawable.english_guide_one,
					R.drawable.english_guide_two,
					R.drawable.english_guide_three };
		}

		int currentScreenWidth = AndroidUtil.getScreenWidth(this);
		int currentScreenHeight = AndroidUtil.getScreenHeight(this);
		// For example, a 1080x1920 screen gives ratios of 1.5 and 1.5, so RATIO is 1.5 and width10
		// is 30. A 720x1440 screen gives 1.0 and 1.125, so the width ratio of 1.0 wins and width10
		// is 20.
		float widthRatio = currentScreenWidth / 720.0f;
		float heightRatio = currentScreenHeight / 1280.0f;
		RATIO = Math.min(widthRatio, heightRatio);

		width10 = (int) (20 * RATIO);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		instruct_point_relative = (RelativeLayout) findViewById(R.id.instruct_point_relative);
		viewRedPoint = findViewById(R.id.view_red_point);
		btnStart = (Button) findViewById(R.id.btn_startactivity);
		if (!notFirstuse) {
			btnStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login();
				}
			});

			initViews();
			vpGuide.setAdapter(new GuideAdapter());
			vpGuide.setOnPageChangeListener(new GuidePageListener());
		} else {
			if (isLoging) {
				// The dots are hidden because the splash has only one page.
				llPointGroup.setVisibility(View.GONE);
				viewRedPoint.setVisibility(View.GONE);
				StartFragment startFragment = new StartFragment();
				mList.add(startFragment);
				mAdapter = new MyFrageStatePagerAdapter(
						getSupportFragmentManager(), mList);
				vpGuide.setAdapter(mAdapter);
				mSplashHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent main_intent = new Intent();
						main_intent.setClass(StartActivity.this,
								MainTabActivity.class);
						startActivity(main_intent);
						finish();
					}
				}, 2000);
			} else {
				login();
			}
		}

	}

	private void login() {
		if (AndroidUtil.isZh(StartActivity.this)) {
			Intent login_intent = new Intent();
			login_intent.setClass(StartActivity.this, LoginActivity.class);
			startActivity(login_intent);
			finish();
		} else {
			Intent regist_intent = new Intent();
			regist_intent.setClass(StartActivity.this, SingInActivity.class);
			startActivity(regist_intent);
			finish();
		}
	}

	/**
	 * Builds one image page and one dot per guide image. Every dot after the first gets a left
	 * margin of width10, so dots sit width10 apart.
	 */
	private void initViews() {
		mImageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < mImageIds.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(mImageIds[i]);
			mImageViewList.add(image);
		}
		for (int i = 0; i < mImageIds.length; i++) {
			View point = new View(this);

			point.setBackgroundResource(R.drawable.shape_point_gray);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width10, width10);
			if (i > 0) {
				params.leftMargin = width10;
			}
			point.setLayoutParams(params);
			llPointGroup.addView(point);
		}
		// Dot positions exist only after layout, so the spacing is measured once by a listener
		// that removes itself. It is the gap between the left edges of the first two dots,
		// normally width10 plus width10 (60 when width10 is 30). This needs at least two dots.
		llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						llPointGroup.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mPointWidth = llPointGroup.getChildAt(1).getLeft()
								- llPointGroup.getChildAt(0).getLeft();
					}
				});
	}

	/**
	 * Serves the prebuilt ImageViews. instantiateItem returns the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViewList.get(position));

			return mImageViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	class GuidePageListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int position, float painos,
				int painShownPix) {
			// The red dot's margin follows the swipe. With mPointWidth 60, position 1 and offset
			// 0.5, the margin is 30 + 60 = 90, halfway between the second and third dots.
			int len = (int) (mPointWidth * painos) + mPointWidth * position;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint.getLayoutParams();
			params.leftMargin = len;
			viewRedPoint.setLayoutParams(params);
		}

		public void onPageSelected(int postion) {
			// The last page shows the start button and hides the dots; any other page does the
			// reverse.
			if (postion == mImageIds.length - 1) {
				btnStart.setVisibility(View.VISIBLE);
				instruct_point_relative.setVisibility(View.INVISIBLE);
			} else {
				btnStart.setVisibility(View.INVISIBLE);
				instruct_point_relative.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Pager adapter over a fixed fragment list. The one-argument constructor leaves mList null,
	 * and the adapter then reports no pages.
	 */
	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		private List<android.support.v4.app.Fragment> mList;

		public MyFrageStatePagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			mList = list;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int arg0) {
			return mList != null ? mList.get(arg0) : null;
		}

		public MyFrageStatePagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {

			return super.instantiateItem(arg0, arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {

			super.finishUpdate(container);
		}
	}

}

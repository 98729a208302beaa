/*
 * A two-thumb range bar that picks a start and an end on a 36-step scale. It draws a track, a
 * highlighted span between the thumbs and a time label above each thumb. Each step is ten minutes
 * and the labels add six to the hour, so steps 0 to 36 read 6:00 to 12:00. onMeasure sets the
 * track width and places both thumbs from the stored step values and the static mornig_start and
 * morning_end limits. onTouchEvent moves the thumbs' pixel offsets and invalidates, and onDraw
 * turns the offsets back into steps, draws the labels and reports the steps to the listener.
 */
package com.midalor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midalor.R;
import com.midalor.activity.BabyCareSetActivity;
import com.midalor.util.AndroidUtil;

import java.math.BigDecimal;

public class BabyCareSetForbidMorningSeekbar extends View {
	private static final String TAG = "SeekBarPressure";
	private OnSeekBarChangeListener mBarChangeListener;
	/**
	 * Pixel x of each thumb's centre; touch handling keeps both between mThumbWidth/2 and
	 * mThumbWidth/2 + mDistance.
	 */
	private int mOffsetLow = 0;
	private int mOffsetHigh = 0;
	private int mDistance = 0;// 总间距
	private Drawable notScrollBarBg;
	private Drawable hasScrollBarBg;
	private Drawable mThumbLow;
	private Drawable mThumbHigh;
	private int mScollBarWidth;
	private int mScollBarHeight;
	private int mThumbWidth;
	private int mThumbHeight;
	/**
	 * Leaves room above the thumbs for the labels, whose baseline is at y = 60.
	 */
	private int mThumbMarginTop = 70; // 距离顶端的位置
	/**
	 * Static step limits read by onMeasure: mornig_start shifts the low thumb's start right, and a
	 * morning_end below 36 pulls the high thumb's start left. Every instance shares them.
	 */
	public static int mornig_start = 12;
	public static int morning_end = 36;

	public BabyCareSetForbidMorningSeekbar(Context context) {
		this(context, null);
	}

	public BabyCareSetForbidMorningSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BabyCareSetForbidMorningSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
		int curr_screen_width = AndroidUtil.getScreenWidth(mcontext);
		int curr_screen_height = AndroidUtil.getScreenHeight(mcontext);
		// Scales against a 720x1280 reference using the smaller ratio; 1080x1920 gives 1.5, so
		// labels are 45 px and sit 45 px inside the thumbs.
		float width_rate = (float) curr_screen_width / 720.0f;
		float height_rate = (float) curr_screen_height / 1280.0f;
		RATIO = Math.min(width_rate, height_rate);

		final Resources res = getResources();
		notScrollBarBg = res.getDrawable(R.drawable.seekbarpressure_bg_progress);
		hasScrollBarBg = res.getDrawable(R.drawable.seekbarpressure_bg_normal);
		mThumbLow = res.getDrawable(R.drawable.seekbarpressure_thumb);
		mThumbHigh = res.getDrawable(R.drawable.seekbarpressure_thumb);
		// The empty state set shows both thumbs unpressed until a touch lands on one.
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		// Get the dimensions.
		mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
		mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();

	}
	private static final int[] STATE_NORMAL = {};

	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_window_focused, };

	/**
	 * Results of getAreaFlag, kept in mFlag; only CLICK_ON_LOW and CLICK_ON_HIGH let ACTION_MOVE
	 * drag a thumb.
	 */
	private static final int CLICK_INVAILD = 0;
	private static final int CLICK_ON_LOW = 1;
	private static final int CLICK_ON_HIGH = 2;
	private static final int CLICK_IN_LOW_AREA = 3;
	private static final int CLICK_IN_HIGH_AREA = 4;
	private static final int CLICK_OUT_AREA = 5;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measureWidth(widthMeasureSpec);
		mScollBarWidth = measureWidth;
		// Thumb centres are recomputed on every measure, so of the positions only the step values
		// stored by setProgressLow/High carry over.
		mOffsetHigh = mScollBarWidth - (mThumbWidth / 2);
		mOffsetLow = mThumbWidth / 2;
		mDistance = (mScollBarWidth - mThumbWidth);
		// Each unit is mDistance/36 pixels, the low shift rounded up and the high one down, so that
		// onDraw, which rounds down, reads the same units back. morning_end 36 gives 0.
		int LOw_SIZE = (mornig_start * mDistance + 35) / 36;
		// Example: width 640 and thumb 40 give mDistance 600, and mornig_start 12 makes LOw_SIZE
		// (7200+35)/36 = 200. That puts the low centre at 220, which onDraw reads back as
		// (220-20)*36/600 = 12.
		int Height_SIZE = (36 - morning_end) * mDistance / 36;
		// With the default defaultScreenLow 0, the low thumb's start comes from LOw_SIZE alone.
		mOffsetLow = (int) (formatDouble(((double) defaultScreenLow / 36) * (double) mDistance)
				+ mThumbWidth / 2 + LOw_SIZE);
		// With defaultScreenHigh 36 and morning_end 36, the same sizes put the high centre at 600
		// + 20 = 620, read back as step 36.
		mOffsetHigh = (int) (formatDouble(((double) defaultScreenHigh / 36) * (double) mDistance)
				+ mThumbWidth / 2 - Height_SIZE);

		// Height is the thumb plus its top margin plus 2; the parent's height spec is not
		// consulted.
		setMeasuredDimension(measureWidth, mThumbHeight + mThumbMarginTop + 2);
	}

	/**
	 * Takes the spec size whatever the spec mode is.
	 */
	private int measureWidth(int measureSpec) {
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int defaultWidth = specSize;
		return defaultWidth;
	}

	private int measureHeight(int measureSpec) {
		int defaultHeight = 36;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
			break;
		case View.MeasureSpec.AT_MOST:
			break;
		case View.MeasureSpec.EXACTLY:
			defaultHeight = specSize;
			break;
		}
		return defaultHeight;
	}

	private float RATIO;
	private Context mcontext;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	/**
	 * Step values from setProgressLow/High, reapplied on each measure.
	 */
	private int defaultScreenLow = 0;
	private int defaultScreenHigh = 36;
	/**
	 * Set by the setters so the draw they trigger does not report back to the listener; cleared on
	 * touch down when a listener is set.
	 */
	private boolean isEdit = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int TEXT_SIZE = Math.round(30 * RATIO);
		Paint text_Paint = new Paint();
		text_Paint.setTextAlign(Paint.Align.CENTER);
		text_Paint.setAntiAlias(true);// 使用抗锯齿功能
		text_Paint.setColor(0xffaaaaaa);
		text_Paint.setTextSize(TEXT_SIZE);

		// Draw the progress bars:
		int aaa = mThumbMarginTop + (mThumbHeight / 2 - mScollBarHeight / 2);
		int bbb = aaa + mScollBarHeight;
		// The full track spans the extreme thumb centres; the highlighted span between the two
		// thumbs is drawn over it.
		notScrollBarBg.setBounds(mThumbWidth / 2, aaa, mScollBarWidth - mThumbWidth / 2, bbb);
		notScrollBarBg.draw(canvas);
		hasScrollBarBg.setBounds(mOffsetLow, aaa, mOffsetHigh, bbb);
		hasScrollBarBg.draw(canvas);

		// Draw the Thumbs:
		mThumbLow.setBounds(mOffsetLow - mThumbWidth / 2, mThumbMarginTop, mOffsetLow + mThumbWidth / 2, mThumbHeight
				+ mThumbMarginTop);
		mThumbLow.draw(canvas);
		mThumbHigh.setBounds(mOffsetHigh - mThumbWidth / 2, mThumbMarginTop, mOffsetHigh + mThumbWidth / 2,
				mThumbHeight + mThumbMarginTop);
		mThumbHigh.draw(canvas);
		// Draw text:
		int progressLow = (int) formatDouble((mOffsetLow - mThumbWidth / 2) * 36 / mDistance);// 开始
		int progressHigh = (int) formatDouble((mOffsetHigh - mThumbWidth / 2) * 36 / mDistance);// 结束
		// Six steps per hour, ten minutes per step: step 14 gives hour 2 and minute 20, shown as
		// 8:20.
		int morning_start_hour = progressLow / 6;
		int morning_start_minu = progressLow % 6 * 10;
		String morning_start_minus;
		// A zero minute is padded so it reads as two digits.
		if (morning_start_minu == 0) {
			morning_start_minus = "00";
		} else {
			morning_start_minus = morning_start_minu + "";
		}
		int morning_end_hour = progressHigh / 6;
		int morning_end_minu = progressHigh % 6 * 10;
		String morning_end_minus;
		if (morning_end_minu == 0) {
			morning_end_minus = "00";
		} else {
			morning_end_minus = morning_end_minu + "";
		}

		// When all four activity fields are non-empty, they replace the thumb-derived labels for
		// this one draw.
		if (!TextUtils.isEmpty(BabyCareSetActivity.morning_start_hour)
				&& !TextUtils.isEmpty(BabyCareSetActivity.morning_end_hour)
				&& !TextUtils.isEmpty(BabyCareSetActivity.morning_start_minu)
				&& !TextUtils.isEmpty(BabyCareSetActivity.morning_end_minu)) {

			// A gap of more than one hour puts the labels inside the thumbs; otherwise they sit
			// 50*RATIO outside them so the two do not overlap.
			if (Integer.parseInt(BabyCareSetActivity.morning_end_hour)
					- Integer.parseInt(BabyCareSetActivity.morning_start_hour) > 1) {
				canvas.drawText(
						Integer.parseInt(BabyCareSetActivity.morning_start_hour) + ":"
								+ BabyCareSetActivity.morning_start_minu, mOffsetLow + 30 * RATIO, 60, text_Paint);
				canvas.drawText(Integer.parseInt(BabyCareSetActivity.morning_end_hour) + ":"
						+ BabyCareSetActivity.morning_end_minu, mOffsetHigh - 30 * RATIO, 60, text_Paint);
				// The activity's stored time is shown only on this draw; after that the labels
				// follow the thumbs.
				BabyCareSetActivity.morning_start_hour = null;
				BabyCareSetActivity.morning_start_minu = null;
				BabyCareSetActivity.morning_end_hour = null;
				BabyCareSetActivity.morning_end_minu = null;
			} else {
				canvas.drawText(
						Integer.parseInt(BabyCareSetActivity.morning_start_hour) + ":"
								+ BabyCareSetActivity.morning_start_minu, mOffsetLow - 50 * RATIO, 60, text_Paint);
				canvas.drawText(Integer.parseInt(BabyCareSetActivity.morning_end_hour) + ":"
						+ BabyCareSetActivity.morning_end_minu, mOffsetHigh + 50 * RATIO, 60, text_Paint);
				BabyCareSetActivity.morning_start_hour = null;
				BabyCareSetActivity.morning_start_minu = null;
				BabyCareSetActivity.morning_end_hour = null;
				BabyCareSetActivity.morning_end_minu = null;
			}
		} else {
			// Same placement rule, using the hours computed from the thumbs.
			if (morning_end_hour - morning_start_hour > 1) {

				canvas.drawText((morning_start_hour + 6) + ":" + morning_start_minus, mOffsetLow + 30 * RATIO, 60,
						text_Paint);
				canvas.drawText((morning_end_hour + 6) + ":" + morning_end_minus, mOffsetHigh - 30 * RATIO, 60,
						text_Paint);

			} else {

				canvas.drawText((morning_start_hour + 6) + ":" + morning_start_minus, mOffsetLow - 50 * RATIO, 60,
						text_Paint);
				canvas.drawText((morning_end_hour + 6) + ":" + morning_end_minus, mOffsetHigh + 50 * RATIO, 60,
						text_Paint);
			}
		}

		// The steps are reported on every draw, including those triggered by dragging, except
		// while isEdit is set.
		if (mBarChangeListener != null) {
			if (!isEdit) {
				mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
			}
		}
	}

	private int mFlag = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressBefore();
				isEdit = false;
			}
			mFlag = getAreaFlag(event);
			if (mFlag == CLICK_ON_LOW) {
				mThumbLow.setState(STATE_PRESSED);
			} else if (mFlag == CLICK_ON_HIGH) {
				mThumbHigh.setState(STATE_PRESSED);
			} else if (mFlag == CLICK_IN_LOW_AREA) {
				mThumbLow.setState(STATE_PRESSED);
				// Tapping the track beside the low thumb jumps that thumb to the tap, clamped to
				// the track's ends.
				if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2 + mDistance;
				} else {
					mOffsetLow = (int) formatDouble(event.getX());
				}
			} else if (mFlag == CLICK_IN_HIGH_AREA) {
				mThumbHigh.setState(STATE_PRESSED);
				// Only the right end needs clamping here, because a high-area tap lies right of
				// the midpoint between the thumbs.
				if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mDistance + mThumbWidth / 2;
				} else {
					mOffsetHigh = (int) formatDouble(event.getX());
				}
			}
			refresh();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mFlag == CLICK_ON_LOW) {
				if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2 + mDistance;
					mOffsetHigh = mOffsetLow;
				} else {
					mOffsetLow = (int) formatDouble(event.getX());
					// Crossing pushes the other thumb along, so the low centre never passes the
					// high one.
					if ((mOffsetHigh - mOffsetLow) <= 0) {
						mOffsetHigh = (mOffsetLow <= mDistance + mThumbWidth / 2) ? mOffsetLow : mDistance
								+ mThumbWidth / 2;
					}
				}
			} else if (mFlag == CLICK_ON_HIGH) {
				// Dragging the high thumb past the start pulls both thumbs to the start.
				if (event.getX() < mThumbWidth / 2) {
					mOffsetHigh = mThumbWidth / 2;
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mThumbWidth / 2 + mDistance;
				} else {
					mOffsetHigh = (int) formatDouble(event.getX());
					if ((mOffsetHigh - mOffsetLow) <= 0) {
						mOffsetLow = (mOffsetHigh >= mThumbWidth / 2) ? mOffsetHigh : mThumbWidth / 2;
					}
				}
			}
			refresh();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressAfter();
			}
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	/**
	 * Classifies a touch within the thumbs' vertical band. With centres at 220 and 620 and thumb
	 * 40, the thumbs cover 200–240 and 600–640, and the midpoint is 420. So x = 300 falls in the
	 * low area and x = 500 in the high area.
	 */
	public int getAreaFlag(MotionEvent event) {

		int top = mThumbMarginTop;
		int bottom = mThumbHeight + mThumbMarginTop;

		// The low thumb is tested first, so it wins when the two thumbs overlap.
		if (event.getY() >= top && event.getY() <= bottom && event.getX() >= mOffsetLow - mThumbWidth / 2
				&& event.getX() <= mOffsetLow + mThumbWidth / 2) {
			return CLICK_ON_LOW;
		} else if (event.getY() >= top && event.getY() <= bottom && event.getX() >= mOffsetHigh - mThumbWidth / 2
				&& event.getX() <= mOffsetHigh + mThumbWidth / 2) {
			return CLICK_ON_HIGH;
		} else if (event.getY() >= top
				&& event.getY() <= bottom
				&& ((event.getX() >= 0 && event.getX() < mOffsetLow - mThumbWidth / 2) || (event.getX() > mOffsetLow
						+ mThumbWidth / 2 && event.getX() <= ((double) mOffsetHigh + mOffsetLow) / 2.0))) {
			return CLICK_IN_LOW_AREA;
		} else if (event.getY() >= top
				&& event.getY() <= bottom
				&& ((event.getX() > ((double) mOffsetHigh + mOffsetLow) / 2.0 && event.getX() < mOffsetHigh - mThumbWidth / 2) || (event
						.getX() > mOffsetHigh + mThumbWidth / 2 && event.getX() <= mScollBarWidth))) {
			return CLICK_IN_HIGH_AREA;
		} else if (event.getX() >= 0 && event.getX() <= mScollBarWidth && event.getY() >= top
				&& event.getY() <= bottom) {
			return CLICK_INVAILD;
		} else {
			return CLICK_OUT_AREA;
		}
	}

	private void refresh() {
		invalidate();
	}

	/**
	 * Converts a step to pixels: step 12 with mDistance 600 gives 200 + 20 = 220. Before the first
	 * measure mDistance is 0, so the centre is just mThumbWidth/2 until onMeasure reapplies the
	 * stored step.
	 */
	public void setProgressLow(double progressLow) {
		defaultScreenLow = (int) progressLow;
		mOffsetLow = (int) (formatDouble((progressLow / 36) * (double) mDistance) + mThumbWidth / 2);
		isEdit = true;
		refresh();
	}

	public void setProgressHigh(double progressHigh) {
		defaultScreenHigh = (int) progressHigh;
		mOffsetHigh = (int) (formatDouble((progressHigh / 36) * (double) mDistance) + mThumbWidth / 2);
		isEdit = true;
		refresh();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		this.mBarChangeListener = mListener;
	}

	// Rounds to two decimal places, half up.
	public static double formatDouble(double pDouble) {
		// new BigDecimal(double) starts from the double's exact binary value, before rounding.
		BigDecimal bd1 = new BigDecimal(pDouble).setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd1.doubleValue();
	}

	/**
	 * Steps passed to onProgressChanged run from 0 to 36. onProgressBefore fires on touch down and
	 * onProgressAfter on touch up.
	 */
	public static interface OnSeekBarChangeListener {
		public void onProgressChanged(BabyCareSetForbidMorningSeekbar seekbar, double progressLow, double progressHigh);

		public void onProgressBefore();

		public void onProgressAfter();
	}
}

/*
 * Draws a two-thumb range bar for an afternoon time window and lets the user drag or tap either
 * thumb. The track has 48 steps of ten minutes. onDraw turns the thumb positions into step counts,
 * draws them as times from 12:00 onward, and reports the steps to an OnSeekBarChangeListener.
 * onMeasure sizes the track and places the thumbs from the public statics
 * affternoon_start/affternoon_end. setProgressLow/High move a thumb directly and stop the next
 * report. Labels can come once from the static strings on BabyCareSetActivity; onDraw sets those
 * strings to null after drawing them.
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

public class BabyCareSetForbidAffternoonSeekbar extends View {
	private static final String TAG = "SeekBarPressure";
	private static final int[] STATE_NORMAL = {};
	private static final int[] STATE_PRESSED = {
		android.R.attr.state_pressed, android.R.attr.state_window_focused };
	/**
	 * Start and end of the window in steps, read only by onMeasure. Changing them moves the thumbs
	 * only on the next measure pass.
	 */
	public static int affternoon_start = 9;
	public static int affternoon_end = 24;
	// 控件
	private Drawable notScrollBarBg; // 未滑动区域
	private Drawable hasScrollBarBg; // 已滑动区域

	private Drawable mThumbLow; // 滑动拖动部分
	private Drawable mThumbHigh; // 滑动拖动部分
	// 控件大小
	private int mScollBarWidth; // 进度条宽度
	private int mScollBarHeight; // 进度条高度
	private int mThumbWidth; // 拖动滑块宽度
	private int mThumbHeight; // 拖动滑块高度
	// 坐标
	private int mOffsetLow = 0, mOffsetHigh = 0; // 绘制滑块的offset
	/**
	 * Usable track length in pixels: view width minus one thumb width. A thumb centre runs from
	 * mThumbWidth/2 to mThumbWidth/2 + mDistance, and each step is mDistance/48 pixels.
	 */
	private int mDistance = 0;
	/**
	 * Pixels above the thumbs, where the time labels are drawn at baseline y = 60.
	 */
	private int mThumbMarginTop = 70;
	// 滑动监听
	private OnSeekBarChangeListener mBarChangeListener;

	private static final int CLICK_INVAILD = 0; // 非法点击
	private static final int CLICK_ON_LOW = 1; // 低值滑块上
	private static final int CLICK_ON_HIGH = 2; // 高值滑块上
	private static final int CLICK_IN_LOW_AREA = 3; // 低值滑块区域
	private static final int CLICK_IN_HIGH_AREA = 4; // 高值滑块区域
	private static final int CLICK_OUT_AREA = 5; // 滑块区域之外点击
	
	/**
	 * Set on ACTION_DOWN and kept for the whole gesture, so ACTION_MOVE drags only a thumb that
	 * was pressed when the gesture began.
	 */
	private int mFlag = CLICK_INVAILD;
	private Context mcontext;
	/**
	 * Screen scale against a 720x1280 reference, using the smaller axis. It scales the label text
	 * size and how far each label sits from its thumb.
	 */
	private float RATIO;

	public BabyCareSetForbidAffternoonSeekbar(Context context) {
		this(context, null);
	}

	public BabyCareSetForbidAffternoonSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BabyCareSetForbidAffternoonSeekbar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
		// For example, a 1080x1920 screen gives 1.5 on both axes, so RATIO = 1.5 and the text size
		// is 45 px.
		int WS = AndroidUtil.getScreenWidth(mcontext);
		int HS = AndroidUtil.getScreenHeight(mcontext);
		float ZoomX = WS / 720f;
		float ZoomY = HS / 1280f;
		RATIO = Math.min(ZoomX, ZoomY);
		Resources res = getResources();
		notScrollBarBg = res.getDrawable(R.drawable.seekbarpressure_bg_progress);
		hasScrollBarBg = res.getDrawable(R.drawable.seekbarpressure_bg_normal);
		mThumbLow = res.getDrawable(R.drawable.seekbarpressure_thumb);
		mThumbHigh = res.getDrawable(R.drawable.seekbarpressure_thumb);
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		// These intrinsic sizes hold only until onMeasure. mScollBarWidth is then replaced with
		// the measured width, while the thumb size stays as the drawable gives it.
		mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
		mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();
	}

	/**
	 * Worked case: width 520 and thumb 40 give mDistance 480, LOw_SIZE = 4367/48 = 90 and
	 * Hight_SIZE = 24*480/48 = 240. The low centre lands at 110 and the high centre at 280, which
	 * onDraw reads back as steps 9 and 24, shown as 13:30 and 16:00.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		mScollBarWidth = width;
		mOffsetHigh = width - mThumbWidth / 2;
		mOffsetLow = mThumbWidth / 2;
		mDistance = width - mThumbWidth;
		// Steps of mDistance/48 px, the low shift rounded up and the high one down, so that onDraw,
		// which rounds down, reads the same steps back.
		float LOw_SIZE = (affternoon_start*mDistance+47)/48;
		float Hight_SIZE = (48-affternoon_end)*mDistance/48;
		// With the defaults, the low thumb starts at half a thumb plus LOw_SIZE and the high one at
		// the track end minus Hight_SIZE. Each measure pass overwrites offsets set earlier.
		mOffsetLow = (int) (formatDouble((double) defaultScreenLow / 48 * mDistance) + mThumbWidth / 2+LOw_SIZE);
		mOffsetHigh = (int) (formatDouble((double) defaultScreenHigh / 48 * mDistance) + mThumbWidth / 2-Hight_SIZE);
		// The height fits the top margin, one thumb and 2 px. The width takes the parent's size as
		// given.
		setMeasuredDimension(width, mThumbHeight + mThumbMarginTop + 2);
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		// Returns the spec size whatever the mode. With UNSPECIFIED this can be 0, which makes
		// mDistance negative.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		result = specSize;
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		// Keeps 48 for AT_MOST and UNSPECIFIED, and takes the given size only for EXACTLY.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		result = 48;
		if (specMode == MeasureSpec.AT_MOST) {
			result = result;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int TEXT_SIZE = Math.round((30)*RATIO);  
		Paint text_Paint = new Paint();  
        text_Paint.setAntiAlias(true); 
        text_Paint.setTextAlign(Paint.Align.CENTER);//设置文本对齐方式 
        text_Paint.setColor(0xffaaaaaa);
        text_Paint.setTextSize(TEXT_SIZE);
		// aaa and bbb centre the track bar vertically on the thumbs.
		int aaa = mThumbMarginTop+ mThumbHeight / 2 - mScollBarHeight / 2;
		int bbb = aaa + mScollBarHeight;
		
		// 绘制未滑动区域
		notScrollBarBg.setBounds(mThumbWidth / 2, aaa, mScollBarWidth-mThumbWidth / 2, bbb);
		notScrollBarBg.draw(canvas);
		
		// 绘制已滑动区域
		hasScrollBarBg.setBounds(mOffsetLow, aaa, mOffsetHigh, bbb);
		hasScrollBarBg.draw(canvas);

		// 绘制滑动按钮
		mThumbLow.setBounds(mOffsetLow - mThumbWidth / 2, mThumbMarginTop,
				mOffsetLow + mThumbWidth / 2, mThumbHeight+mThumbMarginTop);
		mThumbLow.draw(canvas);
		mThumbHigh.setBounds(mOffsetHigh - mThumbWidth / 2, mThumbMarginTop,
				mOffsetHigh + mThumbWidth / 2, mThumbHeight+mThumbMarginTop);
		mThumbHigh.draw(canvas);

		// Integer division turns a pixel offset back into a step count, truncating. 6 steps make
		// an hour, and each remaining step is 10 minutes; 12 is added when drawing.
		int progressLow = (int) formatDouble((mOffsetLow - mThumbWidth / 2) * 48 / mDistance);
		int progressHigh = (int) formatDouble(((mOffsetHigh - mThumbWidth / 2) * 48 / mDistance));
		int morning_start_hour = progressLow / 6;
		int md_start = progressLow % 6 * 10;
		String morning_start_minus = md_start == 0 ? "00": md_start + "";
		int morning_end_hour = progressHigh / 6;
		int md_end = progressHigh % 6 * 10;
		String morning_end_minus = md_end == 0 ? "00" : md_end + "";
		// 重新计算时间,并画出文字
		if (!TextUtils.isEmpty(BabyCareSetActivity.affternoon_start_hour) && !TextUtils.isEmpty(BabyCareSetActivity.affternoon_end_hour) 
				&& !TextUtils.isEmpty(BabyCareSetActivity.affternoon_start_minu) && !TextUtils.isEmpty(BabyCareSetActivity.affternoon_end_minu)) {
			// If the window is more than two hours, each label is pulled inward by 30*RATIO.
			// Otherwise each is pushed outward by 50*RATIO, so that close thumbs don't overlap
			// their labels.
			if((Integer.parseInt(BabyCareSetActivity.affternoon_end_hour) - Integer.parseInt(BabyCareSetActivity.affternoon_start_hour)) > 2){
				canvas.drawText(BabyCareSetActivity.affternoon_start_hour + ":"+BabyCareSetActivity.affternoon_start_minu, mOffsetLow + 30*RATIO, 60, text_Paint);
				canvas.drawText(BabyCareSetActivity.affternoon_end_hour + ":"+BabyCareSetActivity.affternoon_end_minu, mOffsetHigh - 30*RATIO, 60, text_Paint);
				// Cleared right after drawing, so activity-supplied labels appear on one frame
				// only. Later frames fall back to labels computed from the offsets.
				BabyCareSetActivity.affternoon_start_hour = null;
				BabyCareSetActivity.affternoon_start_minu = null;
				BabyCareSetActivity.affternoon_end_hour = null;
				BabyCareSetActivity.affternoon_end_minu = null;
			}else{
				canvas.drawText(BabyCareSetActivity.affternoon_start_hour + ":"+BabyCareSetActivity.affternoon_start_minu, mOffsetLow - 50*RATIO, 60, text_Paint);
				canvas.drawText(BabyCareSetActivity.affternoon_end_hour + ":"+BabyCareSetActivity.affternoon_end_minu, mOffsetHigh + 50*RATIO, 60, text_Paint);
				BabyCareSetActivity.affternoon_start_hour = null;
				BabyCareSetActivity.affternoon_start_minu = null;
				BabyCareSetActivity.affternoon_end_hour = null;
				BabyCareSetActivity.affternoon_end_minu = null;
			}
		} else {
			if((morning_end_hour-morning_start_hour)>2){
				canvas.drawText((morning_start_hour+12) + ":"+morning_start_minus, mOffsetLow + 30*RATIO, 60, text_Paint);
				canvas.drawText((morning_end_hour+12) + ":"+morning_end_minus, mOffsetHigh - 30*RATIO, 60, text_Paint);
			}else{
				canvas.drawText((morning_start_hour+12) + ":"+morning_start_minus, mOffsetLow - 50*RATIO, 60, text_Paint);
				canvas.drawText((morning_end_hour+12) + ":"+morning_end_minus, mOffsetHigh + 50*RATIO, 60, text_Paint);
			}
		}
		// 滑动监听调用
		if (mBarChangeListener != null&&!isEdit) {
			// onDraw is called on every invalidate, so a drag can report the same values many
			// times. Reports stop after setProgressLow/High until the next touch-down.
			mBarChangeListener.onProgressChanged(this, progressLow,
					 progressHigh);
		}
	}
	private int defaultScreenLow = 0;
	private int defaultScreenHigh = 48;
	/**
	 * Set by setProgressLow/High. It is cleared on ACTION_DOWN only when a listener is attached.
	 */
	private boolean isEdit = false;
	/**
	 * Always returns true, so this view keeps getting MOVE and UP after DOWN. onProgressBefore and
	 * onProgressAfter bracket each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(mBarChangeListener != null){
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
				// A tap beside the low thumb jumps its centre to the tap x, clamped to the track
				// ends. Unlike a drag, it does not push the high thumb.
				if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2 + mDistance;
				} else {
					mOffsetLow = (int) formatDouble(event.getX());
				}
			} else if (mFlag == CLICK_IN_HIGH_AREA) {
				mThumbHigh.setState(STATE_PRESSED);
				// Only the upper end is clamped here, because CLICK_IN_HIGH_AREA needs x past the
				// midpoint between the thumbs.
				if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mDistance+mThumbWidth / 2 ;
				} else {
					mOffsetHigh = (int) formatDouble(event.getX());
				}
			}
			refresh();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging low past the right end sets both thumbs to the right end, so low never
			// passes high.
			if (mFlag == CLICK_ON_LOW) {
				if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() >= mScollBarWidth - mThumbWidth / 2 ) {
					mOffsetLow = mThumbWidth / 2 + mDistance;
					mOffsetHigh = mOffsetLow ;
				} else {
					mOffsetLow = (int) formatDouble(event.getX());
					// When low meets or passes high, high is moved up to low, capped at the right
					// end of the track.
					if ((mOffsetHigh - mOffsetLow) <= 0) {
						mOffsetHigh = (mOffsetLow > mDistance  + mThumbWidth / 2) ? (mDistance  + mThumbWidth / 2)
								: mOffsetLow;
					}
				}
			} else if (mFlag == CLICK_ON_HIGH) {
				// This mirrors the low-thumb drag: pulling high past the left end sets both thumbs
				// to the left end, and meeting low pushes low down.
				if (event.getX() < mThumbWidth / 2) {
					mOffsetHigh = mThumbWidth / 2;
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mThumbWidth / 2+mDistance;
				} else {
					mOffsetHigh = (int) formatDouble(event.getX());
					if ((mOffsetHigh - mOffsetLow) <= 0) {
						mOffsetLow = (mOffsetHigh < mThumbWidth / 2) ? (mThumbWidth / 2)
								: mOffsetHigh;
					}
				}
			}
			refresh();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Both thumbs are reset even if only one was pressed.
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressAfter();
			}
		}
		return true;
	}

	/**
	 * 判断当前位于哪个区域
	 */
	public int getAreaFlag(MotionEvent event) {
		// Only touches in the thumb band count. Above or below it, the result is CLICK_OUT_AREA.
		int top = mThumbMarginTop;
		int bottom = mThumbHeight + mThumbMarginTop;
		if (event.getY() >= top && event.getY() <= bottom) {
			// The low thumb is tested first, so it wins where the two thumbs overlap. Empty track
			// splits at the midpoint between the thumb centres: with centres 100 and 300 and a 40
			// px thumb, x = 150 gives the low area and x = 250 the high area.
			if (event.getX() >= (mOffsetLow - mThumbWidth / 2)
					&& event.getX() <= (mOffsetLow + mThumbWidth / 2)) {
				return CLICK_ON_LOW;
			} else if (event.getX() >= (mOffsetHigh - mThumbWidth / 2)
					&& event.getX() <= (mOffsetHigh + mThumbWidth / 2)) {
				return CLICK_ON_HIGH;
			} else if ((event.getX() >= 0 && event.getX() < mOffsetLow
					- mThumbWidth / 2)
					|| (event.getX() > mOffsetLow + mThumbWidth / 2 && event
							.getX() <= (mOffsetHigh + mOffsetLow) / 2.0)) {
				return CLICK_IN_LOW_AREA;
			} else if ((event.getX() > (mOffsetHigh + mOffsetLow) / 2.0 && event
					.getX() < mOffsetHigh - mThumbWidth / 2)
					|| (event.getX() > mOffsetHigh + mThumbWidth / 2 && event
							.getX() <= mScollBarWidth)) {
				return CLICK_IN_HIGH_AREA;
			} else if (event.getX() >= 0 && event.getX() <= mScollBarWidth
					&& event.getY() >= top && event.getY() <= bottom) {
				return CLICK_INVAILD;
			}
			// Reached when x is left of 0 or right of the bar width.
			return CLICK_OUT_AREA;
		} else {
			return CLICK_OUT_AREA;
		}
	}

	/**
	 * 重新绘制
	 */
	private void refresh() {
		invalidate();
	}

	/**
	 * 设置低滑块刻度
	 */
	public void setProgressLow(double progress) {
		// The progress is in steps of 0..48. For example, 12 steps with mDistance 480 puts the
		// centre at 120 + mThumbWidth/2. It must run after a measure pass, since mDistance is 0
		// before then, and the next onMeasure recomputes this offset.
		defaultScreenLow = (int) progress;
		mOffsetLow = (int) (formatDouble(progress / 48 * mDistance) + mThumbWidth / 2);
		isEdit = true;
		refresh();
	}

	/**
	 * 设置高滑块刻度
	 */
	public void setProgressHigh(double progress) {
		defaultScreenHigh = (int) progress;
		mOffsetHigh = (int) (formatDouble(progress / 48 * mDistance) + mThumbWidth / 2);
		isEdit = true;
		refresh();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		mBarChangeListener = mListener;
	}

	/**
	 * onProgressBefore comes on touch-down, onProgressChanged on each draw that isn't suppressed,
	 * and onProgressAfter on touch-up.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(BabyCareSetForbidAffternoonSeekbar seekBar,
				double progressLow, double progressHigh);
		void onProgressBefore();
		void onProgressAfter();
	}

	/**
	 * Rounds half-up to two decimals, for example 12.3456 becomes 12.35. Callers that cast to int
	 * then drop the fraction.
	 */
	public static double formatDouble(double pDouble) {
		BigDecimal bd1 = new BigDecimal(pDouble);
		BigDecimal bd2 = bd1.setScale(2, bd1.ROUND_HALF_UP);
		return bd2.doubleValue();
	}
	
}

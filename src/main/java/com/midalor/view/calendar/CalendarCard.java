package com.midalor.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * 一个月的日历卡片：6行7列，周日在第一列；点击本月的某天回调clickDate
 */
public class CalendarCard extends View {

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	private static final int ROWS = 6;
	private static final int COLS = 7;

	/**
	 * The cards of the open calendar, in the order they were made. The pager shows card
	 * position % 3 and starts on card 0, so card 1 is the page after it and card 2 the page
	 * before; after a slide the cards after and before the shown one get the next and the
	 * previous month, ready for the next swipe.
	 */
	private static CalendarCard[] sCards = new CalendarCard[3];
	private static int sMade;

	private OnCellClickListener mCellClickListener;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mIndex;
	// The month this card draws (0 is January).
	private int mYear;
	private int mMonth;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mCellClickListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
		mTodayPaint.setColor(0xff60d0e2);
		mIndex = sMade++ % sCards.length;
		sCards[mIndex] = this;
		// Card 0 shows this month, card 1 the next and card 2 the previous.
		setMonth(mIndex == 2 ? -1 : mIndex);
	}

	/** This card has become the shown page, a month before the last one. */
	public void leftSlide() {
		slided();
	}

	/** This card has become the shown page, a month after the last one. */
	public void rightSlide() {
		slided();
	}

	private void slided() {
		CalendarCard next = sCards[(mIndex + 1) % sCards.length];
		CalendarCard previous = sCards[(mIndex + sCards.length - 1) % sCards.length];
		next.mYear = mYear;
		next.mMonth = mMonth;
		next.setMonth(1);
		previous.mYear = mYear;
		previous.mMonth = mMonth;
		previous.setMonth(-1);
		mCellClickListener.changeDate(new CustomDate(mYear, mMonth + 1, 1));
	}

	/** Moves this card by the given number of months from the one it shows (or from today's). */
	private void setMonth(int months) {
		Calendar month = Calendar.getInstance();
		if (mYear != 0) {
			month.clear();
			month.set(mYear, mMonth, 1);
		}
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, months);
		mYear = month.get(Calendar.YEAR);
		mMonth = month.get(Calendar.MONTH);
		invalidate();
	}

	/** The grid column of the month's first day, 0 for Sunday. */
	private int firstColumn() {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(mYear, mMonth, 1);
		return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLS;
		float cellHeight = getHeight() / (float) ROWS;
		int first = firstColumn();
		int days = daysInMonth(mYear, mMonth);
		int daysBefore = daysInMonth(mMonth == 0 ? mYear - 1 : mYear, mMonth == 0 ? 11 : mMonth - 1);
		Calendar today = Calendar.getInstance();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		for (int cell = 0; cell < ROWS * COLS; cell++) {
			int day = cell - first + 1;
			float cx = (cell % COLS + 0.5f) * cellWidth;
			float cy = (cell / COLS + 0.5f) * cellHeight;
			String text;
			if (day < 1) {
				// The end of the month before and the start of the month after are grey.
				text = String.valueOf(daysBefore + day);
				mTextPaint.setColor(0xffbbbbbb);
			} else if (day > days) {
				text = String.valueOf(day - days);
				mTextPaint.setColor(0xffbbbbbb);
			} else {
				text = String.valueOf(day);
				boolean isToday = today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth
						&& today.get(Calendar.DAY_OF_MONTH) == day;
				if (isToday) {
					canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, mTodayPaint);
				}
				mTextPaint.setColor(isToday ? 0xffffffff : 0xff333333);
			}
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Only a tap counts; a drag belongs to the pager.
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				int col = (int) (mDownX / (getWidth() / (float) COLS));
				int row = (int) (mDownY / (getHeight() / (float) ROWS));
				int day = row * COLS + col - firstColumn() + 1;
				if (col < COLS && row < ROWS && day >= 1 && day <= daysInMonth(mYear, mMonth)) {
					mCellClickListener.clickDate(new CustomDate(mYear, mMonth + 1, day));
				}
			}
			return true;
		}
		return true;
	}
}

/*
 * Draws a vertical wheel of strings around a selected index and lets the user drag or tap to
 * change it. A drag adds finger movement to mOffset; moveByOffset trades each half row of offset
 * for a step of mCurrentSelected and keeps the remainder; onDraw paints items a row apart from the
 * centre, shifted by mOffset. Release sets the offset back to zero, so the selection settles
 * between the centre lines. Subclasses can hook onScrollStarted and onScrollFinished.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择一项，选中项显示在中间两条线之间，列表首尾相接
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	protected int mCurrentSelected;
	/**
	 * Number of rows the view asks for in onMeasure.
	 */
	protected int mVisibleItems = 5;
	/**
	 * When true, indexes wrap around the list ends; when false, stepping stops at them.
	 */
	protected boolean mCyclic = true;
	private float mItemHeight;
	private float mMaxTextSize;
	private float mMinTextSize;
	// How far the items are dragged from their rest place, in px; positive is downwards.
	private float mOffset;
	private float mDownY;
	private float mLastY;
	private boolean mScrolling;
	private int mTouchSlop;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint();

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = 40 * density;
		mMaxTextSize = 20 * density;
		mMinTextSize = 14 * density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xffdddddd);
		mLinePaint.setStrokeWidth(density);
	}

	/**
	 * The selection set before the data is kept, as long as it falls inside the new list.
	 */
	public void setData(List<String> data) {
		mDataList = data;
		// A shorter list pulls the selection to its last item, or to 0 when the list is empty.
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = Math.max(mDataList.size() - 1, 0);
		}
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		if (!mDataList.isEmpty()) {
			// With an empty list the value is stored as given; with items it is clamped to
			// 0..size-1.
			mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		}
		invalidate();
	}

	public String getmCurrentSelected() {
		// Needs a non-empty list, since it reads the item at the selected index.
		return mDataList.get(mCurrentSelected);
	}

	/** Called when a drag or a tap starts moving the selection. */
	protected void onScrollStarted() {
	}

	/** Called when the selection has come to rest. */
	protected void onScrollFinished() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Two rows wide and mVisibleItems rows high; with the defaults at density 1 that asks for
		// 80 by 200 px.
		int width = (int) (mItemHeight * 2);
		int height = (int) (mItemHeight * mVisibleItems);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mDataList.size();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
		if (size == 0) {
			return;
		}
		// half is one more than the rows on each side, so an item sliding in at an edge is already
		// drawn; with 5 visible rows half is 3 and i runs -3..3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentSelected + i;
			if (mCyclic) {
				// The double modulo brings negatives back into range: index -1 with 5 items gives
				// 4.
				index = ((index % size) + size) % size;
			} else if (index < 0 || index >= size) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			// Items shrink and fade the farther they are from the centre.
			float ratio = Math.min(Math.abs(y - centerY) / (mItemHeight * half), 1f);
			mPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * ratio);
			// ratio < 0.5 / half means |y - centerY| < mItemHeight / 2, so only the item within
			// half a row of the centre is dark. As ratio goes to 1, size falls from 20 dp to 14 dp
			// and alpha from 255 to 51.
			mPaint.setColor(ratio < 0.5f / half ? 0xff333333 : 0xff999999);
			mPaint.setAlpha((int) (255 * (1 - ratio * 0.8f)));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(mDataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			mScrolling = false;
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap.
			if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
				mScrolling = true;
				onScrollStarted();
			}
			if (mScrolling) {
				// A downward drag makes the offset positive, which brings earlier items toward the
				// centre.
				mOffset += y - mLastY;
				moveByOffset();
				invalidate();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mScrolling) {
				mScrolling = false;
				mOffset = 0;
				invalidate();
				onScrollFinished();
			} else {
				// A tap above or below the centre moves that many rows.
				int rows = Math.round((y - getHeight() / 2f) / mItemHeight);
				// Example: 200 px high with 40 px rows, a tap at y 170 gives round(70 / 40) = 2,
				// two steps forward; a tap within half a row of the centre gives 0 and changes
				// nothing.
				if (rows != 0) {
					onScrollStarted();
					for (int i = 0; i < Math.abs(rows); i++) {
						step(rows > 0 ? 1 : -1);
					}
					invalidate();
					onScrollFinished();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				mOffset = 0;
				invalidate();
				onScrollFinished();
			}
			break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	/**
	 * Each half row dragged moves the selection one item; a list that does not wrap stops at its
	 * ends.
	 */
	private void moveByOffset() {
		// Example with 40 px rows: an offset of 25 passes 20, so the previous item is chosen and
		// the offset becomes -15, keeping the text under the finger. At the first item of a list
		// that does not wrap, the offset is held at 20 instead.
		while (mOffset > mItemHeight / 2) {
			if (!step(-1)) {
				mOffset = Math.min(mOffset, mItemHeight / 2);
				return;
			}
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2) {
			if (!step(1)) {
				mOffset = Math.max(mOffset, -mItemHeight / 2);
				return;
			}
			mOffset += mItemHeight;
		}
	}

	private boolean step(int direction) {
		int size = mDataList.size();
		int next = mCurrentSelected + direction;
		if (mCyclic) {
			// next is at most one step outside 0..size-1, so adding size before the modulo turns
			// -1 into the last item and size into 0.
			mCurrentSelected = (next + size) % size;
			return true;
		}
		if (next < 0 || next >= size) {
			// false tells moveByOffset that the end was reached.
			return false;
		}
		mCurrentSelected = next;
		return true;
	}
}

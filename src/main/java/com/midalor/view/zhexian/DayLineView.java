package com.midalor.view.zhexian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 日步数折线图：每个标签一列，数据点按步数高低连成折线，底部是X轴标签
 */
public class DayLineView extends View {
	private ArrayList<Integer> mDataList = new ArrayList<Integer>();
	private ArrayList<String> mBottomTextList = new ArrayList<String>();
	private float mDensity;
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mGridPaint = new Paint();
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DayLineView(Context context) {
		this(context, null);
	}

	public DayLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mLinePaint.setColor(0xff60d0e2);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2 * mDensity);
		mPointPaint.setColor(0xffff8e42);
		mGridPaint.setColor(0xffdee1e2);
		mGridPaint.setStrokeWidth(mDensity);
		mTextPaint.setColor(0xff7e8182);
		mTextPaint.setTextSize(11 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The steps, one per column from the left. */
	public void setDataList(ArrayList<Integer> dataList) {
		mDataList = dataList;
		invalidate();
	}

	/** The X axis labels; their number sets the number of columns. */
	public void setBottomTextList(ArrayList<String> bottomTextList) {
		mBottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	/**
	 * Without a width from the parent (e.g. in a HorizontalScrollView) each column gets 40dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int columns = Math.max(Math.max(mBottomTextList.size(), mDataList.size()), 1);
		int width = (int) (columns * 40 * mDensity);
		int height = (int) (200 * mDensity);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int columns = Math.max(mBottomTextList.size(), mDataList.size());
		if (columns == 0) {
			return;
		}
		float columnWidth = getWidth() / (float) columns;
		float textHeight = mTextPaint.getTextSize();
		float bottom = getHeight() - textHeight * 2;
		float top = textHeight * 2;

		// Four grid lines, the lowest one is the X axis.
		for (int i = 0; i < 4; i++) {
			float y = bottom - (bottom - top) * i / 3;
			canvas.drawLine(0, y, getWidth(), y, mGridPaint);
		}

		// Labels too wide for their column are thinned out to every second, third... one.
		float widest = 0;
		for (String text : mBottomTextList) {
			widest = Math.max(widest, mTextPaint.measureText(text));
		}
		int every = Math.max(1, (int) Math.ceil(widest / (columnWidth * 0.9f)));
		for (int i = 0; i < mBottomTextList.size(); i += every) {
			canvas.drawText(mBottomTextList.get(i), columnWidth * (i + 0.5f), getHeight() - textHeight / 2, mTextPaint);
		}

		if (mDataList.isEmpty()) {
			return;
		}
		int max = 0;
		for (Integer value : mDataList) {
			max = Math.max(max, value);
		}
		// An all-zero day draws a flat line on the axis.
		float scale = max > 0 ? (bottom - top) / max : 0;
		Path path = new Path();
		for (int i = 0; i < mDataList.size(); i++) {
			float x = columnWidth * (i + 0.5f);
			float y = bottom - mDataList.get(i) * scale;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, mLinePaint);
		for (int i = 0; i < mDataList.size(); i++) {
			float x = columnWidth * (i + 0.5f);
			float y = bottom - mDataList.get(i) * scale;
			canvas.drawCircle(x, y, 3 * mDensity, mPointPaint);
			if (mDataList.get(i) == max && max > 0) {
				// The highest point carries its number.
				canvas.drawText(String.valueOf(max), x, y - textHeight / 2, mTextPaint);
			}
		}
	}
}

package com.midalor.view.zhexian;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 周步数折线图：七天各一列，画法同DayLineView
 */
public class WeekLineView extends DayLineView {

	public WeekLineView(Context context) {
		super(context);
	}

	public WeekLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

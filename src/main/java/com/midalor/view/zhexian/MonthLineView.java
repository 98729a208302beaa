package com.midalor.view.zhexian;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 月步数折线图：每天一列（标签总是31个，数据按当月天数），画法同DayLineView
 */
public class MonthLineView extends DayLineView {

	public MonthLineView(Context context) {
		super(context);
	}

	public MonthLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

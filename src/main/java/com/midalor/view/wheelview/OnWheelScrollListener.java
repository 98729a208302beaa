package com.midalor.view.wheelview;

/**
 * 滚轮滚动的开始和结束
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

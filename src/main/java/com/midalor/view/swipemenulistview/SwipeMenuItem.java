package com.midalor.view.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单中的一项：背景、文字、文字大小和颜色、宽度
 */
public class SwipeMenuItem {
	private Context mContext;
	private int background;
	private String title;
	private int titleSize;
	private int titleColor;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** A colour or drawable resource. */
	public void setBackground(int resId) {
		background = resId;
	}

	public void setTitle(int resId) {
		title = mContext.getString(resId);
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** In px. */
	public void setWidth(int width) {
		this.width = width;
	}

	int getBackground() {
		return background;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getWidth() {
		return width;
	}
}

/*
 * Settings row holding three resource ids: an icon, a title string and a trailing button image.
 */
package com.midalor.modle;

public class MySetItem {

	public int mImageResId;
	public int mStringResid;
	public int mImagebtnResId;//跳转或者开启

	/**
	 * Arguments map in order to the icon, title and button resource ids.
	 */
	public MySetItem(int resid, int titleid,int btnResId) {
		mImageResId=resid;
		mStringResid=titleid;
		mImagebtnResId=btnResId;
	}

}

/*
 * Draws a title bar with a left cancel slot, a centre title with optional side icons, a right
 * confirm slot and a red-dot badge. The constructor inflates the layout, reads title_bar_attrs by
 * index, and for each side slot shows either its image or its text. Later setters switch the right
 * slot between image and text, change visibility and attach click listeners. The listener setters
 * bind only to views that are VISIBLE at the time of the call, so they must run after the slot
 * content is chosen.
 */
package com.midalor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewTitleBar extends LinearLayout {

	private ImageView imagev_title_cancle;

	private ImageView imagev_title_sure;

	private TextView tv_title_cenent_title;

	private TextView tv_title_sure;

	private TextView tv_title_cancle;

	private RelativeLayout rl_activity_title_layout;

	private ImageView tv_title_cenent_title_right;
	private ImageView tv_title_cenent_title_left;
	private ImageView iv_red_dot;

	private Drawable mCancleImage, mSureImage, mBackgroud;
	private String mTitletext, mCancletext, mSuretext;
	private boolean mSureimageshow, mSuretextshow, mCancleimageshow,
			mCancletextshow;

	private int titltColor, suretextcolor;

	@SuppressLint("NewApi")
	public ViewTitleBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load Layout File.
		LayoutInflater.from(context).inflate(
				R.layout.view_activity_title_layout, this, true);

		imagev_title_cancle = (ImageView) findViewById(R.id.imagev_title_cancle);

		imagev_title_sure = (ImageView) findViewById(R.id.imagev_title_sure);

		tv_title_cenent_title = (TextView) findViewById(R.id.tv_title_cenent_title);

		tv_title_sure = (TextView) findViewById(R.id.tv_title_sure);

		tv_title_cancle = (TextView) findViewById(R.id.tv_title_cancle);

		rl_activity_title_layout = (RelativeLayout) findViewById(R.id.rl_activity_title_layout);

		tv_title_cenent_title_right = (ImageView) findViewById(R.id.tv_title_cenent_title_right);

		tv_title_cenent_title_left = (ImageView) findViewById(R.id.tv_title_cenent_title_left);

		iv_red_dot = (ImageView) findViewById(R.id.iv_red_dot);

		// Indices in title_bar_attrs: 0 title text, 1 title colour, 2 background, 3 sure image, 4
		// sure text, 5 sure text colour, 6 and 7 show the sure image or text, 8 cancel image, 9
		// cancel text, 10 and 11 show the cancel image or text.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.title_bar_attrs);

		mCancleImage = ta.getDrawable(8);

		mSureImage = ta.getDrawable(3);

		mBackgroud = ta.getDrawable(2);

		mTitletext = ta.getString(0);

		mCancletext = ta.getString(9);

		mSuretext = ta.getString(4);

		mSureimageshow = ta.getBoolean(6, false);

		mSuretextshow = ta.getBoolean(7, false);

		mCancleimageshow = ta.getBoolean(10, false);

		mCancletextshow = ta.getBoolean(11, false);

		// A fallback of -1 is the ARGB int 0xFFFFFFFF, which is opaque white, so missing colour
		// attributes give white text.
		titltColor = ta.getColor(1, -1);

		suretextcolor = ta.getColor(5, -1);

		tv_title_cenent_title.setText(mTitletext);
		tv_title_cenent_title.setTextColor(titltColor);
		// The image flag wins, and the text branch runs only when the image flag is false. If both
		// flags are false, the slot keeps whatever visibility the layout gives it.
		if (mCancleimageshow) {
			imagev_title_cancle.setVisibility(View.VISIBLE);
			imagev_title_cancle.setImageDrawable(mCancleImage);
		} else if (mCancletextshow) {
			tv_title_cancle.setVisibility(View.VISIBLE);
			tv_title_cancle.setText(mCancletext);
		}

		if (mSureimageshow) {
			imagev_title_sure.setVisibility(View.VISIBLE);
			imagev_title_sure.setImageDrawable(mSureImage);

		} else if (mSuretextshow) {
			tv_title_sure.setVisibility(View.VISIBLE);
			tv_title_sure.setText(mSuretext);
			tv_title_sure.setTextColor(suretextcolor);
		}
		// The background is replaced only when the attribute is given; otherwise the layout's own
		// background stays.
		if (mBackgroud != null) {
			rl_activity_title_layout.setBackgroundDrawable(mBackgroud);
		}

		ta.recycle();
	}

	/**
	 * Both right-slot views are toggled together, and INVISIBLE keeps their space. Passing false
	 * makes both views VISIBLE, whichever of them the constructor showed.
	 */
	public void setSureDisable(boolean disable) {
		if (tv_title_sure.getText() != null) {

			if (disable) {
				tv_title_sure.setVisibility(View.INVISIBLE);
			} else {
				tv_title_sure.setVisibility(View.VISIBLE);
			}
		}

		if (imagev_title_sure != null) {
			if (disable) {
				imagev_title_sure.setVisibility(View.INVISIBLE);
			} else {
				imagev_title_sure.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Visibility is checked at the time of the call. For example, if only the cancel text is
	 * visible, only it gets the listener; a later setLeftImageVisible(VISIBLE) leaves the image
	 * without a listener unless this method is called again.
	 */
	public void setCancleListen(OnClickListener listen) {
		if (imagev_title_cancle.getVisibility() == View.VISIBLE) {
			imagev_title_cancle.setOnClickListener(listen);
		}

		if (tv_title_cancle.getVisibility() == View.VISIBLE) {
			tv_title_cancle.setOnClickListener(listen);
		}
	}

	public void setSureListen(OnClickListener listen) {
		if (imagev_title_sure.getVisibility() == View.VISIBLE) {
			imagev_title_sure.setOnClickListener(listen);

		}
		if (tv_title_sure.getVisibility() == View.VISIBLE) {
			tv_title_sure.setOnClickListener(listen);

		}
	}
	/**
	 * This returns null whenever the image view is not VISIBLE, even if a drawable is set on it.
	 */
	public Drawable getSureImageViewDrawable(){
		if (imagev_title_sure.getVisibility()== View.VISIBLE){
			return imagev_title_sure.getDrawable();
		}
		return null;
	}

	/**
	 * This switches the right slot to the image and hides the text. A listener bound earlier to
	 * the text does not move to the image, so call setSureListen after this method.
	 */
	public void setSureImageViewDrawable(int drawableid) {
		imagev_title_sure.setVisibility(View.VISIBLE);
		tv_title_sure.setVisibility(View.GONE);
		imagev_title_sure.setImageResource(drawableid);
	}

	public void setTitle(String title) {
		if (tv_title_cenent_title != null) {
			tv_title_cenent_title.setText(title);
		}
	}

	public void setTitle(int titleId) {
		if (tv_title_cenent_title != null) {
			tv_title_cenent_title.setText(titleId);
		}
	}

	public void setImagev_title_cancle(int drawable) {
		imagev_title_cancle.setImageDrawable(getResources().getDrawable(
				drawable));
	}

	/**
	 * The same listener goes on the arrow and on the title text, so a tap on either one triggers
	 * it. false hides the arrow and removes both listeners.
	 */
	public void setImagev_title_right_image(boolean isdown,
			final OnClickListener listener) {
		if (isdown) {
			tv_title_cenent_title_right.setVisibility(View.VISIBLE);
			tv_title_cenent_title_right.setOnClickListener(listener);
			tv_title_cenent_title.setOnClickListener(listener);
		} else {
			tv_title_cenent_title_right.setVisibility(View.GONE);
			tv_title_cenent_title_right.setOnClickListener(null);
			tv_title_cenent_title.setOnClickListener(null);
		}

	}

	/**
	 * The resource id is applied only when visible is true.
	 */
	public void setImagev_title_left_image(boolean visible, int id) {
		if (tv_title_cenent_title_left != null) {
			if (visible) {
				tv_title_cenent_title_left.setVisibility(View.VISIBLE);
				tv_title_cenent_title_left.setImageResource(id);
			} else {
				tv_title_cenent_title_left.setVisibility(View.GONE);
			}
		}
	}

	public ImageView getRightImageView() {
		return imagev_title_sure;
	}

	/**
	 * INVISIBLE keeps the dot's layout space when it is hidden.
	 */
	public void setRedDotShow(boolean isdown) {
		if (iv_red_dot != null) {
			if (isdown) {
				iv_red_dot.setVisibility(View.VISIBLE);
			} else {
				iv_red_dot.setVisibility(View.INVISIBLE);
			}
		}
	}


	public void setLeftImageVisible(int visibility) {
		imagev_title_cancle.setVisibility(visibility);
	}

	public void setLeftTextVisible(int visibility) {
		tv_title_cancle.setVisibility(visibility);
	}

	/**
	 * A null or empty string is ignored. Otherwise the text replaces the image and its colour is
	 * reset to -1 (white), which overrides the constructor's colour.
	 */
	public void setSureText(String sureText) {
		if (!TextUtils.isEmpty(sureText)){
			imagev_title_sure.setVisibility(View.GONE);
			tv_title_sure.setVisibility(View.VISIBLE);
			tv_title_sure.setText(sureText);
			tv_title_sure.setTextColor(-1);
		}
	}

	/**
	 * This also enables the text view and makes it VISIBLE, so calling it shows the right text
	 * slot even if it holds no text.
	 */
	public void setSureTextColor(int color){
		tv_title_sure.setEnabled(true);
		tv_title_sure.setVisibility(VISIBLE);
		tv_title_sure.setTextColor(color);
	}
}

/*
 * Builds a settings row by inflating a fixed layout into itself and filling its icon, title, info
 * text and right button from XML attributes read once at construction; afterwards only the title,
 * info text and click listener can be changed.
 */
package com.midalor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;

/** 每条设置条目类型 */
public class SetItemView extends FrameLayout {

	private static final String TAG = "SetItemView";

	private TextView title, tvInfo;
	private ImageView icon;
	private ImageButton ibRightIcon;
	private View view;
	private Context context;


	public SetItemView(Context context) {
		super(context);
		initView(context, null);
	}

	public SetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		// With a non-null root, View.inflate returns that root, so view is this row itself and a
		// listener set on it covers the whole row.
		view = View.inflate(context, R.layout.item_set_layout, this);
		icon = (ImageView) view.findViewById(R.id.imagev_item_set_icon);
		ibRightIcon = (ImageButton) view.findViewById(R.id.imagev_item_set_right_arrow);
		title = (TextView) view.findViewById(R.id.tv_item_set_title);
		tvInfo = (TextView) view.findViewById(R.id.tv_info);
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.set_item);
		// Attributes are read by index: 0 title, 1 icon, 2 icon shown (default true), 3 right
		// button shown (default true), 4 info shown (default false), 5 info text.
		String setTitle = t.getString(0);
		String infoText = t.getString(5);
		Drawable setIcon = t.getDrawable(1);
		boolean iconShow = t.getBoolean(2,true);
		boolean tvInfoShow = t.getBoolean(4,false);
		boolean rightIconShow = t.getBoolean(3,true);
		if (!TextUtils.isEmpty(infoText)) {
			tvInfo.setText(infoText);
		}
		if (setIcon != null && iconShow != false) {
			icon.setImageDrawable(setIcon);
		} else {
			icon.setVisibility(View.GONE);
		}	
		// Only true changes the info view; false leaves whatever visibility the layout gives it.
		if(tvInfoShow == true) {
			tvInfo.setVisibility(View.VISIBLE);
		}
		if(rightIconShow == false) {
			ibRightIcon.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(setTitle)) {
			title.setText(setTitle);
		}
		t.recycle();
	}

	public void setItemClick(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * Null or empty text is ignored and the previous text stays.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			this.title.setText(title);
	}

	public void setInfo(String info) {
		if (!TextUtils.isEmpty(info))
			tvInfo.setText(info);
	}
	
}

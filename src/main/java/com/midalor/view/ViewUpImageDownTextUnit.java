/*
 * Inflates a fixed layout of an image above a text into this LinearLayout and lets callers set
 * both by resource ID.
 */
package com.midalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.R;

/** 自定义View，上方是一张Image，下面是一张TextView */
public class ViewUpImageDownTextUnit extends LinearLayout {
	
	private ImageView imagev_up_image;
	private TextView tv_down_text;
	
	public ViewUpImageDownTextUnit(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public ViewUpImageDownTextUnit(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		// attachToRoot true puts the layout's views under this view, so the lookups below search
		// them.
		LayoutInflater.from(context).inflate(R.layout.view_up_image_down_text,this,true);
		imagev_up_image = (ImageView)findViewById(R.id.imagev_up_image);
		tv_down_text = (TextView)findViewById(R.id.tv_down_text);
	}
	
	public void setUpImage(int drawableID) {
		// findViewById gives null when the layout lacks the ID, so the setter then does nothing.
		if (imagev_up_image != null) {
			imagev_up_image.setImageResource(drawableID);
		}
	}
	
	public void setDownText(int stringID) {
		if (tv_down_text != null) {
			tv_down_text.setText(stringID);
		}
	}
}

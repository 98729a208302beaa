/*
 * Inflates a row layout into this LinearLayout, then fills its left image, right arrow image and
 * main label from XML attributes. A second text view is left for callers to fill through the
 * content setter. The constructor must inflate before the findViewById lookups, because the child
 * views exist only after inflation, and it reads every attribute before recycling the array.
 */
package com.midalor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeftImageRightArrowItem extends LinearLayout {
    private TextView tv_left_image_right_arrow;
    private TextView tv_left_image_right_arrow_content;
    private ImageView imagev_left_image;
    private ImageView imagev_right_arrow;
    private Drawable left_image, right_image;
    private String centertext;
    private float rlheight;

    public LeftImageRightArrowItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_left_image_right_arrow, this, true);
        tv_left_image_right_arrow = (TextView) findViewById(R.id.tv_left_image_right_arrow);
        tv_left_image_right_arrow_content = (TextView) findViewById(R.id.tv_left_image_right_arrow_content);
        imagev_left_image = (ImageView) findViewById(R.id.imagev_left_image);
        imagev_right_arrow = (ImageView) findViewById(R.id.imagev_right_arrow);

        // Attributes are read by their index in the styleable array: 0 is the label text, 1 the
        // left drawable, 2 the right drawable and 3 a dimension.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.left_image_right_arrow_attrs);
        left_image = ta.getDrawable(1);
        right_image = ta.getDrawable(2);
        centertext = ta.getString(0);
        // The fallback of 60 applies when the attribute is absent; getDimension returns a pixel
        // value.
        rlheight = ta.getDimension(3, 60);

        if (imagev_left_image != null) {
            imagev_left_image.setImageDrawable(left_image);
        } else {
            imagev_left_image.setVisibility(View.GONE);
        }
        if (imagev_right_arrow != null) {
            imagev_right_arrow.setImageDrawable(right_image);
        }
        if (tv_left_image_right_arrow != null) {
            tv_left_image_right_arrow.setText(centertext);
        }

        // Recycling hands the TypedArray back to the framework, so no attribute may be read after
        // this call.
        ta.recycle();
    }
    /**
     * Exposes the arrow view so callers can attach listeners to it or swap its image.
     */
    public ImageView getRightImageView() {
        return imagev_right_arrow;
    }
    /**
     * Sets the secondary text. Unlike the constructor, this setter does no null check, so it
     * relies on the inflated layout containing this id.
     */
    public void settv_left_image_right_arrow_content( String h5_home_amenities_name_need) {
        tv_left_image_right_arrow_content.setText(h5_home_amenities_name_need);
    }
}

/*
 * Builds a settings row with a left image, a label, an optional secondary text and a CheckBox
 * toggle on the right. It inflates its own layout and reads the same styleable set as the arrow
 * row. The toggle field is public, so callers can reach it directly. The listener setters guard it
 * with null checks, while the checked-state accessors call it without a check. Callers construct
 * the row first, then attach listeners and set the secondary text.
 */
package com.midalor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeftImageRightButtonItem extends LinearLayout {
    private TextView tv_left_image_right_button;
    private TextView tv_left_image_right_content;
    private ImageView imagev_left_image_right_button;
    public CheckBox toggleb_right_button;
    private Drawable left_image, right_button;
    private String centertext;
    private float rlheight;
    public LeftImageRightButtonItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_left_image_right_button, this, true);
        tv_left_image_right_button = (TextView) findViewById(R.id.tv_left_image_right_button);
        imagev_left_image_right_button = (ImageView) findViewById(R.id.imagev_left_image_right_button);
        toggleb_right_button = (CheckBox) findViewById(R.id.toggleb_right_button);
        tv_left_image_right_content = (TextView)findViewById(R.id.tv_left_image_right_content);
        // This reads the arrow row's styleable, by index: 0 is the label, 1 the left drawable, 3 a
        // dimension with a pixel fallback of 60, and 4 a second drawable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.left_image_right_arrow_attrs);
        left_image = ta.getDrawable(1);
        centertext = ta.getString(0);
        rlheight = ta.getDimension(3, 60);
        right_button = ta.getDrawable(4);
        if (imagev_left_image_right_button != null) {
            imagev_left_image_right_button.setImageDrawable(left_image);
        } else {
            imagev_left_image_right_button.setVisibility(View.GONE);
        }
        if (tv_left_image_right_button != null) {
            tv_left_image_right_button.setText(centertext);
        }
        // Every attribute value is read before recycling, because the array must not be touched
        // afterwards.
        ta.recycle();
    }
    /**
     * false uses INVISIBLE rather than GONE, so the hidden text still keeps its space in the row.
     */
    public void setvisiblity_tv_left_image_right_content(boolean visiblibilty){
        if(visiblibilty){
            tv_left_image_right_content.setVisibility(View.VISIBLE);
        }else{
            tv_left_image_right_content.setVisibility(View.INVISIBLE);
        }
    }
    public void settext_tv_left_image_right_content(String xx){
        tv_left_image_right_content.setText(xx);
    }
    /**
     * A checked-change listener fires on every change of state, including the programmatic
     * setChecked in toggleb_right_setchecked_true.
     */
    public void setOnToggleListen(CompoundButton.OnCheckedChangeListener listen) {
        if (toggleb_right_button != null) {
            toggleb_right_button.setOnCheckedChangeListener(listen);
        }
    }
    /**
     * A click listener fires only on a user tap; if both kinds are installed, one tap triggers
     * both.
     */
    public void setOnToggleclickListen(OnClickListener listen) {
        if (toggleb_right_button != null) {
            toggleb_right_button.setOnClickListener(listen);

        }
    }
    public boolean  toggleb_right_buttonischecked() {
        return toggleb_right_button.isChecked();
    }
    /**
     * This can only set the toggle to true; if it is already checked, no checked-change callback
     * fires.
     */
    public void toggleb_right_setchecked_true() {
            toggleb_right_button.setChecked(true);
    }

}

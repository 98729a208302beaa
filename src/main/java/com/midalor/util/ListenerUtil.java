/*
 * Attaches one shared listener to many widgets in a single call, either click listeners on Views
 * or checked-change listeners on CheckBoxes; a null element throws NullPointerException.
 */
package com.midalor.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class ListenerUtil {

	public static void setListener(View.OnClickListener listen, View... views) {
		for (View view : views) {
			view.setOnClickListener(listen);
		}
	}

	public static void setListener(CompoundButton.OnCheckedChangeListener listen, CheckBox... boxs) {
		for (CheckBox box : boxs) {
			box.setOnCheckedChangeListener(listen);
		}
	}

}

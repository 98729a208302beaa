/*
 * Lets the user pick a relationship for a contact from seven avatar icons, and reports it as a
 * type code plus a display name. A tap on an icon hides every selection marker, shows the tapped
 * icon's marker, and stores a type from "1" to "7" with the matching label into the shared fields
 * type and name. The title bar's confirm button sends those fields to OnSelectParentCallback. The
 * "slef" icon also opens an input dialog, whose entered text replaces name and goes straight to
 * the callback.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.ToastUtil;
import com.midalor.view.dialog.InputDialog;

public class SelectContactTypeFragment extends BaseFragment implements OnClickListener {
	private ViewTitleBar viewtitle_select_parents;
	/**
	 * Selection markers, one per icon; freshPoint hides all of them, so at most one is visible at
	 * a time.
	 */
	private View dadP,momP,broP,sisP,slefP,grfP,grmP;
	/**
	 * Written by onClick and by the custom-name dialog. Both are null until the first icon tap,
	 * and the confirm check rejects that state.
	 */
	private String type,name;
	private OnSelectParentCallback mCallback;
	
	/**
	 * Indexed by the onClick cases: entries 0 to 5 go with types "1" to "6", and entry 6 goes with
	 * type "7", the custom choice.
	 */
	private static final int[] STRING_IDS = new int[] {R.string.baba, R.string.mama, R.string.brother, 
		R.string.sister, R.string.grandfather, R.string.grandmother,R.string.custom};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_parents_layout, container, false);
		viewtitle_select_parents = (ViewTitleBar) view.findViewById(R.id.viewtitle_select_parents);
		viewtitle_select_parents.setCancleListen(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
		viewtitle_select_parents.setSureListen(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mCallback != null){
					// Blocks confirm until an icon has been tapped, showing a toast instead of
					// passing null values.
					if(TextUtils.isEmpty(type)||TextUtils.isEmpty(name)){
						ToastUtil.showToast(getActivity(), R.string.edit_name_Relationship, 3000);
						return;
					}
					mCallback.onSelectParentCallback(type,name);
				}
			}
		});
		
		view.findViewById(R.id.imagev_parent_head_icon_dad).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_mom).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_bro).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_sis).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_slef).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_grf).setOnClickListener(this);
		view.findViewById(R.id.imagev_parent_head_icon_grm).setOnClickListener(this);

		dadP = view.findViewById(R.id.imagev_parent_selected_dad);
		momP = view.findViewById(R.id.imagev_parent_selected_mom);
		broP = view.findViewById(R.id.imagev_parent_selected_bro);
		sisP = view.findViewById(R.id.imagev_parent_selected_sis);
		slefP = view.findViewById(R.id.imagev_parent_selected_slef);
		grfP = view.findViewById(R.id.imagev_parent_selected_grf);
		grmP = view.findViewById(R.id.imagev_parent_selected_grm);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		// Clearing every marker first leaves only the tapped icon's marker visible.
		freshPoint();
		int stringId = 0;
		switch (view.getId()) {
		case R.id.imagev_parent_head_icon_dad:
			dadP.setVisibility(View.VISIBLE);
			type = "1";
			stringId = STRING_IDS[0];
			break;
		case R.id.imagev_parent_head_icon_mom:
			momP.setVisibility(View.VISIBLE);
			type = "2";
			stringId = STRING_IDS[1];
			break;
		case R.id.imagev_parent_head_icon_bro:
			broP.setVisibility(View.VISIBLE);
			type = "3";
			stringId = STRING_IDS[2];
			break;
		case R.id.imagev_parent_head_icon_slef:
			slefP.setVisibility(View.VISIBLE);
			type = "7";			
			stringId = STRING_IDS[6];
			// The dialog opens before name is set below, so name first holds the custom label
			// string and is overwritten only when the user confirms the dialog.
			showEditCustomDialog();	
			break;
		case R.id.imagev_parent_head_icon_sis:
			sisP.setVisibility(View.VISIBLE);
			type = "4";
			stringId = STRING_IDS[3];
			break;
		case R.id.imagev_parent_head_icon_grf:
			grfP.setVisibility(View.VISIBLE);
			type = "5";
			stringId = STRING_IDS[4];
			break;
		case R.id.imagev_parent_head_icon_grm:
			grmP.setVisibility(View.VISIBLE);
			type = "6";
			stringId = STRING_IDS[5];
			break;

		default:
			break;
		}
		// Resolves the chosen label, e.g. tapping the mom icon gives type "2" and the text of
		// R.string.mama.
		name = getResources().getString(stringId);
		
	}
	
	private void freshPoint(){
		dadP.setVisibility(View.GONE);
		momP.setVisibility(View.GONE);
		broP.setVisibility(View.GONE);
		sisP.setVisibility(View.GONE);
		slefP.setVisibility(View.GONE);
		grfP.setVisibility(View.GONE);
		grmP.setVisibility(View.GONE);	
	}

	public interface OnSelectParentCallback {
		void onSelectParentCallback(String type,String name);
	}

	public void setCallback(OnSelectParentCallback callback) {
		this.mCallback = callback;
	}
	
	/**
	 * Opens a single-line input limited to seven characters. Confirming with non-blank text stores
	 * that text as name and sends it, with the current type ("7" when opened from the custom
	 * icon), to the callback, then closes the dialog. Blank text leaves the dialog open and sets
	 * name to the empty string.
	 */
	private void showEditCustomDialog() {
		final InputDialog inputdialog = new InputDialog(getActivity(), R.layout.dialog_input_dialog, R.style.Theme_dialog);
        inputdialog.input.setSingleLine(true);
        // LengthFilter(7) rejects any character typed beyond the seventh.
        InputFilter[] filters = {new InputFilter.LengthFilter(7)};
        inputdialog.input.setFilters(filters);
        inputdialog.setdialog_input_title(getResources()
				.getString(R.string.personalsdata_hintinputnewname_dialogcontent));
        inputdialog.setCancleListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                inputdialog.dismiss();
            }
        });
        inputdialog.setSureListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                name = inputdialog.input.getText().toString().trim();
              if (!TextUtils.isEmpty(name)) {
  				if (mCallback != null) {
  					if(TextUtils.isEmpty(type)||TextUtils.isEmpty(type)){
						ToastUtil.showToast(getActivity(), R.string.edit_name_Relationship, 3000);
					}else{
						mCallback.onSelectParentCallback(type,name);
					}
  				}
  				// Runs only for non-blank input, whether or not a callback is registered.
  				inputdialog.dismiss();
  			}
            }
        });
        inputdialog.show();
	}
}

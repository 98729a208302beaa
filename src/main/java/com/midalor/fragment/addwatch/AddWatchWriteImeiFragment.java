/*
 * Collects a device IMEI and passes it to a CheckCallBack when Next is tapped. onAttach keeps the
 * host activity. onCreateView builds the input and wires a length filter and a watcher that enable
 * Next only at exactly 15 characters. onResume sets up the host's title bar if it is a
 * BaseFragmentActivity, where the right-hand button opens a help page in WebViewActivity. The
 * callback is injected through setCheckCallBack and may still be null when Next is tapped, in
 * which case the tap does nothing.
 */
package com.midalor.fragment.addwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midalor.R;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.activity.lang.CheckCallBack;
import com.midalor.fragment.BaseFragment;

public class AddWatchWriteImeiFragment extends BaseFragment {
    private Activity activity;
    private EditText etImei;
    private View btnNext;
    private CheckCallBack callBack;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_addwatch_write_imei, null);
        etImei = (EditText) view.findViewById(R.id.et_imei);
        etImei.setHint(R.string.add_watch_input_imei_hint);
        btnNext = view.findViewById(R.id.btn_next);
        // The listener reads callBack on every click, so setCheckCallBack may be called before or
        // after the view is created.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming happens only here, while the enable check below measures the untrimmed
                // text: 14 digits plus a trailing space reach length 15 and enable Next, but only
                // the 14 digits are sent.
                String tempImei = etImei.getText().toString().trim();
                if ( AddWatchWriteImeiFragment.this.callBack != null) {
                    AddWatchWriteImeiFragment.this.callBack.checkImei(tempImei);
                }
            }
        });


        // The filter drops input beyond 15 characters, so 15 is both the maximum length and the
        // only length that enables Next.
        InputFilter filter = new InputFilter.LengthFilter(15);
        InputFilter[] filters = new InputFilter[]{filter};
        etImei.setFilters(filters);
        etImei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // With 14 or fewer characters, including an emptied field, Next is disabled again.
                if (temp.length() == 15) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any other host activity gets no title, no cancel setup and no help button.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarCancleType(1, null);
            ((BaseFragmentActivity) activity).setTitleBarSureType(7, new BaseFragmentActivity.SureTitleClickListener() {
                @Override
                public boolean onClick() {
                    Intent intent = new Intent();
                    intent.setClass(AddWatchWriteImeiFragment.this.activity, WebViewActivity.class);
                    // The page address and a localized title travel as string extras, and the
                    // receiving activity has to read them under these same key names.
                    intent.putExtra("web_view_url",  "http://app.example/help/help_device_select.html");
                    intent.putExtra("web_view_title", getString(R.string.add_watch_help));

                    AddWatchWriteImeiFragment.this.activity.startActivity(intent);
                    return false;
                }
            });
            ((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.add_device));
        }
    }

    /**
     * Without this call, tapping Next has no effect.
     */
    public void setCheckCallBack(CheckCallBack addWatchActivity) {
        callBack = addWatchActivity;
    }
}

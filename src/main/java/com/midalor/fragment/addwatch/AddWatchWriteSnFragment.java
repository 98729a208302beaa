/*
 * Collects a 4-character device serial and passes it to a CheckCallBack when Next is tapped. It
 * reuses the IMEI entry layout, so it looks up the same view ids, and it replaces that layout's
 * hint, input type and length limit. A watcher keeps Next enabled only at exactly 4 characters,
 * and the initial enabled state is set once the listeners are in place. onResume configures a
 * BaseFragmentActivity host's title bar the same way the IMEI screen does, including the help page
 * button. The callback comes from setCheckCallBack and may be null.
 */
package com.midalor.fragment.addwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

public class AddWatchWriteSnFragment extends BaseFragment {
    private Activity activity;
    private EditText etSN;
    private View btnNext;
    private CheckCallBack callBack;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates the IMEI layout, which is why the serial field is found under
        // R.id.et_imei.
        View view = View.inflate(getActivity(), R.layout.fragment_addwatch_write_imei, null);
        etSN = (EditText) view.findViewById(R.id.et_imei);
        etSN.setHint(R.string.add_watch_input_sn_hint);
        // This overrides whatever input type the shared layout declares, allowing general text
        // with the multi-line flag.
        etSN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        btnNext = view.findViewById(R.id.btn_next);
        // The filter drops anything typed past the fourth character, so the watcher's equality
        // check means the field is full.
        InputFilter filter = new InputFilter.LengthFilter(4);
        InputFilter[] filters = new InputFilter[]{filter};
        etSN.setFilters(filters);
        etSN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Next toggles on only at exactly 4 characters.
                if (temp.length() == 4) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
        // INVISIBLE hides the info text but keeps its space, so the rest of the shared layout
        // stays where it was.
        view.findViewById(R.id.tv_info).setVisibility(View.INVISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming happens only at send time: a 4-character entry with a trailing space
                // enables Next, but only 3 characters reach checkSn.
                String tempSN = etSN.getText().toString().trim();
                if (AddWatchWriteSnFragment.this.callBack != null) {
                    AddWatchWriteSnFragment.this.callBack.checkSn(tempSN);
                }
            }
        });
        // Set after the watcher is attached, so Next starts enabled only if the text already has
        // exactly 4 characters.
        btnNext.setEnabled(etSN.getText().length() == 4);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Non-BaseFragmentActivity hosts get no title bar setup and no help button.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarCancleType(1);
            ((BaseFragmentActivity) activity).setTitleBarSureType(7, new BaseFragmentActivity.SureTitleClickListener() {
                @Override
                public boolean onClick() {
                    Intent intent = new Intent();
                    intent.setClass(AddWatchWriteSnFragment.this.activity, WebViewActivity.class);
                    // The same help page and title extras are used by the IMEI screen.
                    intent.putExtra("web_view_url",  "http://app.example/help/help_device_select.html");
                    intent.putExtra("web_view_title", getString(R.string.add_watch_help));

                    AddWatchWriteSnFragment.this.activity.startActivity(intent);
                    return false;
                }
            });
            ((BaseFragmentActivity) activity).setTitle(R.string.add_device);
        }
    }

    /**
     * Until a non-null callback is set, tapping Next does nothing.
     */
    public void setCheckCallBack(CheckCallBack callBack) {
        this.callBack = callBack;
    }
}

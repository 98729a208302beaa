/*
 * Lets the user type a feedback message of up to 200 characters and submit it through the host's
 * title bar button. onAttach gets the input method manager and a UserService. onResume installs a
 * submit handler that sends the trimmed text for HeremiCommonConstants.USER_ID. onPause hides the
 * keyboard and clears the field.
 */
package com.midalor.fragment.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.service.UserService;
import com.midalor.util.HeremiCommonConstants;

public class FeedbackInputMsgFragment extends BaseFragment {
    private Activity activity;
    private EditText etInfo;
    private UserService userService;
    private InputMethodManager inputMethodManager;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        userService=new UserService(null);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_feedback_input_msg, null);
        etInfo = (EditText)view.findViewById(R.id.et_feedback_info);
        InputFilter filter = new InputFilter.LengthFilter(200);
        InputFilter[] filters = new InputFilter[]{filter};
        // The filter discards characters past 200 rather than rejecting the whole edit.
        etInfo.setFilters(filters);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof BaseFragmentActivity) {

            ((BaseFragmentActivity)activity).setTitle(getResources().getString(R.string.my_set));
            ((BaseFragmentActivity)activity).setTitleBarCancleType(1);
            ((BaseFragmentActivity)activity).setTitleBarSure(getString(R.string.enter_msg), new BaseFragmentActivity.SureTitleClickListener() {
                @Override
                public boolean onClick() {
                    // The listener returns false without sending when the trimmed text is empty or
                    // only whitespace. It returns true only after feedback() has been called.
                    boolean flag = false;
                    String msg=etInfo.getText().toString().trim();
                    if(TextUtils.isEmpty(msg)){
                        return flag;
                    }

                    userService.feedback(HeremiCommonConstants.USER_ID, msg);
                    flag = true;
                    return flag;
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The no-argument isActive() reports whether the input method is active at all, not just
        // for etInfo. The hide request uses etInfo's window token.
        boolean isOpen = inputMethodManager.isActive();
        if(isOpen){
            inputMethodManager.hideSoftInputFromWindow(etInfo.getWindowToken(), 0);
        }
        // Because the guide screen reuses one instance of this fragment, clearing the text here
        // means each visit starts with an empty field and an unsent draft is lost.
        etInfo.setText("");
    }
}

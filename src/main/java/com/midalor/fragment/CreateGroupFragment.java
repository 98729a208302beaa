/*
 * Shows a form for naming a new group: onCreateView inflates the layout and looks up the title
 * bar, image and name field, then initView wires the title bar's cancel and confirm actions and
 * sizes the image. Confirm hands the trimmed name to the callback set through setCallback, and
 * without a callback nothing happens.
 */
package com.midalor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.util.AndroidUtil;

public class CreateGroupFragment extends BaseFragment {

    /**
     * Receives the group name on confirm. It stays null until setCallback is called, and while it
     * is null confirm taps are ignored.
     */
    private CreateGroupCallback mCallback;

    /**
     * 图片宽高缩放比例
     */
    private static final float IMAGE_SCALE = 0.5f;

    private ViewTitleBar viewtitle_create_group;

    private ImageView imagev_create_group;

    private EditText et_group_name;

    public void setCallback(CreateGroupCallback callback) {
        mCallback = callback;
    }

    public CreateGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group_layout, container, false);

        viewtitle_create_group = (ViewTitleBar) view.findViewById(R.id.viewtitle_create_group);
        imagev_create_group = (ImageView) view.findViewById(R.id.imagev_create_group);
        et_group_name = (EditText) view.findViewById(R.id.et_group_name);

        et_group_name.requestFocus();
        initView();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {

        viewtitle_create_group.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        viewtitle_create_group.setSureListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String group_name = et_group_name.getText().toString().trim();
                // A name of only spaces trims to empty and is dropped, so the callback only ever
                // sees a non-empty name.
                if (mCallback != null && !TextUtils.isEmpty(group_name)) {
                    mCallback.createGroup(group_name);
                }
            }
        });

        // Width and height both come from the screen width, which keeps the image square: on a
        // 1080 px wide screen it becomes 540 by 540.
        imagev_create_group.getLayoutParams().width = (int) (AndroidUtil.getScreenWidth(getActivity()) * IMAGE_SCALE);
        imagev_create_group.getLayoutParams().height = (int) (AndroidUtil.getScreenWidth(getActivity()) * IMAGE_SCALE);

    }

    public interface CreateGroupCallback {
        void createGroup(String gName);
    }
}

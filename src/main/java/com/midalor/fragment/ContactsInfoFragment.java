/*
 * Shows one family member's remark name, member type and phone number as three rows, and lets the
 * remark be changed on the server. The remark row opens an input dialog whose confirm button sends
 * userId, groupId, updateUserId and remarkName through ModifyContactsVolleyHttp; on success the
 * row text and the member object are updated. The type row only asks the host through
 * SelectTypeCallback, and the host then shows the chosen name with setTypeName. The field
 * http_tag, set by whichever row was clicked last, is how the shared success callback decides what
 * to update. The member survives recreation through the "member" entry of the saved state.
 */
package com.midalor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.ModifyContactsVolleyHttp;
import com.midalor.modle.FamilyMember;
import com.midalor.util.ToastUtil;
import com.midalor.view.dialog.InputDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:通讯录联系人信息
 */
public class ContactsInfoFragment extends BaseFragment {
    /**
     * Host-supplied. If it is null, a click on the type row only sets http_tag.
     */
    private SelectTypeCallback mCallback;
    private FamilyMember mMember;
    private SharedPreferences sp;
    private String userId;
    /**
     * Holds REMARK or TYPE for the last row clicked. changeSuccess reads it when the response
     * arrives, and only the REMARK branch changes anything.
     */
    private String http_tag = "";
    private static final String TYPE = "TYPE";
    private static final String REMARK = "REMARK";
    private RequestQueue mRequestQueue;
    private ViewTitleBar viewtitle_contacts_info;
    private RelativeLayout layout_remark;
    private RelativeLayout layout_phone;
    private RelativeLayout layout_type;
    private String remarkName;
    /**
     * Indexed by userType minus one. For example, "1" gives baba, "3" gives brother and "7" gives
     * custom.
     */
    private static final int[] STRING_IDS = {R.string.baba, R.string.mama, R.string.brother, R.string.sister,
            R.string.grandfather, R.string.grandmother, R.string.custom};

    public ContactsInfoFragment(FamilyMember member) {
        mMember = member;
    }

    /**
     * Fragment recreation uses this constructor; onCreate restores the member from the saved state.
     */
    public ContactsInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the member that onSaveInstanceState stored under "member", replacing
            // whatever the constructor set.
            mMember = (FamilyMember) savedInstanceState.getSerializable("member");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("member", mMember);
    }

    public void setCallback(SelectTypeCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_info, container, false);
        // One queue per view; onDestroyView stops it, and every request in changeCanstactInfo goes
        // through it.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        sp = getActivity().getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        // Login user id, or "" if absent; it is sent as the "userId" parameter of each change
        // request.
        userId = sp.getString("userid", "");
        layout_remark = (RelativeLayout) view.findViewById(R.id.layout_remark);
        layout_type = (RelativeLayout) view.findViewById(R.id.layout_type);
        layout_phone = (RelativeLayout) view.findViewById(R.id.layout_phone);
        // Hides the arrow and greys the value so the phone row looks read-only; initView gives it
        // no click listener.
        layout_phone.findViewById(R.id.iv_right_arrow).setVisibility(View.INVISIBLE);
        ((TextView) layout_phone.findViewById(R.id.tv_right_value)).setTextColor(getResources().getColor(R.color.light_gray));
        viewtitle_contacts_info = (ViewTitleBar) view.findViewById(R.id.viewtitle_contacts_info);
        // Must come after the findViewById calls above, because initView fills and wires those
        // rows.
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        viewtitle_contacts_info.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // With no member, the rows keep their layout defaults and no click listeners are attached.
        if (mMember != null) {
            ((ImageView) layout_remark.findViewById(R.id.iv_left_icon)).setVisibility(View.GONE);
            ((TextView) layout_remark.findViewById(R.id.tv_left_key)).setText(R.string.remark);
            ((TextView) layout_remark.findViewById(R.id.tv_right_value)).setText(mMember.remarkName);
            layout_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    http_tag = REMARK;
                    showEditRemarkDialog();//弹出修改对话框
                }
            });
            ((TextView) layout_type.findViewById(R.id.tv_left_key)).setText(R.string.member_attr);
            ((ImageView) layout_type.findViewById(R.id.iv_left_icon)).setVisibility(View.GONE);
            try {
                // Turns the one-based userType into an array index, so "2" becomes 1, which is
                // mama. A non-numeric or null type, or one outside "1" to "7", throws; the
                // exception is caught and the type value is left unset.
                int postion = Integer.valueOf(mMember.userType) - 1;
                ((TextView) layout_type.findViewById(R.id.tv_right_value)).setText(STRING_IDS[postion]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            layout_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set before the host is called, so any success response that
                    // follows is handled by the TYPE branch.
                    http_tag = TYPE;
                    if (mCallback != null) {
                        mCallback.selectCallback();
                    }
                }
            });
            ((ImageView) layout_phone.findViewById(R.id.iv_left_icon)).setVisibility(View.GONE);
            ((TextView) layout_phone.findViewById(R.id.tv_left_key)).setText(R.string.mobilephone);
            ((TextView) layout_phone.findViewById(R.id.tv_right_value)).setText(mMember.mobilePhone);
        }
    }

    /**
     * 属性的回调接口
     */
    public interface SelectTypeCallback {
        public void selectCallback();
    }

    /**
     * Called by the host after a type is chosen. It needs onCreateView to have run, because
     * layout_type is assigned there.
     */
    public void setTypeName(String typeName) {
        TextView temt_text = (TextView) layout_type.findViewById(R.id.tv_right_value);
        if (temt_text != null) {
            temt_text.setText(typeName);
        }
    }

    /**
     * 修改备注
     */
    private void showEditRemarkDialog() {
        // Builds the remark editor each time the remark row is clicked, prefilled with the current
        // remark.
        final InputDialog dialog1 = new InputDialog(getActivity(), R.layout.dialog_input_dialog, R.style.Theme_dialog);
        dialog1.setdialog_input_title(getString(R.string.modify_remard));
        dialog1.input.setText(mMember.remarkName);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.input.setText(mMember.remarkName);
        // Caps the remark at 7 characters while typing.
        InputFilter[] filters = {new InputFilter.LengthFilter(7)};
        dialog1.input.setFilters(filters);
        dialog1.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        dialog1.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field so that changeSuccess can show the same trimmed text once the
                // server confirms.
                remarkName = dialog1.input.getText().toString().trim();
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("groupId", mMember.groupId);
                params.put("updateUserId", mMember.userId);
                params.put("remarkName", remarkName);
                // The request is sent even when the trimmed text is empty; in that case the dialog
                // stays open, and it closes only for non-empty input.
                changeCanstactInfo(params);
                if (!TextUtils.isEmpty(remarkName)) {
                    dialog1.dismiss();
                }
            }
        });
        dialog1.show();
    }

    /**
     * 修改联系人信息
     */
    private void changeCanstactInfo(Map<String, String> params) {
        // A new helper for each change, sharing the fragment's request queue; the callbacks below
        // decide what happens to the UI.
        ModifyContactsVolleyHttp volleyHttp = new ModifyContactsVolleyHttp(getActivity(), mRequestQueue);
        volleyHttp.setCallBack(new ModifyContactsVolleyHttp.OnChangeCallBack() {
            @Override
            public void changeFaile() {
            }

            @Override
            public void changeSuccess(JSONObject response) {
                // Only a confirmed remark change updates the row and mMember; the failure callback
                // leaves everything as it was.
                if (REMARK.equals(http_tag)) {
                    ((TextView) layout_remark.findViewById(R.id.tv_right_value)).setText(remarkName);
                    mMember.remarkName = remarkName;
                    // Shows the success message with a duration argument of 3000.
                    ToastUtil.showToast(getActivity(), R.string.success, 3000);
                } else if (TYPE.equals(http_tag)) {

                }
            }
        });
        volleyHttp.addJsonObjectRequest(params);
    }
}

/*
 * Shows a family member's contact details and lets the user change that member's contact type.
 * onCreate takes the member from the intent, opens its own Volley queue and places
 * ContactsInfoFragment in the container. When that fragment asks to choose a type, the activity
 * swaps in SelectContactTypeFragment on the back stack. The chosen type is sent through
 * ModifyContactsVolleyHttp, and the reply pops back to the details; on success it also writes the
 * chosen name into the details fragment.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.fragment.ContactsInfoFragment;
import com.midalor.fragment.SelectContactTypeFragment;
import com.midalor.http.ModifyContactsVolleyHttp;
import com.midalor.modle.FamilyMember;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactsInfoActivity extends BaseFragmentActivity implements
        ContactsInfoFragment.SelectTypeCallback,
        SelectContactTypeFragment.OnSelectParentCallback {

  /**
   * 传递的参数
   */
  public static final String INTENT_MEMBER = "member";
  /**
   * Read from the INTENT_MEMBER extra; when the extra is missing it is null, and a chosen type is
   * then never sent.
   */
  private FamilyMember mMember;
  private ContactsInfoFragment mContactsInfoFragment;
  private SelectContactTypeFragment mSelectContactTypeFragment;
  /**
   * Name from the latest selection, held until the server answers so that it is shown only after a
   * successful change.
   */
  private String temp_name;
  private RequestQueue mRequestQueue;
  private SharedPreferences sp;
  private String userId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container);

    mMember = (FamilyMember) getIntent().getSerializableExtra(INTENT_MEMBER);

    mRequestQueue = Volley.newRequestQueue(this);
    sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
    // Empty string when no user id has been saved; it is still sent as the userId parameter.
    userId = sp.getString("userid", "");

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager
        .beginTransaction();
    mContactsInfoFragment = new ContactsInfoFragment(mMember);
    mContactsInfoFragment.setCallback(this);
    fragmentTransaction.add(R.id.rl_fragment_container, mContactsInfoFragment,
        "ContactsInfoFragment");
    fragmentTransaction.commit();

  }

  @Override
  public void selectCallback() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager
        .beginTransaction();
    mSelectContactTypeFragment = new SelectContactTypeFragment();
    mSelectContactTypeFragment.setCallback(this);
    fragmentTransaction.replace(R.id.rl_fragment_container,
        mSelectContactTypeFragment,
        "SelectContactTypeFragment");
    // The back stack entry lets onBackPressed in the request callbacks return from the type list
    // to the details fragment.
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();

  }

  @Override
  public void onSelectParentCallback(String type, String name) {
    temp_name = name;
    if (mMember != null) {
      Map<String, String> params = new HashMap<String, String>();
      // userId comes from preferences, groupId and updateUserId come from the member being edited,
      // and type is passed through unchanged from the selection fragment.
      params.put("userId", userId);
      params.put("groupId", mMember.groupId);
      params.put("updateUserId", mMember.userId);
      params.put("type", type);
      changeCanstactInfo(params);
    }

  }

  private void changeCanstactInfo(Map<String, String> params) {
    ModifyContactsVolleyHttp modifyContactsVolleyHttp = new ModifyContactsVolleyHttp(
        this, mRequestQueue);
    modifyContactsVolleyHttp.setCallBack(new ModifyContactsVolleyHttp.OnChangeCallBack() {

      @Override
      public void changeSuccess(JSONObject response) {
        ToastUtil.showToast(ContactsInfoActivity.this, R.string.success, 3000);
        onBackPressed();
        updateTypeInfoOnUI();
      }

      @Override
      public void changeFaile() {
        ToastUtil.showToast(ContactsInfoActivity.this, R.string.faile, 3000);
        onBackPressed();
      }
    });
    modifyContactsVolleyHttp.addJsonObjectRequest(params);
  }

  private void updateTypeInfoOnUI() {
    // Skipped when the details fragment is not visible, in which case the new name is not shown.
    if (mContactsInfoFragment != null && mContactsInfoFragment.isVisible()) {
      mContactsInfoFragment.setTypeName(temp_name);
    }
  }

  @Override
  protected void onDestroy() {
    // The activity created this queue itself, so it stops the queue here before the activity goes
    // away.
    if (mRequestQueue != null) {
      mRequestQueue.stop();
    }
    super.onDestroy();
  }

}

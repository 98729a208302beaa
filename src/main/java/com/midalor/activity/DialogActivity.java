/*
 * Shows one of three notification dialogs chosen by the INTENT_TAG extra: a contact request for a
 * manager to agree to or refuse, a plain notice for a member, or a voice-chat request. onCreate
 * reads the notification's message and ids from the intent and the stored user id from
 * preferences, and onResume builds the matching dialog once. Answers to the two request dialogs go
 * to the server through the application's shared Volley queue. The callbacks then show a toast,
 * finish the activity or open LiaoBaChatActivity, and the back key closes the whole activity in
 * all three dialogs.
 */
package com.midalor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.application.MyApplication;
import com.midalor.http.CheckContactsVolleyHttp;
import com.midalor.http.LiaobaChatExamineVolleyHttp;
import com.midalor.util.LogUtil;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.util.ToastUtil;
import com.midalor.view.dialog.HintDialog;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the dialog selected by the intent's INTENT_TAG extra.
 */
public class DialogActivity extends BaseActivity {

  protected static final String TAG = "DialogActivity";
  public static final String INTENT_MEMBER = "INTENT_MEMBER";
  public static final String INTENT_MANGER = "INTENT_MANGER";
  public static final String INTENT_TAG = "INTENT_TAG";
  public static final String INTENT_LIAOBA_CHAT_APPLY = "INTENT_LIAOBA_CHAT_APPLY";
  /**
   * Each button sets this before sending its request, so the success callback in checkContacts can
   * choose the agree or refuse toast.
   */
  private boolean isAgree;
  private String userId;
  private String coutactId;
  private String groupId;
  /**
   * Shared queue owned by MyApplication, so this activity does not stop it.
   */
  private RequestQueue mRequestQueue;
  private boolean isDialogShown;
  private SharedPreferences sp;
  private String message;
  private String deviceId;
  private String recordId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_show);
    sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
    mRequestQueue = MyApplication.getRequestQueue();
    // Each extra is null when the notification did not include it, and such nulls go into the
    // request maps unchanged.
    message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
    deviceId = getIntent().getStringExtra("NOTIFICATION_DEVICEID");
    groupId = getIntent().getStringExtra("NOTIFICATION_GROUPID");
    coutactId = getIntent().getStringExtra("NOTIFICATION_COUTACTID");
    recordId = getIntent().getStringExtra("NOTIFICATION_RECORDID");
    userId = sp.getString("userid", "");
    LogUtil.i(TAG, "recordId:" + recordId);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, but the dialog is built and shown only on the first one. An
    // unknown or missing tag shows nothing.
    if (isDialogShown) {
      return;
    }
    isDialogShown = true;
    // The tag comparisons put the constant first, so a missing INTENT_TAG extra (null) falls
    // through without an exception.
    if (INTENT_MANGER.equals(getIntent().getStringExtra(INTENT_TAG))) {
      showManagerDialog();
    } else if (INTENT_MEMBER.equals(getIntent().getStringExtra(INTENT_TAG))) {
      showMemberDialog();
    } else if (INTENT_LIAOBA_CHAT_APPLY
        .equals(getIntent().getStringExtra(INTENT_TAG))) {
      showLoaoBaDialog();
    }
  }

  private void showLoaoBaDialog() {
    // Voice-chat request dialog. Both buttons report the answer for recordId, with status "2" for
    // refuse and "1" for accept.
    final SureAndCancelDialog dialog = new SureAndCancelDialog(this,
        R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);

    dialog.setsure_and_cancel_title_text(message);
    // Touches outside the dialog do not close it, so the two buttons and the back key are the only
    // ways out.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancleListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        isAgree = false;
        LiaobaChatExamineVolleyHttp chatExamineVolleyHttp = new LiaobaChatExamineVolleyHttp(
            getApplicationContext(), mRequestQueue);
        String url = "http://server.example:8090/hm/device/voice/examine";
        Map<String, String> params = new HashMap<String, String>();
        LogUtil.i(TAG, "userId:" + userId);
        LogUtil.i(TAG, "recordId:" + recordId);
        LogUtil.i(TAG, "userId:" + userId);
        params.put("userId", userId);
        params.put("recordId", recordId);
        params.put("status", "2");
        chatExamineVolleyHttp.addStringRequest(url, params);
        chatExamineVolleyHttp
            .setCallback(new LiaobaChatExamineVolleyHttp.LiaobaChatExamineListener() {

              @Override
              public void onSuccess(JSONObject response) {
                LogUtil.i(TAG, "cancel" + response.toString());
                finish();
              }
            });
        // The activity finishes right after the refusal is queued, without waiting for the
        // server's reply.
        finish();
      }
    });

    dialog.setSureListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        isAgree = true;
        LiaobaChatExamineVolleyHttp chatExamineVolleyHttp = new LiaobaChatExamineVolleyHttp(
            getApplicationContext(), mRequestQueue);
        String url = "http://server.example:8090/hm/device/voice/examine";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("recordId", recordId);
        params.put("status", "1");
        chatExamineVolleyHttp.addStringRequest(url, params);
        chatExamineVolleyHttp
            .setCallback(new LiaobaChatExamineVolleyHttp.LiaobaChatExamineListener() {
              // Flag kept per listener so that only the first successful response opens the chat,
              // even if onSuccess runs again.
              private boolean isEnterLiaobaChat;

              @Override
              public void onSuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                if (response.optBoolean("success")) {
                  try {
                    if (!isEnterLiaobaChat) {
                      isEnterLiaobaChat = true;
                      // getJSONObject and getInt throw JSONException when data or either id is
                      // missing or is not a number; the catch only prints it, and the activity
                      // stays open.
                      JSONObject jsonObject = response.getJSONObject("data");
                      int deviceId = jsonObject.getInt("deviceId");
                      int takerDeviceId = jsonObject.getInt("takerDeviceId");
                      Intent intent2Chat = new Intent(DialogActivity.this,
                          LiaoBaChatActivity.class);
                      // Both ids travel as strings; for example, deviceId 12 becomes the extra
                      // "12".
                      intent2Chat.putExtra("deviceID", String.valueOf(deviceId));
                      intent2Chat.putExtra("takerDeviceId", String.valueOf(takerDeviceId));
                      intent2Chat.putExtra("recordId", recordId);
                      // The key joins a fixed prefix with the record id; for example, recordId
                      // "57" stores true under liaoba_if_allow_chat_57. The record id itself is
                      // also kept under LIAOBA_CHAT_RECORDID.
                      SharedPreferencesUtils.put(
                          getApplicationContext(), "liaoba_if_allow_chat_"
                              + recordId, true);
                      SharedPreferencesUtils.put(
                          getApplicationContext(), "LIAOBA_CHAT_RECORDID",
                          recordId);
                      LogUtil.i(TAG, "liaoba_if_allow_chat_"
                          + recordId);
                      Intent[] intents = new Intent[] { intent2Chat };
                      startActivities(intents);
                      // Finishing after startActivities replaces this dialog activity with the
                      // chat screen.
                      finish();
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                } else {
                  // Any reply whose success field is not true, including one that has no such
                  // field, counts as a failed audit: the user gets a toast and the activity
                  // finishes.
                  String text = getResources().getString(
                      R.string.audit_failure);
                  ToastUtil.showToast(getApplicationContext(), text,
                      5000);
                  finish();
                }
              }
            });

      }
    });
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        // Back closes the activity and consumes the event; other keys return false so the dialog
        // handles them normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return true;
        }
        return false;
      }
    });
    dialog.show();
  }

  /**
   * Contact-request dialog whose buttons are labelled refuse and agree. Unlike in the voice-chat
   * dialog, its buttons do not dismiss it, so it stays up until a request succeeds and the
   * activity finishes.
   */
  private void showManagerDialog() {
    final SureAndCancelDialog dialog = new SureAndCancelDialog(this,
        R.layout.dialog_sure_and_cancel, R.style.Theme_dialog);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setsure_and_cancel_title_text(message);
    dialog.setdialog_canceland_btn_text(getResources().getString(
        R.string.refuse));
    dialog.setdialog_sureand_btn_text(getResources().getString(
        R.string.agree));
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return true;
        }
        return false;
      }
    });
    dialog.setCancleListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isAgree = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("coutactId", coutactId);
        params.put("userId", userId);
        params.put("groupId", groupId);
        // The refuse button sends examineStatus "3", and the agree button below sends "2".
        params.put("examineStatus", "3");
        checkContacts(params);
      }
    });

    dialog.setSureListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isAgree = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("coutactId", coutactId);
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("examineStatus", "2");
        checkContacts(params);
      }
    });
    dialog.show();
  }

  /**
   * Notice-only dialog: its single centre button and the back key both finish the activity, and
   * nothing is sent to the server.
   */
  private void showMemberDialog() {

    final HintDialog dialog = new HintDialog(this, R.layout.dialog_hint,
        R.style.Theme_dialog);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setHintText(message);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return true;
        }
        return false;
      }
    });
    dialog.setCenterSureListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    dialog.show();

  }

  /**
   * Sends the manager's answer with CheckContactsVolleyHttp; on success it picks the toast from
   * isAgree and finishes the activity.
   */
  private void checkContacts(Map<String, String> params) {
    CheckContactsVolleyHttp checkContactsVolleyHttp = new CheckContactsVolleyHttp(
        this, mRequestQueue);
    checkContactsVolleyHttp
        .setCallBack(new CheckContactsVolleyHttp.CheckContactsCallBack() {

          @Override
          public void checkContactsSucess() {
            if (isAgree) {
              ToastUtil.showToast(DialogActivity.this,
                  R.string.agree, 3000);
            } else {
              ToastUtil.showToast(DialogActivity.this,
                  R.string.refuse, 3000);
            }
            finish();
          }

          // Failure does nothing here, so the dialog and the activity remain and the user can
          // press a button again.
          @Override
          public void checkContactsFaile() {
          }
        });
    checkContactsVolleyHttp.addJsonObjectRequest(params);
  }
}

/*
 * Lists family groups as rows with a name and a member count, and lets the group's manager rename
 * the group. Tapping the count opens FamilyMembersActivity with the group id. Tapping the name
 * compares the stored user id with the group's manager id, then either opens an input dialog with
 * a length limit or shows a toast. A confirmed name goes to changeFamilyGroupNickHttp, whose
 * response callback posts the success flag to a Handler; the Handler writes the new name into the
 * list item and refreshes the list.
 */
package com.midalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.FamilyMembersActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.UpdateFamilyGroupNicknameVolleyHttp;
import com.midalor.http.UpdateFamilyGroupNicknameVolleyHttp.UpdateFamilyGroupNicknameCallBack;
import com.midalor.modle.MyFamilygroupData;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;
import com.midalor.view.dialog.InputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterMyFamily extends BaseAdapter {
	private Context context;
	private List<MyFamilygroupData> mlist;
	private LayoutInflater inflater;
	private RequestQueue mQueue;
	private SharedPreferences sp;
	
	public AdapterMyFamily(Context context, List<MyFamilygroupData> mlist) {
		this.context = context;
		this.mlist = mlist;
		inflater = LayoutInflater.from(context);
		mQueue = MyApplication.getRequestQueue();
		sp = context.getSharedPreferences(
				"preferences_key",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		
		return mlist != null ? mlist.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.item_adapter_myfamily_data, null);
			holder.FamilyName = (TextView) convertView
					.findViewById(R.id.myfamily_data_name);
			holder.FamilymemberNnm = (TextView) convertView
					.findViewById(R.id.myfamily_num_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Listeners are set on every bind, not only when the row is inflated, because they capture
		// position and a recycled row must act on the group it now shows.
		holder.FamilymemberNnm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FamilyMembersActivity.class);
				intent.putExtra("GroupId",mlist.get(position).getGroupId()+"");
				context.startActivity(intent);
				
			}
		});
		// The stored user id and the group's manager id are compared as strings, both in the click
		// handler and for the row label, to decide manager rights.
		final String userid=sp.getString("userid", "");
		final String managerId=mlist.get(position).getManagerUserId()+"";
		holder.FamilyName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userid.equals(managerId)) {
					final InputDialog inputdialog = new InputDialog(
							context,R.layout.dialog_input_dialog,R.style.Theme_dialog);
					// Caps the new group name at 7 characters.
					InputFilter[] filters = {new InputFilter.LengthFilter(7)};
					inputdialog.input.setFilters(filters);//设置输入长度
					inputdialog.setdialog_input_title(context.getResources().getString(R.string.update_newname_for_family_titel));
					inputdialog.setdialog_input_hint(context.getResources().getString(R.string.update_newname_for_family_hint));
					inputdialog.setCancleListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							inputdialog.dismiss();
							
						}
					});
					inputdialog.setSureListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final String nick=inputdialog.input.getText().toString().trim();
							// Created inside the click handler, so it binds to the main thread's
							// looper, and handleMessage can change the list and call
							// notifyDataSetChanged.
							Handler myHandler=new Handler(){
								@Override
								public void handleMessage(Message msg) {
									// msg.obj carries the success flag from the request callback;
									// only true changes the cached name, so the row shows the new
									// name without reloading the groups.
									boolean floag=(Boolean)msg.obj;
									if (floag) {
										mlist.get(position).setFamilyName(nick);
										notifyDataSetChanged();
									}
								}
							};
							// A blank or whitespace-only name sends no request, and the dialog
							// closes either way.
							if(!TextUtils.isEmpty(nick)){
								changeFamilyGroupNickHttp(nick, userid, mlist.get(position).getGroupId()+"",myHandler);
								inputdialog.dismiss();
							}
							inputdialog.dismiss();
						}
					});
					inputdialog.show();
					inputdialog.setCanceledOnTouchOutside(false);
				}else {
					ToastUtil.showToast(context,R.string.no_manager,3000);
				}
				
				
			}
		});
		// Managers see their group name followed by the manager label in parentheses.
		if (userid.equals(managerId)) {	
			holder.FamilyName.setText(mlist.get(position).getFamilyName()+"("+context.getResources().getString(R.string.manager)+")");
		}else {
			holder.FamilyName.setText(mlist.get(position).getFamilyName());
		}
		holder.FamilymemberNnm.setText(context.getString(R.string.family_had)+mlist.get(position).getFamilyMemberNum()+context.getString(R.string.person_member_num));
		return convertView;
	}

	class Holder {
		TextView FamilyName;
		TextView FamilymemberNnm;
	}

	/**
	 * 修改家庭组的名称
	 */
	private void changeFamilyGroupNickHttp(String nick, String userId,
			String groupId,final Handler myHandler) {
		String url = "http://server.example:8090/hm/group/info";
		// 创建请求参数
		Map<String, String> params = new HashMap<String, String>();
		// Sends the three values as request parameters; the callback set below receives the JSON
		// response.
		params.put("userId", userId);
		params.put("groupName", nick);
		params.put("groupId", groupId);

		// 创建请求体
		UpdateFamilyGroupNicknameVolleyHttp updatefamilygroupnicknamevolleyhttp = new UpdateFamilyGroupNicknameVolleyHttp(
				context, mQueue);
		// 设置请求回调
		updatefamilygroupnicknamevolleyhttp
				.setCallback(new UpdateFamilyGroupNicknameCallBack() {

					@Override
					public void getUpdateNicknameCallback(JSONObject response) {
						try {

							int code = response.optInt("code");
							boolean success = response.optBoolean("success");
							// The flag is posted before any toast or dialog, so the Handler runs
							// on both outcomes but changes the name only when success is true.
							Message msg=myHandler.obtainMessage();
							msg.obj=success;
							myHandler.sendMessage(msg);
							if (success) {
								ToastUtil.showToast(context,
										R.string.change_success,
										3000);

							} else {
								// On failure, codes 2205 and 2204 each open a relogin dialog with
								// its own title, and any other code shows a generic failure toast.
								if (2205 == code) {// login
													// fails
									ReloginDialog mdialog = new ReloginDialog(
											context);
									ReloginDialog dialog = mdialog
											.new Builder(context)
											.setTitle(
													R.string.relogin_token_fail)
											.create();
									dialog.show();
								} else if (2204 == code) {// 账号在其它设备登录
									ReloginDialog mdialog = new ReloginDialog(
											context);
									ReloginDialog dialog = mdialog
											.new Builder(context)
											.setTitle(
													R.string.relogin_other_login)
											.create();
									dialog.show();
								} else {// 更新失败

									ToastUtil.showToast(context,
											R.string.get_my_family_fales,
											3000);
								}
							}
						} catch (Exception e) {

						}
					}

				});
		// Queues the request; the callback runs once the response arrives, after this method has
		// returned.
		updatefamilygroupnicknamevolleyhttp.addJsonObjectRequest(url, params);

	}
}

/*
 * Lists the requests to join a group for the signed-in user and the group id passed in the intent,
 * and lets the user approve or refuse each pending one. onCreate reads the user id from shared
 * preferences, clears the related status-bar notification and fetches the list through a Volley
 * queue. The queue is shared by the list fetch, the avatar loads and the review requests. The
 * response refills mList, and the inner adapter draws one row per applicant. An approve or refuse
 * tap posts the chosen status, and on success the whole list is fetched again so the row shows its
 * new state.
 */
package com.midalor.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.ApplyListVolleyHttp;
import com.midalor.http.CheckContactsVolleyHttp;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.modle.Applicant;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.RoundImageViewByXfermode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**归属群组申请列表界面
 */
public class ApplyListActivity extends BaseActivity {
	private static final String TAG = "ApplyListActivity";
	
	/**传送过来的群组*/
	public static final String INTENT_GROPID = "groupid";
	
	/**<申请列表>*/
	private ArrayList<Applicant>mList = new ArrayList<Applicant>();
	/**
	 * Read in onCreate from the "userid" preference. It defaults to "", so the list path then has
	 * an empty segment.
	 */
	private String mUserId;
	private String mGroupId;
	private AdapterApplyList mAdapterApplyList;
	
	//----------------------volley-----------------------
	private RequestQueue mRequestQueue;
	private BitmapCache mBitmapCache;
	private SharedPreferences sp;
	private ViewTitleBar viewtitle_apply_list;
	private ListView listview_apply_list;
	private ImageView iv_no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list_activity);
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		clearNotifycation();
		// One queue for this activity, used by getApplyList, the adapter's image loads and
		// checkContacts. onDestroy stops it.
		mRequestQueue = Volley.newRequestQueue(this);
		mUserId = sp.getString("userid", "");
		// The group whose applicants are shown, taken from the intent extra; it is also sent with
		// every approve or refuse request.
		mGroupId = getIntent().getStringExtra(INTENT_GROPID);
		mBitmapCache = new BitmapCache();
		
		viewtitle_apply_list = (ViewTitleBar) findViewById(R.id.viewtitle_apply_list);
		listview_apply_list = (ListView) findViewById(R.id.listview_apply_list);
		iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
		initView();
		getApplyList();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void initView() {
		viewtitle_apply_list.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapterApplyList = new AdapterApplyList();
		listview_apply_list.setAdapter(mAdapterApplyList);
		// Sizes the empty-list placeholder to half the screen width.
		iv_no_data.getLayoutParams().width = AndroidUtil.getScreenWidth(ApplyListActivity.this)/2;
	}
	/**
	 * 根据group查找申请列表
	 */
	private void getApplyList() {
		// The path carries the user id, then the group id.
		String url = "http://d.service.example:8090/hm/group/examineList/" + mUserId+"/"+mGroupId;
		Map<String, String> params = new HashMap<String, String>();
		ApplyListVolleyHttp applyListVolleyHttp = new ApplyListVolleyHttp(ApplyListActivity.this,mRequestQueue);
		applyListVolleyHttp.setCallback(new ApplyListVolleyHttp.ApplyListCallBack() {
			@Override
			public void getApplysCallback(JSONObject response) {
				try {
					LogUtil.d(TAG, "response = " + response);
					// getJSONArray throws if "data" is missing or is not an array. It runs before
					// clear(), so a bad response lands in the catch and the old rows stay on
					// screen.
					JSONArray array = response.getJSONArray("data");
					mList.clear();
					if(array != null && array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Applicant applicant = new Applicant();
							// optInt gives 0 for a missing or non-numeric value, so these ids
							// become "0" rather than null. Appending "" turns the int into a
							// String.
							applicant.coutactId = item.optInt("coutactId") + "";
							applicant.userId = item.optInt("userId") + "";
							applicant.groupId = item.optInt("groupId") + "";
							applicant.userName = item.optString("userName");
							applicant.examineStatus = item.optString("examineStatus");
							applicant.createDate = item.optString("createDate");
							applicant.remarkName = item.optString("remarkName");
							applicant.mobilePhone = item.optString("mobilePhone");
							mList.add(applicant);
						}
						mAdapterApplyList.notifyDataSetChanged();
					}else{
						// An empty result still notifies the adapter, so the rows cleared above
						// disappear before the placeholder is shown.
						mAdapterApplyList.notifyDataSetChanged();
						ImageView iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
						iv_no_data.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		applyListVolleyHttp.addJsonObjectRequest(url, params);
	}
	
	class AdapterApplyList extends BaseAdapter{

		@Override
		public int getCount() {
			// getCount and getItem treat a null list as empty, though mList is set when the field
			// is declared.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: the child views are looked up once when a row is inflated, then
			// reused through the tag when Android recycles the row.
			HoldView holdView = null; 
			if(convertView == null){
				convertView = LayoutInflater.from(ApplyListActivity.this).inflate(R.layout.item_apply_list_layout, null);
				holdView = new HoldView();
				holdView.imagev_apply_icon = (RoundImageViewByXfermode) convertView.findViewById(R.id.imagev_apply_icon);
				holdView.tv_apply_info = (TextView) convertView.findViewById(R.id.tv_apply_info);
				holdView.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
				holdView.tv_apply_disagree = (TextView) convertView.findViewById(R.id.tv_apply_disagree);
				holdView.tv_apply_agree =(TextView) convertView.findViewById(R.id.tv_apply_agree);
				// Keeps the default text colors of the refuse button. A recycled row greyed out by
				// status "2" or "3" then gets its normal colors back at the status "1" branch.
				holdView.disagreeColors = holdView.tv_apply_disagree.getTextColors();
				convertView.setTag(holdView);
			}else{
				holdView = (HoldView) convertView.getTag();
			}
			final Applicant item = mList.get(position);
			// A new ImageLoader is built for every row, but they all share mBitmapCache, so an
			// avatar already fetched comes from memory. The default head image is the placeholder
			// while loading and the image shown on error.
			ImageLoader mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holdView.imagev_apply_icon,R.drawable.list_head_custom, R.drawable.list_head_custom);
			String mImageUrl = "http://d.service.example:8090/hm/user/faceimg/"+item.userId+"/1";
			mImageLoader.get(mImageUrl, listener);
			holdView.tv_apply_info.setText(item.userName);
			holdView.tv_apply_time.setText(item.createDate);
			// Status "1" shows both active buttons. "2" shows one greyed, disabled label for
			// approved, and "3" does the same for refused, with the approve button gone.
			if("1".equals(item.examineStatus)){
				holdView.tv_apply_disagree.setVisibility(View.VISIBLE);
				holdView.tv_apply_disagree.setEnabled(true);
				holdView.tv_apply_agree.setVisibility(View.VISIBLE);
				holdView.tv_apply_agree.setEnabled(true);
				holdView.tv_apply_disagree.setTextColor(holdView.disagreeColors);
				holdView.tv_apply_disagree.setText(getResources().getString(R.string.refuse));
				holdView.tv_apply_agree.setText(getResources().getString(R.string.agree));
				
				// Listeners are set again on every bind and capture this row's final item, so a
				// recycled view never acts on the applicant it showed before.
				holdView.tv_apply_disagree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拒绝通过群组申请
						Map<String, String> params = new HashMap<String, String>();
						params.put("coutactId", item.coutactId);
						params.put("userId", mUserId);
						params.put("groupId", mGroupId);
						// "3" is the same code the list shows as refused.
						params.put("examineStatus", "3");
						checkContacts(params);
					}
				});
				holdView.tv_apply_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 通过群组申请
						Map<String, String> params = new HashMap<String, String>();
						params.put("coutactId", item.coutactId);
						params.put("userId", mUserId);
						params.put("groupId", mGroupId);
						// "2" is the same code the list shows as approved.
						params.put("examineStatus", "2");
						checkContacts(params);
					}
				});
			}else if("2".equals(item.examineStatus)){
				holdView.tv_apply_disagree.setVisibility(View.VISIBLE);
				// Disabled, so the label does not take taps. The listener left from an earlier
				// status "1" bind does nothing here.
				holdView.tv_apply_disagree.setEnabled(false);
				holdView.tv_apply_disagree.setTextColor(getResources().getColor(R.color.graysh));
				holdView.tv_apply_agree.setVisibility(View.GONE);
				holdView.tv_apply_disagree.setText(getResources().getString(R.string.agreed));
			}else if("3".equals(item.examineStatus)){
				holdView.tv_apply_disagree.setVisibility(View.VISIBLE);
				holdView.tv_apply_disagree.setEnabled(false);
				holdView.tv_apply_disagree.setTextColor(getResources().getColor(R.color.graysh));
				holdView.tv_apply_agree.setVisibility(View.GONE);
				holdView.tv_apply_disagree.setText(getResources().getString(R.string.refused));
			}
			return convertView;
		}
		
		class HoldView{
			RoundImageViewByXfermode imagev_apply_icon;//申请人头像
			TextView tv_apply_info;		//申请人信息
			TextView tv_apply_time;		//申请时间
			TextView tv_apply_disagree;	//同意或者拒绝
			TextView tv_apply_agree;	//同意或者拒绝
			/**
			 * The refuse button's original colors, captured at inflate time.
			 */
			ColorStateList disagreeColors;
		}
		
	}
	
	//响应回调，并发起新的请求
	private void checkContacts(Map<String, String> params){
		// Builds a new request object for every tap, and each one shares the activity's queue.
		CheckContactsVolleyHttp checkContactsVolleyHttp = new CheckContactsVolleyHttp(this,mRequestQueue);
		checkContactsVolleyHttp.setCallBack(new CheckContactsVolleyHttp.CheckContactsCallBack() {
			@Override
			public void checkContactsSucess() {
				ToastUtil.showToast(ApplyListActivity.this, R.string.success, 3000);
				// Fetches the list again so the reviewed row moves to its approved or refused
				// state.
				getApplyList();
			}
			@Override
			public void checkContactsFaile() {
				ToastUtil.showToast(ApplyListActivity.this, R.string.faile, 3000);
			}
		});
		checkContactsVolleyHttp.addJsonObjectRequest(params);
	}
	
	/**清除状态栏消息*/
	private void clearNotifycation(){
		try {
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the stored device id plus a fixed offset. For example, "12"
			// gives 12 + 40001 = 40013, and the default "0" gives 40001. A non-numeric id throws,
			// is caught below, and nothing is cancelled.
			String lastDeviceId = sp.getString("last_device_id", "0");
			int notifyID = Integer.valueOf(lastDeviceId) + Integer.valueOf("40001");
			manager.cancel(notifyID);// 关闭通知栏图标通知
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the family-circle contacts for the watch whose id was last stored in shared preferences,
 * and lets the circle manager delete contacts, move the two SOS keys and push the list to the
 * device, while other members can only leave the circle. onCreate reads the ids from preferences,
 * and each onResume fetches the list through getContactsList. parseCantactList then rebuilds
 * memberList, takes the group id from its first entry, assigns any missing SOS key and rebinds the
 * list adapter. Each successful delete or SOS change fetches the list again, so every list update
 * goes through that same parse. An empty list opens a dialog that offers to bind a watch or log
 * out.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.lang.AddWatchActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.ContactsListVolleyHttp;
import com.midalor.http.ContactsListVolleyHttp.ContactsListCallBack;
import com.midalor.http.DeleteContactsVolleyHttp;
import com.midalor.http.DeleteContactsVolleyHttp.DeleteContactsCallBack;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.http.InstructionVolleyHttp.InstructionCallback;
import com.midalor.http.LogoutVolleyHttp;
import com.midalor.http.SosChangeVolleyHttp;
import com.midalor.http.SosChangeVolleyHttp.OnChangeCallBack;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.modle.Device;
import com.midalor.modle.FamilyMember;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.DialogEditCustom;
import com.midalor.view.RoundImageViewByXfermode;
import com.midalor.view.swipemenulistview.SwipeMenu;
import com.midalor.view.swipemenulistview.SwipeMenuCreator;
import com.midalor.view.swipemenulistview.SwipeMenuItem;
import com.midalor.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyCareSetContactsActivity extends BaseActivity implements OnClickListener{
	
	private ViewTitleBar viewtitle_set_contacts;
	private SwipeMenuListView listv_set_contacts;
	private DialogEditCustom mAddDeviceDialog;
	/**
	 * Replaced with a new list by init and by every successful parse, so an adapter must be
	 * rebuilt whenever this reference changes.
	 */
	private List<FamilyMember> memberList =new ArrayList<FamilyMember>();
	private List<Device> deviceList = new ArrayList<Device>();
	
	private Button bt_add_contacts;
	private RequestQueue mRequestQueue;
	private AdapterParentList mAdapter;
	private Activity mActivity;
	public static final String CONTACTS_COMMON ="0";
	public static final String CONTACTS_DAD ="1";
	public static final String CONTACTS_MOM ="2";
	/**
	 * Request code for the edit-contacts screen; onActivityResult only calls super, and the list
	 * is refreshed by onResume instead.
	 */
	private static final int REQUEST_CODE =1;
	private Animation operatingAnim;
	private ImageView imagev_update_contacts;
	/**
	 * Stays null until the first non-empty contact list is parsed, which is why the add,
	 * apply-list and delete paths check it or depend on it.
	 */
	private String gourpId;//家庭圈Id
	private LinearLayout rl_set_contacts_update;
	private SharedPreferences sp;
	private ImageView imagev_horlistview_baby_icon_left;
	private ImageView imagev_horlistview_baby_icon_right;
	private TextView tv_horlistview_baby_name;
	private Gallery gallery_baby_care ;
	private GalleryAdapter galleryAdapter;
	/**
	 * GalleryAdapter keeps this same list object, so items added here appear only after the
	 * adapter is notified.
	 */
	private List<String> imageUrlList=new ArrayList<String>();
	private String userId;
	private String deviceId;
	private String device_model;
	private  String device_manager_id;
	private static final String TAG="BabyCareSetContactsActivity";
	private RelativeLayout rl_apply_list;
	private ImageView imagev_apply_list_red_dot;
	private BitmapCache mBitmapCache;
	/**
	 * Set when a non-manager taps leave; the delete callback reads it to choose between clearing
	 * device data and simply reloading the list.
	 */
	private boolean isExitSelf = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_set_contacts_layout);
		mActivity =this;
		// These four values are read once here; onClick reads the user and manager ids from
		// preferences again on each tap.
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		deviceId=sp.getString("last_device_id", "");
		userId=sp.getString("userid", "");
		device_manager_id = sp.getString("userInfo_mangere_user_id", "");
		device_model = sp.getString("device_model", "");
		// One queue per activity, shared by every HTTP helper and every ImageLoader created below.
		mRequestQueue = Volley.newRequestQueue(this);
		mBitmapCache = new BitmapCache();
		init();
	}
	
	private void init()
	{
		viewtitle_set_contacts=(ViewTitleBar)findViewById(R.id.viewtitle_set_contacts);
		viewtitle_set_contacts.setCancleListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listv_set_contacts=(SwipeMenuListView)findViewById(R.id.listv_set_contacts);
		// The adapter gets this empty list first; it is replaced, with a new adapter, once the
		// server data arrives.
		memberList=new ArrayList<FamilyMember>();
		mAdapter=new AdapterParentList(BabyCareSetContactsActivity.this, memberList);
		listv_set_contacts.setAdapter(mAdapter);
		
		// Each row gets two menu items, delete at index 0 and cancel at index 1; the switch in the
		// click listener below depends on that order.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						BabyCareSetContactsActivity.this);
				deleteItem.setBackground(R.color.red);
				deleteItem.setTitle(R.string.watch_set_delete);
				// 90 dp becomes px at the screen density, for example 270 px at density 3.0.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

				SwipeMenuItem cancleItem = new SwipeMenuItem(
						BabyCareSetContactsActivity.this);
				cancleItem.setBackground(R.color.light_gray);
				cancleItem.setTitle(R.string.cancel);
				cancleItem.setWidth(dp2px(90));
				cancleItem.setTitleSize(18);
				cancleItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(cancleItem);
			}
		};
		listv_set_contacts.setMenuCreator(creator);
		listv_set_contacts
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							// Only the manager may delete; the URL ends with the user id of the
							// swiped member, so position must index the same memberList the
							// adapter shows.
							if (!TextUtils.isEmpty(userId)&&userId.equals( device_manager_id)) {
								String url="http://api.example:8090/hm/user/cwatch/contactList/"+userId+"/"+gourpId+"/"+ memberList.get(position).userId;
								Map<String, String> params=new HashMap<String, String>();
								deleteContacts(url,params);
							}else{
								ToastUtil.showToast(mActivity, R.string.no_manager, 3000);
							}
							break;
						case 1:
							ToastUtil.showToast(BabyCareSetContactsActivity.this, R.string.cancel, 3000);
							break;
						}
					}
				});

		listv_set_contacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int postion, long id) {
				
				Intent info_intent=new Intent();
				info_intent.setClass(mActivity, ContactsInfoActivity.class);
				// Passes the tapped member to the detail screen as a Serializable extra.
				info_intent.putExtra("member", (Serializable)memberList.get(postion));
				startActivity(info_intent);
			}
		});

		imagev_update_contacts=(ImageView)findViewById(R.id.imagev_update_contacts);
		rl_set_contacts_update=(LinearLayout)findViewById(R.id.rl_set_contacts_update);
		rl_set_contacts_update.setOnClickListener(this);
		// The rotate animation spins the refresh icon while a sync runs; the linear interpolator
		// keeps the speed constant.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.update_time_rotate_anime);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		imagev_horlistview_baby_icon_left=(ImageView)findViewById(R.id.imagev_horlistview_baby_icon_left);
		imagev_horlistview_baby_icon_left.setOnClickListener(this);
		imagev_horlistview_baby_icon_right=(ImageView)findViewById(R.id.imagev_horlistview_baby_icon_right);
		imagev_horlistview_baby_icon_right.setOnClickListener(this);
		tv_horlistview_baby_name=(TextView)findViewById(R.id.tv_horlistview_baby_name);
		gallery_baby_care = (Gallery)findViewById(R.id.gallery_baby_care);
		galleryAdapter = new GalleryAdapter(this, imageUrlList);
		gallery_baby_care.setAdapter(galleryAdapter);
		imagev_apply_list_red_dot = (ImageView)findViewById(R.id.imagev_apply_list_red_dot);
		//管理员显示申请列表入口，其他成员显示退出家庭圈

		if(!TextUtils.isEmpty(userId)&&userId.equals(device_manager_id))
		{
			bt_add_contacts=(Button)findViewById(R.id.bt_add_contacts);
			// Button width is set to 70% of the screen width, for example 756 px on a 1080 px
			// screen.
			bt_add_contacts.getLayoutParams().width = (int) (0.7* AndroidUtil.getScreenWidth(this));
			bt_add_contacts.setOnClickListener(this);
			rl_apply_list = (RelativeLayout)findViewById(R.id.rl_apply_list);
			rl_apply_list.setVisibility(View.VISIBLE);
			rl_apply_list.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 点击申请列表的时候将小红点消失
					if(TextUtils.isEmpty(gourpId))
					{
						ToastUtil.showToast(mActivity, R.string.get_data_faile, 3000);
					}else{
						// Removing the key before opening the list makes onResume hide the red dot
						// when the user comes back.
						sp.edit().remove("NOTICE_APPLY").commit();
						Intent list_intent = new Intent();
						list_intent.setClass(BabyCareSetContactsActivity.this, ApplyListActivity.class);
						list_intent.putExtra("groupid", gourpId);
						startActivity(list_intent);
					}
				}
			});
		}else
		{
			rl_apply_list = (RelativeLayout)findViewById(R.id.rl_apply_list);
			rl_apply_list.setVisibility(View.GONE);
			bt_add_contacts=(Button)findViewById(R.id.bt_add_contacts);
			bt_add_contacts.setText(R.string.exit_family);
			bt_add_contacts.getLayoutParams().width = (int) (0.7* AndroidUtil.getScreenWidth(this));
			bt_add_contacts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Leaving uses the same delete endpoint with the user's own id as the member
					// to remove.
					String url="http://api.example:8090/hm/user/cwatch/contactList/"+userId+"/"+gourpId+"/"+ userId;
					Map<String, String> params=new HashMap<String, String>();
					deleteContacts(url,params);
					// Volley delivers responses on the main thread after this handler returns, so
					// the flag is already true when deleteSuccess runs.
					isExitSelf = true;
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 小红点
		if(imagev_apply_list_red_dot!=null)
		{
			if(sp.contains("NOTICE_APPLY"))
			{
				imagev_apply_list_red_dot.setVisibility(View.VISIBLE);
				ToastUtil.showToast(mActivity, "key = NOTICE_APPLY", 3000);
			}else{
				imagev_apply_list_red_dot.setVisibility(View.INVISIBLE);
			}
		}
		
		// Fetching on each resume refreshes the list after returning from the edit, detail or
		// apply screens.
		if(!TextUtils.isEmpty(deviceId))
		{
			getContactsList(deviceId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		String mangerid =sp.getString("userInfo_mangere_user_id", "");
		String userid =sp.getString("userid", "");
		switch (view.getId()) {
		case R.id.bt_add_contacts:
			// Only the manager branch registers this activity as the button's listener, so this
			// case runs for the manager, and only once a group id has been loaded.
			if (TextUtils.isEmpty(userid)||TextUtils.isEmpty(mangerid)||TextUtils.isEmpty(gourpId)) {
				ToastUtil.showToast(this, R.string.no_manager, 3000);
			}else{
				Intent add_intent = new Intent();
				add_intent.setClass(this, BabyCareEditContactsActivity.class);
				add_intent.putExtra("INTENT_GROUIPID", gourpId);
				startActivityForResult(add_intent, REQUEST_CODE);
			}
			break;
		// Pushing contacts to the device is allowed only when both ids exist and are equal.
		case R.id.rl_set_contacts_update:
			if (TextUtils.isEmpty(userid)||TextUtils.isEmpty(mangerid)) {
				ToastUtil.showToast(this, R.string.no_manager, 3000);
			}else{
				if (mangerid.equals(userid)) {
					updateConstacts();
				}else{
					ToastUtil.showToast(this, R.string.no_manager, 3000);
				}
			}
			break;
		
		}
	}
	
	/**
	 * Requests the circle's contacts for a device; the callback passes the response's "data"
	 * array, possibly null, to parseCantactList.
	 */
	public void getContactsList(String deviceId){
		String url = "http://api.example:8090/hm/user/cwatch/contactList/"+deviceId;
		LogUtil.d(TAG,"deviceId = "+deviceId);
		Map<String, String> params = new HashMap<String, String>();
		ContactsListVolleyHttp mListVolleyHttp = new ContactsListVolleyHttp(mActivity, mRequestQueue);
		mListVolleyHttp.setCallback(new ContactsListCallBack() {
			@Override
			public void getContactsCallback(JSONObject response) {
				LogUtil.d(TAG,"response = "+response);
				JSONArray array = response.optJSONArray("data");
				parseCantactList(array);
			}
		});
		mListVolleyHttp.addJsonObjectRequest(url, params);
	}
	
	/**
	 * A null or empty array is treated as having no bound device and opens the bind dialog; any
	 * parse error is printed and the previous adapter stays in place.
	 */
	private void parseCantactList(JSONArray array){
		if (array!=null&&array.length()>0) {
			try {
				memberList = new ArrayList<FamilyMember>();
				LogUtil.d(TAG,"parseCantactList = "+array);
				Gson gson = new Gson();
				boolean hasMom = false;
				boolean hasDad = false;
				for (int i = 0; i < array.length(); i++){
					JSONObject item = array.getJSONObject(i);
					FamilyMember familyMember = gson.fromJson(item.toString(), FamilyMember.class);
					memberList.add(familyMember);
					// Records which SOS keys, "1" and "2", already have a holder, so missing ones
					// can be assigned below.
					if("1".equals(familyMember.sosSign)){
						hasDad = true;
					}
					if("2".equals(familyMember.sosSign)){
						hasMom = true;
					}
				}
				//排序
				memberList = sortFamilyList(memberList);	
				// The group id is taken from the first member; all members are expected to share
				// it.
				gourpId = memberList.get(0).groupId;
				LogUtil.d(TAG,"gourpId = "+gourpId);
				// With no key "1" holder, the key goes to the first member not holding key "2":
				// index 1 if a mom exists, else 0. For example, [momA, B, C] gives B key "1"; a
				// lone [momA] fails the size check and nothing is sent.
				if(memberList != null && memberList.size() > (hasMom ? 1 : 0) && hasDad == false){
					Map<String, String> params = new HashMap<String, String>();
					params.put("groupId", gourpId);
					params.put("userId", userId);
					params.put("sosUserId", memberList.get(hasMom ? 1 : 0).userId);
					params.put("sosSign", "1");
					changeSos(params);
				}
				// With no key "2" holder and at least two members, index 1 gets key "2". For [A,
				// B, C] with no keys, both checks fire: A gets "1" and B gets "2".
				if(memberList != null && memberList.size() >=2 && hasMom == false){
					Map<String, String> params = new HashMap<String, String>();
					params.put("groupId", gourpId);
					params.put("userId", userId);
					params.put("sosUserId", memberList.get(1).userId);
					params.put("sosSign","2");
					changeSos(params);
				}
				// A new adapter is needed because memberList now refers to a different list than
				// the one the old adapter holds.
				mAdapter=new AdapterParentList(BabyCareSetContactsActivity.this, memberList);
				listv_set_contacts.setAdapter(mAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showAddDialog();
		}
	}
	
	
	/**
	 * Asks the server to sync the contact list to the device, spinning the refresh icon until
	 * responseCallback fires on success or failure.
	 */
	public void updateConstacts(){
		String deviceId = sp.getString("last_device_id", "");
		if(!TextUtils.isEmpty(deviceId)){
			if(imagev_update_contacts != null && operatingAnim != null)
			{
				// Clearing a started animation first makes repeated taps restart the spin from the
				// beginning.
				if(operatingAnim != null && operatingAnim.hasStarted())
				{
					imagev_update_contacts.clearAnimation(); 
				}
				imagev_update_contacts.startAnimation(operatingAnim); 
			}
			String url = "http://api.example:8090/hm/device/cwatch/synchrocontact/"+deviceId;
			Map<String, String> params = new HashMap<String, String>();
			InstructionVolleyHttp mInstructionVolleyHttp = new InstructionVolleyHttp(mActivity, mRequestQueue, false);
			mInstructionVolleyHttp.setCallback(new InstructionCallback() {
				@Override
				public void successCallback() {
					ToastUtil.showToast(BabyCareSetContactsActivity.this, R.string.success, 3000);
				}
				@Override
				public void faileCallbakc(int code) {
					ToastUtil.showToast(BabyCareSetContactsActivity.this, R.string.faile, 3000);
				}
				@Override
				public void responseCallback() {
					if(imagev_update_contacts != null && operatingAnim != null && operatingAnim.hasStarted())
					{
						imagev_update_contacts.clearAnimation(); 
					}
				}
			});
			mInstructionVolleyHttp.addJsonObjectRequest(Method.POST, url, params);
		}
	}
	
	/**
	 * 联系人列表适配器
	 */
	
	class AdapterParentList extends BaseAdapter {
		private Activity mActivity;
		private List<FamilyMember> mContactsList;

		public AdapterParentList(Activity activity, List<FamilyMember> contactsList) {
			this.mActivity = activity;
			this.mContactsList =  contactsList;
		}

		@Override
		public int getCount() {
			int size;
			if (mContactsList!= null){
				LogUtil.d("BabyCareSetContactsActivity","mContactsList.size(); = "+mContactsList.size());
				size = mContactsList.size();
			}else{
				size = 0;			
			}
			return size;
		}

		@Override
		public Object getItem(int postion) {
			return mContactsList!= null ? mContactsList.get(postion) : null;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int postion, View contentView, ViewGroup group) {
			final FamilyMember item = mContactsList.get(postion);
			// Every call inflates a fresh row and ignores contentView, so no listener or text from
			// another row can carry over.
			View view =View.inflate(mActivity, R.layout.view_set_contacts_item, null);
			
			TextView tv_contacts_name=(TextView)view.findViewById(R.id.tv_contacts_name);
			RoundImageViewByXfermode imagev_contacts_icon =(RoundImageViewByXfermode)view.findViewById(R.id.imagev_contacts_icon);
			TextView tv_contacts_sos=(TextView)view.findViewById(R.id.tv_contacts_sos);
			TextView tv_contacts_phone=(TextView)view.findViewById(R.id.tv_contacts_phone);
			
			// Role "0" shows the remark name or else the user name; role "1" shows the manager
			// label, with the remark name if set. Any other role keeps the layout's default text.
			if ("0".equals(item.role)) {
				if(TextUtils.isEmpty(item.remarkName)){
					tv_contacts_name.setText(item.userName);
				}else{
					tv_contacts_name.setText(item.remarkName);
				}
			}else if("1".equals(item.role)){
				if(TextUtils.isEmpty(item.remarkName)){
					tv_contacts_name.setText(getResources().getString(R.string.manager));
				}else{
					tv_contacts_name.setText(item.remarkName+" ( "+getResources().getString(R.string.manager)+" )");
				}
			}
			
			// Key "1" shows the dad-key label, or "SOS" for the device models at indexes 2 and 3
			// of Device.DEVICE_MODILE; tapping it offers other members only when there are at
			// least two.
			if("1".equals(item.sosSign)){
				tv_contacts_sos.setVisibility(View.VISIBLE);
				tv_contacts_sos.setText(R.string.dad_key);
				if(Device.DEVICE_MODILE[2].equals(device_model)||Device.DEVICE_MODILE[3].equals(device_model) )
				{
					tv_contacts_sos.setText("SOS");
				}
				tv_contacts_sos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContactsList != null && mContactsList.size() > 1){
							showSOSDialog(mContactsList,item.userId,"1");
						}
					}
				});
			}else if ("2".equals(item.sosSign)) {
				tv_contacts_sos.setVisibility(View.VISIBLE);
				tv_contacts_sos.setText(R.string.mom_key);
				if(Device.DEVICE_MODILE[2].equals(device_model)||Device.DEVICE_MODILE[3].equals(device_model) )
				{
					tv_contacts_sos.setText("SOS");
				}
				tv_contacts_sos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContactsList != null && mContactsList.size() > 1){
							showSOSDialog(mContactsList,item.userId,"2");
						}
					}
				});
			}else {
				tv_contacts_sos.setVisibility(View.INVISIBLE);
			}
			// Every branch requests the same face-image URL; only the placeholder and error
			// drawable chosen by userType differ. The shared BitmapCache lets rows reuse loaded
			// images even though each row makes its own ImageLoader.
			if (FamilyMember.DAD.equals(item.userType)) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.dad, R.drawable.dad);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else if(FamilyMember.MUM.equals(item.userType)){
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.mum, R.drawable.mum);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else if (FamilyMember.BROTHER.equals(item.userType)) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.brather, R.drawable.brather);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else if (FamilyMember.SISTER.equals(item.userType)) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.sister, R.drawable.sister);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else if (FamilyMember.GRANDPA.equals(item.userType)) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.grandpa, R.drawable.grandpa);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else if (FamilyMember.GRANDMA.equals(item.userType)) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.grandma, R.drawable.grandma);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}else {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
				ImageListener listener = ImageLoader.getImageListener(imagev_contacts_icon,R.drawable.list_head_custom, R.drawable.list_head_custom);
				String imageUrl = "http://api.example:8090/hm/user/faceimg/" + item.userId + "/"+1;
				imageLoader.get(imageUrl, listener);
			}
			tv_contacts_phone.setText(item.mobilePhone);
			return view;
		}
		
		class ViewHold {
			RoundImageViewByXfermode holdImageView;
			TextView holdTextView;
			TextView sosTextView;
			TextView tv_contacts_phone;
		}

	}

	/**
	 * convert dp to its equivalent px
	 * 
	 * 将dp转换为与之相等的px
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Sends a delete for either another member or the user leaving; only the success callback is
	 * handled here.
	 */
	private void deleteContacts(String url,Map<String, String> params){
		DeleteContactsVolleyHttp mDeleteContactsVolleyHttp = new DeleteContactsVolleyHttp(mActivity, mRequestQueue);
		mDeleteContactsVolleyHttp.setCallback(new DeleteContactsCallBack() {
			@Override
			public void deleteSuccess(JSONObject response) {
				if(isExitSelf){
					// 退出家庭圈后清除本地设备信息
					sp.edit().putString("device_userId", "").commit();
					sp.edit().putString("last_device_id","").commit();
					sp.edit().putString("last_device_user_name","").commit();
					sp.edit().putString("userInfo_mangere_user_id","").commit();
					sp.edit().putString("device_sim", "").commit();
					MyApplication.getApp().exit();
					Intent intent = new Intent();
					intent.setClass(BabyCareSetContactsActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
					HeremiCommonConstants.clear();
				}else{
					// A normal delete reloads the list, which also reassigns any SOS key the
					// removed member held.
					getContactsList(deviceId);
					ToastUtil.showToast(mActivity, R.string.success, 3000);
				}
			}
		});
		mDeleteContactsVolleyHttp.addJsonObjectRequest(url, params);
	}
	
	
	
	/**
	 * Sends an SOS key change and reloads the list on success; that reload runs parseCantactList
	 * again, which may send further automatic changes until both keys are held or the list is too
	 * short.
	 */
	private void changeSos(Map<String, String> params){
		SosChangeVolleyHttp sosChangeVolleyHttp = new SosChangeVolleyHttp(mActivity, mRequestQueue);
		sosChangeVolleyHttp.setCallBack(new OnChangeCallBack() {
			@Override
			public void changeSuccess(JSONObject response) {
				getContactsList(deviceId);
			}
		});
		sosChangeVolleyHttp.addJsonObjectRequest(params);
	}
	
	
	
	
	/**
	 * Lists every member who does not already hold the key being moved, including the holder of
	 * the other key. For key "1" with [A(1), B(2), C(0)], the choices are B and C; with one member
	 * or an empty sign, the list is empty.
	 */
	private void showSOSDialog(List<FamilyMember> list, final String pastUserId,final String sossign){
		final List<FamilyMember> temp_list = new ArrayList<FamilyMember>();
		if(list.size() > 1 && !TextUtils.isEmpty(sossign)){
			Iterator<FamilyMember> it = list.iterator();
			while(it.hasNext()){
				FamilyMember temp_familyMember = it.next();
				if(!sossign.equals(temp_familyMember.sosSign)){
					temp_list.add(temp_familyMember);
				}
			}
		}
		View contentview =getLayoutInflater().inflate(R.layout.dialog_sos_choose, null);
		final Dialog dialog =new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(contentview, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		//设置listview适配器
		ListView temp_ListView=(ListView)contentview.findViewById(R.id.listv_sos_contacts);
		temp_ListView.setAdapter(new BaseAdapter() {
			@SuppressLint("ViewHolder") @Override
			public View getView(int position, View arg1, ViewGroup arg2) {
				FamilyMember temp_member = temp_list.get(position);
				View view = LayoutInflater.from(BabyCareSetContactsActivity.this).inflate(R.layout.item_textview,null);
				TextView tv_item =(TextView)view.findViewById(R.id.tv_item);
				if(!"1".equals(temp_member.role)){
					if(TextUtils.isEmpty(temp_member.remarkName)){
						tv_item.setText(temp_member.userName);
					}else{
						tv_item.setText(temp_member.remarkName);
					}
				}else{
					if(TextUtils.isEmpty(temp_member.remarkName)){
						tv_item.setText(getResources().getString(R.string.manager));
					}else{
						tv_item.setText(temp_member.remarkName+" ( "+getResources().getString(R.string.manager)+" )");
					}
				}
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return temp_list==null?null:temp_list.get(position);
			}
			
			@Override
			public int getCount() {
				return temp_list==null?0:temp_list.size();
			}
		});
		temp_ListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long id) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("groupId", gourpId);
				params.put("userId", userId);
				// pastUserId is the current holder, so the server can move the key from that
				// member to the chosen one.
				params.put("pastUserId", pastUserId);
				params.put("sosUserId", temp_list.get(postion).userId);
				params.put("sosSign", sossign);
				changeSos(params);
				dialog.dismiss();
			}
		});
		contentview.findViewById(R.id.bt_dialog_sex_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
			}
		});
		// Setting y to the screen height and width to MATCH_PARENT pins the chooser to the bottom
		// as a full-width sheet.
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.x=0;
		wl.y=getWindowManager().getDefaultDisplay().getHeight();
		//设置显示位置
		wl.width=LayoutParams.MATCH_PARENT;
		wl.height=LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.show();
		// Touches outside do not close the sheet; it closes through the cancel button or a
		// selection.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	
	
	
	
	/**
	 * Reorders the list in place and returns it: key "1" holders, then key "2" holders, then the
	 * rest, keeping the original order within each group. For example, [C(0), M(2), D(1)] becomes
	 * [D, M, C]; null or empty lists are returned unchanged.
	 */
	private List<FamilyMember> sortFamilyList(List<FamilyMember> list){
		if(list==null || list.size() == 0){
			return list;
		}
		List<FamilyMember> dads = new ArrayList<FamilyMember>();
		List<FamilyMember> moms = new ArrayList<FamilyMember>();
		List<FamilyMember> coms = new ArrayList<FamilyMember>();
		Iterator<FamilyMember> it = list.iterator();
		while(it.hasNext()){
			FamilyMember family = it.next();
			if("1".equals(family.sosSign)){
				dads.add(family);
			}else if("2".equals(family.sosSign)){
				moms.add(family);
			}else{
				coms.add(family);
			}
		}
		list.clear();
		list.addAll(dads);
		list.addAll(moms);
		list.addAll(coms);
		return list;
	}
	
	/**
	 * Shown when the device has no contacts; any earlier dialog is dismissed first so they don't
	 * stack.
	 */
	public void showAddDialog() {
		if (mAddDeviceDialog != null) {
			mAddDeviceDialog.dismiss();
		}
		mAddDeviceDialog = new DialogEditCustom(mActivity).new Builder(mActivity, false)
				.setMessage(getResources().getString(R.string.no_device)+"，"
				+ getResources().getString(R.string.goto_bind_now)+ "？")
				.setPositiveButton(R.string.exit, new OnClickListener() {
					public void onClick(View v) {
						String userid=sp.getString("userid", "");
						String url="http://api.example:8090/hm/user/outLogin/"+userid;
						Map<String, String> params=new HashMap<String, String>();
						logout(url, params);
					}
				}).setNegativeButton(R.string.sure, new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mAddDeviceDialog != null) {
							mAddDeviceDialog.dismiss();
						}
						Intent add_intent = new Intent();
						add_intent.setClass(mActivity, AddWatchActivity.class);
						startActivity(add_intent);
					}
				})
				.create();
		mAddDeviceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back is swallowed, so the user must pick one of the two buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		mAddDeviceDialog.show();
	}
	
	/**
	 * The logout request is only queued; credentials and device keys are cleared and LoginActivity
	 * started right away, without waiting for the server's answer.
	 */
	public void logout(String url, Map<String, String> params) {
		LogoutVolleyHttp logoutVolleyHttp = new LogoutVolleyHttp(mActivity, mRequestQueue);
		logoutVolleyHttp.addJsonObjectRequest(url,params);
		sp.edit().putBoolean("logining", false).commit();
		sp.edit().putString("account_name", null).commit();
		sp.edit().putString("userid", null).commit();
		sp.edit().putString("last_device_id",null).commit();
		sp.edit().putString("device_sim", null).commit();
		sp.edit().putString("UserInfo.device_info_id", null).commit();
		sp.edit().putString("userinfo_phone", null).commit();
		sp.edit().putString("token", null).commit();
		MyApplication.getApp().exit();// 退出所有页面
		Intent logout =new Intent();
		logout.setClass(MyApplication.getContext(), LoginActivity.class);
		logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(logout);
		finish();
	}

	
	
	



	/**
	 * 画廊头像适配器
	 */
	public class GalleryAdapter extends BaseAdapter {
		public List<String> mList = null;
		public Context mContext = null;
		
		public int getCount() {
			return mList==null?0:mList.size();
		}

		public Object getItem(int position) {
			return mList==null?null:mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public GalleryAdapter(Context ctx, List<String> list) {
			mList = list;
			mContext = ctx;
		}

		public void setData(List<String> list) {
			mList = list;
			notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.gallery_item_image_view,null);
				holder.image = (RoundImageViewByXfermode) convertView.findViewById(R.id.image_gallery_icon);
				holder.imageRel = (RelativeLayout)convertView.findViewById(R.id.rl_gallery_baby_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
			ImageListener listener = ImageLoader.getImageListener(holder.image,R.drawable.list_head_sb, R.drawable.list_head_sb);
			// Indexes mList directly, so getView needs a non-null list even though getCount treats
			// null as empty.
			imageLoader.get(mList.get(position), listener);

			if (selectNum == position) {
				holder.imageRel.getLayoutParams().width = getResources()
						.getDimensionPixelSize(R.dimen.size_gallery_big_icon);
				holder.imageRel.getLayoutParams().height = getResources()
						.getDimensionPixelSize(R.dimen.size_gallery_big_icon);
				
			} else {
				holder.imageRel.getLayoutParams().width = getResources()
						.getDimensionPixelSize(R.dimen.size_gallery_small_icon);
				holder.imageRel.getLayoutParams().height = getResources()
						.getDimensionPixelSize(R.dimen.size_gallery_small_icon);

				// The grayscale filter applies to whatever drawable the view holds right after the
				// load request; mutate keeps it off other drawables that share the same resource.
				Drawable mDrawable = holder.image.getDrawable();
				mDrawable.mutate(); // 确保不对相同资源引用的其他可绘制对象产生影响
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);// 去色
				ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
				mDrawable.setColorFilter(cf);
				holder.image.setImageDrawable(mDrawable);
			}
			return convertView;
		}
	}

	/**
	 * Holds the gallery item's image and its sizing container, kept as the convertView tag so
	 * recycled views skip findViewById.
	 */
	class ViewHolder {
		RoundImageViewByXfermode image;
		RelativeLayout imageRel;
	}

	/**
	 * Index of the enlarged gallery item, 0 at start; after changing it, the gallery adapter must
	 * be notified before the sizes are redrawn.
	 */
	public int selectNum = 0;
}

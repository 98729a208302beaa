/*
 * Shows the family members (contacts) of the user's devices and lets the user switch device, add,
 * delete and re-sync contacts. Each onResume loads the device list, and updateDevicesUi fills the
 * gallery with one head image per device and selects the stored device. That selection loads the
 * device's contacts through getContactsList, and parseCantactList puts them into the swipe list.
 * The Volley queue and bitmap cache are shared by all requests and both adapters. The deviceId and
 * gourpId fields carry the current selection between these steps and the add, delete and sync
 * actions.
 */
package com.midalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.http.imageload.BitmapCache;
import com.midalor.modle.Device;
import com.midalor.modle.FamilyMember;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.RoundImageViewByXfermode;
import com.midalor.view.swipemenulistview.SwipeMenu;
import com.midalor.view.swipemenulistview.SwipeMenuCreator;
import com.midalor.view.swipemenulistview.SwipeMenuItem;
import com.midalor.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设备－家庭成员
 */
public class MyFamilyMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for every LogUtil and Log call in this screen.
     */
    private static final String TAG = "BabyCareSetContactsActivity";
    private ViewTitleBar viewtitle_set_contacts;
    private Button bt_add_contacts;//添加家庭成员

    private SwipeMenuListView listv_set_contacts;
    /**
     * This same list object is handed to AdapterParentList in init and then cleared and refilled
     * in place, so the adapter always sees the current contacts.
     */
    private ArrayList<FamilyMember> mList = new ArrayList<FamilyMember>();
    private AdapterParentList mAdapter;

    private LinearLayout rl_set_contacts_update;
    private ImageView imagev_update_contacts;

    /**
     * One queue carries the device, contact, sync and delete requests and every head-image load;
     * onDestroy stops it.
     */
    private RequestQueue mRequestQueue;
    private Animation operatingAnim;//动画对象

    private SharedPreferences sp;
    /**
     * Starts as the stored last device and is overwritten whenever the gallery selection changes,
     * so later reloads reselect that device.
     */
    private String deviceId;
    private String userId;
    private String device_userId;
    /**
     * Group of the shown contacts, taken from the first contact; it is null before any contacts
     * load and after an empty contact list.
     */
    private String gourpId;

    /**
     * Shared by the ImageLoader built in each adapter's getView, so reused rows do not refetch
     * images already in the cache.
     */
    private BitmapCache mBitmapCache;
    private List<Device> babyList = new ArrayList<Device>();
    /**
     * Kept parallel to babyList: entry i is the face image URL of device i, so gallery positions
     * index both lists.
     */
    private List<String> imageUrlList = new ArrayList<String>();
    private GalleryAdapter galleryAdapter;

    private Gallery gallery_baby_care;
    private ImageView imagev_horlistview_baby_icon_left;
    private ImageView imagev_horlistview_baby_icon_right;
    private TextView tv_horlistview_baby_name;
    private RelativeLayout item_set_contacts_baby;

    /**
     * Gallery position drawn large and in colour; GalleryAdapter draws every other position small
     * and grey.
     */
    public int selectNum = 0;

    /**
     * Request code for the add-contact screen; onActivityResult does not read the result.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_member_layout);

        // The stored device id and user id decide what onResume loads; an empty user id means
        // nothing is fetched.
        sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        deviceId = sp.getString("last_device_id", "");
        userId = sp.getString("userid", "");

        // Creates the queue and cache before init, because init's adapters capture both for their
        // image loads.
        mRequestQueue = Volley.newRequestQueue(this);
        mBitmapCache = new BitmapCache();
        init();
    }

    private void init() {
        viewtitle_set_contacts = (ViewTitleBar) findViewById(R.id.viewtitle_set_contacts);
        viewtitle_set_contacts.setCancleListen(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyFamilyMemberActivity.this.finish();
            }
        });

        bt_add_contacts = (Button) findViewById(R.id.bt_add_contacts);
        // Sizes the add button to 70% of the screen width, e.g. a 1080 px wide screen gives a 756
        // px button.
        bt_add_contacts.getLayoutParams().width = (int) (AndroidUtil.getScreenWidth(MyFamilyMemberActivity.this) * 0.7);
        bt_add_contacts.setOnClickListener(MyFamilyMemberActivity.this);

        listv_set_contacts = (SwipeMenuListView) findViewById(R.id.listv_set_contacts);
        // Assigned again before the adapter is built, so the adapter and this field share one list
        // object.
        mList = new ArrayList<FamilyMember>();
        mAdapter = new AdapterParentList(MyFamilyMemberActivity.this, mList);
        listv_set_contacts.setAdapter(mAdapter);

        // Each swipe menu gets two 90 dp items in a fixed order: delete first (index 0), then
        // cancel (index 1).
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyFamilyMemberActivity.this);
                deleteItem.setBackground(R.color.red);
                deleteItem.setTitle(R.string.watch_set_delete);
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
                SwipeMenuItem cancleItem = new SwipeMenuItem(MyFamilyMemberActivity.this);
                cancleItem.setBackground(R.color.light_gray);
                cancleItem.setTitle(R.string.cancel);
                cancleItem.setWidth(dp2px(90));
                cancleItem.setTitleSize(18);
                cancleItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(cancleItem);
            }
        };

        listv_set_contacts.setMenuCreator(creator);
        listv_set_contacts.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index follows the order in which the creator added the items, so 0 is delete
                // and 1 is cancel.
                switch (index) {
                    case 0:
                        // Volley sends no body with a DELETE: the ids go in the path, as the other screens send them
                        String url = "http://server.example:8090/hm/user/cwatch/contactList/" + userId + "/" + gourpId + "/" + mList.get(position).userId;
                        // The same three ids are also passed as a map for the request helper, next
                        // to the ids already placed in the URL.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("deleteUserId", mList.get(position).userId);
                        params.put("groupId", gourpId);
                        deleteContacts(url, params);
                        break;

                    case 1:
                        ToastUtil.showToast(MyFamilyMemberActivity.this, getResources().getString(R.string.cancel), 3000);
                        break;
                }
            }
        });
        listv_set_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                ToastUtil.showToast(MyFamilyMemberActivity.this, "点击了" + postion, 3000);
            }
        });

        imagev_update_contacts = (ImageView) findViewById(R.id.imagev_update_contacts);
        rl_set_contacts_update = (LinearLayout) findViewById(R.id.rl_set_contacts_update);
        rl_set_contacts_update.setOnClickListener(MyFamilyMemberActivity.this);
        // Rotation played on the refresh icon while a contact sync is in flight; the linear
        // interpolator keeps the spin speed even.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.update_time_rotate_anime);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        imagev_horlistview_baby_icon_left = (ImageView) findViewById(R.id.imagev_horlistview_baby_icon_left);
        imagev_horlistview_baby_icon_left.setOnClickListener(this);
        imagev_horlistview_baby_icon_right = (ImageView) findViewById(R.id.imagev_horlistview_baby_icon_right);
        imagev_horlistview_baby_icon_right.setOnClickListener(this);
        tv_horlistview_baby_name = (TextView) findViewById(R.id.tv_horlistview_baby_name);
        gallery_baby_care = (Gallery) findViewById(R.id.gallery_baby_care);
        // The gallery adapter starts on the empty imageUrlList, which updateDevicesUi fills once
        // devices arrive.
        galleryAdapter = new GalleryAdapter(this, imageUrlList);
        gallery_baby_care.setAdapter(galleryAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads devices on every return to this screen, including after the add-contact screen
        // closes, which sets off the rest of the loading chain.
        if (!TextUtils.isEmpty(userId)) {
            getDeviceList(userId);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so that queued requests stop being processed after the screen is gone.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_add_contacts:
                Intent add_intent = new Intent();
                add_intent.setClass(MyFamilyMemberActivity.this, BabyCareEditContactsActivity.class);
                // Passes the current group id, which is still null if no contacts have loaded for
                // the selected device.
                add_intent.putExtra(BabyCareEditContactsActivity.INTENT_GROUIPID, gourpId);
                startActivityForResult(add_intent, REQUEST_CODE);
                break;

            case R.id.rl_set_contacts_update:
                updateConstacts();
                break;
        }
    }

    /**
     * 获取设备信息
     *
     * @param userId
     */
    public void getDeviceList(String userId) {
        // Sends a GET for the user's devices with an empty parameter map; the user id goes in the
        // path.
        Map<String, String> params = new HashMap<String, String>();
        JsonRequest<JSONArray> request = VolleyJsonUtil.createJsonArrayRequest(Request.Method.GET,
                "http://server.example:8090/hm/user/deviceList/" + userId, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        LogUtil.d(TAG, "response = " + response);
                        int len = response.length();
                        try {
                            // Parses into a local list first, so a JSONException on any item
                            // leaves babyList and the gallery as they were.
                            List<Device> list = new ArrayList<Device>();
                            for (int i = 0; i < len; i++) {
                                JSONObject item = response.getJSONObject(i);
                                LogUtil.d(TAG, "item = " + item);

                                Device device = new Device();
                                // userId and deviceId arrive as numbers and are stored as strings,
                                // so they can be compared with the string deviceId and put into
                                // URLs.
                                device.userId = item.getInt("userId") + "";
                                device.deviceId = item.getInt("deviceId") + "";
                                device.deviceCode = item.getString("deviceCode");
                                device.userName = item.getString("userName");
                                device.deviceName = item.getString("deviceName");
                                device.mobilePhone = item.getString("mobilePhone");
                                device.deviceModel = item.getString("deviceModel");

                                list.add(device);
                            }
                            // An empty device list keeps the devices shown before; only a
                            // non-empty result replaces babyList and redraws the gallery.
                            if (list.size() > 0) {
                                babyList.clear();
                                babyList.addAll(list);
                                updateDevicesUi(babyList);
                            }

                        } catch (JSONException e) {
                            // A missing or mistyped field in any item ends up here, and the whole
                            // response is dropped.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, "error = " + error);
            }
        });
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Builds one face image URL per device, wires the gallery's selection and click handling, then
     * selects the stored device so its contacts load.
     */
    private void updateDevicesUi(final List<Device> list) {
        int size = list.size();
        LogUtil.d(TAG, "babyList = " + size);
        // 获取设备后更新小孩列表
        if (list != null && list.size() > 0) {
            imageUrlList.clear();
            // Each URL is built from the device's userId, so the gallery shows one image per
            // device in device-list order.
            for (Device device : babyList) {

                String imageurl = "http://server.example:8090/hm/user/faceimg/" + device.userId
                        + "/2";
                LogUtil.d(TAG, "imageurl = " + imageurl);
                imageUrlList.add(imageurl);
            }
            // setData also notifies the gallery, so it redraws with the new URLs.
            galleryAdapter.setData(imageUrlList);
            gallery_baby_care.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // 在此处我们对中间获得焦点的视图进行伸缩以显示“画廊”效果
                    selectNum = position;
                    // Redraws the gallery so the new selectNum gets the large colour image and the
                    // other positions turn small and grey.
                    galleryAdapter.notifyDataSetChanged();
                    // Records the chosen device in the field, which getContactsList, the sync
                    // action and the reload after a delete all read.
                    deviceId = list.get(position).deviceId;

                    ToastUtil.showToast(MyFamilyMemberActivity.this, "select deviceId = " + deviceId, 3000);

                    // Each selection reloads the contact list for that device.
                    getContactsList(deviceId);
                    tv_horlistview_baby_name.setText(list.get(position).userName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    System.out.println("not");
                }
            });

            gallery_baby_care.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only moves the selection; the selection listener does the loading.
                    gallery_baby_care.setSelection(position);
                }
            });

            // Finds the stored device in babyList; with no break the last match wins, and the
            // value stays -1 when no device matches.
            int firstpotison = -1;
            for (int i = 0; i < babyList.size(); i++) {

                if (deviceId.equals(babyList.get(i).deviceId)) {
                    firstpotison = i;
                }
            }
            gallery_baby_care.setSelection(firstpotison);
        }
    }

    /**
     * 获取联系人列表
     *
     * @param deviceId
     */
    public void getContactsList(String deviceId) {
        LogUtil.d(TAG, "getContactsList  deviceId = " + deviceId);
        // An empty device id sends no request and shows a prompt that no device is selected.
        if (!TextUtils.isEmpty(deviceId)) {
            Map<String, String> params = new HashMap<String, String>();
            JsonRequest<JSONArray> request = VolleyJsonUtil.createJsonArrayRequest(Request.Method.GET,
                    "http://server.example:8090/hm/user/cwatch/contactList/" + deviceId, params,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            LogUtil.d(TAG, "getContactsList = " + response.toString());
                            // 解析数据
                            if (!TextUtils.isEmpty(response.toString())) {
                                // Empty arrays are still passed on, because parseCantactList
                                // clears the list for them.
                                parseCantactList(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d(TAG, "getContactsListerror = " + error.toString());
                }
            });
            if (mRequestQueue != null) {
                mRequestQueue.add(request);
            }
        } else {
            ToastUtil.showToast(this, "您还未选择设备", 3000);
        }
    }

    /**
     * 解析设备联系人列表
     *
     * @param jsonStr
     */
    private void parseCantactList(JSONArray jsonStr) {
        // No contacts: clears the list and the group id, so the add and delete actions carry no
        // group.
        if (jsonStr == null || jsonStr.length() <= 0) {
            mList.clear();
            gourpId = null;
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Clears in place, because the adapter holds this same list object.
        mList.clear();
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Converts the org.json array to text and re-parses it with Gson, so each element can be
        // mapped straight onto FamilyMember.
        JsonElement element = parser.parse(jsonStr.toString());
        if (element.isJsonArray()) {
            JsonArray jsonArray = element.getAsJsonArray();
            Iterator it = jsonArray.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                //json转java bean
                FamilyMember familyMember = gson.fromJson(e, FamilyMember.class);
                mList.add(familyMember);
            }

            // The group id is taken from the first contact only, so the add and delete actions use
            // one group for the whole list.
            gourpId = mList.get(0).groupId;
            LogUtil.d(TAG, "gourpId = " + gourpId);
            // setData here passes the same list object again, so the explicit notify is what
            // triggers the redraw.
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 数据适配器
     */
    class AdapterParentList extends BaseAdapter {
        private Activity mActivity;
        private ArrayList<FamilyMember> mList;
        private LayoutInflater mInflater;

        /**
         * Keeps the caller's list by reference, so changes the activity makes to it show up on the
         * next notify.
         */
        public AdapterParentList(Activity context, ArrayList<FamilyMember> list) {
            this.mActivity = context;
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference and does not notify; callers must call notifyDataSetChanged
         * themselves.
         */
        public void setData(ArrayList<FamilyMember> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int postion) {
            return mList != null ? mList.get(postion) : null;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View contentview, ViewGroup parent) {
            ViewHold temp_ViewHold;
            if (contentview == null) {
                // Inflates a row only when no recycled view is given; recycled rows reuse the
                // holder stored in their tag.
                contentview = mInflater.inflate(R.layout.view_set_contacts_item, null);
                temp_ViewHold = new ViewHold();
                temp_ViewHold.holdTextView = (TextView) contentview.findViewById(R.id.tv_contacts_name);
                temp_ViewHold.holdImageView = (RoundImageViewByXfermode) contentview.findViewById(R.id.imagev_contacts_icon);
                contentview.setTag(temp_ViewHold);
            } else {
                temp_ViewHold = (ViewHold) contentview.getTag();
            }
            // Shows the member's user name and, when present, loads the headImage URL into the
            // round icon.
            FamilyMember item = mList.get(postion);
            temp_ViewHold.holdTextView.setText(item.userName);
            // A new ImageLoader per row is light because it shares the activity's queue and
            // BitmapCache.
            ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                    temp_ViewHold.holdImageView, R.drawable.list_head_custom, R.drawable.list_head_custom);
            // Members with an empty headImage start no image request.
            if (!TextUtils.isEmpty(item.headImage)) {
                imageLoader.get(item.headImage, listener);
            }
            return contentview;
        }

        /**
         * Caches a row's name text and round icon so getView does not look them up on recycled
         * rows.
         */
        class ViewHold {
            TextView holdTextView;
            RoundImageViewByXfermode holdImageView;
        }

    }

    /**
     * gallery适配器
     */
    public class GalleryAdapter extends BaseAdapter {

        /**
         * Holds the face image URLs, one per device position.
         */
        public List<String> mList = null;
        public Context mContext = null;
        
        
        public GalleryAdapter(Context ctx, List<String> list) {
            mList = list;
            mContext = ctx;
            
            
        }

        /**
         * A null list counts as empty.
         */
        public int getCount() {
            if (null != mList)
                return mList.size();
            else
                return 0;
        }

        public Object getItem(int position) {
            if (null != mList)
                return mList.get(position);
            else
                return null;
            
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps the URL list and redraws the gallery at once.
         */
        public void setData(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        
        

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                // Inflates an item only when no recycled view is given; otherwise it reuses the
                // stored ViewHolder.
                convertView = View.inflate(mContext, R.layout.gallery_item_image_view, null);
                holder.image = (RoundImageViewByXfermode) convertView.findViewById(R.id.image_gallery_icon);
                holder.imageRel = (RelativeLayout) convertView.findViewById(R.id.rl_gallery_baby_icon);
                convertView.setTag(holder);
            
            } else {

                holder = (ViewHolder) convertView.getTag();
            
            }

            // Loads the position's face image through the shared queue and cache, with the same
            // placeholder for loading and for errors.
            ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
                    R.drawable.list_head_sb, R.drawable.list_head_sb);
            imageLoader.get(mList.get(position), listener);

            // Compares with the activity's selectNum, so the selection listener must update it
            // before it calls notifyDataSetChanged.
            if (selectNum == position) {
                // 伸缩图片大小
                holder.imageRel.getLayoutParams().width = getResources()
                        .getDimensionPixelSize(R.dimen.size_gallery_big_icon);
                holder.imageRel.getLayoutParams().height = getResources()
                        .getDimensionPixelSize(R.dimen.size_gallery_big_icon);
            }

            else {
                holder.imageRel.getLayoutParams().width = getResources()
                        .getDimensionPixelSize(R.dimen.size_gallery_small_icon);
                holder.imageRel.getLayoutParams().height = getResources()
                        .getDimensionPixelSize(R.dimen.size_gallery_small_icon);
                // 对图片进行灰度处理
                Drawable mDrawable = holder.image.getDrawable();
                // mutate() gives this drawable its own state, so the grey filter does not spread
                // to other drawables loaded from the same resource.
                mDrawable.mutate();
                ColorMatrix cm = new ColorMatrix();
                // A saturation of 0 makes the colour matrix map every pixel to grey.
                cm.setSaturation(0);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                mDrawable.setColorFilter(cf);
                holder.image.setImageDrawable(mDrawable);

            }

            return convertView;
        }

        

    }
    
    
    /**
     * Caches a gallery item's round image and its container; the container's size marks the
     * selected item.
     */
    class ViewHolder {
        RoundImageViewByXfermode image;
        RelativeLayout imageRel;
    }

    /**
     * Asks the server to sync the current device's contacts, and spins the refresh icon until the
     * request succeeds or fails.
     */
    public void updateConstacts() {

        // An empty device id does nothing: no animation, no request and no prompt.
        String deviceId = this.deviceId;

        if (!TextUtils.isEmpty(deviceId)) {
            if (mRequestQueue != null) {
                if (imagev_update_contacts != null && operatingAnim != null) {
                    // Clears an animation that has already started, so repeated taps start the
                    // spin again.
                    if (operatingAnim.hasStarted()) {
                        imagev_update_contacts.clearAnimation();
                    }
                    imagev_update_contacts.startAnimation(operatingAnim);
                }

                // Sends a POST with the device id in the path and an empty parameter map; the
                // contact list is not reloaded afterwards.
                String call_httpUrl = "http://server.example:8090/hm/device/cwatch/synchrocontact/" + deviceId;
                Map<String, String> params = new HashMap<String, String>();
                JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(Request.Method.POST, call_httpUrl, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Both the success and error callbacks stop the spin, so the icon
                                // never keeps turning after the request ends.
                                if (imagev_update_contacts != null && operatingAnim != null && operatingAnim.hasStarted()) {
                                    imagev_update_contacts.clearAnimation();
                                }

                                Log.d(TAG, "response = " + response);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (imagev_update_contacts != null && operatingAnim != null && operatingAnim.hasStarted()) {
                            imagev_update_contacts.clearAnimation();
                        }
                        Log.d(TAG, "error = " + error);
                    }
                });
                mRequestQueue.add(jsonRequest);
            }
        }
    }

    /**
     * Converts dp to pixels for the current screen density, cutting off any fraction, e.g. 90 dp
     * at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Sends the delete request built by the swipe menu, and on success refreshes the list from the
     * server instead of removing the row here.
     */
    private void deleteContacts(String url, Map<String, String> params) {
        JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(
                Request.Method.DELETE,
                url,
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG,
                                "deleteContacts = " + response.toString());
                        // Reloads the contacts of the selected device, which also resets gourpId
                        // from the new first contact or to null if none remain.
                        getContactsList(deviceId);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed delete is only logged; the list keeps showing the contact.
                        LogUtil.d(TAG,
                                "deleteContactserror = " + error.toString());

                    }
                });
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

}

/*
 * Shows the bound device's geofences as a grid grouped into home, school and custom tiles, and
 * lets the host react when a tile is picked. Each onResume asks DeviceService for the fence list.
 * The service's messages arrive in the handler, which converts each NewFenceInfo into a Fence and
 * calls initFence to group them, add placeholder tiles and bind a new AdapterGridFence. A tap
 * passes the tile's Fence to OnFenceGridClickCallback. A long press puts the adapter into edit
 * mode so that delete icons appear; a delete request's success message triggers a new fetch, which
 * rebuilds the grid. The fragment removes itself from its manager whenever it pauses.
 */
package com.midalor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.Fence;
import com.midalor.modle.NewFenceInfo;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:创建围栏界面
 */
public class CreateFenceFragment extends BaseFragment {
    private ViewTitleBar viewtitle_create_fence;
    private GridView gridview_create_fence;
    private static final String TAG = "CreateFenceFragment";
    /**
     * Refilled from scratch by every fence-list message and then passed to initFence.
     */
    private ArrayList<Fence> mFences = new ArrayList<Fence>();
    private Activity activity;
    private OnFenceGridClickCallback mCallback;
    private SharedPreferences sp;
    private DeviceService deviceService;
    private AdapterGridFence mAdapter;

    @Override
    public void onAttach(Activity activity) {
        // Kept for preferences, string lookups, toasts and finishing the screen; it is set before
        // onCreateView, which needs it.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and the service are created here, so getFenceList in onResume depends on
        // this view having been created.
        sp = activity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        // The service reports its results as messages to the handler declared further down.
        deviceService = new DeviceService(handler);
        View view = inflater.inflate(R.layout.fragment_create_fence_layout, container, false);
        viewtitle_create_fence = (ViewTitleBar) view.findViewById(R.id.viewtitle_create_fence);
        viewtitle_create_fence.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel on the title bar closes the whole host activity.
                activity.finish();
            }
        });
        gridview_create_fence = (GridView) view.findViewById(R.id.gridview_create_fence);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the grid reflects any fences changed elsewhere.
        getFenceList();
    }

    public void setFenceGridClickCallback(OnFenceGridClickCallback callback) {
        mCallback = callback;
    }

    /**
     * 初始化创建围栏的界面
     */
    private ArrayList<Fence> initFence(ArrayList<Fence> list) {
        ArrayList<Fence> mList = new ArrayList<Fence>();
        if (list == null || list.size() == 0) {
            Fence fence = new Fence();
            fence.type = 1;
            fence.fenceName = activity.getString(R.string.home);
            Fence fence1 = new Fence();
            fence1.type = 2;
            fence1.fenceName = activity.getString(R.string.school);
            Fence fence2 = new Fence();
            fence2.type = 3;
            fence2.fenceName = activity.getString(R.string.custom);
            mList.add(fence);
            mList.add(fence1);
            mList.add(fence2);
        } else {
            if (list != null && list.size() > 0) {
                ArrayList<Fence> home_list = new ArrayList<Fence>();
                ArrayList<Fence> school_list = new ArrayList<Fence>();
                ArrayList<Fence> custom_list = new ArrayList<Fence>();
                Iterator<Fence> i = list.iterator();
                while (i.hasNext()) {
                    Fence fence = i.next();
                    if (activity.getString(R.string.home).equals(fence.fenceName)
                            || "Home".equals(fence.fenceName) || "家".equals(fence.fenceName)) {
                        // The type is written onto the incoming Fence objects themselves, and
                        // getView uses it to pick the icon.
                        fence.type = 1;
                        home_list.add(fence);
                    } else if (activity.getString(R.string.school).equals(fence.fenceName)
                            || "School".equals(fence.fenceName) || "学校".equals(fence.fenceName)) {
                        fence.type = 2;
                        school_list.add(fence);
                    } else {
                        fence.type = 3;
                        custom_list.add(fence);
                    }
                }
                if (home_list.size() > 0) {
                    mList.addAll(home_list);
                } else {
                    Fence fence = new Fence();
                    fence.type = 1;
                    fence.fenceName = activity.getString(R.string.home);
                    mList.add(fence);
                }
                if (school_list.size() > 0) {
                    mList.addAll(school_list);
                } else {
                    Fence fence = new Fence();
                    fence.type = 2;
                    fence.fenceName = activity.getString(R.string.school);
                    mList.add(fence);
                }
                if (custom_list.size() > 0) {
                    mList.addAll(custom_list);
                    // A custom tile is appended whether or not custom fences exist, so it always
                    // ends the grid.
                    Fence fence = new Fence();
                    fence.type = 3;
                    fence.fenceName = activity.getString(R.string.custom);
                    mList.add(fence);
                } else {
                    Fence fence = new Fence();
                    fence.type = 3;
                    fence.fenceName = activity.getString(R.string.custom);
                    mList.add(fence);
                }
            }
        }
        // A new adapter starts with edit mode off, so every rebuild, including the one after a
        // delete, hides the delete icons.
        mAdapter = new AdapterGridFence(activity, mList);
        gridview_create_fence.setAdapter(mAdapter);
        gridview_create_fence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int postion, long id) {
                if (mCallback != null) {
                    // Placeholder tiles are passed to the host as well; only their type and name
                    // are filled in here.
                    Fence fence = (Fence) mAdapter.getItem(postion);
                    mCallback.onSelectcallBack(fence);
                }
            }
        });
        gridview_create_fence.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Turns on delete icons for every tile; returning true stops the long press from
                // also counting as a click.
                mAdapter.setIsEdit(true);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        return mList;
    }

    /**
     * 围栏网格的适配器
     */
    class AdapterGridFence extends BaseAdapter {
        private Context mContext;
        private ArrayList<Fence> mList;
        private LayoutInflater mInflater;
        private boolean mIsEdit = false;
        private int deletePosition = -1;

        public AdapterGridFence(Context context, ArrayList<Fence> list) {
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setIsEdit(boolean isEdit) {
            mIsEdit = isEdit;
        }

        public void setDeletePosition(int postion) {
            deletePosition = postion;
        }

        public int getDeletePosition() {
            return deletePosition;
        }

        /**
         * Removes by index from the same list that initFence returned, then redraws.
         */
        public void remove(int postion) {
            if (mList != null) {
                mList.remove(postion);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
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

        /**
         * Overwritten on every getView call; the delete listener uses the final local temp_fence,
         * so each icon deletes its own tile's fence.
         */
        ImageView temp_delete_icon;
        TextView temp_textView;
        ImageView temp_imageView;

        @Override
        public View getView(final int postion, View contentView, ViewGroup arg2) {
            // Inflates a new tile on every call rather than reusing contentView.
            View view1 = mInflater.inflate(R.layout.item_grid_fence, null);
            temp_textView = (TextView) view1.findViewById(R.id.tv_item_grid_fence);
            temp_imageView = (ImageView) view1.findViewById(R.id.imagev_item_grid_fence);
            // Makes the icon square at a quarter of the screen width, so a 1080-pixel-wide screen
            // gives 270 by 270.
            temp_imageView.getLayoutParams().width = AndroidUtil.getScreenWidth(mContext) / 4;
            temp_imageView.getLayoutParams().height = AndroidUtil.getScreenWidth(mContext) / 4;
            temp_delete_icon = (ImageView) view1.findViewById(R.id.image_fence_item_delete);
            final Fence temp_fence = mList.get(postion);
            temp_textView.setText(temp_fence.fenceName);
            if (mIsEdit) {
                temp_delete_icon.setVisibility(View.VISIBLE);
                temp_delete_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteFence(temp_fence);
                    }
                });
            } else {
                temp_delete_icon.setVisibility(View.INVISIBLE);
            }
            // Types 1, 2 and 3 choose the family, school and add-custom drawables; any other value
            // keeps the layout's default image.
            switch (temp_fence.type) {
                case 1:
                    temp_imageView.setImageResource(R.drawable.family);
                    break;
                case 2:
                    temp_imageView.setImageResource(R.drawable.school);
                    break;
                case 3:
                    temp_imageView.setImageResource(R.drawable.add_custom);
                    break;
            }
            return view1;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles two service messages: a fetched fence list, which rebuilds the grid, and a
            // finished delete, which fetches again.
            switch (msg.what) {
                // 围栏列表获取成功
                case DeviceService.MESSAGE_FENCE_LIST:
                    // Unchecked cast; the fence-list message is expected to carry a List of
                    // NewFenceInfo in obj.
                    List<NewFenceInfo> fenceInfos = (List<NewFenceInfo>) msg.obj;
                    mFences.clear();
                    Fence f;
                    NewFenceInfo newFenceInfo;
                    // The update clause adds f after the body has filled it, so each NewFenceInfo
                    // yields exactly one Fence.
                    for (Iterator i = fenceInfos.iterator(); i.hasNext(); mFences.add(f)) {
                        newFenceInfo = (NewFenceInfo) i.next();
                        f = new Fence();
                        f.geofenceID = newFenceInfo.id;
                        f.fenceName = newFenceInfo.name;
                        // Location is read as "longitude,latitude", so "113.9,22.5" gives lng
                        // "113.9" and lat "22.5". A value without a comma makes splits[1] throw.
                        String[] splits = newFenceInfo.location.split(",");
                        f.lng = splits[0];
                        f.lat = splits[1];
                        // Concatenating with "" turns the radius into its string form.
                        f.radius = newFenceInfo.radius + "";
                        f.createTime = newFenceInfo.createDate;
                    }
                    initFence(mFences);
                    break;
                // 围栏删除成功
                case DeviceService.MESSAGE_DELETE_FENCE:
                    ToastUtil.showToast(activity, R.string.deletefence_success, 3000);
                    // Fetching again rebuilds the grid without the deleted fence, with edit mode
                    // off.
                    getFenceList();
                    break;
                default:
                    break;
            }
        }
    };

    private void getFenceList() {
        // The stored id only decides whether a device is bound; the request itself passes
        // HeremiCommonConstants.DEVICE_ID.
        String deviceId = sp.getString("last_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            deviceService.getDeviceFenceList(HeremiCommonConstants.DEVICE_ID);
        } else {
            ToastUtil.showToast(activity, R.string.babycare_set_hint_bind_device, 3000);
        }
    }

    private void deleteFence(Fence fence) {
        String deviceId = sp.getString("last_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            // Deletes by the fence's geofenceID as a string; the result arrives as
            // MESSAGE_DELETE_FENCE.
            deviceService.deleteFence(fence.geofenceID + "");
        } else {
            ToastUtil.showToast(activity, R.string.babycare_set_hint_bind_device, 3000);
        }
    }

    /**
     * Implemented by the host to receive the Fence behind a tapped tile, placeholders included.
     */
    public interface OnFenceGridClickCallback {
        public void onSelectcallBack(Fence fence);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this != null) {
            // Removes this fragment as soon as it pauses, so it does not come back by itself when
            // the screen resumes.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}

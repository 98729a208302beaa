/*
 * Lists the user's devices and opens the details page for a tapped one. Each onResume asks
 * DeviceService for the list. The reply comes back through handler and is wrapped in a new
 * DeviceSetAdapter. A tap reads the Device stored as the row view's tag and shows
 * MySetDeviceInfoFragment with it under "device_info", pushed on the back stack. The title bar's
 * confirm button opens AddWatchActivity.
 */
package com.midalor.fragment.myset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midalor.R;
import com.midalor.activity.lang.AddWatchActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.adapter.DeviceSetAdapter;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Device;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;

import java.util.List;

public class MySetDeviceSetFragment extends BaseFragment {
	public static final int MESSAGE_DEVICE_LIST = 1;

	private Activity activity;
	private ListView mListView;
	/**
	 * Created in onAttach with handler, before onResume requests the list.
	 */
	private DeviceService deviceService;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		deviceService = new DeviceService(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The list is built in code instead of inflated, with a 0.5dp divider in the fen_ge_xian
		// color.
		mListView = new ListView(activity);
		mListView.setDividerHeight(AndroidUtil.dipToPx(activity, 0.5f));
		ColorDrawable division = new ColorDrawable(getResources().getColor(R.color.fen_ge_xian));
		mListView.setDivider(division);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A single details fragment per listener, reused for every tap with new arguments.
			private MySetDeviceInfoFragment deviceInfoFragment;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Relies on DeviceSetAdapter storing each row's Device as the row view's tag.
				Device device = (Device) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("device_info", device);
				if (deviceInfoFragment == null) {
					deviceInfoFragment = new MySetDeviceInfoFragment();
				}
				deviceInfoFragment.setArguments(bundle);

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
				transaction.replace(R.id.fl_content, deviceInfoFragment, "device_info");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		return mListView;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Requested on every resume, so the list is refreshed after returning from adding a watch
		// or from a details page.
		deviceService.getDeviceList();// 获取设备列表
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.my_devices));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			((BaseFragmentActivity) activity).setTitleBarSureType(6, new BaseFragmentActivity.SureTitleClickListener() {

				@Override
				public boolean onClick() {
					Intent intent = new Intent(activity, AddWatchActivity.class);
					getActivity().startActivity(intent);
					return false;
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DeviceService.MESSAGE_DEVICE_LIST:
				List<Device> devices = (List<Device>) msg.obj;
				// Each reply builds a new adapter, replacing the whole list rather than updating
				// it.
				DeviceSetAdapter adapter = new DeviceSetAdapter(devices);
				mListView.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
}

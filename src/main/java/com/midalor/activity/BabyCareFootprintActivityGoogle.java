/*
 * Shows one day of a device's location history on a Google map and replays it point by point.
 * onCreate asks DeviceService for today's history, and the service answers through this activity's
 * handler in batches. The batches collect in locationInfos until a short batch arrives; freshUI
 * then draws markers and a polyline and enables the seek bar. The seek bar's progress is the
 * shared cursor: every change calls moveToPoint, and the handler's self-rescheduling message 0
 * advances it by one while isPlaying is set. A date picked in the calendar or with the arrows goes
 * through clickCallback, which resets the cursor and fetches that day.
 */
package com.midalor.activity;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.DeviceHistoryLocations;
import com.midalor.modle.Position;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.PopWindowCalendar;
import com.midalor.view.calendar.CustomDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备足迹
 */
public class BabyCareFootprintActivityGoogle extends BaseFragmentActivity
		implements View.OnClickListener, PopWindowCalendar.OnCalendarCallback, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {

	private static final String TAG = "BabyCareFootprintActivityGoogle";
	/**
	 * These are not milliseconds: each value feeds the handler delay 20 * 2^(v/100*5), so 80 gives
	 * 20*16 = 320 ms per point, 50 about 113 ms and 20 gives 40 ms; the larger constant replays
	 * slower.
	 */
	private static final int SPEED_1 = 80;
	private static final int SPEED_2 = 50;
	private static final int SPEED_3 = 20;
	/**
	 * SPEEDS, SPEEDS_RES and SPEED_TEXTS are read with the same index, speed % 3, so they must
	 * keep the same length and order.
	 */
	private static final int SPEEDS[] = { SPEED_1, SPEED_2, SPEED_3 };
	private static final int SPEEDS_RES[] = { R.drawable.speed1, R.drawable.speed2, R.drawable.speed3 };
	private static final String[] SPEED_TEXTS = { "1", "2", "3" };

	private boolean isFirst = true;

	private SharedPreferences sp;
	/**
	 * 视图定义部分
	 */
	private ViewTitleBar viewtitle_foot_print; // 标题栏
	private SeekBar seekb_foot_progress; // 播放进度条
	private CheckBox checkb_play_print; // 播放或者暂停按钮
	private TextView tv_play_velocity; // 播放速度
	private ImageView imagev_calendar_back; // 往前一天
	private ImageView imagev_calendar_next; // 往后一天
	private TextView tv_calendar_date; // 显示日期
	private LinearLayout ll_week_text; // 年月日栏下方的线，以及星期x
	private LinearLayout ll_show_canlendar;// 显示日期选择器

	private SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd"); // 日期格式

	private boolean isPlaying; // 是否正在播放
	/**
	 * Counts taps on the speed label and is only ever used modulo the array length; 0 selects
	 * SPEED_1, the slowest step.
	 */
	private int speed = 0; // 播放速度默认值
	/**
	 * Accumulates every batch for queryDay; once freshUI has run, index i here matches marker i in
	 * listMarker and seek bar position i.
	 */
	private List<DeviceHistoryLocations.LocationInfo> locationInfos = new ArrayList<DeviceHistoryLocations.LocationInfo>();
	private String queryDay; // 要查询的日期

	private GoogleMap googleMap; // 地图对象
	private List<Position> list;
	/**
	 * Markers in drawing order; each marker's snippet holds its own index as text, which
	 * onMarkerClick parses back.
	 */
	private List<Marker> listMarker;
	/**
	 * Marker whose info window is reopened after every camera change.
	 */
	private Marker markerBaby;

	private DeviceService deviceService;

	/**
	 * Last progress reported by the seek bar, restored when play is pressed again and reset to 0
	 * on a date change.
	 */
	private int mSeekprogress;
	private boolean seek_enable;
	private Thread playThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_footprint_google_layout);

		sp = this.getSharedPreferences("preferences_key", MODE_PRIVATE);

		// The service posts its results to this activity's handler, so history batches are handled
		// on the main thread.
		deviceService = new DeviceService(handler);
		list = new LinkedList<Position>();
		listMarker = new LinkedList<Marker>();

		initView();
		// Starts with today in yyyy-MM-dd, which is both displayed and used as the first query.
		String time = sdf_2.format(new Date(System.currentTimeMillis()));
		tv_calendar_date.setText(time);
		queryDay = time;
		getData(time);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		try {
			if (googleMap == null) {
				// getMap can return null while the map is not ready; setUpMap is then skipped, and
				// googleMap stays null so the next onResume tries again.
				googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.foot_print_map))
						.getMap();
				UiSettings uisettings = googleMap != null ? googleMap.getUiSettings() : null;
				if (uisettings != null) {
					uisettings.setZoomControlsEnabled(false);
				}
				// Check if we were successful in obtaining the map.
				if (googleMap != null) {
					setUpMap();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setUpMap() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setOnMyLocationChangeListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnCameraChangeListener(this);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Turns on the own-location dot; onPause turns it off again.
		googleMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Starts the playback tick; message 0 reschedules itself, so it runs for the whole resumed
		// period whether or not isPlaying is set.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the tick loop so that nothing advances while the activity is paused.
		handler.removeMessages(0);
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}

		if (playThread != null) {
			playThread.interrupt();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		viewtitle_foot_print = (ViewTitleBar) findViewById(R.id.viewtitle_foot_print);
		viewtitle_foot_print.setCancleListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		imagev_calendar_back = (ImageView) findViewById(R.id.imagev_calendar_back);
		imagev_calendar_back.setOnClickListener(this);
		imagev_calendar_next = (ImageView) findViewById(R.id.imagev_calendar_next);
		imagev_calendar_next.setOnClickListener(this);
		tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
		ll_week_text = (LinearLayout) findViewById(R.id.ll_week_text);
		ll_show_canlendar = (LinearLayout) findViewById(R.id.ll_show_canlendar);
		ll_show_canlendar.setOnClickListener(this);
		seekb_foot_progress = (SeekBar) findViewById(R.id.seekb_foot_google_progress);
		seekb_foot_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires on programmatic setProgress, so the handler's ticks and onMarkerClick
				// both move the camera through here.
				moveToPoint(progress);
				mSeekprogress = progress;
			}
		});
		// Stays disabled until freshUI has points to scrub over.
		seek_enable = false; // 先设置不可点击
		seekb_foot_progress.setEnabled(seek_enable);

		checkb_play_print = (CheckBox) findViewById(R.id.checkb_play_print);
		checkb_play_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPlaying = true;
					// At position 0 the max is set again to the last index; for example, 120
					// points give a max of 119.
					if (mSeekprogress == 0) {
						seekb_foot_progress.setProgress(mSeekprogress);
						seekb_foot_progress.setMax(locationInfos.size() - 1);
						seek_enable = true;
						seekb_foot_progress.setEnabled(true);
					} else {
						seekb_foot_progress.setProgress(mSeekprogress);
						seek_enable = true;
						seekb_foot_progress.setEnabled(true);
					}
				} else {
					isPlaying = false;
				}
			}
		});

		tv_play_velocity = (TextView) findViewById(R.id.tv_play_velocity);
		tv_play_velocity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: from 0, a first tap gives 1, which selects SPEED_2 (about 113 ms per
				// step) with label 2; a third tap wraps back to index 0.
				speed = speed + 1;
				int position = speed % SPEEDS_RES.length;
				tv_play_velocity.setBackgroundResource(SPEEDS_RES[position]);
				tv_play_velocity.setText(SPEED_TEXTS[position]);
			}
		});

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_show_canlendar:
			// 显示日历
			PopWindowCalendar calendar = new PopWindowCalendar(BabyCareFootprintActivityGoogle.this);
			calendar.setOnCalendarCallback(this);
			calendar.showAsDropDown(ll_week_text, 0, 0);
			break;
		case R.id.imagev_calendar_back:
		case R.id.imagev_calendar_next:
			// 往前一天 / 往后一天：与在日历中选中那天一样加载
			clickCallback(CustomDate.fromDate(AndroidUtil.getDateAfter(AndroidUtil.toDate(queryDay), id == R.id.imagev_calendar_back ? -1 : 1)));
			break;
		}

	}

	/**
	 * 查询历史位置
	 * 
	 */
	private void getData(String day) {
		// Only checks that a device id is stored; the id is not passed on, only the day.
		String deviceid = sp.getString("last_device_id", "");
		if (!TextUtils.isEmpty(deviceid))
			deviceService.getHistoryLocation(day);
	}

	private void freshUI() {
		LogUtil.i(TAG, locationInfos.toString());
		// the day drawn before goes, so that listMarker's indexes are this day's points
		googleMap.clear();
		listMarker.clear();
		List<LatLng> decode = new ArrayList<LatLng>();
		for (int i = 0; i < locationInfos.size(); i++) {
			decode.add(new LatLng(locationInfos.get(i).loc[0], locationInfos.get(i).loc[1]));
			MarkerOptions mp = new MarkerOptions();
			mp.position(new LatLng(locationInfos.get(i).loc[0], locationInfos.get(i).loc[1]));
			String type = locationInfos.get(i).type;
			String viewText = locationInfos.get(i).reportedDate;
			mp.title(viewText);
			Marker marker = googleMap.addMarker(mp);
			// The snippet carries index i so that a tapped marker can be mapped back to its point
			// and seek bar position.
			marker.setSnippet(String.valueOf(i));
			listMarker.add(marker);
		}
		// The polyline joins the points in list order; the camera then centres on the last point
		// at zoom 15.
		googleMap.addPolyline(new PolylineOptions().addAll(decode).color(getResources().getColor(R.color.title_color)));
		if (decode != null && decode.size() > 0) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(decode.get(decode.size() - 1), 15));
			seekb_foot_progress.setProgress(0);
			// Max is size - 1, so progress stays a valid index into both locationInfos and
			// listMarker.
			seekb_foot_progress.setMax(locationInfos.size() - 1);
			seek_enable = true;
			seekb_foot_progress.setEnabled(true);
		} else {
			// An empty result still clears the map, so the previous track is gone when the toast
			// appears.
			ToastUtil.showToast(this, R.string.there_is_no_data, 3000);
		}
	}

	private void moveToPoint(int index) {
		if (locationInfos.size() > 0) {
			// index must be below the list size; callers pass a progress bounded by size - 1 or a
			// marker's own index.
			LatLng p = new LatLng(locationInfos.get(index).loc[0], locationInfos.get(index).loc[1]);
			if (isFirst) {
				isFirst = false;
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
			} else {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
			}
			// Uses the same index as locationInfos, relying on freshUI having built listMarker
			// from that same list.
			markerBaby = listMarker.get(index);
			markerBaby.showInfoWindow();
		}
	}

	@Override
	public void onCameraChange(CameraPosition p) {
		if (markerBaby != null) {
			markerBaby.showInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map's default camera move and info window are
		// skipped and moveToPoint does both instead.
		if (Integer.parseInt(marker.getSnippet()) != -1) {
			moveToPoint(Integer.parseInt(marker.getSnippet()));
			seekb_foot_progress.setProgress(Integer.parseInt(marker.getSnippet()));
		}
		return true;
	}

	@Override
	public void clickCallback(CustomDate date) {
		tv_calendar_date.setText(date.toString());
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDay();
		// queryDay is also the base that the back and next arrows parse with AndroidUtil.toDate.
		queryDay = year + "-" + month + "-" + day;
		getData(queryDay);
		mSeekprogress = 0;
		// Progress returns to 0 and the bar stays disabled until the new day's data reaches
		// freshUI.
		seekb_foot_progress.setProgress(0);
		seek_enable = false;
		seekb_foot_progress.setEnabled(false);
	}

	@Override
	public void changeCallback(CustomDate date) {

	}

	@Override
	public void onMyLocationChange(Location arg0) {
	}

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	/**
	 * Created on the main thread, so the playback ticks and DeviceService results are both handled
	 * there and share the activity's fields.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 播放
				handler.removeMessages(0);
				if (seekb_foot_progress != null && isPlaying) {
					try {
						// At the last point progress stops advancing, but isPlaying stays set and
						// the loop keeps ticking.
						if (seekb_foot_progress.getProgress() < seekb_foot_progress.getMax()) {
							seekb_foot_progress.setProgress(seekb_foot_progress.getProgress() + 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 间隔为 20 * 2^(速度/100*5) 毫秒
				handler.sendEmptyMessageDelayed(0, (long) (20 * Math.pow(2, SPEEDS[speed % SPEEDS.length] / 100.0 * 5)));
				break;
			case DeviceService.MESSAGE_HISTORY_LOCATION:
				// 得到数据
				List<DeviceHistoryLocations.LocationInfo> temps = (List<DeviceHistoryLocations.LocationInfo>) msg.obj;
				LogUtil.i(TAG, String.valueOf(temps != null ? temps.size() : 0));
				if (temps != null) {
					// Batches are appended here; the list is cleared only by the new-day message.
					locationInfos.addAll(temps);
					// A batch of exactly 50 means more may follow, so the same day is requested
					// again; a shorter batch or a null batch ends the loop and draws everything.
					if (temps.size() == 50) {
						deviceService.getHistoryLocation(queryDay);
					} else {
						freshUI();
					}
				} else {// 没有取到数据
					freshUI();
				}
				break;
			case DeviceService.MESSAGE_HISTORY_LOCATION_NEW_DAY:
				// 清空
				locationInfos.clear();
				break;
			default:
				break;
			}
		}
	};
}

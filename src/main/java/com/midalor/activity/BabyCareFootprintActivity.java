/*
 * Shows a tracked device's location history for one day on an AMap 2D map and replays it point by
 * point. onCreate asks DeviceService for the current day, and each page of points comes back to
 * the handler. When the last page arrives, freshUI draws one marker per point and starts a walk
 * route search per consecutive pair; onWalkRouteSearched draws each returned route as its own
 * overlay. A seek bar indexes the points (locationInfos and listMarker share the same order), and
 * moving it centers the map on that point. A self-reposting handler tick advances the bar while
 * playback is checked, and the calendar popup or back/next arrows change queryDay and reload.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.DeviceHistoryLocations;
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
 * Registers itself for route search results, view clicks, calendar picks, camera moves, marker
 * clicks and map load; the empty overrides are only there to satisfy those interfaces.
 */
public class BabyCareFootprintActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener,
        View.OnClickListener, PopWindowCalendar.OnCalendarCallback, AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener {
    private static final String TAG = "BabyCareFootprintActivity";
    private MapView mMapView;
    private AMap mAMap;
    private boolean isFirst = true;
    private ImageView imagev_calendar_back, imagev_calendar_next, imagev_show_calendar;
    private TextView tv_calendar_date, tv_play_velocity;
    private CheckBox checkb_play_print;
    /**
     * Read on every handler tick: the tick keeps reposting itself regardless, but advances the
     * seek bar only while this is true.
     */
    private boolean isPlaying = false;
    private LinearLayout ll_week_text;
    private LinearLayout ll_show_canlendar;
    private SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd");
    private SeekBar seekb_foot_progress;
    /**
     * Last progress the seek bar reported, so that restarting playback resumes from that point;
     * clickCallback resets it to 0 for a new day.
     */
    private int mSeekprogress;
    /**
     * Mirrors the seek bar's enabled state: enabled once a day's points are loaded, disabled while
     * a new day is being fetched.
     */
    private boolean seek_enable;
    private RouteSearch routeSearch;
    private Marker markerBaby;
    private WalkRouteResult walkRouteResult;
    /**
     * Previous and current point while freshUI walks the list, used to build one route query per
     * consecutive pair.
     */
    LatLonPoint startPoint = null;
    LatLonPoint endPoint = null;
    /**
     * All points for queryDay, accumulated across pages; the seek bar progress, the marker
     * snippets and listMarker positions are all indexes into this list.
     */
    private List<DeviceHistoryLocations.LocationInfo> locationInfos = new ArrayList<DeviceHistoryLocations.LocationInfo>();
    private ViewTitleBar viewtitle_foot_print;
    private SharedPreferences sp;
    private DeviceService deviceService;
    /**
     * Day currently shown, in the form DeviceService is asked for and that the back/next arrows
     * parse to step one day.
     */
    private String queryDay;
    /**
     * Markers added by freshUI in the same order as locationInfos, so listMarker.get(i) is the
     * marker for point i.
     */
    private List<Marker> listMarker;
    // 0: advance playback by one point; 10: a page of history locations arrived; 11: reset the locations
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops any pending tick before posting the next one, so repeated
                    // sendEmptyMessage(0) calls (one per onResume) never leave two tick chains
                    // running.
                    handler.removeMessages(0);
                    if (seekb_foot_progress != null && isPlaying) {
                        try {
                            if (seekb_foot_progress.getProgress() < seekb_foot_progress.getMax()) {
                                seekb_foot_progress.setProgress(seekb_foot_progress.getProgress() + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The delay grows exponentially with the table value: for speed index 0 (80)
                    // it is 20·2^4 = 320 ms, for index 1 (50) 20·2^2.5 ≈ 113 ms, and for index 2
                    // (20) 20·2^1 = 40 ms, so each click on the speed button makes playback faster
                    // until it wraps back.
                    handler.sendEmptyMessageDelayed(0,
                            (long) (20 * Math.pow(2, (SPEEDS[speed % SPEEDS.length] / 100.0) * 5)));
                    break;
                case DeviceService.MESSAGE_HISTORY_LOCATION:
                    @SuppressWarnings("unchecked")
                    List<DeviceHistoryLocations.LocationInfo> temps = (List<DeviceHistoryLocations.LocationInfo>) msg.obj;
                    if (temps != null) {
                        // Pages are appended, not replaced, so a day with 120 points arrives as 50
                        // + 50 + 20 and is only drawn after the short last page.
                        locationInfos.addAll(temps);
                        // a full page of 50 means there may be more to fetch
                        if (temps.size() == 50) {
                            deviceService.getHistoryLocation(queryDay);
                        } else {
                            freshUI();
                        }
                    } else {
                        freshUI();
                    }
                    break;
                case DeviceService.MESSAGE_HISTORY_LOCATION_NEW_DAY:
                    locationInfos.clear();
                    break;
            }
        };
    };
    /**
     * Not delays themselves but inputs to the exponent in the tick delay; a smaller value means a
     * shorter delay.
     */
    private static final int SPEED_1 = 80;
    private static final int SPEED_2 = 50;
    private static final int SPEED_3 = 20;
    private static final int[] SPEEDS = new int[]{
            SPEED_1, SPEED_2, SPEED_3

    };
    private static final String[] SPEED_TEXTS = new String[]{
            "1", "2", "3"
    };
    private static final int[] SPEEDS_RES = new int[]{
            R.drawable.speed1, R.drawable.speed2, R.drawable.speed3

    };

    /**
     * Only ever incremented; every use takes it modulo the array length, so the three speeds
     * repeat in a cycle.
     */
    private int speed = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Starts, or restarts after onPause, the playback tick chain.
        handler.sendEmptyMessage(0);
        mMapView.onResume();
        // The map object is fetched and configured only once, with an initial zoom of 15; later
        // resumes reuse it.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings uisettings = mAMap.getUiSettings();
            if (uisettings != null) {
                uisettings.setZoomControlsEnabled(false); // hide the +/- zoom buttons
            }
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
        if (mAMap != null) {
            // Called on every resume, so the click and camera listeners are set again each time.
            setUpMap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_care_footprint_layout);
        sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
        // DeviceService reports results by posting to this handler, which is why paging and
        // drawing happen in handleMessage.
        deviceService = new DeviceService(handler);
        mMapView = (MapView) findViewById(R.id.foot_print_map);
        mMapView.onCreate(savedInstanceState);
        listMarker = new LinkedList<Marker>();
        initView();
        // Defaults to today, formatted as yyyy-MM-dd, both for the date label and for the first
        // query.
        String time = sdf_2.format(new Date(System.currentTimeMillis()));
        tv_calendar_date.setText(time);
        queryDay = time;
        getData(time);
    }

    private void setUpMap() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnCameraChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick chain while the activity is not visible; onResume posts it again.
        handler.removeMessages(0);
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void initView() {
        viewtitle_foot_print = (ViewTitleBar) findViewById(R.id.viewtitle_foot_print);
        viewtitle_foot_print.setCancleListen(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        imagev_calendar_back = (ImageView) findViewById(R.id.imagev_calendar_back);
        imagev_calendar_back.setOnClickListener(this);
        imagev_calendar_next = (ImageView) findViewById(R.id.imagev_calendar_next);
        imagev_calendar_next.setOnClickListener(this);
        imagev_show_calendar = (ImageView) findViewById(R.id.imagev_show_calendar);
        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
        ll_week_text = (LinearLayout) findViewById(R.id.ll_week_text);

        ll_show_canlendar = (LinearLayout) findViewById(R.id.ll_show_canlendar);
        ll_show_canlendar.setOnClickListener(this);

        seekb_foot_progress = (SeekBar) findViewById(R.id.seekb_foot_progress);
        seekb_foot_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing a drag unchecks the play box, so manual seeking always ends playback.
                checkb_play_print.setChecked(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes as well as drags, so every setProgress, including
                // playback ticks and marker clicks, moves the map to that point.
                moveToPoint(progress);
                mSeekprogress = progress;
            }
        });
        seek_enable = false;
        seekb_foot_progress.setEnabled(seek_enable);
        checkb_play_print = (CheckBox) findViewById(R.id.checkb_play_print);
        checkb_play_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPlaying = true;
                    // At progress 0 the max is also set to the last index, covering playback
                    // started before freshUI has set it.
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
        // cycles through the playback speeds
        tv_play_velocity = (TextView) findViewById(R.id.tv_play_velocity);
        tv_play_velocity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button's icon and label change here; the tick reads the same counter to
                // pick its delay.
                speed++;
                int position = speed % SPEEDS_RES.length;
                tv_play_velocity.setBackgroundResource(SPEEDS_RES[position]);
                tv_play_velocity.setText(SPEED_TEXTS[position]);

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_show_canlendar:
                PopWindowCalendar window = new PopWindowCalendar(this);
                window.setOnCalendarCallback(this);
                window.showAsDropDown(ll_week_text, 0, 0);
                break;
            case R.id.imagev_calendar_back:
            case R.id.imagev_calendar_next:
                // the day before or after the one shown, loaded as a day picked in the calendar
                clickCallback(CustomDate.fromDate(AndroidUtil.getDateAfter(AndroidUtil.toDate(queryDay),
                        id == R.id.imagev_calendar_back ? -1 : 1)));
                break;
            default:
                break;
        }

    }

    private void getData(String day) {
        // Nothing is fetched unless a device id was stored under last_device_id; the service
        // itself is given only the day.
        String deviceid = sp.getString("last_device_id", "");
        if (!TextUtils.isEmpty(deviceid)) {
            deviceService.getHistoryLocation(day);
        }
    }

    private void freshUI() {
        listMarker.clear();
        // Removes the previous day's markers and route overlays before the new ones are drawn.
        mAMap.clear();
        // the day's track starts at its own first point, not at the last one drawn before
        startPoint = null;
        for (DeviceHistoryLocations.LocationInfo locationInfo : locationInfos) {
            endPoint = new LatLonPoint(locationInfo.loc[0], locationInfo.loc[1]);
            // Each point is paired with the one before it. One walk route search is started per
            // consecutive pair, and each result arrives later in onWalkRouteSearched.
            if (startPoint != null && endPoint != null) {
                final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                final RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                routeSearch.calculateWalkRouteAsyn(query);
            }
            startPoint = endPoint;
        }
        // With 4 points this adds 4 markers after the 3 route searches above were started.
        if (locationInfos.size() != 0) {
            for (int i = 0; i < locationInfos.size(); i++) {
                //为每一个标注点绘制一个标注
                MarkerOptions mp = new MarkerOptions();
                mp.position(new LatLng(locationInfos.get(i).loc[0], locationInfos.get(i).loc[1]));
                String strLocation = locationInfos.get(i).type;
                String viewText = strLocation + "\n" + locationInfos.get(i).reportedDate;
                mp.title(viewText);
                //获取标注的Marker,方便后边对标注进行操作
                Marker marker = mAMap.addMarker(mp);
                //将标注的index为i传入
                marker.setSnippet(String.valueOf(i));
                listMarker.add(marker);
            }
            // Progress is reset before max so the bar starts at the first point, and max is the
            // last valid index.
            seekb_foot_progress.setProgress(0);
            seekb_foot_progress.setMax(locationInfos.size() - 1);
            seek_enable = true;
            seekb_foot_progress.setEnabled(true);
        } else {
            ToastUtil.showToast(BabyCareFootprintActivity.this, R.string.there_is_no_data, 3000);
        }

    }

    // centers the map on the point at index, keeping the current zoom, and shows its info window
    @SuppressWarnings("deprecation")
    private void moveToPoint(int index) {
        // The current zoom is kept so stepping between points only pans.
        float maplevel = mAMap.getCameraPosition().zoom;
        if (locationInfos.size() > 0) {
            LatLng p = new LatLng(locationInfos.get(index).loc[0], locationInfos.get(index).loc[1]);
            if (isFirst) {
                isFirst = false;
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, maplevel));
            } else {
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, maplevel));
            }
            // Relies on listMarker being index-aligned with locationInfos; the info window shows
            // the point's type and report time set as the title.
            markerBaby = listMarker.get(index);
            markerBaby.showInfoWindow();
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Shows the selected point's info window again after each camera change, so it is still
        // displayed after the map has moved.
        if (markerBaby != null) {
            markerBaby.showInfoWindow();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the track's own markers carry an index snippet; the walk route overlay's do not.
        if (listMarker.contains(marker) && Integer.parseInt(marker.getSnippet()) != -1) {
            moveToPoint(Integer.parseInt(marker.getSnippet()));
            seekb_foot_progress.setProgress(Integer.parseInt(marker.getSnippet()));
        }
        // Returning true consumes the click, so the map's own marker-click handling does not run,
        // including for markers that are not part of the track.
        return true;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void clickCallback(CustomDate date) {
        tv_calendar_date.setText(date.toString());
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDay();
        // Built from the picked date's fields with no zero padding, unlike the yyyy-MM-dd form
        // used for the first day.
        queryDay = year + "-" + month + "-" + day;
        LogUtil.d(TAG, "start = " + queryDay);
        getData(queryDay);
        // Playback position and the seek bar go back to the start and stay disabled until freshUI
        // enables them for the new day.
        mSeekprogress = 0;
        seekb_foot_progress.setProgress(0);
        seek_enable = false;
        seekb_foot_progress.setEnabled(false);
    }

    @Override
    public void changeCallback(CustomDate date) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult r, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult r, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // Only code 0 is treated as success; any other code is reported to the user in a toast.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                walkRouteResult = result;
                // Only the first suggested path is drawn for each segment.
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                MyWalkRouteOverlay walkRouteOverlay = new MyWalkRouteOverlay(this, mAMap,
                        walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                // Each result gets its own overlay, so the whole track is made of one overlay per
                // consecutive pair of points.
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.setNodeIconVisibility(true);
                // Runs for every segment result, so the camera ends on whichever segment's search
                // answered last.
                walkRouteOverlay.zoomToSpan();
            } else {
                ToastUtil.showToast(BabyCareFootprintActivity.this, R.string.sorry_haveno_search_data, 3000);
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(BabyCareFootprintActivity.this, R.string.search_fail_check_worknet, 3000);
        } else if (rCode == 32) {
            ToastUtil.showToast(BabyCareFootprintActivity.this, R.string.key_authentication_invalid, 3000);
        } else {
            ToastUtil.showToast(BabyCareFootprintActivity.this, getString(2131231240) + rCode, 3000);
        }
    }

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    /**
     * Walk route overlay whose start and end markers both use the notice_remind drawable and whose
     * line uses a fixed color.
     */
    class MyWalkRouteOverlay extends WalkRouteOverlay {
        public MyWalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start,
                LatLonPoint end) {
            super(context, amap, walkPath, start, end);
        }

        protected BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.notice_remind);
        }

        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.notice_remind);
        }

        @Override
        protected int getWalkColor() {
            // ARGB value with full alpha, so the route line is drawn opaque.
            return 0xFF14A0FF;
        }

        @Override
        protected BitmapDescriptor getWalkBitmapDescriptor() {
            return super.getWalkBitmapDescriptor();
        }
    }
}

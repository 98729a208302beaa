/*
 * Shows a list of songs, each row with a 1-based number, the song name and a play button, and lets
 * a tap on the button or the name start or stop that song on a remote device. Each tap goes
 * through click, which updates the shared pos index and the tapped Song's isplaying flag. click
 * then builds an instruction string and hands it to songInstruction, which posts it through the
 * application's Volley queue. Finally notifyDataSetChanged makes getView repaint every button from
 * pos.
 */
package com.midalor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.BabyEducateActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.modle.Song;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSong extends BaseAdapter {
    /**
     * Index of the row drawn with the play icon, or -1 when none is; click sets and clears it, and
     * getView compares each position against it.
     */
    private int pos = -1;
    public List<Song> searchResult;
    private LayoutInflater inflater;
    private Context context;
    private RequestQueue mRequestQueue;
    private String deviceId;
    private SharedPreferences sp;
    public AdapterSong(Context context, List<Song> searchResult) {
        mRequestQueue = MyApplication.getRequestQueue();
        sp = context.getSharedPreferences("preferences_key", context.MODE_PRIVATE);
        // This field is filled once here, but click reads the preference again on every tap, so a
        // device id saved later is still used there.
        deviceId = sp.getString("last_device_id", "");
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.searchResult = searchResult;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        return searchResult != null ? searchResult.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return searchResult == null ? null : searchResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
		// A new row stores its ViewHolder in the view tag, so a recycled row reuses the cached
		// child views without calling findViewById again.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_adapter_content_babyedu, null);
			viewHolder.word_play_btn = (ImageButton) convertView.findViewById(R.id.word_paly_btn);
			viewHolder.word_name_tv = (TextView) convertView.findViewById(R.id.word_name);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (searchResult != null) {
			// The shown number is one past the position, so position 0 reads "1".
			viewHolder.tvCount.setText(""+(position + 1));
            viewHolder.word_name_tv.setText(searchResult.get(position).getName());
            // Listeners are set on every bind because a recycled row would otherwise keep the
            // previous row's listener and its captured position.
            viewHolder.word_play_btn.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {

                                     click(position);
                                 }
                             }
            );
            viewHolder.word_name_tv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick (View v){
                    click(position);
                }
            });
        }
        // The icon comes from pos alone, not from the Song's isplaying flag.
        if (position == pos) {
            viewHolder.word_play_btn.setBackgroundResource(R.drawable.play);
        } else {
            viewHolder.word_play_btn.setBackgroundResource(R.drawable.suspend);
        }
        return convertView;
    }

    private void click(int position) {
        // A tap on the row already in pos clears it, while a tap elsewhere clears the old song's
        // flag and moves pos. For example, with pos 2 and a tap on row 5, song 2 is marked not
        // playing and pos becomes 5.
        if (position == pos) {
            pos = -1;
        } else {
            if (pos != -1) {
                searchResult.get(pos).setIsplaying(false);
            }
            pos = position;
        }
        // 指令
        int musicplaymode = BabyEducateActivity.getmusicplaymode();
        String TYPE = "";
        String songName = searchResult.get(position).getName();
        String songType = searchResult.get(position).getType();
        // This is read after the reset above, so a tap on a different row sees that song's own
        // flag.
        boolean isplay = searchResult.get(position).isplaying;
        // Type "1", "2" or "3" picks the prefix; any other type leaves it empty, so the
        // instruction starts directly with PLAY or STOP.
        if (songType.equals("1")) {
            TYPE = "WORD,";
        } else if (songType.equals("2")) {
            TYPE = "MUSIC,";
        } else if (songType.equals("3")) {
            TYPE = "STORY,";
        }
        String deviceId = sp.getString("last_device_id", "");
        // A song not yet playing gets e.g. "MUSIC,PLAY,1,name", with the play mode taken from
        // BabyEducateActivity; otherwise the same fields are sent with STOP.
        if (deviceId != null && (!isplay)) {
            songInstruction(deviceId, TYPE + "PLAY," + musicplaymode + "," + songName);
            searchResult.get(position).setIsplaying(true);
            View view;
            LayoutInflater inflater1 = LayoutInflater.from(context);
            view = inflater1.inflate(R.layout.item_adapter_content_babyedu, null);
            ImageButton box2 = (ImageButton) view.findViewById(R.id.word_paly_btn);
            box2.setBackgroundResource(R.drawable.play);
        } else {
            songInstruction(deviceId, TYPE + "STOP," + musicplaymode + "," + songName);
            searchResult.get(position).setIsplaying(false);
            View view;
            LayoutInflater inflater1 = LayoutInflater.from(context);
            view = inflater1.inflate(R.layout.item_adapter_content_babyedu, null);
            ImageButton box2 = (ImageButton) view.findViewById(R.id.word_paly_btn);
            box2.setBackgroundResource(R.drawable.suspend);
        }
        // Repaints every row so the icons follow the new pos.
        notifyDataSetChanged();
    }

    public void songInstruction(String deviceId, final String instruction) {
        // The action is the first field with an empty type, else the second: "MUSIC,PLAY,2,abc"
        // and "PLAY,2,abc" both give "PLAY".
        final String[] parts = instruction.split(",", 3);
        final String play_or_stop = (parts[0].equals("PLAY") || parts[0].equals("STOP")) ? parts[0]
                : (parts.length > 1 ? parts[1] : "");
        // Without a request queue nothing is sent and no toast appears.
        if (mRequestQueue != null) {
            InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(context, mRequestQueue, false);
            String call_httpUrl = "http://api.example:8090/hm/device/cwatch/instruction";
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("instruction", instruction);
            instructionvolleyhttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {
                // The toast depends on the action parsed above; any action other than PLAY or STOP
                // shows nothing.
                @Override
                public void successCallback() {
                    if (play_or_stop.equals("PLAY")) {
                        ToastUtil.showToast(context, R.string.play, 3000);
                    } else {
                        if (play_or_stop.equals("STOP")) {
                            ToastUtil.showToast(context, R.string.pause, 3000);
                        }
                    }
                }

                @Override
                public void responseCallback() {

                }

                @Override
                public void faileCallbakc(int code) {
                    if (31112 == code) {// (指令)非管理员发送失败
                        ToastUtil.showToast(context, R.string.isnot_manager_send_faile, 3000);
                    }
                }
            });
            // The POST only queues the request; the callbacks above run when it finishes.
            instructionvolleyhttp.addJsonObjectRequest(Request.Method.POST, call_httpUrl, params);
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the lookups.
     */
    public class ViewHolder {
        ImageButton word_play_btn;
        TextView word_name_tv;
        TextView tvCount;
    }
}

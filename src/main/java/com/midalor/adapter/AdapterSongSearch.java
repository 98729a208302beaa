/*
 * Backs the song search screen's list in two modes, picked by whether any saved search terms were
 * loaded. With terms loaded, it shows up to five of them and then one extra row that clears the
 * history. Otherwise it shows song results with play buttons that work like the plain song list.
 * Terms are kept in a separate preferences file under the SEARCH_HISTORY key as one
 * comma-terminated string, which saveSearchHistory, initSearchHistory and deleteItem split and
 * rejoin. The adapter reads and writes the static inputSongName field of BabyEduSearchActivity,
 * both to decide whether to load history and to fill the search box.
 */
package com.midalor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.midalor.R;
import com.midalor.activity.BabyEduSearchActivity;
import com.midalor.activity.BabyEducateActivity;
import com.midalor.application.MyApplication;
import com.midalor.http.InstructionVolleyHttp;
import com.midalor.modle.Song;
import com.midalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSongSearch extends BaseAdapter {
    /**
     * Row drawn with the play icon in song mode, or -1 when none is; used the same way as in
     * AdapterSong.
     */
    private int pos = -1;
    public List<Song> searchResult;
    private LayoutInflater inflater;
    private Context context;
    private RequestQueue mRequestQueue;
    private String deviceId;
    private SharedPreferences sp;
    /**
     * Saved terms loaded at construction. A non-empty list puts the adapter in history mode.
     */
    private ArrayList<String> mOriginalValues;
    /**
     * Starts as the same list object as mOriginalValues, so clearing or removing through either
     * name changes both until deleteItem assigns mOriginalValues a new list.
     */
    private List<String> mObjects;
    private final static String COMMA_SEPARATOR = ",";
    public final static String SEARCH_HISTORY = "search_history";
    private class AutoHolder {
        TextView content;
        ImageView addButton;
    }

    public AdapterSongSearch(Context context, List<Song> searchResult) {
        mRequestQueue = MyApplication.getRequestQueue();
        sp = context.getSharedPreferences("preferences_key", context.MODE_PRIVATE);
        deviceId = sp.getString("last_device_id", "");
        mOriginalValues = new ArrayList<String>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.searchResult = searchResult;
        // History is loaded only here, so the mode is fixed by the search box's content when the
        // adapter is built.
        initSearchHistory();
        mObjects = mOriginalValues;
    }

    @Override
    public int getCount() {
        // History mode adds one row for the clear-history item: 3 terms give 4 rows, 0 to 2 for
        // terms and 3 for clearing. Song mode uses the result count.
        return mOriginalValues.size() > 0 ? mOriginalValues.size() + 1
                : (searchResult != null ? searchResult.size() : 0);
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
        // A final copy of the position for the delete listener below.
        final int location = position;
        if (mOriginalValues.size() > 0) {
            if (mObjects != null && !mObjects.isEmpty()) {
                // The position one past the last term is the extra clear-history row.
                if (position == mObjects.size()) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.
                            fragment_seach_clean_history_item, parent, false);
                    RelativeLayout cleanHistoryLayout = (RelativeLayout)convertView.
                            findViewById(R.id.clean_history_layout);
                    cleanHistoryLayout.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(View v) {
                            // An empty stored string means there is nothing to clear and only a
                            // message is shown. Otherwise the file and both in-memory lists are
                            // emptied before the list is redrawn.
                            SharedPreferences settings = context.getSharedPreferences(
                                    AdapterSongSearch.SEARCH_HISTORY, Context.MODE_PRIVATE);
                            String longhistory = settings.getString(
                                    AdapterSongSearch.SEARCH_HISTORY, "");
                            if (longhistory.isEmpty()) {
                                Toast.makeText(context, "已经清除所有历史", Toast.LENGTH_LONG).show();
                            } else {
                                cleanHistory();
                                mObjects.clear();
                                mOriginalValues.clear();
                                AdapterSongSearch.this.notifyDataSetChanged();
                                Toast.makeText(context, "成功清除所有历史", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    // History rows are inflated fresh on every call instead of reusing
                    // convertView, since the two row layouts differ.
                    convertView = LayoutInflater.from(context).inflate(R.layout.
                            fragment_seach_list_item, parent, false);
                    AutoHolder holder = new AutoHolder();
                    holder.content = (TextView)convertView.findViewById(R.id.auto_content);
                    holder.addButton = (ImageView)convertView.findViewById(R.id.auto_add);
                    holder.content.setText(mObjects.get(position));
                    // The tag carries the term text.
                    holder.addButton.setTag(mObjects.get(position));


                    holder.content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on a term copies it into the search box.
                            BabyEduSearchActivity.inputSongName.setText(mObjects.get(position));
                        }
                    });

                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Removes this term from both the list and the stored history.
                           deleteItem(location);
                        }
                    });
                }
            }

        } else if(searchResult.size() > 0){
            ViewHolder viewHolder;
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_adapter_content_babyedu, null);
            viewHolder.word_play_btn = (ImageButton) convertView.findViewById(R.id.word_paly_btn);
            viewHolder.word_name_tv = (TextView) convertView.findViewById(R.id.word_name);
            convertView.setTag(viewHolder);
            if (searchResult != null) {
                viewHolder.word_name_tv.setText(searchResult.get(position).getName());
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
            // As in AdapterSong, the icon follows pos rather than the Song's flag.
            if (position == pos) {
                viewHolder.word_play_btn.setBackgroundResource(R.drawable.play);
            } else {
                viewHolder.word_play_btn.setBackgroundResource(R.drawable.suspend);
            }

        }
        return convertView;
    }

    private void click(int position) {
        // A tap on the current row clears pos, and a tap elsewhere clears the old song's flag and
        // moves pos; the result is the same as in AdapterSong.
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
        boolean isplay = searchResult.get(position).isplaying;
        // Unlike AdapterSong, a tap also puts the song's name into the search box.
        BabyEduSearchActivity.inputSongName.setText(songName);
        if (songType.equals("1")) {
            TYPE = "WORD,";
        } else if (songType.equals("2")) {
            TYPE = "MUSIC,";
        } else if (songType.equals("3")) {
            TYPE = "STORY,";
        }
        String deviceId = sp.getString("last_device_id", "");
        // Sends e.g. "STORY,PLAY,1,name" when the song is not playing, or the STOP form when it
        // is, then flips the song's flag.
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
        // Repaints rows so icons follow the new pos.
        notifyDataSetChanged();
    }

    public void songInstruction(String deviceId, final String instruction) {
        // The action is the first field when the type is empty, else the second. Both
        // "WORD,STOP,1,x" and "STOP,1,x" give "STOP".
        final String[] parts = instruction.split(",", 3);
        final String play_or_stop = (parts[0].equals("PLAY") || parts[0].equals("STOP")) ? parts[0]
                : (parts.length > 1 ? parts[1] : "");
        // Without a request queue nothing is posted and no toast appears.
        if (mRequestQueue != null) {
            InstructionVolleyHttp instructionvolleyhttp = new InstructionVolleyHttp(context, mRequestQueue, false);
            String call_httpUrl = "http://api.example:8090/hm/device/cwatch/instruction";
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("instruction", instruction);
            instructionvolleyhttp.setCallback(new InstructionVolleyHttp.InstructionCallback() {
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
            instructionvolleyhttp.addJsonObjectRequest(Request.Method.POST, call_httpUrl, params);
        }
    }

    /**
     * Holds a song row's button and name view.
     */
    public class ViewHolder {
        ImageButton word_play_btn;
        TextView word_name_tv;
    }

    private void saveSearchHistory(String text) {
        // Moves text to the front of the stored history, dropping an older copy of it and capping
        // the list at five. With "a,b,c,d,e," saving "c" gives "c,a,b,d,e,", and saving "f" drops
        // "e" and gives "f,a,b,c,d,". Text shorter than one character is ignored.
        if(text.length() >= 1){
            SharedPreferences settings = context.getSharedPreferences(
                    SEARCH_HISTORY, Context.MODE_PRIVATE);
            String longhistory = settings.getString(SEARCH_HISTORY, "");
            // String.split drops trailing empty strings, so the final comma does not add an empty
            // entry.
            String[] tmpHistory = longhistory.split(COMMA_SEPARATOR);
            ArrayList<String> history = new ArrayList<String>(
                    Arrays.asList(tmpHistory));
            if (history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    if (text.equals(history.get(i))) {
                        history.remove(i);
                        break;
                    }
                }
                // Over four entries after the duplicate is removed, the oldest one goes, leaving
                // room for the new front entry.
                if (history.size() > 4) {
                    history.remove(history.size() - 1);
                }
                history.add(0, text);
            }
            if (history.size() > 0) {
                String tmpHistory1 = "";
                for (int i = 0; i < history.size(); i++) {
                    // Each entry is written with a trailing comma, the form that initSearchHistory
                    // checks for.
                    tmpHistory1 += (history.get(i) + COMMA_SEPARATOR);
                }
                SharedPreferences.Editor editor = settings.edit(); // 获取编辑器
                editor.putString(SEARCH_HISTORY, tmpHistory1);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(SEARCH_HISTORY, text + COMMA_SEPARATOR);
                editor.commit();
            }
        }
    }

    public void initSearchHistory() {
        // Terms are loaded only while the search box is empty; with typed text the adapter starts
        // in song mode.
        String input = BabyEduSearchActivity.inputSongName.getText().toString().trim();
        if (input.isEmpty()) {
            SharedPreferences settings = context.getSharedPreferences(
                    SEARCH_HISTORY, Context.MODE_PRIVATE);
            String longhistory = settings.getString(SEARCH_HISTORY, "");
            String[] hisArrays = longhistory.split(AdapterSongSearch.COMMA_SEPARATOR);
            // The stored string must hold at least one comma, so an empty preference loads
            // nothing.
            if (longhistory.contains(AdapterSongSearch.COMMA_SEPARATOR)
                    && hisArrays.length >= 1) {
                // Only the first five terms, which are the most recent, are loaded.
                if (hisArrays.length > 5) {
                    for (int i = 0; i < 5; i++) {
                        mOriginalValues.add(hisArrays[i]);
                    }
                } else {
                    for (int i = 0; i < hisArrays.length; i++) {
                        mOriginalValues.add(hisArrays[i]);
                    }
                }

            }
        }
    }

    public void cleanHistory() {
        SharedPreferences settings = context.getSharedPreferences(
                SEARCH_HISTORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // clear removes every key in the SEARCH_HISTORY preferences file, not just the history
        // string.
        editor.clear();
        editor.commit();
    }

    protected void deleteItem(int position) {
        // The term is looked up by its shown position first, then removed from the stored string
        // by value, so the first stored copy equal to it is the one dropped.
        String data = mObjects.get(position);
        mObjects.remove(position);
        SharedPreferences settings = context.getSharedPreferences(
                SEARCH_HISTORY, Context.MODE_PRIVATE);
        String longhistory = settings.getString(SEARCH_HISTORY, "");
        String[] tmpHistory = longhistory.split(AdapterSongSearch.COMMA_SEPARATOR);

        ArrayList<String> history = new ArrayList<String>(
                Arrays.asList(tmpHistory));
        if (history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                if (data.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            // mOriginalValues now becomes the list rebuilt from storage, while mObjects keeps the
            // list the item was just removed from.
            mOriginalValues = history;
            String tmpHistory1 = "";
            for (int i = 0; i < history.size(); i++) {
                tmpHistory1 += (history.get(i) + AdapterSongSearch.COMMA_SEPARATOR);
            }
            SharedPreferences.Editor editor = settings.edit(); // 获取编辑器
            editor.putString(AdapterSongSearch.SEARCH_HISTORY,
                    tmpHistory1);
            editor.commit();
        }
        // Redraws the list; getCount now follows the reassigned mOriginalValues.
        notifyDataSetChanged(); // 刷新
    }
}

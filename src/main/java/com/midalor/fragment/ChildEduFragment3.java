/*
 * Shows the saved items of type "3" for the last-used device, using the story layout.
 * onActivityCreated prepares the list view, preferences and database helper before onResume reads
 * the device id, queries all music for it, copies the matching rows into the static temp3 and
 * binds a new AdapterSong. Because the list view, adapter and temp3 are static, reflash can reset
 * every item's playing flag and rebind the list from a static call.
 */
package com.midalor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midalor.R;
import com.midalor.adapter.AdapterSong;
import com.midalor.application.MyApplication;
import com.midalor.modle.Song;
import com.midalor.sqlite.dao.BabyEduDBDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildEduFragment3 extends Fragment {
    private View mParent;
    private FragmentActivity mActivity;
    /**
     * Static so that reflash can rebind it; it refers to the list from the most recent
     * onActivityCreated.
     */
    private static ListView eListView3;
    private static AdapterSong songadapter3;
    List<Song> names = new ArrayList<Song>();
    /**
     * Shared filtered list, rebuilt on every onResume and walked by reflash.
     */
    public static List<Song> temp3 = new ArrayList<Song>();
    private SharedPreferences sp;
    public HashMap<String, String> map;
    private BabyEduDBDao babyEduDBServer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_babyedu_story, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        mActivity = getActivity();
        eListView3 = (ListView) mParent.findViewById(R.id.elist3);
        eListView3.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sp = mActivity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        babyEduDBServer = BabyEduDBDao.getInstants(MyApplication.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unset "last_device_id" gives "", and that empty id is passed to the query.
        String deviceId = sp.getString("last_device_id", "");
        if (deviceId == null) {
        } else {
            // Fetches all music rows for the device; only type "3" rows survive the filter below.
            names = babyEduDBServer.findAllMusic(deviceId);
            temp3.clear();
            for (int i = 0; i < names.size(); i++) {
                // Example: a row with type "3" and isIshome "1" is added, the same row with
                // isIshome "0" is skipped, and a null isIshome is added because "0".equals(null)
                // is false.
                if ("3".equals(names.get(i).getType()) && !"0".equals(names.get(i).getisIshome())) {
                    temp3.add(names.get(i));
                }
            }
            songadapter3 = new AdapterSong(getActivity(), temp3);
            eListView3.setAdapter(songadapter3);
        }

    }

    /**
     * Acts only when the list exists and the current adapter has rows. It clears the playing flag
     * on every item in temp3, then sets a new adapter built with the application context so that
     * the rows redraw.
     */
    public static void reflash() {
        if (eListView3 != null) {
            if (songadapter3 != null && songadapter3.getCount() > 0) {
                for (Song song : temp3) {
                    song.setIsplaying(false);
                }
                songadapter3 = new AdapterSong(MyApplication.getContext(), temp3);
                eListView3.setAdapter(songadapter3);
            }
        }
    }
}

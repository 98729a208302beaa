/*
 * Shows the saved songs of type "2" for the last-used device in a list. onActivityCreated finds
 * the list view and opens the preferences and the database helper, and it must run before
 * onResume, which reads the device id, queries all music for that device, filters it into the
 * static temp2 and binds a new AdapterSong. The list view, adapter and filtered list are static,
 * so the static reflash can clear every song's playing flag and rebind the list without a fragment
 * instance.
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

public class ChildEduFragment2 extends Fragment {
    private View mParent;
    private FragmentActivity mActivity;
    /**
     * Static so that reflash can reach the list; it holds the list view from the most recent
     * onActivityCreated.
     */
    private static ListView eListView2;
    private static AdapterSong songadapter2;
    private List<Song> names = new ArrayList<Song>();
    /**
     * Shared filtered list. onResume clears and refills it, and reflash walks it to reset the
     * playing state.
     */
    public static List<Song> temp2 = new ArrayList<Song>();
    private SharedPreferences sp;
    public HashMap<String, String> map;
    private BabyEduDBDao babyEduDBServer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_babyedu_music, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        mActivity = getActivity();
        eListView2 = (ListView) mParent.findViewById(R.id.elist2);
        eListView2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Same preferences file that onResume reads the "last_device_id" key from.
        sp = mActivity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
        babyEduDBServer = BabyEduDBDao.getInstants(MyApplication.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to "" when no device id has been stored, so the database query then runs with
        // an empty id.
        String deviceId = sp.getString("last_device_id", "");
        if (deviceId == null) {
        } else {
            // Loads every music row for the device; the type and home filter below picks the
            // subset this tab shows.
            names = babyEduDBServer.findAllMusic(deviceId);
            temp2.clear();
            for (int i = 0; i < names.size(); i++) {
                // Keeps type "2" songs unless isIshome is exactly "0". For example, type "2" with
                // "1" is kept, type "2" with "0" is dropped, and a null isIshome is kept because
                // "0".equals(null) is false.
                if ("2".equals(names.get(i).getType()) && !"0".equals(names.get(i).getisIshome())) {
                    temp2.add(names.get(i));
                }
            }
            // 适配休闲音乐
            songadapter2 = new AdapterSong(getActivity(), temp2);
            eListView2.setAdapter(songadapter2);
        }
    }

    /**
     * Does nothing until onActivityCreated has set the list and onResume has bound an adapter with
     * at least one row. Otherwise it marks every song in temp2 as not playing and binds a fresh
     * adapter, built with the application context, so that every row redraws.
     */
    public static void reflash() {
        if (eListView2 != null) {
            if (songadapter2 != null && songadapter2.getCount() > 0) {
                for (Song song : temp2) {
                    song.setIsplaying(false);
                }
                songadapter2 = new AdapterSong(MyApplication.getContext(), temp2);
                eListView2.setAdapter(songadapter2);
            }
        }
    }
}

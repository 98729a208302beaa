/*
 * Lists songs from the local education database for the stored device, keeping those whose type is
 * "1" and whose home flag is not "0". The list is rebuilt on every resume. The filtered list, the
 * ListView and its adapter are static, so reflash can reset the playing marks without holding an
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

public class ChildEduFragment1 extends Fragment {
    /**
     * Shared across all instances: it is cleared and refilled on each resume, and reflash reads
     * it.
     */
    public static List<Song> temp1 = new ArrayList<Song>();
    private SharedPreferences sp;
    private View mParent;
    private FragmentActivity mActivity;
    private BabyEduDBDao babyEduDBServer;
    /**
     * Static, so it holds the view from the latest created instance, and reflash acts on that
     * list.
     */
    private static ListView eListView1;
    private static AdapterSong songadapter1;
    private List<Song> names = new ArrayList<Song>();
    public HashMap<String, String> map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_babyedu_word, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView returned the inflated layout.
        mParent = getView();
        mActivity = getActivity();
        eListView1 = (ListView) mParent.findViewById(R.id.elist);
        eListView1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sp = mActivity.getSharedPreferences("preferences_key",
                Context.MODE_PRIVATE);
        babyEduDBServer = BabyEduDBDao.getInstants(MyApplication.getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        String deviceId = sp.getString("last_device_id", "");
        if (deviceId != null) {
            // With no stored id, the empty string is passed to the query.
            names = babyEduDBServer.findAllMusic(deviceId);
            temp1.clear();
            for (int i = 0; i < names.size(); i++) {
                // A song with a null home flag passes, since only an exact "0" excludes it.
                if ("1".equals(names.get(i).getType())
                        && !"0".equals(names.get(i).getisIshome())) {
                    temp1.add(names.get(i));
                }
            }
            // A new adapter is built each time, so the list shows the freshly filtered songs.
            songadapter1 = new AdapterSong(getActivity(), temp1);
            eListView1.setAdapter(songadapter1);
        }
    }

    public static void reflash() {
        // Does nothing before onResume has set the list and adapter, or when the filtered list is
        // empty.
        if (eListView1 != null && songadapter1 != null) {
            if (songadapter1.getCount() > 0) {
                for (Song song : temp1) {
                    song.setIsplaying(false);
                }
                // Rebuilding the adapter rather than reusing it makes the list redraw with every
                // song marked not playing; it uses the application context, not an activity.
                songadapter1 = new AdapterSong(MyApplication.getContext(),
                        temp1);
                eListView1.setAdapter(songadapter1);
            }
        }
    }
}

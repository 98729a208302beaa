/*
 * Searches the songs stored locally for the last-used device. The screen first lists that device's
 * songs whose home flag is "1". Each text change then re-queries by name with flag "1" and
 * replaces the adapter. A clear button empties the field and hides itself. The edit text and clear
 * image are static, and onDestroy releases them only if they still belong to this instance.
 */
package com.midalor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.midalor.R;
import com.midalor.adapter.AdapterSongSearch;
import com.midalor.modle.Song;
import com.midalor.sqlite.dao.BabyEduDBDao;

import java.util.ArrayList;
import java.util.List;

public class BabyEduSearchActivity extends BaseActivity {
	private BabyEduDBDao babyEduDBServer;
	List<Song> names = new ArrayList<Song>();
	private ListView listView;
	private SharedPreferences sp;
	/**
	 * Static, so they outlive this instance. They are nulled in onDestroy.
	 */
	public static EditText inputSongName;
	public static ImageView edittextdeleteimage;
	private AdapterSongSearch adapter;
	private String deviceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyedu_search);
		inputSongName = (EditText) findViewById(R.id.childedu_search_edit);
		edittextdeleteimage = (ImageView) findViewById(R.id.edittextdeleteimage);
		listView = (ListView) findViewById(R.id.song_search);
		sp = getSharedPreferences("preferences_key",
				Context.MODE_PRIVATE);
		deviceId = sp.getString("last_device_id", "");

		babyEduDBServer = BabyEduDBDao.getInstants(BabyEduSearchActivity.this);
		List<Song> cursore = new ArrayList<Song>();
		cursore = babyEduDBServer.findAllMusic(deviceId);
		// Keeps only entries whose getisIshome() equals "1".
		for(int i=0;i<cursore.size(); i++){
			if(cursore.get(i).getisIshome().equals("1")){
				names.add(cursore.get(i));
			}
		}
		adapter = new AdapterSongSearch(BabyEduSearchActivity.this, names);
		listView.setAdapter(adapter);
		inputSongName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke builds a new list and a new adapter instead of updating the old
				// one. The query takes the typed name and "1" only.
				names = babyEduDBServer.findNameMusic(s.toString(),"1");
				adapter = new AdapterSongSearch(BabyEduSearchActivity.this, names);
				listView.setAdapter(adapter);
				// Shown for non-empty text. Emptying the field by hand leaves the button as it is;
				// only its own click hides it.
				if(!TextUtils.isEmpty(s)){
					edittextdeleteimage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edittextdeleteimage.setOnClickListener(new onDeleteTextlistener());
	}

	public void cancle(View v) {

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics only if they still point at this activity's view, so a newer instance
		// keeps its references.
		if (inputSongName == findViewById(R.id.childedu_search_edit)) {
			inputSongName = null;
			edittextdeleteimage = null;
		}
	}

	class onDeleteTextlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing the text fires onTextChanged with an empty string, which re-runs the name
			// query before the button is hidden.
			inputSongName.setText("");
			edittextdeleteimage.setVisibility(View.INVISIBLE);
		}
	}
}

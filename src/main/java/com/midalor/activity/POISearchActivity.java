/*
 * Lets the user type an address, shows live AMap input tips for it, and runs a keyword POI search
 * whose hits are handed back to the calling activity. Each text change in the input box requests
 * tips for the user's saved city, and the reply replaces mTipList and refreshes AdapterPoi.
 * Tapping a tip or the search text calls doSearchQuery, which builds a new query for the saved
 * city code. onPoiSearched then returns the first page of results as the activity result, or shows
 * a message.
 */
package com.midalor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midalor.R;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class POISearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
	
	/**
	 * Intent extra key for the initial text placed in the input box; it is also the public name
	 * callers use.
	 */
	public static final String INTENT_POI = "INTENT_POI";
	
	private ImageView imagev_search_back;
	private TextView tv_search_poi;
	private ImageView imagev_regiest_number_delete;
	private EditText editt_poi_search;//地址输入框
	private ListView listview_search_result;
	
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private NetLoadingDialog mNetLoadingDialog;
	
	private AdapterPoi mAdapterPoi;
	private SharedPreferences sp;
	
	/**
	 * Backs the list; the tips callback replaces the reference rather than filling it, so the
	 * adapter always reads whatever list came last.
	 */
	private List<Tip> mTipList = new ArrayList<Tip>();
	
	private String mPoi = "";
	
	/**
	 * Reset to 0 on each search, so only the first page is ever requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_poi_search_layout);
		sp = this.getSharedPreferences("preferences_key", MODE_PRIVATE);
		
		mPoi = getIntent().getStringExtra(INTENT_POI);
		
		imagev_search_back = (ImageView)this.findViewById(R.id.imagev_search_back);
		tv_search_poi = (TextView)this.findViewById(R.id.tv_search_poi);
		imagev_regiest_number_delete = (ImageView)this.findViewById(R.id.imagev_regiest_number_delete);
		
		editt_poi_search = (EditText)this.findViewById(R.id.editt_poi_search);
		listview_search_result = (ListView)this.findViewById(R.id.listview_search_result);
		
		initView();
	}
	
	private void initView(){
		
		imagev_search_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_search_poi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//搜索事件
				doSearchQuery();
			}
		});
		
		imagev_regiest_number_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//清除输入框内容
				if(editt_poi_search != null){
					editt_poi_search.setText("");
				}
			}
		});
		
		editt_poi_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke issues a fresh tips request for the trimmed text; replies are
				// not tied to the request that made them.
				String newText = s.toString().trim();
				
				Inputtips inputTips = new Inputtips(POISearchActivity.this, new Inputtips.InputtipsListener() {
					
					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						if (rCode == 0) {// 正确返回
							// The null check covers a reply arriving before the adapter is created
							// further down in initView, since the setText just below already
							// triggers this watcher.
							if(mAdapterPoi != null){
								mTipList = tipList;
								mAdapterPoi.notifyDataSetChanged();
							}
						}
					}
				});
				try {
					// 在定位所在城市内查询输入提示
					inputTips.requestInputtips(newText, sp.getString("userInfo_location_city_name", ""));
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				
			}
		});
		
		// Pre-fills the box from the intent, which also fires the watcher and so starts a tips
		// request for that text.
		editt_poi_search.setText(mPoi);
		
		mAdapterPoi = new AdapterPoi();
		listview_search_result.setAdapter(mAdapterPoi);
		
		listview_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long id) {
				
				// Joining district and name gives a fuller keyword; this setText also fires a new
				// tips request before the search runs.
				editt_poi_search.setText(mTipList.get(postion).getDistrict()+mTipList.get(postion).getName());
				
				doSearchQuery();
				
			}
		});
		
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Only the reply to the latest query is used; replies from older searches are
				// dropped without any message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					
					// A non-empty first page is returned to the caller under the "data" extra and
					// the screen closes; an empty page shows the same no-result message whether or
					// not suggested cities came back.
					if (poiItems != null && poiItems.size() > 0) {
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("data", poiItems);
						setResult(RESULT_OK, intent);
						finish();
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						ToastUtil.showToast(POISearchActivity.this,
								R.string.no_search_result, 3000);
					} else {
						ToastUtil.showToast(POISearchActivity.this,
								R.string.no_search_result, 3000);
					}
				}
			} else {
				ToastUtil.showToast(POISearchActivity.this,
						R.string.no_search_result, 3000);
			}
		} else if (rcode == 27) {
			ToastUtil.showToast(POISearchActivity.this,
					R.string.network_faile, 3000);
		} else if (rcode == 32) {
			ToastUtil.showToast(POISearchActivity.this,
					R.string.error_key, 3000);
		} else {
			ToastUtil.showToast(POISearchActivity.this,
					getString(R.string.faile) + rcode, 3000);
		}
	}
	
	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		String keyWord = editt_poi_search.getText().toString().trim();
		currentPage = 0;
		// Empty category string, so the search is by keyword only, limited to the city code saved
		// in preferences (empty if never saved).
		query = new PoiSearch.Query(keyWord, "", sp.getString("userInfo_location_city_code", ""));// 初始化，
		
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		
		// A new PoiSearch is built per search with this activity as listener, so results arrive in
		// onPoiSearched.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}
	
	private void dissmissProgressDialog(){
		if (mNetLoadingDialog != null){
			mNetLoadingDialog.dismiss();
		}
	}
	
	class AdapterPoi extends BaseAdapter{

		@Override
		public int getCount() {
			// Treats a null list as empty so the ListView never dereferences it.
			return mTipList == null ? 0 : mTipList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTipList == null ? null : mTipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(POISearchActivity.this).inflate(R.layout.route_inputs, null);
			
			Tip temp = mTipList.get(position);
			String name = temp.getName();
			String district = temp.getDistrict();
			
			TextView text_diatrict =(TextView)view.findViewById(R.id.tv_poi_district);
			TextView text_name =(TextView)view.findViewById(R.id.tv_poi_name);
			
			text_diatrict.setText(district);
			text_name.setText(name);
			
			return view;
		}
		
	}

}

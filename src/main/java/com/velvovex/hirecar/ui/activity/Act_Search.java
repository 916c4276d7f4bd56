/*
 * Lets the user pick a place, either a pickup point, a return point or a site to recommend, with
 * the mode chosen by intent extras. Typed text goes to a web input-tips request. At the pickup
 * step an empty box instead shows stored search history or, if there is none, an asynchronous AMap
 * POI search around the passed-in position. Both paths end in bindListViewData, which fills the
 * shared InputTipsListAdapter and the header text. Tapping a row either returns its coordinates in
 * the launching intent, or in recommend mode opens a reason list whose selection enables a submit
 * that posts the place to the server.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.InputTipsListAdapter;
import com.velvovex.hirecar.adapter.RecommandSlelectReasonAdapter;
import com.velvovex.hirecar.bean.AMapSearchEntity;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.bean.TipItemEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AMapSearchUtils;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Act_Search extends BaseActivity implements View.OnClickListener,TextWatcher,LoadingHelper.LoadingListener,PoiSearch.OnPoiSearchListener{
	private EditText editView;
	private ImageView topBackView;
    /**search result list view*/
	private ListView listview;
	/**page title text view*/
	private TextView topTitleView;
	private LoadingHelper helper ;
	private InputTipsListAdapter inputtipsAdapter;
	/**
	 * Header row that holds the divider text; because it is a list header, every item click
	 * position is offset by one.
	 */
	private View view_head;
	
	private TextView divider;
	/**
	 * Clear-history footer, added when history is listed and removed before each keyword search
	 * and when history is cleared.
	 */
	private View view_foot;
    /**
     * True while the box is empty at the pickup step; bindListViewData uses it to choose between
     * the nearby heading and the search-result heading.
     */
    private boolean isKeywordNull = true;
    /**标识用户是否在起始位置搜索建议地址*/
	private boolean isOriginPlace = true;
	/**
	 * When true, a tapped place opens the reason panel instead of being returned to the caller.
	 */
	private boolean isRecommandSite = false;
	/**整个搜索内容布局*/
	private RelativeLayout rl_searchContainer;
	/**选择完建议搜索的站点后的推荐理由布局*/
	private LinearLayout ll_reasonContainer;
	/**被推荐的地点*/
	private TextView tv_recommandplace;
	private TextView tv_commit;
	private ListView lv_selectReason;
	private RecommandSlelectReasonAdapter reasonAdapter;
	/**
	 * Refreshed from the adapter on every reason tap; recommandSite reads the adapter directly
	 * rather than this field.
	 */
	private String recommandReason = "";
	/**将系统定位经纬度存入intent*/
	public static final String FLAG_MYPOS = "mypos";
	/**将所搜索到的点的经纬度存入intent*/
	public static final String FLAG_SEARCH_LATLNG = "latlng";
	
	public static final String FLAG_SEARCH_RENTSITEID = "rentsiteId";
	public static final String FLAG_ISORIGINALPLACE = "isOriginPlace";
	public static final String FLAG_ISRECOMMANDSITE = "isRecommandSite";
	/**
	 * Last tapped tip; the commit handler submits this entry in recommend mode.
	 */
	private TipItemEntity item;
	/**启动该Activity的intent，作用是intent里面存有从地图界面传过来的系统定位的经纬度*/
	private Intent mIntent;
	private LatLng mypos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// The extras are read with the same key strings as FLAG_MYPOS, FLAG_ISORIGINALPLACE and
		// FLAG_ISRECOMMANDSITE; the defaults are pickup mode, not recommending.
		mIntent = getIntent();
		mypos = mIntent.getParcelableExtra("mypos");
		isOriginPlace = mIntent.getBooleanExtra("isOriginPlace", true);
		isRecommandSite = mIntent.getBooleanExtra("isRecommandSite",false);
		initViews();
        // Must run after initViews, because it uses divider, listview and inputtipsAdapter, which
        // are created there.
        checkGetPos();
	}

	/**
	 * Fills the empty-box state in pickup mode only: history if any exists, otherwise nearby POIs.
	 * In return or recommend mode it does nothing.
	 */
	private void checkGetPos() {
        if (isOriginPlace) {
            if (mypos == null) {
                DialogToastUtils.showToast(this,R.string.tips_locate_failed);
                // A failed location fix falls back to (0,0), so the nearby search still has a
                // centre.
                mypos = new LatLng(0, 0);
            }
            if (AccountManager.getInstance().hasSearchHistory()){
                divider.setText(R.string.search_history);
				inputtipsAdapter.setIsNearBy(false);
                inputtipsAdapter.clearData();
                listview.addFooterView(view_foot);
                List<TipItemEntity> tipsList = AccountManager.getInstance().getSearchHistory();
                // History is ordered by TipItemEntity's own compareTo before it is listed.
                Collections.sort(tipsList);
                inputtipsAdapter.addItems(tipsList);
                listview.setAdapter(inputtipsAdapter);
            }
            else if (mypos != null){
                doSearchQuery(mypos);
            }
        }
    }

    private void initViews() {
		helper = new LoadingHelper(this,findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);
		topTitleView = (TextView)findViewById(R.id.top_title_title);
		topBackView = (ImageView)findViewById(R.id.top_title_back);
		topBackView.setOnClickListener(this);
		rl_searchContainer = (RelativeLayout)findViewById(R.id.rl_search_content);
		ll_reasonContainer = (LinearLayout)findViewById(R.id.ll_commitreason_container);
		tv_recommandplace = (TextView)findViewById(R.id.tv_recommand_place);
		tv_commit = (TextView)findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		lv_selectReason = (ListView)findViewById(R.id.lv_select_reason);
		reasonAdapter = new RecommandSlelectReasonAdapter(this);
		lv_selectReason.setAdapter(reasonAdapter);
		lv_selectReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the selected reason again deselects it (index -1) and disables commit;
				// tapping any other reason selects it and enables commit.
				if (position == reasonAdapter.getSelectionIndex()) {
					tv_commit.setEnabled(false);
					reasonAdapter.setSelectionIndex(-1);
				}
				else{
					tv_commit.setEnabled(true);
					reasonAdapter.setSelectionIndex(position);
				}
				reasonAdapter.notifyDataSetChanged();
				// Re-read after each toggle so the field follows the current selection.
				recommandReason = reasonAdapter.getSelectedContent();
			}
		});
		view_head = LayoutInflater.from(this).inflate(R.layout.search_list_header, null);
		view_foot = LayoutInflater.from(this).inflate(R.layout.footerview_clearsearch, null);
		view_foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputtipsAdapter.clearData();
				listview.removeFooterView(view_foot);
				AccountManager.getInstance().clearSearchHistory();
				// With history now cleared, this reloads nearby places in pickup mode.
				checkGetPos();
			}
		});
		divider = (TextView)view_head.findViewById(R.id.search_prompt);
		listview = (ListView)findViewById(R.id.search_listview);
		// The header is added before the adapter is set, so adapter positions start after it.
		listview.addHeaderView(view_head);
		editView = (EditText)findViewById(R.id.search_searchview);
		// Return mode and recommend mode hide the list until the first result; pickup mode keeps
		// it visible for history or nearby places.
		if (isOriginPlace == false && isRecommandSite == false) {
			topTitleView.setText(R.string.title_search_returncarsite);
			editView.setHint(R.string.input_search_return_hint);
			listview.setVisibility(View.GONE);
		}
		else if (isOriginPlace == false && isRecommandSite == true) {
			topTitleView.setText(R.string.title_recommend_station);
			editView.setHint(R.string.search_recommand_site);
			listview.setVisibility(View.GONE);
		}
		else {
			editView.setHint(R.string.input_search_hint);
			topTitleView.setText(R.string.title_search_rentsite);
		}
		editView.addTextChangedListener(this);
		inputtipsAdapter = new InputTipsListAdapter(this);
		listview.setAdapter(inputtipsAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Clicks on the header are ignored; with one header, list position 3 maps to
				// adapter item 2.
				if (position>=listview.getHeaderViewsCount()) {
					item = inputtipsAdapter.getItem(position-listview.getHeaderViewsCount());
					// The location is "longitude,latitude": "116.4,39.9" becomes LatLng(39.9,
					// 116.4).
					String[] lnglatstr = item.getLocation().split(",");
					LatLng latLng = new LatLng(Double.parseDouble(lnglatstr[1]), Double.parseDouble(lnglatstr[0]));
					if (isRecommandSite) {
						hideInputManager();
						rl_searchContainer.setVisibility(View.GONE);
						ll_reasonContainer.setVisibility(View.VISIBLE);
						tv_recommandplace.setText(item.getName());
					}
					else{
						// Only pickup choices are stored in history.
						if (isOriginPlace) AccountManager.getInstance().storeSearchHistory(item);
						mIntent.putExtra(FLAG_SEARCH_LATLNG, latLng);
						// Returns result code 101 with the launching intent, which now carries the
						// chosen LatLng alongside its original extras.
						setResult(101,mIntent);
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Posts the place name, district, coordinates and selected reason. The coordinates are sent
	 * only when the location splits into two parts, and userID only when logged in.
	 */
	private void recommandSite(TipItemEntity item){
		String[] lnglatstr = item.getLocation().split(",");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", item.getName());
		params.put("address", item.getDistrict());
		if (lnglatstr.length >= 2) {
			params.put("latitude", lnglatstr[1]);
			params.put("longitude", lnglatstr[0]);
		}
		if (AccountManager.getInstance().isLoined()) {
			params.put("userID", AccountManager.getInstance().getUserId());
		}
		params.put("reason", reasonAdapter.getSelectedContent());
		HttpRequestManager.postRequest(URLConstant.RECOMMAND_BUILD_STATION, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public Dialog getDialog() {
				return null;
			}

			@Override
			public void doSuccess(BaseEntity entity) {
				DialogToastUtils.showToast(Act_Search.this, R.string.toast_submit_success);
				// Closes only on success; on failure the toast shows and the reason panel stays
				// open for another try.
				finish();
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_Search.this, msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			// Back returns RESULT_OK with the launching intent unchanged.
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.tv_commit:
			recommandSite(item);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty box in pickup mode restores history or nearby places. Any other text, including
		// an empty box in the other modes, triggers a keyword tips request.
		if (TextUtils.isEmpty(s.toString()) && isOriginPlace) {
			isKeywordNull = true;
            checkGetPos();
		}
		else {
			isKeywordNull = false;
			doSearchQuery(s.toString());
			editView.setCompoundDrawables(null, null, null, null);
		}
		// This runs after the branch above, so an empty box always ends with the search icon, even
		// when the else branch has just removed it.
		if (TextUtils.isEmpty(s.toString())) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_gray_search);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			editView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRefresh() {
		// Clears stale rows before reloading; the reload happens only through checkGetPos, so
		// outside pickup mode the list simply stays empty.
		inputtipsAdapter.clearData();
		if (mypos != null) {
            checkGetPos();
        }
	}

	private void doSearchQuery(LatLng mypos) {
		divider.setText(R.string.dialog_loading_search);
		// The empty keyword, category and city, together with a 3000 m circular bound, ask AMap
		// for the first 20 POIs around the point; the result arrives in onPoiSearched.
		PoiSearch.Query query = new PoiSearch.Query("","", "");
		query.setPageSize(20);// 设置每页最多返回多少条poiItem
		query.setPageNum(1);//设置查询页码
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mypos.latitude, mypos.longitude),3000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	protected void doSearchQuery(String keyWord) {
		divider.setText(R.string.dialog_loading_search);
		// Removes the history footer so it does not trail keyword results.
		listview.removeFooterView(view_foot);
		HttpRequestManager.getRequest(AMapSearchUtils.getInputTipsURL(this,keyWord, AccountManager.getInstance().getCity()), new NetworkCallBack<AMapSearchEntity>(AMapSearchEntity.class) {

			@Override
			public Dialog getDialog() {
				return null;
			}

			@Override
			public void doSuccess(AMapSearchEntity entity) {
				ArrayList<TipItemEntity> arrayList = new ArrayList<TipItemEntity>();
				int length = entity.getTips().size();
				for (int  i = 0; i < length; i++) {
					TipItemEntity item = entity.getTips().get(i);
					// Tips that lack an id or a location are dropped, because a tapped row needs a
					// location to build its coordinates.
					if (!TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getLocation())) {
						arrayList.add(item);
					}
				}
				inputtipsAdapter.setIsNearBy(false);
				bindListViewData(arrayList);
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_Search.this, msg);
				bindListViewData(new ArrayList<TipItemEntity>());
			}

			@Override
			public String filterRespondResult(String respondResult){
				// Turns brackets nested inside the outermost array into quotes, so that empty
				// inner arrays become empty strings. For example, {"tips":[{"x":[]}]} becomes
				// {"tips":[{"x":""}]}. The response must contain a bracket pair; if it does not,
				// substring throws.
				int indexStart = respondResult.indexOf("[");
				int indexEnd = respondResult.lastIndexOf("]");
				String temp = respondResult.substring(indexStart+1, indexEnd).replace('[', '"').replace(']', '"');
				return respondResult.substring(0, indexStart + 1) + temp + respondResult.substring(indexEnd);
			}
		});
	}

	private void bindListViewData(ArrayList<TipItemEntity> arrayList) {
		listview.setVisibility(View.VISIBLE);
		// An empty result hides the list and leaves the adapter empty; otherwise the heading is
		// chosen by mode and the rows are replaced.
		if (arrayList.size()<=0) {
			listview.setVisibility(View.GONE);
			inputtipsAdapter.clearData();
			listview.setAdapter(inputtipsAdapter);
		}
		else {
			// Recommend mode asks the user to pick a site. Pickup mode with text shows the
			// select-site heading, pickup mode with an empty box shows the nearby heading, and
			// return mode shows the select-site heading.
			if (!isOriginPlace && isRecommandSite)
				divider.setText(R.string.search_select_recommand_site);
 			else if (isOriginPlace && !isRecommandSite && !isKeywordNull)
				divider.setText(R.string.search_select_site);
			else if (isOriginPlace && !isRecommandSite && isKeywordNull)
				divider.setText(R.string.search_site_nearby);
			else if (!isOriginPlace)
				divider.setText(R.string.search_select_site);
			inputtipsAdapter.clearData();
			inputtipsAdapter.addItems(arrayList);
			listview.setAdapter(inputtipsAdapter);
		}
	}
	
	/**
	 * Splits the stations into two groups in a stable way: those with parking space come first,
	 * then the rest, each group keeping its input order. For example, [A(no), B(yes), C(no)] gives
	 * [B, A, C].
	 */
	private ArrayList<StationEntity> sortStationsByParingSite(
			ArrayList<StationEntity> orgStationList) {
		ArrayList<StationEntity> sortResult = new ArrayList<StationEntity>();
		for (int i=0;i<orgStationList.size();i++){
			if (orgStationList.get(i).hasParkingSpace())
				sortResult.add(orgStationList.get(i));
		}

		for (int i=0;i<orgStationList.size();i++){
			if (!orgStationList.get(i).hasParkingSpace())
				sortResult.add(orgStationList.get(i));
		}
		return sortResult;
	}

	/**返回键*/
	@Override
	public void onBackPressed(){
		backPressed();
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// A null result becomes an empty list, which hides the list in bindListViewData.
		ArrayList<PoiItem> arrayPoi = poiResult == null ? null : poiResult.getPois();
		ArrayList<TipItemEntity> arrayTip = convertPoi2Tip(arrayPoi);
		// Marks the rows as nearby POIs before binding, while keyword results set this to false.
		inputtipsAdapter.setIsNearBy(true);
		bindListViewData(arrayTip);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

	}

	/**
	 * Wraps each PoiItem in a TipItemEntity; a null or empty input yields an empty list, never
	 * null.
	 */
	private ArrayList<TipItemEntity> convertPoi2Tip(ArrayList<PoiItem> arrayPoi) {
		ArrayList<TipItemEntity> arrayTip = new ArrayList<>();
		if (arrayPoi!= null && arrayPoi.size() > 0) {
			for (PoiItem aArrayPoi : arrayPoi) {
				TipItemEntity tipItemEntity = new TipItemEntity(aArrayPoi);
				arrayTip.add(tipItemEntity);
			}
		}
		return arrayTip;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInputManager(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before the reason panel is shown.
		imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}
	
	private void backPressed(){
		// When the reason panel is open, back returns to the search view instead of closing the
		// screen.
		if (ll_reasonContainer.getVisibility() == View.VISIBLE) {
			ll_reasonContainer.setVisibility(View.GONE);
			rl_searchContainer.setVisibility(View.VISIBLE);
		}
		else{
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}
}

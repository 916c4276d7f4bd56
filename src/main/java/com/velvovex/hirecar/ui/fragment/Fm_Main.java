/*
 * Shows rental stations and their cars on an AMap map and keeps a bottom panel in step with the
 * station the user has selected. Each camera stop stores the visible bounds and requests the
 * stations inside them. When that reply arrives, a station chosen by search or by a push
 * subscription gets its info window opened, and the bottom area is rebuilt. The bottom area shows
 * either a pager of rentable cars or the subscription bar when the station has none. Location
 * fixes move the own-position marker and recenter the map on the first fix, after a move of over
 * 500 m, or after a long stay in the background. infoWindowMarker, mRemindEntity and vpPosition
 * are the state these paths share.
 */
package com.velvovex.hirecar.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.bumptech.glide.Glide;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CarInfoViewPagerAdapter;
import com.velvovex.hirecar.bean.RemindListEntity;
import com.velvovex.hirecar.bean.RentalCarEntity;
import com.velvovex.hirecar.bean.RentalCarListEntity;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.bean.StationsListEntity;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseFragment;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.activity.Act_PersonCenter;
import com.velvovex.hirecar.ui.activity.Act_Search;
import com.velvovex.hirecar.ui.activity.Act_SelectReturnStationMap;
import com.velvovex.hirecar.ui.activity.Act_StationMap;
import com.velvovex.hirecar.ui.activity.Act_TourDetail;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.ui.dialog.PriceDetailDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.GlideRoundTransform;
import com.velvovex.hirecar.view.CarRemindsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fm_Main extends BaseFragment implements View.OnClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, CarRemindsView.RemindBtnClickListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LocationSource,
		AMapLocationListener, AMap.OnMapClickListener {
	/**
	 * 定位位置偏移超过该距离(米)时重新移动地图
	 */
	public final static int MITERS_CHANGE = 500;
	/**
	 * Zoom level applied on the first location fix, on recentering after a big move or background
	 * timeout, and when jumping to a searched plain location; other camera moves keep the current
	 * zoom.
	 */
	public final static float INIT_MAP_ZOOMLEVE = 15.2f;

	private View rootView;
	private MapView mapView;
	private ImageView topHeadView,locateView;
	private EditText searchView;
	private View btnAd;
	private RelativeLayout ll_tips_container;
	private TextView tv_tips;

	private Dialog remindTimeDialog;

	private CarInfoViewPagerAdapter mCarinfoAdapter;
	private ViewPager vp_carinfo;
	private CarRemindsView view_carRemind;

	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象

	/**
	 * Filled from the visible region's northeast and southwest corners in onMapLoaded and
	 * onCameraChangeFinish, and sent as the bounding box in getRentList.
	 */
	private double maxlat, minlat, maxlng, minlng;// 地图可视区域
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null,
	 * so no marker or camera updates happen between onPause and the next activation.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * myposMarker shows the device position, infoWindowMarker is the selected station (null when
	 * none), and searchResultMarker marks a searched plain location; onMarkerClick ignores clicks
	 * on all three.
	 */
	private Marker myposMarker, infoWindowMarker, searchResultMarker;
	/**
	 * Rebuilt on every station reply by StationsListEntity.getStationInMapList, which receives the
	 * previous list and the selected station so it can carry the markers over.
	 */
	private ArrayList<StationEntity> mStationInMapList;
	/**
	 * Null until the first successful fix; passed to the search screen and used for the distance
	 * shown in station info windows.
	 */
	private LatLng myPos;
	/**
	 * Kept until getRentList's reply actually contains the station, so a reply that lacks it
	 * leaves the id for the next camera stop to retry.
	 */
	private String searchStationId;// 搜索结果的网点id
	private String pushRemindStationId;// 订阅推送的站点id

	/**
	 * isMarkerClick suppresses exactly one station reload after a marker click; isOver3H forces
	 * the next location fix to recenter the map and close the info window.
	 */
	private boolean islocated = false, isMarkerClick = false, isActive = true,
			isOver3H = false;// 是否已定位过,当前是否有marker被点击，app是否是活跃状态，是否需要重置地图
	public static final long THREE_HOURS = 3 * 60 * 60 * 1000;// 后台运行超过该时长需重置地图
	private UserInfoEntity.User mUser = null;

	/**
	 * Last selected page of the car pager, reapplied after the pager is rebuilt so a refresh keeps
	 * the user on the same car; reset to 0 when the info window closes.
	 */
	private int vpPosition = 0;
	private RemindTimeRadioGroup mRemindTimeRadioGroup = new RemindTimeRadioGroup();
	private Timer bgTimer;// 后台定时器，超过3小时后将isOver3H改为true
	private RemindListEntity mRemindEntity;

	/**
	 * Any "com.intent.login" local broadcast sets isOver3H, so the next location fix recenters the
	 * map and closes the open info window.
	 */
	BroadcastReceiver loginReceievr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isOver3H = true;
		}
	};

	public interface OnAdClickListner {
		public void onAdClick();
	}

	public OnAdClickListner mAdClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// MapView must receive onCreate with the saved state before getMap is used, so initMap
		// runs only after this call.
		rootView = inflater.inflate(R.layout.main_fragment, container, false);
		mapView = (MapView) rootView.findViewById(R.id.map);
		// The MapView is forwarded each lifecycle step here and in onResume, onPause,
		// onSaveInstanceState and onDestroy, which the AMap view needs in order to draw and free
		// its resources.
		mapView.onCreate(savedInstanceState);
		initMap();
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter("com.intent.login");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance.
		broadcastManager.registerReceiver(loginReceievr, intentFilter);
	}

	public void refreshData() {

	}

	/**
	 * Stores the subscribed station id and moves the camera there; the camera-finish reload then
	 * calls showInfoWindowByPushRemind, which opens that station once it is in the list.
	 */
	public void refreshData(String pushRemindStationId, LatLng mapCenter) {
		this.pushRemindStationId = pushRemindStationId;
		changeCamera(mapCenter);
	}

	private void initMap() {
		// Guarded so repeated view creation reuses the same AMap and does not register the
		// listeners twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);// 监听地图变化完成的监听
			aMap.setOnMapLoadedListener(this);// 监听地图加载完成的监听;
			aMap.setOnMarkerClickListener(this);// 监听地图的点击回调
			aMap.setInfoWindowAdapter(this);// 显示用于呈现信息窗口内容的方法
			// Making this fragment the location source and enabling the my-location layer lets the
			// map call activate, which starts location requests.
			aMap.setLocationSource(this);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	/**
	 * 获取网约车网点信息
	 */
	private void getRentList() {
		// Coordinates are sent as strings built by concatenation, so each value carries Java's
		// full double text form.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("maxlat", "" + maxlat);
		params.put("maxlng", "" + maxlng);
		params.put("minlat", "" + minlat);
		params.put("minlng", "" + minlng);

		HttpRequestManager.postRequest(URLConstant.STATION_LIST, params,
				new NetworkCallBack<StationsListEntity>(
						StationsListEntity.class) {
					@Override
					public void doSuccess(StationsListEntity entity) {
						// The station whose window is open is passed to the list builder so its
						// selected state can be kept across the reload.
						StationEntity infoWindowMarkerStation = null;
						if (infoWindowMarker != null) {
							infoWindowMarkerStation = (StationEntity) infoWindowMarker
									.getObject();
						}
						mStationInMapList = entity.getStationInMapList(
								infoWindowMarkerStation, mStationInMapList,
								aMap, getContext(),
								0);
						// 处理远程帮助两个跳转后的infowindow自动打开
						showInfoWindowBySearchOrMove();
						// 订阅页面上点击进入时infowindow要自动打开
						showInfoWindowByPushRemind();
						// Refreshes the car pager or subscription bar for the still-selected
						// station, because its car count may have changed in this reply.
						if (infoWindowMarker != null) {
							updateBottomView((StationEntity) infoWindowMarker
									.getObject());
						}

						// 如果当前打开的infoWindow网点有车，并且车和订阅的车是同一辆，则把底部订阅界面取消掉
						cancelIfInfoWindowEqualsRemindstation();
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(getActivity(), msg);
					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	/**
	 * 如果当前打开的infoWindow网点有车，并且车和订阅的车是同一辆，则把底部订阅界面取消掉
	 */
	private void cancelIfInfoWindowEqualsRemindstation() {
		// If the selected station is the subscribed one and now has a car, the subscription is
		// cancelled; cancelRemind then reloads the subscription list and redraws the bottom area.
		if (infoWindowMarker != null && mRemindEntity != null) {
			StationEntity entity = (StationEntity) infoWindowMarker
					.getObject();
			if (entity.getStationID().equals(
					mRemindEntity.getRentalStationID())
					&& entity.hasCar()) {
				cancelRemind();
			}
		}
	}

	private void showInfoWindowByPushRemind() {
		// Same pattern as showInfoWindowBySearchOrMove but for a station opened from a push
		// subscription; the id is cleared only when the station was found in the current list.
		if (!TextUtils.isEmpty(pushRemindStationId)) {
			hideInfoWindow();
			StationEntity stationEntity = getStationByStationId(pushRemindStationId);
			if (stationEntity != null) {
				infoWindowMarker = stationEntity.getStationMarker();
				showInfoWindow(infoWindowMarker);
				pushRemindStationId = null;
			}
		} else {
			showInfoWindow(infoWindowMarker);
		}
	}

	/**
	 * 当搜索或者远程帮助跳转回来的时候，地图放置结束回调执行完网络请求后，自动显示指定网点的InfoWindow
	 */
	private void showInfoWindowBySearchOrMove() {
		// Closes any open window first, then selects the searched station's marker; if the station
		// is not yet among the loaded ones, nothing opens and the id waits for a later reload.
		if (!TextUtils.isEmpty(searchStationId)) {
			hideInfoWindow();
			StationEntity stationEntity = getStationByStationId(searchStationId);
			if (stationEntity != null) {
				infoWindowMarker = stationEntity.getStationMarker();
				showInfoWindow(infoWindowMarker);
				searchStationId = null;
			}
		} else {
			showInfoWindow(infoWindowMarker);
		}
	}

	/**
	 * Linear scan of the stations currently on the map, returning the first id match, or null when
	 * the list is null, empty or has no match.
	 */
	private StationEntity getStationByStationId(String searchStationId) {
		if (mStationInMapList != null && mStationInMapList.size() > 0) {
			for (StationEntity entity : mStationInMapList) {
				if (searchStationId.equals(entity.getStationID())) {
					return entity;
				}
			}
		}
		return null;
	}

	private void initViews() {
		mUser = AccountManager.getInstance().getUserInfo();
		topHeadView = (ImageView) rootView.findViewById(R.id.main_image_head);
		locateView = (ImageView) rootView.findViewById(R.id.main_locate);
		searchView = (EditText) rootView.findViewById(R.id.main_search);
		btnAd = (View) rootView.findViewById(R.id.main_ad);
		tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
		ll_tips_container = (RelativeLayout) rootView
				.findViewById(R.id.ll_tips_container);

		// The tap reads fresh user info and opens the screen for the first matching case, in this
		// order: unpaid order, order not yet picked up, car not yet returned, traffic violations.
		ll_tips_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUser = AccountManager.getInstance().getUserInfo();
				if (mUser.hasNoPayId()) {
					Intent intent = new Intent(getActivity(),
							Act_MyTourDetail.class);
					intent.putExtra("key_no_pay", true);
					intent.putExtra("order_id",
							mUser.getNoPayOrderID());
					startActivity(intent);
				} else if (mUser.hasNoGetCarId()) {
					Intent intent = new Intent(getActivity(),
							Act_TourDetail.class);
					intent.putExtra("order_id",
							mUser.getProgressOrderID());
					startActivity(intent);
				} else if (mUser.hasNoReturnCarId()) {
					Intent intent = new Intent(getActivity(),
							Act_TourDetail.class);
					intent.putExtra("order_id",
							mUser.getProgressOrderID());
					startActivity(intent);
				} else if (mUser.hasIllegal()) {
					Intent intent = new Intent(getActivity(),
							Act_PeccancyList.class);
					startActivity(intent);
				}
			}
		});

		vp_carinfo = (ViewPager) rootView.findViewById(R.id.vp_carinfo);
		// Keeps up to three pages on each side of the current one alive, so swiping between cars
		// does not re-inflate them.
		vp_carinfo.setOffscreenPageLimit(3);
		vp_carinfo.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.pager_margin));
		vp_carinfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				vpPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		view_carRemind = (CarRemindsView) rootView
				.findViewById(R.id.view_main_remindview);
		view_carRemind.setOnRemindBtnClickListener(this);

		topHeadView.setOnClickListener(this);
		locateView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		btnAd.setOnClickListener(this);


		// Creates the own-position marker at 0,0 so it exists before any fix; onLocationChanged
		// then only moves it.
		createMyPointMarker(new LatLng(0, 0));// 先在设置一个

		updateTips();
	}

	public void updateTips() {
		mUser = AccountManager.getInstance().getUserInfo();
		// The tip bar is hidden for logged-out users; for logged-in users the order tip takes
		// priority over the violation tip, and with neither the bar is hidden too.
		if (!AccountManager.getInstance().isLoined() || mUser == null) {
			ll_tips_container.setVisibility(View.GONE);
		} else {
			ll_tips_container.setVisibility(View.VISIBLE);

			if (mUser.hasNoPayId() || mUser.hasNoGetCarId()
					|| mUser.hasNoReturnCarId()) {
				tv_tips.setText(getString(R.string.tips_no_pay_order_fm_main_top));
			} else if (mUser.hasIllegal()) {
				tv_tips.setText(getString(R.string.tips_peccancy_fm_main_top));
			} else {
				ll_tips_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stations are reloaded on every start; for a logged-in user the user info is refreshed
		// first, then subscriptions, tips and portrait follow in its callback.
		getRentList();
		if (AccountManager.getInstance().isLoined()) {
			AccountManager.getInstance().updateUserInfo(getActivity(),
					new AccountManager.ActionAfterUpdateUserInfo() {
						@Override
						public void doIfAccountStatusCorrect() {
							getRemindList(null);// 获取订阅提醒
							updateTips();
							setUserPortrit();
						}

						@Override
						public void doFailure() {
						}
					});
		} else {
			updateTips();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
    // onPause calls deactivate, so the source is set and my-location re-enabled here to have the
    // map activate location requests again.
    aMap.setLocationSource(this);// 设置定位监听
    aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// Returning to the foreground stops the three-hour timer, so only an uninterrupted
		// background stay sets isOver3H through it.
		cancleBgTimer();// 取消后台定时器
		setUserPortrit();
	}

	private void setUserPortrit() {
		mUser = AccountManager.getInstance().getUserInfo();
		// Three cases: logged in with a portrait loads its URL with a round bordered transform;
		// logged in without one shows ic_loginwithout_head; logged out shows ic_profile_head.
		// getPortrait is only reached after isLoined is true, so a null user while logged out is
		// never dereferenced.
		Glide
				.with(getActivity())
				.load(AccountManager.getInstance().isLoined()
						&& !TextUtils.isEmpty(mUser.getPortrait()) ? mUser
						.getPortrait()
						: (AccountManager.getInstance().isLoined() && TextUtils
						.isEmpty(mUser.getPortrait()) ? R.drawable.ic_loginwithout_head
						: R.drawable.ic_profile_head))
				.placeholder(R.drawable.ic_profile_head)
				.error(R.drawable.ic_loginwithout_head)
				.transform(
						AccountManager.getInstance().isLoined()
								&& !TextUtils.isEmpty(mUser.getPortrait()) ? new GlideRoundTransform(
								getActivity(), 100, 1, getActivity()
								.getResources().getColor(
										R.color.gray_divider))
								: new GlideRoundTransform(getActivity(), 100))
				.into(topHeadView);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location manager while paused; onResume triggers a new
		// activation.
		deactivate();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The timer starts only when the whole app has left the foreground, not when this fragment
		// is merely covered by another screen of the app.
		if (!LeCarShareApplication.isAppOnForeground(getActivity()
				.getApplicationContext())) {
			isActive = false;
			startBgTimer();
		}
	}

	private void startBgTimer() {
		// An existing timer is reused after purging its cancelled tasks, and the new three-hour
		// task is added to it; otherwise a new Timer is created.
		if (bgTimer != null) {
			bgTimer.purge();
			bgTimer.schedule(new BgTimerTask(), THREE_HOURS);
		} else {
			bgTimer = new Timer();
			bgTimer.schedule(new BgTimerTask(), THREE_HOURS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// *重写此方法,保存地图当前得状态
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancleBgTimer();
		mapView.onDestroy();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		broadcastManager.unregisterReceiver(loginReceievr);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request code 0 is the search screen; result 100 carries a station id plus position,
			// and result 101 carries only a position.
			if (requestCode == 0
					&& resultCode == 100) {
				LatLng latLng = data
						.getParcelableExtra("latlng");
				searchStationId = data
						.getStringExtra("rentsiteId");
				// The camera move keeps the current zoom; when it finishes, getRentList's reply
				// opens the searched station's window through showInfoWindowBySearchOrMove.
				if (!TextUtils.isEmpty(searchStationId) && latLng != null) {
					hideInfoWindow();
					changeCamera(latLng);
				}
			} else if (requestCode == 0
					&& resultCode == 101) {
				LatLng latLng = data
						.getParcelableExtra("latlng");
				if (latLng != null) {
					// A single search-result marker is reused: created on the first plain-location
					// result and only moved afterwards, then zoomed to INIT_MAP_ZOOMLEVE.
					if (searchResultMarker == null) {
						buildSearchResultMarker(latLng);
					} else {
						searchResultMarker.setPosition(latLng);
					}
					hideInfoWindow();
					changeCamera(latLng, INIT_MAP_ZOOMLEVE);
				}
			}
		}
	}

	private void buildSearchResultMarker(LatLng latLng) {
		searchResultMarker = aMap
				.addMarker(new MarkerOptions().position(latLng).anchor(0.5f,
						0.5f));
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.main_image_head:
				startActivity(new Intent(getActivity(), Act_PersonCenter.class));
				break;
			case R.id.main_search:
				Intent siteIntent = new Intent(getActivity(), Act_Search.class);
				siteIntent.putExtra("mypos", myPos);
				startActivityForResult(siteIntent, 0);
				break;
			case R.id.main_locate:
				// Recenters on the last known fix right away, then asks for a fresh one;
				// requstLocate does nothing while a location manager is still active.
				if (myPos != null) {
					changeCamera(myPos);
				}
				requstLocate();
				hideInfoWindow();
				hideSearchResult();
				break;
			case R.id.main_ad:
				if (mAdClickListener != null) {
					mAdClickListener.onAdClick();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {// 地图可视区域方法回调
		// Stores the new visible box; after a marker tap, camera movement is only centering on the
		// chosen station, so that one reload is skipped and the flag is reset for the next stop.
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		LatLng northeast = latLngBounds.northeast;
		LatLng southwest = latLngBounds.southwest;
		maxlat = northeast.latitude;
		maxlng = northeast.longitude;
		minlat = southwest.latitude;
		minlng = southwest.longitude;
		if (!isMarkerClick) {
			getRentList();
		}
		isMarkerClick = false;
	}

	/**
	 * 自定义信息窗体
	 */
	@Override
	public View getInfoContents(final Marker marker) {
		// Builds the same station card as getInfoWindow; both delegate to render.
		View infoContent = getActivity().getLayoutInflater().inflate(
				R.layout.rentstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 自定义界面
	 */
	private void render(final Marker marker, View infoContent) {
		TextView tv_stationnameView = ((TextView) infoContent
				.findViewById(R.id.tv_station_name));
		TextView tv_addressView = ((TextView) infoContent
				.findViewById(R.id.tv_station_address));
		TextView tv_distanceView = ((TextView) infoContent
				.findViewById(R.id.tv_distance));
		TextView tv_carCountView = ((TextView) infoContent
				.findViewById(R.id.tv_available_count));
		TextView tv_remoteHelpView = ((TextView) infoContent
				.findViewById(R.id.tv_remote_help));
		RelativeLayout rl_stationname_container = (RelativeLayout) infoContent
				.findViewById(R.id.rl_stationname_container);

		// Tapping anywhere on the card closes it and clears the selection along with the bottom
		// panel.
		infoContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInfoWindow();
			}
		});

		// Only station markers carry a StationEntity; other markers get the card unfilled.
		if (marker.getObject() instanceof StationEntity) {
			final StationEntity stationInfo = (StationEntity) marker
					.getObject();
			tv_stationnameView.setText(stationInfo.getStationName());
			tv_addressView.setText(stationInfo.getStreet());
			// Straight-line distance in metres between the station and the last fix, formatted by
			// CommonUtils.dataformat.
			tv_distanceView.setText(CommonUtils.dataformat(AMapUtils
					.calculateLineDistance(new LatLng(stationInfo
							.getLatitude(), stationInfo.getLongitude()), myPos)));
			tv_carCountView.setText(stationInfo.getUsableRentalCarCount());

			// The remote-help link appears only for stations where the car need not be returned to
			// the same place.
			if (stationInfo.isReturnOriginPlace()) {
				tv_remoteHelpView.setVisibility(View.GONE);
			} else {
				tv_remoteHelpView.setVisibility(View.VISIBLE);
				tv_remoteHelpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent remoteHelpIntent = new Intent(getActivity(),
								Act_Web.class);
						remoteHelpIntent.putExtra("key_url",
								URLConstant.SERVER_REMOTE_HELP);
						startActivity(remoteHelpIntent);
					}
				});
			}

			rl_stationname_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mapIntent = new Intent(getActivity(),
									Act_StationMap.class);
							mapIntent.putExtra("isOriginPlace",
									true);
							mapIntent.putExtra("stationID",
									stationInfo.getStationID());
							mapIntent.putExtra("title",
									getString(R.string.title_pickmap));
							startActivity(mapIntent);
						}
					});
		}
	}

	/**
	 * 自定义InfoWinbow中的具体内容
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		// AMap uses this view as the whole info window, so the layout's own frame replaces the
		// default bubble.
		View infoContent = getActivity().getLayoutInflater().inflate(
				R.layout.rentstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
		// Same bounds capture as onCameraChangeFinish, for the first map load; the reload here is
		// not affected by isMarkerClick.
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		LatLng northeast = latLngBounds.northeast;
		LatLng southwest = latLngBounds.southwest;
		maxlat = northeast.latitude;
		maxlng = northeast.longitude;
		minlat = southwest.latitude;
		minlng = southwest.longitude;
		getRentList();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Tapping the own-position marker, the search marker or the already selected station does
		// nothing; returning true marks every click as handled here.
		if (!marker.equals(myposMarker) && !marker.equals(infoWindowMarker) && !marker.equals(searchResultMarker)) {
			hideInfoWindow();
			infoWindowMarker = marker;
			showInfoWindow(infoWindowMarker);
			// Set before changeCamera so the camera-finish callback of this centering move skips
			// the station reload.
			isMarkerClick = true;
			changeCamera(infoWindowMarker.getPosition());
			hideSearchResult();
		}
		return true;
	}

	/**
	 * 获取当前infowindow选中的网点
	 */
	private StationEntity getInfoMarkerStationInfo() {
		return infoWindowMarker != null ? (StationEntity) infoWindowMarker
				.getObject() : null;
	}

	private void updateBottomView(final StationEntity stationInfo) {
		// Three states: no selection hides both panels; a station without cars shows the
		// subscription bar; a station with cars loads its cars, and the pager appears when the
		// reply arrives.
		if (stationInfo == null) {
			// 没有选中网点则隐藏
			view_carRemind.setVisibility(View.GONE);
			vp_carinfo.setVisibility(View.GONE);
		}
        else if (!stationInfo.hasCar()) {// 网点没有车,显示提醒
            view_carRemind.setVisibility(View.VISIBLE);
            vp_carinfo.setVisibility(View.GONE);
            // 更新提醒栏显示
            if (mRemindEntity != null
                    && !TextUtils.isEmpty(mRemindEntity.getRentalStationID())) {
                // updateLayout gets mode 1 with the end time when the subscription is for this
                // station, mode 2 when it is for another station, and mode 0 when there is no
                // subscription.
                if (stationInfo.getStationID().equals(
                        mRemindEntity.getRentalStationID())) {
                    view_carRemind.updateLayout(1,
                            mRemindEntity.getEndTime());
                }
                else {
                    view_carRemind.updateLayout(2,
                            "");
                }
            }
            else {
                view_carRemind.updateLayout(0, "");
            }
        }
        else {
            getCarListInfo(stationInfo.getStationID());// 有车，则根据stationinfo
            // 获取车辆列表
        }
	}

	/**
	 * 获取网点内车辆信息
	 */
	private void getCarListInfo(final String stationID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stationID", stationID);
		HttpRequestManager.postRequest(URLConstant.RENTALCAR_GET_CARS, params,
				new NetworkCallBack<RentalCarListEntity>(
						RentalCarListEntity.class) {
					@Override
					public void doSuccess(RentalCarListEntity entity) {
						// 防止点击信息窗口返回时再次显示信息窗口车辆信息
						if (checkInfowindowEqualsCurrentStationId(stationID)) {
							List<View> views = buildViewsByRentalCarListEntity(entity);
							if (views.size() > 0) {
								mCarinfoAdapter = new CarInfoViewPagerAdapter(
										views);
								vp_carinfo.setAdapter(mCarinfoAdapter);
								// Clamps the saved page to the new page count: with 2 cars and
								// vpPosition 5, the pager opens on page 1; with vpPosition 0 it
								// opens on page 0.
								if (vpPosition < (mCarinfoAdapter.getCount()-1)) {
									vp_carinfo.setCurrentItem(vpPosition);
								}else {
									vp_carinfo.setCurrentItem(mCarinfoAdapter.getCount()-1);
								}
								view_carRemind.setVisibility(View.GONE);
								vp_carinfo.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(getActivity(), msg);
					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	/**
	 * 检查当前infowindow车辆所属网点是否和获取到车辆信息的网点id一致
	 */
	private boolean checkInfowindowEqualsCurrentStationId(String stationId) {
		// Returns false when no station is selected, so replies arriving after the window closed
		// are ignored.
		if (infoWindowMarker != null) {
			StationEntity entity = (StationEntity) infoWindowMarker
					.getObject();
			return stationId.equals(entity.getStationID());
		}
		return false;
	}

	/**
	 * 由网络获得的车辆信息生成对应的界面
	 */
	private List<View> buildViewsByRentalCarListEntity(
			RentalCarListEntity entity) {
		List<View> views = new ArrayList<View>();

		List<RentalCarEntity> carsInfo = entity.getRentalCars();
		final StationEntity stationInfo = entity.getRentalStation();

		for (final RentalCarEntity carinfo : carsInfo) {
			// Only cars whose status string equals "300" get a page; all others are skipped, so
			// the returned list can be empty.
			if (!"300".equals(carinfo.getStatus())) {
				continue;// 如果车的状态不是300，则不显示
			}
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fm_main_carinfo_item, null);
			ImageView iv_carSale = (ImageView) view
					.findViewById(R.id.iv_car_sale);
			ImageView iv_carImage = (ImageView) view
					.findViewById(R.id.iv_car_image);
			TextView tv_carNo = (TextView) view.findViewById(R.id.tv_carno);
			TextView tv_carType = (TextView) view.findViewById(R.id.tv_cartype);
			TextView tv_carEndurance = (TextView) view
					.findViewById(R.id.tv_carendurance);
			TextView tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
			TextView tv_price1 = (TextView) view.findViewById(R.id.tv_price1);
			TextView tv_priceorg1 = (TextView) view
					.findViewById(R.id.tv_price_org1);
			TextView tv_priceUnit1 = (TextView) view
					.findViewById(R.id.tv_price_unit1);
			TextView tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
			TextView tv_price2 = (TextView) view.findViewById(R.id.tv_price2);
			TextView tv_priceorg2 = (TextView) view
					.findViewById(R.id.tv_price_org2);
			TextView tv_priceUnit2 = (TextView) view
					.findViewById(R.id.tv_price_unit2);
			ImageView iv_priceDetail = (ImageView) view
					.findViewById(R.id.iv_pricedetail);
			TextView tv_userCarNow = (TextView) view
					.findViewById(R.id.tv_usecar_now);
			tv_carNo.setText(carinfo.getCarLicense());
			tv_carType.setText(carinfo.getCarName());
			tv_carEndurance.setText(carinfo
					.getMileageString(getActivity()));
			tv_time1.setText(carinfo.getDayTimeName());
			tv_price1.setText(carinfo.getDayRentalPriceWithoutUnit());
			tv_priceorg1.setText(carinfo.getDayRentalPriceWithoutTime());
			tv_priceorg1.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_priceUnit1.setText(carinfo.getUnit());
			tv_time2.setText(carinfo.getNightTimeName());
			tv_price2.setText(carinfo.getNightRentalPriceWithoutUnit());
			tv_priceorg2.setText(carinfo.getNightRentalPriceWithoutTime());
			tv_priceorg2.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_priceUnit2.setText(carinfo.getUnit());

			if (!TextUtils.isEmpty(carinfo.getCarImage())) {
				Glide.with(getActivity())
						.load(carinfo.getCarImage())
						.error(R.drawable.car_default)
						.placeholder(R.drawable.car_default)
						.into(iv_carImage);
			}

			// A station-wide discount and the default case both show the struck-through original
			// prices in orange at size 27; a car flagged isNotCouponPrice shows only the plain
			// price at size 23 and keeps the layout's colour.
			if (stationInfo.getStationDiscount().isSiteDiscount()) {// 该网点优惠套餐
				iv_carSale.setVisibility(View.VISIBLE);
				tv_priceorg1.setVisibility(View.VISIBLE);
				tv_priceorg2.setVisibility(View.VISIBLE);
				tv_price1.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				tv_price2.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				tv_price1.setTextSize(27);
				tv_price2.setTextSize(27);
			} else if (carinfo.isNotCouponPrice()) {// 优惠券不适用
				iv_carSale.setVisibility(View.GONE);
				tv_priceorg1.setVisibility(View.GONE);
				tv_priceorg2.setVisibility(View.GONE);
				tv_price1.setTextSize(23);
				tv_price2.setTextSize(23);
			} else {// 否则显示优惠券
				iv_carSale.setVisibility(View.VISIBLE);
				tv_priceorg1.setVisibility(View.VISIBLE);
				tv_priceorg2.setVisibility(View.VISIBLE);
				tv_price1.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				tv_price2.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				tv_price1.setTextSize(27);
				tv_price2.setTextSize(27);
			}

			tv_userCarNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Booking proceeds only when JumpControl.checkLoginStatus returns false;
					// return-to-origin stations open a cancel-policy dialog chosen by
					// canFreeCancelCount, while others open the return-station picker with car id,
					// station id and position.
					if (!JumpControl.checkLoginStatus(getActivity())) {
						if (stationInfo.isReturnOriginPlace()) {
							if (mUser.canFreeCancelCount()) {
								DialogToastUtils
										.createCancelTimeBelowDialog(
												getActivity(),
												carinfo.getRentalCarID(),
												stationInfo.getStationID())
										.show();
							} else {
								DialogToastUtils
										.createCancelTimeOverDialog(
												getActivity(),
												carinfo.getRentalCarID(),
												stationInfo.getStationID())
										.show();
							}
						} else {
							LatLng latLng = new LatLng(
									stationInfo.getLatitude(),
									stationInfo.getLongitude());
							Intent intent = new Intent(getActivity(),
									Act_SelectReturnStationMap.class);
							intent.putExtra(
									"rentalCarID",
									carinfo.getRentalCarID());
							intent.putExtra(
									"stationId",
									stationInfo.getStationID());
							intent.putExtra(
									"stationLocation",
									latLng);
							startActivity(intent);
						}
					}
				}
			});

			// 价格详情弹窗
			iv_priceDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PriceDetailDialog dialog = new PriceDetailDialog(
							getActivity(), carinfo.getRentalPrice());
					dialog.show();
				}
			});

			views.add(view);
		}

		return views;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are handled only while activated and when the AMap error code is 0.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				LatLng latLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				// Must run before myPos is overwritten, because it compares the new fix with the
				// previous position.
				boolean isChangeCamera = checkUpdatePos(latLng);
				myPos = latLng;
				if (myposMarker != null) {
					myposMarker.setPosition(latLng);
				} else {
					createMyPointMarker(latLng);
				}
				String city = amapLocation.getCity();
				AccountManager.getInstance().setCity(city);
				// Recenters on the first fix and whenever checkUpdatePos asks for it; a pending
				// three-hour flag also closes the open window, and the flag is then cleared.
				if (!islocated || isChangeCamera) {
					changeCamera(latLng, INIT_MAP_ZOOMLEVE);
					if (isOver3H) {
						hideInfoWindow();// 隐藏所有已显示的InfoWindow
					}
					islocated = true;
					isOver3H = false;
				}
			}
		}
	}

	private boolean checkUpdatePos(LatLng latLng) {
		boolean isChangeCamera = false;// 是否移动摄像机
		if (myPos != null) {
			// Example: a fix 600 m from the last one exceeds 500 and recenters; one 300 m away
			// recenters only if isOver3H was already set.
			if (AMapUtils.calculateLineDistance(latLng, myPos) > MITERS_CHANGE) {
				isChangeCamera = true;
			}
		} else {
			isChangeCamera = true;
		}

		// The flag also serves as the return value, so it stays true until onLocationChanged
		// clears it after recentering.
		isOver3H = isChangeCamera || isOver3H;// 3小时回来没有动也需要重置地图
		return isOver3H;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		requstLocate();
	}

	private void requstLocate() {
		// Only one manager exists at a time; deactivate destroys it and sets the field to null so
		// the next call builds a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		hideInfoWindow();
	}

	private void changeCamera(LatLng latlng) {
		// Moves to the point with the current zoom and zero tilt and bearing; the overload below
		// takes an explicit zoom instead.
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, aMap
						.getCameraPosition().zoom, 0, 0));
		aMap.animateCamera(update);
	}

	private void changeCamera(LatLng latlng, float zoomLevel) {
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, zoomLevel, 0, 0));
		aMap.animateCamera(update);
	}

	private void createMyPointMarker(LatLng position) {
		myposMarker = aMap
				.addMarker(new MarkerOptions()
						.position(position)
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_mypos)));
	}

	/**
	 * Removes the search marker from the map; the next plain-location result will create a new
	 * one.
	 */
	private void hideSearchResult() {
		if (searchResultMarker != null) {
			searchResultMarker.destroy();
		}
		searchResultMarker = null;
	}

	private void hideInfoWindow() {
		// Deselects the station icon, resets the pager page and hides the bottom panel; nothing
		// happens when no window is open.
		if (infoWindowMarker != null) {
			if (infoWindowMarker.isInfoWindowShown()) {
				infoWindowMarker.hideInfoWindow();
			}
			StationEntity stationEntity = (StationEntity) infoWindowMarker.getObject();
			if (stationEntity != null) {
				stationEntity.setIsSelected(false);
				StationEntity.updateStationMarker(stationEntity,
						aMap, getContext(), 0);
			}
			infoWindowMarker = null;
			vpPosition = 0;
			updateBottomView(null);
		}
	}

	private void showInfoWindow(Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
			final StationEntity stationEntity = (StationEntity) marker.getObject();
			stationEntity.setIsSelected(true);
			// 更新站点marker图标为选中状态
			StationEntity.updateStationMarker(stationEntity,
					aMap, getContext(), 0);
			// Puts the selected station above overlapping markers.
			marker.setZIndex(Integer.MAX_VALUE);
			updateBottomView(stationEntity);
		}
	}

	/**
	 * 设置右下角广告按钮
	 */
	public void setBtnAd(boolean isShow) {
		// Guarded because this can be called before onCreateView has found the button.
		if (btnAd != null) {
			if (isShow) {
				btnAd.setBackgroundResource(R.drawable.ic_ad);
			} else {
				btnAd.setBackgroundResource(R.drawable.ic_ad_gray);
			}
		}
	}

	/**
	 * 为右下角广告按钮添加点击事件监听
	 */
	public void setOnAdClickListener(OnAdClickListner listener) {
		this.mAdClickListener = listener;
	}

	@Override
	public void cancelRemind() {
		// Does nothing without a loaded subscription.
		if (mRemindEntity != null) {
			cancelRemind(mRemindEntity.getRemindID());
		}
	}

	@Override
	public void setRemind() {
		// 订阅
		setRemindHaveCar();
	}

	private View getRemindTimeRadioGroup() {
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_reminder_time, null);

		return layout;
	}

	private void setRemindHaveCar() {
		if (!JumpControl.checkLoginStatus(getActivity())) {
			// The dialog and its radio group are built on first use and then reused, so the
			// licence-verification hint reflects the user's state when the dialog was first built.
			if (remindTimeDialog != null) {
				remindTimeDialog.show();
			} else {
				remindTimeDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.tips_remind_choose_time)
						.setView(
								mRemindTimeRadioGroup
										.getRemindTimeRadioGroup(getActivity()))
						.setPositiveButton(R.string.tips_btn_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The subscription targets whatever station is selected
										// when confirm is pressed; with no selection the choice is
										// dropped.
										if (infoWindowMarker != null) {
											addRemind(
													(StationEntity) infoWindowMarker
															.getObject(),
													"" + mRemindTimeRadioGroup
															.getChooseTime());
										}
									}
								})
						.setNegativeButton(R.string.tips_btn_cancel,
								null).create();

				remindTimeDialog.show();
			}

		}
	}

	class RemindTimeRadioGroup {
		View mLayout;
		RadioGroup mRadioGroup;
		TextView mRemindUnconfirm;

		public View getRemindTimeRadioGroup(Context context) {
			UserInfoEntity.User user = AccountManager.getInstance()
					.getUserInfo();
			mLayout = LayoutInflater.from(context).inflate(
					R.layout.dialog_reminder_time, null);
			mRemindUnconfirm = (TextView) mLayout
					.findViewById(R.id.tv_remind_unconfirm);
			mRemindUnconfirm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.radio_group);
			mRadioGroup.check(R.id.radio_first);

			// The link to identity verification shows only for a known user whose licence check
			// has not succeeded; tapping it also closes the dialog.
			if (user != null && !user.getAuthLicense().isVerifySucesse()) {
				mRemindUnconfirm.setVisibility(View.VISIBLE);
				mRemindUnconfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Act_IdAuth.class);
						startActivity(intent);

						if (remindTimeDialog != null) {
							remindTimeDialog.dismiss();
						}
					}
				});
			} else {
				mRemindUnconfirm.setVisibility(View.GONE);
			}

			return mLayout;
		}

		/**
		 * 返回选中的提醒时长(分钟)
		 */
		public int getChooseTime() {
			int checkid = mRadioGroup.getCheckedRadioButtonId();
			// Maps the checked button to 30, 45 or 60 minutes; any other id, including none
			// checked, falls back to 30.
			if (checkid == R.id.radio_first) {
				return 30;
			} else if (checkid == R.id.radio_second) {
				return 45;
			} else if (checkid == R.id.radio_third) {
				return 60;
			}
			return 30;
		}
	}

	/**
	 * 订阅列表请求回调
	 */
	private NetworkCallBack<RemindListEntity> mRemindCallBack = new NetworkCallBack<RemindListEntity>(
			RemindListEntity.class) {
		// Shared by getRemindList and addRemind: each reply replaces mRemindEntity and redraws the
		// bottom area for the current selection.
		@Override
		public void doSuccess(RemindListEntity entity) {
			mRemindEntity = entity;
			updateBottomView(getInfoMarkerStationInfo());
		}

		@Override
		public void doFailure(int errorType, String msg) {
			DialogToastUtils.showToast(getActivity(), msg);
		}

		@Override
		public Dialog getDialog() {
			return null;
		}
	};

	/**
	 * 获取用户订阅列表
	 */
	private void getRemindList(StationEntity stationInfo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		// The station filter is sent only for a station that has cars; with a null station the
		// whole subscription list for the user is requested.
		if (stationInfo != null && stationInfo.hasCar()) {
			params.put("rentalStationID", stationInfo.getStationID());
		}
		HttpRequestManager.postRequest(URLConstant.REMIND_LIST, params,
				mRemindCallBack);
	}

	/**
	 * 车辆提醒预约
	 */
	private void addRemind(StationEntity stationInfo, String minute) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("rentalStationID", stationInfo.getStationID());
		params.put("minute", minute);
		HttpRequestManager.postRequest(URLConstant.REMIND_ADD, params,
				mRemindCallBack);
	}

	/**
	 * 车辆提醒取消
	 */
	private void cancelRemind(final String remindID) {
		// The request is sent only when JumpControl.checkLoginStatus returns false; on success the
		// subscription list is reloaded and the bottom area redrawn.
		if (!JumpControl.checkLoginStatus(getActivity())) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userID", AccountManager.getInstance().getUserId());
			params.put("remindID", remindID);
			HttpRequestManager.postRequest(URLConstant.REMIND_CANCEL, params,
					new NetworkCallBack<BaseEntity>(BaseEntity.class) {
						@Override
						public void doSuccess(BaseEntity entity) {
							getRemindList(null);
							updateBottomView(getInfoMarkerStationInfo());
						}

						@Override
						public void doFailure(int errorType, String msg) {
							DialogToastUtils.showToast(getActivity(), msg);
						}

						@Override
						public Dialog getDialog() {
							return null;
						}
					});
		}
	}

	/**
	 * Runs on the Timer's own thread and only sets the flag; the recentering it causes happens on
	 * the next location fix.
	 */
	public class BgTimerTask extends TimerTask {
		@Override
		public void run() {
			isOver3H = true;
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is set to null and startBgTimer
	 * creates a fresh one.
	 */
	public void cancleBgTimer() {
		if (bgTimer != null) {
			bgTimer.cancel();
			bgTimer = null;
		}
	}
}

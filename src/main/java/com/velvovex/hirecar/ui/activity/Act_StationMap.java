/*
 * Shows one rental station on the map, for picking up or returning a car, with a route from the
 * user's current position. onCreate sets up the map, reads the intent extras in initViews, then
 * getData posts the station ID to the server. The reply flows through setData, which places the
 * marker, fills the bottom drawer with photos and asks addMarker to search a route. Location fixes
 * arrive in onLocationChanged, which stores userpos and also asks for a route; searchRouteResult
 * returns while either end is null, so the search starts once both the station and a fix are
 * known. The route callbacks fit the camera, draw an overlay and set isnagivated so later fixes
 * stop redrawing.
 */
package com.velvovex.hirecar.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.RentalCarEntity;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.MapJumpUtils;
import com.velvovex.hirecar.view.ImageHorizontalScrollView;
import com.velvovex.hirecar.view.MyDrivingRouteOverlay;
import com.velvovex.hirecar.view.MyWalkRouteOverlay;

import java.util.HashMap;
import java.util.List;

public class Act_StationMap extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener,
		RouteSearch.OnRouteSearchListener {
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set in activate and cleared in deactivate; onLocationChanged ignores every fix while it is
	 * null, so after onPause no fix is used until the map calls activate again.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocation mAmapLocation;
	/**
	 * Box around the last drawn route, reused by the locate button to refit the camera; stays null
	 * until a route callback succeeds.
	 */
	private LatLngBounds bounds;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private MyDrivingRouteOverlay drivingRouteOverlay;
	private WalkRouteResult walkRouteResult;
	private MyWalkRouteOverlay walkRouteOverlay;
	private TextView topTitleView;
	private ImageView topBackView;
	private TextView topRightView;
	private TextView operateTypeView;
	/**
	 * Mode value passed to both the walk and the drive query; searchRouteResult sets it to 0
	 * before each search.
	 */
	private int walkMode = 0;
	private RelativeLayout allBottomView;
	private ImageHorizontalScrollView imageScrollView;
	private LinearLayout imageContainerView;
	private ImageView navigationView;
	private TextView tv_stationName;
	private TextView addressView;
	private ImageView locateView;
	private ImageView slidingView;
	private ImageView guideArrowView;
	private View maskView;
	private LatLng markerpos;
	/**
	 * Comes first from the intent, is replaced by onActivityResult after the user picks another
	 * station, and is read back from the returned entity in setData.
	 */
	private String targetStationID;
	private String orderID;
	private StationEntity targetStation;
	private MapjumpPopupWindow popupWindow;
	/**
	 * Reused map that generateParams clears and refills for the map-app popup; it is created here,
	 * so the null check in onClick always passes.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * These four sizes start in dp and initViews converts each to pixels once; for example 200 dp
	 * at a density of 2.0 becomes 400 px.
	 */
	private int imageWidth = 200;
	private int bottomHeight = 170;
	private int bottomHideHeight = 150;
	private int imagerightmargin = 10;
	/**
	 * Set from the station's image count in setData before the photo loop, which it caps.
	 */
	private int imagecount = 1;
	/**
	 * True (also the default when the extra is absent) means pickup with a walking route; false
	 * means return, with a driving route and the change-station button.
	 */
	private boolean isOriginPlace = true;
	public static final String FLAG_STATIONID = "stationID";
	public static final String FLAG_TITLE = "title";
	public static final String FLAG_ISORIGINPLACE = "isOriginPlace";
	public static final String FLAG_ORDERID = "orderID";
	/**
	 * Last station returned by the server; generateParams reads its coordinates and street for
	 * navigation.
	 */
	private StationEntity firstSightStation;
	/**
	 * True after closeSlidingDrawer; photo taps are ignored while the drawer is closed.
	 */
	private boolean isSlidingClosed = false;
	/**
	 * False while a route is still wanted; both route callbacks set it true whatever the outcome,
	 * and setData resets it for a new station.
	 */
	private boolean isnagivated = false;
	private LoadingDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentsite_map);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state before initMap calls getMap on it.
		mapView.onCreate(savedInstanceState);
		initMap();
		// initViews has to run before getData, because it reads targetStationID from the intent
		// and creates loadingView, which getDialog hands to the network layer.
		initViews();
		getData();
	}
	
	/**
	 * Builds its own request map, separate from the params field used for navigation, and posts
	 * the station ID; success hands the station to setData, failure shows the server message as a
	 * toast.
	 */
	private void getData(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("stationID",targetStationID);
		HttpRequestManager.postRequest(
				URLConstant.STATION_LAT_LNG_IMG, params,
				new NetworkCallBack<RentalCarEntity>(RentalCarEntity.class) {
					@Override
					public void doSuccess(RentalCarEntity entity) {
						firstSightStation=entity.getRentalStation();
						setData(firstSightStation);
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_StationMap.this, msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}
	
	private void setData(StationEntity data){
		// Removing the old marker keeps one endpoint marker on the map when the return station is
		// changed.
		if(targetStation != null)
			targetStation.removeMarker();
		targetStation=data;
		targetStationID=targetStation.getStationID();
		targetStation.createSimpleImageMarker(aMap, R.drawable.ic_map_endpoint);
		// Must be set before addImageAndSwitcher, whose loop stops at this count.
		imagecount=data.getImages().size();
		addressView.setText(data.getStreet());
		tv_stationName.setText(data.getStationName());
		addImageAndSwitcher(data);
		addMarker(data);
		// Lets the next location fix start a route search for the new station.
		isnagivated = false;
	}

	private void addMarker(StationEntity data){
		markerpos=new LatLng(data.getLatitude(),data.getLongitude());
		// Without a fix the camera stays put; searchRouteResult below then returns early and the
		// search waits for onLocationChanged.
		if(userpos!=null){
			LatLngBounds bounds = new LatLngBounds.Builder()
			.include(markerpos).include(userpos).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					150));
		}
		searchRouteResult(userpos, markerpos);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The guard keeps the settings and the location source from being applied twice; passing
		// this as the location source makes the map call activate and deactivate.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			mUiSettings = aMap.getUiSettings();
		}
		// Route results come back to onWalkRouteSearched or onDriveRouteSearched on this activity.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	private void initViews() {
		isOriginPlace = getIntent().getBooleanExtra(
				FLAG_ISORIGINPLACE, true);
		targetStationID=getIntent().getStringExtra(FLAG_STATIONID);
		orderID=getIntent().getStringExtra(FLAG_ORDERID);
		loadingView = new LoadingDialog(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		topRightView = (TextView) findViewById(R.id.top_title_right);
		operateTypeView = (TextView) findViewById(R.id.tv_operate_type);
		topTitleView.setText(getIntent().getStringExtra(FLAG_TITLE));
		topBackView.setOnClickListener(this);
		// Return mode adds the top-right button, which opens the return-station picker.
		if (!isOriginPlace) {// 还车
			operateTypeView.setText(R.string.return_car);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_returncar);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			operateTypeView.setCompoundDrawables(drawable, null, null, null);
			topRightView.setVisibility(View.VISIBLE);
			topRightView.setText(getString(R.string.tips_btn_change_remind));
			topRightView.setTextColor(getResources().getColor(R.color.black));
			topRightView.setOnClickListener(this);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_takecar);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			operateTypeView.setText(R.string.take_car);
			operateTypeView.setCompoundDrawables(drawable, null, null, null);
		}
		allBottomView = (RelativeLayout) findViewById(R.id.rl_all_bottom);
		imageScrollView = (ImageHorizontalScrollView) findViewById(R.id.image_scrollview);
		imageContainerView = (LinearLayout) findViewById(R.id.image_container);
		navigationView = (ImageView) findViewById(R.id.iv_navigation);
		tv_stationName = (TextView) findViewById(R.id.rentsitemap_name);
		addressView = (TextView) findViewById(R.id.rentsitemap_address);
		locateView = (ImageView) findViewById(R.id.rentsitemap_locate);
		slidingView = (ImageView) findViewById(R.id.iv_slidingdrawer);
		guideArrowView = (ImageView) findViewById(R.id.iv_guide_arrow);
		maskView = findViewById(R.id.view_mask);
		slidingView.setOnClickListener(this);
		locateView.setOnClickListener(this);
		navigationView.setOnClickListener(this);
		// Each conversion overwrites the dp value in place, so these lines must run only once.
		imageWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, imageWidth, getResources()
						.getDisplayMetrics());
		bottomHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, bottomHeight, getResources()
						.getDisplayMetrics());
		bottomHideHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, bottomHideHeight, getResources()
						.getDisplayMetrics());
		imagerightmargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, imagerightmargin, getResources()
						.getDisplayMetrics());
		popupWindow = new MapjumpPopupWindow(Act_StationMap.this);
		// Undoes what the navigation tap does: restores the button's full alpha and hides the mask
		// when the popup closes.
		popupWindow.getmMapPopupWindow().setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						navigationView.setAlpha(1.0f);
						maskView.setVisibility(View.GONE);
					}
				});
		// Starts with the drawer hidden using a 1 ms animation; addImageAndSwitcher opens it when
		// station data arrives.
		closeSlidingDrawer(1);
	}
	
	private void addImageAndSwitcher(final StationEntity data) {
		// Clearing first keeps photos from a previous station from piling up.
		imageContainerView.removeAllViews();
		// Photos keep a 4:3 ratio, so a 400 px width gives a 300 px height.
		int imageHeight=imageWidth*3/4;
		LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		imagelp.setMargins(0, 0, imagerightmargin, 0);
		// Bounded by both imagecount and the list size, so a count larger than the list cannot
		// index past its end.
		for (int i = 0; i < imagecount && i<data.getImages().size(); i++) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(imagelp);
			image.setImageResource(R.drawable.ic_real_guide);
			Glide.with(this).load(data.getImages().get(i))
					.placeholder(R.drawable.ic_real_guide)
					.error(R.drawable.ic_real_guide).into(image);
			// A final copy of the index, so each listener opens the pager at its own photo.
			final int j=i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on a closed drawer do nothing; an open drawer opens the pager at this
					// index with the station's large images.
					if(!isSlidingClosed){
						Intent intent=new Intent(Act_StationMap.this,Act_ImagesPager.class);
						intent.putExtra("pos", j);
						intent.putStringArrayListExtra("images", data.getBigImages());
						startActivity(intent);
					}
				}
			});
			imageContainerView.addView(image);
		}
		// Opens the drawer every time a station is loaded, including after a change of return
		// station.
		openSlidingDrawer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_right:
			// Request code 0 is the one onActivityResult checks for the picked station.
			if(targetStation!=null){
				LatLng latLng=new LatLng(targetStation.getLatitude(), targetStation.getLongitude());
				Intent alterIntent = new Intent(this, Act_SelectReturnStationMap.class);
				alterIntent.putExtra("stationId", targetStation.getStationID());
				alterIntent.putExtra("stationLocation", latLng);
				alterIntent.putExtra("orderId", orderID);
				startActivityForResult(alterIntent, 0);
			}
			break;
		case R.id.iv_navigation:
			// Needs an installed map app, loaded station data and at least one location fix; if
			// any is missing the tap does nothing beyond the toast.
			if (!MapJumpUtils.isInstallMapAPP(this)) {
				DialogToastUtils.showToast(this, R.string.tips_notinstall_map);
			} else {
				if (params != null && firstSightStation != null
						&& mAmapLocation != null) {
					generateParams();
					popupWindow.setParams(params);
					popupWindow.showJumpMapDialog();
					navigationView.setAlpha(0.6f);
					maskView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.rentsitemap_locate:
			// Refits to the route box; does nothing until a route has been drawn.
			if (bounds != null)
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						150));
			break;
		case R.id.iv_slidingdrawer:
			if (isSlidingClosed) {
				openSlidingDrawer();
			} else {
				closeSlidingDrawer(500);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the drawer down over the given time, turns the arrow up, sets scroll mode 0 and marks
	 * the drawer closed.
	 */
	public void closeSlidingDrawer(int millisecond) {
		closeAnimator(millisecond);
		guideArrowView.setImageResource(R.drawable.ic_slidingdrawer_arrow_up);
		imageScrollView.setmScrollMode(0);

		isSlidingClosed = true;
	}

	public void closeAnimator(int millisecond) {
		// Animates the absolute y of the bottom layout from 0 to bottomHideHeight pixels, so the
		// closed drawer sits that far down.
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y", 0f,
				bottomHideHeight);
		ObjectAnimator.ofPropertyValuesHolder(allBottomView, pvhy)
				.setDuration(millisecond).start();
	}

	public void openAnimator() {
		// Reverse of closeAnimator over a fixed 500 ms, bringing the layout back to y 0.
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y",
				bottomHideHeight, 0f);
		ObjectAnimator.ofPropertyValuesHolder(allBottomView, pvhy)
				.setDuration(500).start();
	}

	/**
	 * Opening mirrors closing: the arrow turns down, the scroll mode becomes 1 and photo taps
	 * start working.
	 */
	public void openSlidingDrawer() {
		openAnimator();
		guideArrowView
				.setImageResource(R.drawable.ic_slidingdrawer_arrow_down);
		imageScrollView.setmScrollMode(1);

		isSlidingClosed = false;
	}

	/**
	 * Precondition: mAmapLocation and firstSightStation are non-null, which onClick checks before
	 * calling; clearing first drops the keys of the last popup.
	 */
	private void generateParams() {
		params.clear();
		params.put("mylon", String.valueOf(mAmapLocation.getLongitude()));
		params.put("mylat", String.valueOf(mAmapLocation.getLatitude()));
		params.put("mypos", mAmapLocation.getAddress());
		params.put("lat", firstSightStation.getStrLatitude());
		params.put("lon", firstSightStation.getStrLongitude());
		params.put("dest", firstSightStation.getStreet());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the change-station request with an OK result reloads; setData then swaps the
		// marker, photos and route.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				targetStationID = data.getStringExtra("stationId");
				getData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused; the map calls activate again when location is
		// needed.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Only the AMapLocation version below handles fixes; these four methods stay empty.
	 */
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

	private LatLng userpos;

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are used only while the map has an active listener and the SDK reports error code
		// 0.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mAmapLocation = amapLocation;
				userpos = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				String city = amapLocation.getCity();
				// Each good fix stores the city on the shared AccountManager.
				AccountManager.getInstance().setCity(city);
				// Camera fitting and route searching both stop once a route callback has run, so
				// later fixes do not jump the view.
				if (markerpos != null && !isnagivated) {
					LatLngBounds bounds = new LatLngBounds.Builder()
							.include(markerpos).include(userpos).build();
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
							150));
				}
				if(!isnagivated)
					searchRouteResult(userpos, markerpos);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation; deactivate nulls it so the next
		// activate builds a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，最短间隔5000毫秒，距离间隔10米
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener first makes any late fix be ignored by onLocationChanged.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

	}

	/**
	 * 驾车路径搜索结果回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only code 0 with at least one path draws a route, using the first path.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				List<DriveStep> stepList = drivePath.getSteps();
				// The box starts from the user and the station and grows with the first point of
				// each step; for user (30.0, 120.0), station (30.1, 120.2) and a step at (30.15,
				// 120.1) it spans lat 30.0–30.15 and lon 120.0–120.2.
				double minlat = Math.min(userpos.latitude, markerpos.latitude);
				double maxlat = Math.max(userpos.latitude, markerpos.latitude);
				double minlon = Math.min(userpos.longitude, markerpos.longitude);
				double maxlon = Math.max(userpos.longitude,
						markerpos.longitude);
				for (DriveStep step : stepList) {
					if (!step.getPolyline().isEmpty()) {
						LatLonPoint point = step.getPolyline().get(0);
						minlat = Math.min(minlat, point.getLatitude());
						maxlat = Math.max(maxlat, point.getLatitude());
						minlon = Math.min(minlon, point.getLongitude());
						maxlon = Math.max(maxlon, point.getLongitude());
					}
				}
				bounds = new LatLngBounds.Builder()
						.include(new LatLng(minlat, minlon))
						.include(new LatLng(maxlat, maxlon)).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						150));
				// The old overlay is removed so a new route replaces it instead of stacking.
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				drivingRouteOverlay = new MyDrivingRouteOverlay(
						Act_StationMap.this, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.addToMap();
			} else {
				DialogToastUtils
						.showToast(Act_StationMap.this, R.string.tips_amap_no_result);
			}
		} else if (rCode == 27) {
			DialogToastUtils
					.showToast(Act_StationMap.this, R.string.tips_amap_error_network);
		} else if (rCode == 32) {
			DialogToastUtils.showToast(Act_StationMap.this, R.string.tips_amap_error_key);
		} else {
			DialogToastUtils.showToast(Act_StationMap.this, getString(R.string.tips_amap_error_other)
					+ rCode);
		}
		// Set whatever the outcome, so a failed search is not retried by later fixes until setData
		// resets it.
		isnagivated = true;
	}

	/**
	 * 步行路径搜索结果回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Same flow as the drive callback for a walking path: first path, box from the user, the
		// station and step start points, camera fit and overlay swap.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				List<WalkStep> stepList = walkPath.getSteps();
				double minlat = Math.min(userpos.latitude, markerpos.latitude);
				double maxlat = Math.max(userpos.latitude, markerpos.latitude);
				double minlon = Math.min(userpos.longitude, markerpos.longitude);
				double maxlon = Math.max(userpos.longitude,
						markerpos.longitude);
				for (WalkStep step : stepList) {
					if (!step.getPolyline().isEmpty()) {
						LatLonPoint point = step.getPolyline().get(0);
						minlat = Math.min(minlat, point.getLatitude());
						maxlat = Math.max(maxlat, point.getLatitude());
						minlon = Math.min(minlon, point.getLongitude());
						maxlon = Math.max(maxlon, point.getLongitude());
					}
				}
				bounds = new LatLngBounds.Builder()
						.include(new LatLng(minlat, minlon))
						.include(new LatLng(maxlat, maxlon)).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						150));
				if (walkRouteOverlay != null) {
					walkRouteOverlay.removeFromMap();
				}
				walkRouteOverlay = new MyWalkRouteOverlay(Act_StationMap.this,
						aMap, walkPath, walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.setNodeIconVisibility(false);
				walkRouteOverlay.addToMap();
			} else {
				DialogToastUtils
						.showToast(Act_StationMap.this, R.string.tips_amap_no_result);
			}
		} else if (rCode == 27) {
			DialogToastUtils
					.showToast(Act_StationMap.this, R.string.tips_amap_error_network);
		} else if (rCode == 32) {
			DialogToastUtils.showToast(Act_StationMap.this, R.string.tips_amap_error_key);
		} else {
			// Unlike the drive callback, the general walk error toast does not append the code.
			DialogToastUtils.showToast(Act_StationMap.this, R.string.tips_amap_error_other);
		}
		isnagivated = true;
	}

	/**
	 * deparLatLng 出发的地址 destLatlng 到达的地址
	 */
	public void searchRouteResult(LatLng deparLatLng, LatLng destLatlng) {
		// Either end missing, as before the first fix or before the station loads, skips the
		// search without a callback, so isnagivated stays false.
		if (deparLatLng == null || destLatlng == null)
			return;
		LatLonPoint mStartPoint = new LatLonPoint(deparLatLng.latitude,
				deparLatLng.longitude);
		LatLonPoint mEndPoint = new LatLonPoint(destLatlng.latitude,
				destLatlng.longitude);
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// Pickup searches a walking route and return a driving route; both run asynchronously and
		// answer through the callbacks above.
		if (isOriginPlace) {
			walkMode = 0;
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		} else {
			walkMode = 0;
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, walkMode, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		}
	}

}

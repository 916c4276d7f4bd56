/*
 * Lets the user pick a return station on an AMap map and submit it. The first map load, and each
 * finished camera move not started by a marker tap, posts the visible region's corners to the
 * station list service; the previous list goes with the response to getStationInMapList, whose
 * result becomes mStationInMapList. The first response also opens the station whose id came in the
 * intent. Tapping a station marker selects it, and the confirm button or the info window's parking
 * icon then calls rentCar. Location fixes come from a network location proxy that the map
 * activates and onPause tears down, and they only move the own-position marker and store the city.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.bean.StationsListEntity;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own map listener, info window adapter and location source, so every map callback
 * lands in this one instance and shares its marker fields.
 */
public class Act_SelectReturnStationMap extends BaseActivity implements OnClickListener,
    OnCameraChangeListener, OnMapLoadedListener, InfoWindowAdapter, OnMarkerClickListener,
    LocationSource, AMapLocationListener, OnMapClickListener {
  /**
   * FLAG_STATIONID carries the preselected station id on entry and the chosen station id in the
   * result intent.
   */
  public static final String FLAG_STATIONID = "stationId";
  /**
   * The LatLng read from this extra becomes the initial camera centre.
   */
  public static final String FLAG_STATION_LOCATION = "stationLocation";
  /**
   * The rental car id is only passed on to the dialogs shown by rentCar.
   */
  public static final String FLAG_RENTALCARID = "rentalCarID";
  /**
   * Whether this extra is empty decides which submit path rentCar takes.
   */
  public static final String FLAG_ORDERID = "orderId";

  // 地图 and 定位
  private MapView view_map;
  /**
   * Obtained once in initMap; every camera, marker and info window call goes through it.
   */
  private AMap aMap;
  /**
   * Latest station list, handed back into getStationInMapList on each refresh and searched by
   * findStationById.
   */
  private ArrayList<StationEntity> mStationInMapList;
  /**
   * The selected station marker; null means nothing is selected and the confirm button is hidden.
   */
  private Marker infoWindowMarker;
  /**
   * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
   */
  private LocationSource.OnLocationChangedListener mListener;
  private LocationManagerProxy mAMapLocationManager;
  /**
   * Created on the first valid location fix and moved on later ones.
   */
  private Marker mMyposMarker;
  /**
   * At most one search marker exists; it is reused for later searches until hideSearchResult
   * destroys it.
   */
  private Marker searchResultMarker;

  /**
   * Set when a marker tap pans the camera so the next onCameraChangeFinish skips the station
   * reload once, then reset there.
   */
  private boolean isMarkerClick = false;
  /**
   * Becomes true after the first station response, so the preselected station is opened at most
   * once.
   */
  private boolean isFirstShowInfoWindow = false;

  private ImageView iv_back;
  private ImageView iv_locate;
  private EditText et_search;
  private TextView tv_title;
  private TextView tv_makesure;

  private String returnStationId;
  private String rentalCarId;
  private String orderId;

  /**
   * Zoom used for the initial camera position.
   */
  private float selectZoomLevel = 11.08f;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_select_returnstation_map);
    view_map = (MapView) findViewById(R.id.mapview);
    // The MapView needs onCreate with the saved state before initMap calls getMap.
    view_map.onCreate(savedInstanceState);
    initViews();
    initMap();
  }

  /**
   * Configures the map only on the first call, then reads the intent extras and centres the camera
   * on the given station location at selectZoomLevel.
   */
  private void initMap() {
    if (aMap == null) {
      aMap = view_map.getMap();
      UiSettings mUiSettings = aMap.getUiSettings();
      mUiSettings.setZoomControlsEnabled(false);
      mUiSettings.setTiltGesturesEnabled(false);
      mUiSettings.setMyLocationButtonEnabled(false);
      mUiSettings.setRotateGesturesEnabled(false);
      aMap.setOnCameraChangeListener(this);
      aMap.setOnMapLoadedListener(this);
      aMap.setOnMarkerClickListener(this);
      aMap.setInfoWindowAdapter(this);
      aMap.setLocationSource(this);
      aMap.setOnMapClickListener(this);
      // Enabling my-location makes the map call activate with a listener, which starts the
      // location requests.
      aMap.setMyLocationEnabled(true);
      aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }
    Intent intent = getIntent();
    LatLng defaultLatlng = intent.getParcelableExtra(FLAG_STATION_LOCATION);
    returnStationId = intent.getStringExtra(FLAG_STATIONID);
    rentalCarId = intent.getStringExtra(FLAG_RENTALCARID);
    changeCamera(defaultLatlng, selectZoomLevel);
  }

  private void initViews() {
    tv_title = (TextView) findViewById(R.id.top_title_title);
    iv_back = (ImageView) findViewById(R.id.top_title_back);
    tv_title.setText(getString(R.string.title_select_returnstation));
    iv_back.setOnClickListener(this);
    et_search = (EditText) findViewById(R.id.et_search);
    iv_locate = (ImageView) findViewById(R.id.iv_locate);
    tv_makesure = (TextView) findViewById(R.id.tv_sure);
    et_search.setOnClickListener(this);
    iv_locate.setOnClickListener(this);
    tv_makesure.setOnClickListener(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Refreshes the stored user info on each start; both callbacks are empty, so nothing on this
    // screen reacts to the outcome.
    AccountManager.getInstance().updateUserInfo(this,
        new AccountManager.ActionAfterUpdateUserInfo() {

          @Override
          public void doIfAccountStatusCorrect() {
          }

          @Override
          public void doFailure() {
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();
    view_map.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    view_map.onPause();
    // Stops location updates and releases the proxy; requstLocate builds a new one only after this
    // has cleared the field.
    deactivate();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The MapView must save its own state alongside the activity's.
    view_map.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    view_map.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.top_title_back:
        finish();
        break;
      case R.id.iv_locate:
        // the own position is only known after the first location fix
        if (mMyposMarker != null) {
          changeCamera(mMyposMarker.getPosition());
        }
        hideSearchResult();
        hideInfoWindow();
        break;
      case R.id.et_search:
        // Request code 0 is the one onActivityResult checks for the search result.
        Intent intent = new Intent(this, Act_Search.class);
        intent.putExtra("isOriginPlace", false);
        startActivityForResult(intent, 0);
        break;
      case R.id.tv_sure:
        rentCar("button_bottom");
        break;
      default:
        break;
    }
  }

  /**
   * Proceeds only when JumpControl.checkLoginStatus returns false. It logs an analytics event with
   * the submit source and whether an order id exists, e.g. a confirm tap with no order sends
   * submitType button_bottom and hasOrder NO. Without an order, one of two dialogs is shown for
   * the rental car and selected station, chosen by the user's canFreeCancelCount; with an order,
   * the return station is changed on the server. Both paths read the station from
   * infoWindowMarker, so a station must be selected.
   */
  private void rentCar(String submitType) {
    if (!JumpControl.checkLoginStatus(this)) {
      // Re-read from the intent on each call and kept in the field for changingStation.
      orderId = getIntent().getStringExtra(FLAG_ORDERID);
      final boolean emptyOrder = TextUtils.isEmpty(orderId);
      HashMap<String, String> map = new HashMap<>();
      map.put("submitType", submitType);
      map.put("hasOrder", emptyOrder ? "NO" : "YES");
      MobclickAgent.onEvent(this, "id_renttype", map);
      if (emptyOrder) {
        UserInfoEntity.User user = AccountManager.getInstance().getUserInfo();
        if (user.canFreeCancelCount()) {
          DialogToastUtils.createCancelTimeBelowDialog(
              this,
              rentalCarId,
              ((StationEntity) infoWindowMarker.getObject())
                  .getStationID()).show();
        } else {
          DialogToastUtils.createCancelTimeOverDialog(
              this,
              rentalCarId,
              ((StationEntity) infoWindowMarker.getObject())
                  .getStationID()).show();
        }
      } else {
        changingStation((StationEntity) infoWindowMarker.getObject());
      }
    }
  }

  /**
   * 通过orderId改变还车地点
   */
  private void changingStation(final StationEntity clickStation) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("userID", AccountManager.getInstance().getUserId());
    params.put("orderID", orderId);
    params.put("rentalStationID", clickStation.getStationID());
    HttpRequestManager.postRequest(URLConstant.MAP_CHANGE_RETURNSTATION, params,
        new NetworkCallBack<BaseEntity>(BaseEntity.class) {

          @Override
          public void doSuccess(BaseEntity entity) {
            DialogToastUtils.showToast(Act_SelectReturnStationMap.this,
                R.string.tips_btn_change_remind_success);
            Intent intent = getIntent();
            intent.putExtra(FLAG_STATIONID, clickStation.getStationID());
            setResult(RESULT_OK, intent);
            finish();
          }

          @Override
          public void doFailure(int errorType, String msg) {
            DialogToastUtils.showToast(Act_SelectReturnStationMap.this, msg);
          }

          @Override
          public Dialog getDialog() {
            return null;
          }
        });
  }

  /**
   * A centred anchor places the marker's middle on the searched point.
   */
  private void buildSearchResultMarker(LatLng latlng) {
    searchResultMarker = aMap.addMarker(new MarkerOptions()
        .position(latlng)
        .anchor(.5f, .5f));
  }

  /**
   * Clearing the field makes the next search build a new marker rather than move a destroyed one.
   */
  private void hideSearchResult() {
    if (searchResultMarker != null) {
      searchResultMarker.destroy();
    }
    searchResultMarker = null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a result from the search screen with result code 101 and data is used. A returned
    // latlng reuses the single search marker, drops the selection and zooms to 15.2.
    if (requestCode == 0 && resultCode == 101 && data != null) {
      LatLng latlng = data.getParcelableExtra("latlng");
      if (latlng != null) {
        if (searchResultMarker == null) {
          buildSearchResultMarker(latlng);
        } else {
          searchResultMarker.setPosition(latlng);
        }
        hideInfoWindow();
        changeCamera(latlng, 15.2f);
      }
    }
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {

  }

  /**
   * North-east gives the maximum latitude and longitude, south-west the minimum. A move started by
   * a marker tap does not reload stations; the flag is cleared either way so the next move does.
   */
  @Override
  public void onCameraChangeFinish(CameraPosition cameraPosition) {
    VisibleRegion visibleRegion = aMap.getProjection()
        .getVisibleRegion();
    LatLngBounds latLngBounds = visibleRegion.latLngBounds;
    LatLng northeast = latLngBounds.northeast;
    LatLng southwest = latLngBounds.southwest;
    final double maxlat = northeast.latitude;
    final double maxlng = northeast.longitude;
    final double minlat = southwest.latitude;
    final double minlng = southwest.longitude;
    if (!isMarkerClick) {
      getRentList(maxlat, maxlng, minlat, minlng);
    }
    isMarkerClick = false;
  }

  /**
   * Loads stations for the first visible region, without checking isMarkerClick.
   */
  @Override
  public void onMapLoaded() {
    VisibleRegion visibleRegion = aMap.getProjection()
        .getVisibleRegion();
    LatLngBounds latLngBounds = visibleRegion.latLngBounds;
    LatLng northeast = latLngBounds.northeast;
    LatLng southwest = latLngBounds.southwest;
    final double maxlat = northeast.latitude;
    final double maxlng = northeast.longitude;
    final double minlat = southwest.latitude;
    final double minlng = southwest.longitude;
    getRentList(maxlat, maxlng, minlat, minlng);
  }

  /**
   * 获取站点
   */
  private void getRentList(final double maxlat, final double maxlng, final double minlat,
      final double minlng) {
    // Bounds are sent as strings built by concatenation, e.g. 31.25 becomes "31.25"; backType is
    // fixed and the preselected station id is added only when present.
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("maxlat", maxlat + "");
    map.put("maxlng", maxlng + "");
    map.put("minlat", minlat + "");
    map.put("minlng", minlng + "");
    map.put("backType", "601");
    if (!TextUtils.isEmpty(returnStationId)) {
      map.put("pickUpRentalStationID", returnStationId);
    }
    HttpRequestManager.postRequest(
        URLConstant.STATION_LIST, map, new NetworkCallBack<StationsListEntity>(
        StationsListEntity.class) {

      @Override
      public void doSuccess(StationsListEntity entity) {
        // The selected station, or null, goes to getStationInMapList together with the previous
        // list.
        StationEntity infoWindowMarkerStation = null;
        if (infoWindowMarker != null) {
          infoWindowMarkerStation = (StationEntity) infoWindowMarker.getObject();
        }
        mStationInMapList = entity.getStationInMapList(infoWindowMarkerStation,
            mStationInMapList, aMap, Act_SelectReturnStationMap.this, 1);
        // Only the first successful response tries to open the preselected station.
        if (!isFirstShowInfoWindow) {
          firstTimeShowInfoWindowMarker();
        }
      }

      @Override
      public void doFailure(int errorType, String msg) {
        DialogToastUtils.showToast(Act_SelectReturnStationMap.this, msg);
      }

      @Override
      public Dialog getDialog() {
        return null;
      }
    });
  }

  /**
   * Opens the station with returnStationId if nothing is selected yet and it is in the list. The
   * flag is set even when no match is found, so later responses never retry.
   */
  private void firstTimeShowInfoWindowMarker() {
    if (infoWindowMarker == null) {
      StationEntity station = findStationById();
      if (station != null) {
        infoWindowMarker = station.getStationMarker();
        showInfoWindow(station.getStationMarker());
      }
    }
    isFirstShowInfoWindow = true;
  }

  /**
   * Linear scan by id; returns null when the list or the id is missing or no station matches.
   */
  private StationEntity findStationById() {
    if (mStationInMapList != null && returnStationId != null) {
      for (StationEntity bean : mStationInMapList) {
        if (returnStationId.equals(bean.getStationID())) {
          return bean;
        }
      }
    }
    return null;
  }

  @Override
  public void onLocationChanged(AMapLocation amapLocation) {
    // Fixes are handled only while the map has an active listener and the error code is 0. The
    // camera is not moved here.
    if (mListener != null && amapLocation != null) {
      if (amapLocation != null
          && amapLocation.getAMapException().getErrorCode() == 0) {
        LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        if (mMyposMarker != null) {
          mMyposMarker.setPosition(latlng);
        } else {
          createMyPointMarker(latlng);
        }
        String city = amapLocation.getCity();
        // The city is stored on every valid fix, not only the first.
        AccountManager.getInstance().setCity(city);
      }
    }
  }

  /**
   * Pans to latlng at the current zoom, with tilt and bearing reset to 0.
   */
  private void changeCamera(LatLng latlng) {
    CameraUpdate update = CameraUpdateFactory
        .newCameraPosition(new CameraPosition(
            latlng,
            aMap.getCameraPosition().zoom,
            0, 0));
    aMap.animateCamera(update);
  }

  /**
   * Pans and zooms at once, e.g. to 11.08 at start and 15.2 after a search.
   */
  private void changeCamera(LatLng latlng, float zoomLevel) {
    CameraUpdate update = CameraUpdateFactory
        .newCameraPosition(new CameraPosition(
            latlng,
            zoomLevel, 0, 0));
    aMap.animateCamera(update);
  }

  private void createMyPointMarker(LatLng latlng) {
    mMyposMarker = aMap.addMarker(new MarkerOptions().position(latlng).anchor(.5f, .5f)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)));
  }

  @Override
  public View getInfoWindow(Marker marker) {
    // A fresh view is inflated on every call; getInfoContents builds the same view.
    View infoContent = getLayoutInflater().inflate(
        R.layout.returnstation_item, null);
    render(marker, infoContent);
    return infoContent;
  }

  /**
   * The parking icon submits with source view_mid, the same rentCar path as the confirm button.
   * Name and street are filled only when the marker carries a StationEntity; other markers keep
   * the layout's defaults.
   */
  private void render(Marker marker, View infoContent) {
    TextView tv_stationnameView = ((TextView) infoContent.findViewById(R.id.tv_station_name));
    TextView tv_addressView = ((TextView) infoContent.findViewById(R.id.tv_station_address));
    ImageView iv_parkingHereView = ((ImageView) infoContent.findViewById(R.id.iv_parking));
    iv_parkingHereView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        rentCar("view_mid");
      }
    });
    if (marker.getObject() instanceof StationEntity) {
      StationEntity stationInfo = (StationEntity) marker.getObject();
      tv_stationnameView.setText(stationInfo.getStationName());
      tv_addressView.setText(stationInfo.getStreet());
    }
  }

  @Override
  public View getInfoContents(Marker marker) {
    View infoContent = getLayoutInflater().inflate(
        R.layout.returnstation_item, null);
    render(marker, infoContent);
    return infoContent;
  }

  /**
   * Platform location callbacks are unused; fixes arrive through the AMapLocation overload.
   */
  @Override
  public void onLocationChanged(Location location) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void activate(LocationSource.OnLocationChangedListener listener) {
    // The map hands over its listener here once my-location is enabled.
    mListener = listener;
    requstLocate();
  }

  /**
   * Registers for network location data only when no proxy exists, so repeated activate calls do
   * not stack requests.
   */
  private void requstLocate() {
    if (mAMapLocationManager == null) {
      mAMapLocationManager = LocationManagerProxy.getInstance(this);
      mAMapLocationManager.requestLocationData(
          LocationProviderProxy.AMapNetwork, -1, 10, this);
    }
  }

  @Override
  public void deactivate() {
    // Clearing the listener first makes any late fix a no-op in onLocationChanged.
    mListener = null;
    if (mAMapLocationManager != null) {
      mAMapLocationManager.removeUpdates(this);
      mAMapLocationManager.destroy();
    }
    mAMapLocationManager = null;
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    StationEntity station = (StationEntity) marker.getObject();
    // own-position and search-result markers carry no station
    if (station != null && !station.hasParkingSpace()) {
      DialogToastUtils.showToast(this, R.string.toast_no_parking_sapce);
    } else {
      if (!marker.equals(mMyposMarker) && !marker.equals(infoWindowMarker)
          && !marker.equals(searchResultMarker)) {
        hideInfoWindow();
        infoWindowMarker = marker;
        isMarkerClick = true;
        changeCamera(infoWindowMarker.getPosition());
        showInfoWindow(infoWindowMarker);
        hideSearchResult();
      }
    }
    return true;
  }

  /**
   * Restores the station marker with isSelected false, clears the selection and hides the confirm
   * button; does nothing when nothing is selected.
   */
  private void hideInfoWindow() {
    if (infoWindowMarker != null) {
      if (infoWindowMarker.isInfoWindowShown()) {
        infoWindowMarker.hideInfoWindow();
      }
      StationEntity station = (StationEntity) infoWindowMarker.getObject();
      if (station != null) {
        station.setIsSelected(false);
        StationEntity.updateStationMarker(station, aMap, this, 1);
      }
      infoWindowMarker = null;
      tv_makesure.setVisibility(View.GONE);
    }
  }

  /**
   * Marks the station selected, refreshes its marker, raises it above the others with the largest
   * z-index and shows the confirm button; the marker must carry a StationEntity.
   */
  private void showInfoWindow(Marker marker) {
    if (marker != null) {
      marker.showInfoWindow();
      StationEntity station = (StationEntity) marker.getObject();
      station.setIsSelected(true);
      StationEntity.updateStationMarker(station, aMap, this, 1);
      marker.setZIndex(Integer.MAX_VALUE);
      tv_makesure.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onMapClick(LatLng latLng) {
    // Any tap on empty map clears the selection.
    hideInfoWindow();
  }
}

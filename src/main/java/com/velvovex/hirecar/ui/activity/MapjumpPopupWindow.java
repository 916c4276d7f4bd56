/*
 * Builds a bottom popup that lets the user open a destination in whichever of three map apps are
 * installed. The constructor inflates the layout, hides the button for each app whose package is
 * absent and routes the remaining buttons to onClick. Callers pass coordinates through setParams
 * using the key constants, then call showJumpMapDialog. A tap hands the values to MapJumpUtils and
 * closes the popup.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.utils.MapJumpUtils;

import java.util.HashMap;

public class MapjumpPopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private PopupWindow mMapPopupWindow;

	/**
	 * Keys are the constants below. setParams must be called before any button is tapped, because
	 * onClick reads this map directly.
	 */
	private HashMap<String, String> params;
	public final static String DEST = "dest";
	public final static String LON = "lon";
	public final static String LAT = "lat";
	public final static String MYLON = "mylon";
	public final static String MYLAT = "mylat";
	public final static String MYPOS = "mypos";

	public PopupWindow getmMapPopupWindow() {
		return mMapPopupWindow;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public MapjumpPopupWindow(Activity activity) {
		this.mActivity = activity;

		View contentView = mActivity.getLayoutInflater().inflate(R.layout.popup_mapjump, null);
		Button gaodemapButton = (Button) contentView.findViewById(R.id.btn_popup_gaode);
		Button baidumapButton = (Button) contentView.findViewById(R.id.btn_popup_baidu);
		Button qqmapButton = (Button) contentView.findViewById(R.id.btn_popup_qq);
		// Only offer the map apps that are installed
		if (MapJumpUtils.isAppInstalled(activity, "com.autonavi.minimap")) {
			gaodemapButton.setVisibility(View.VISIBLE);
		} else {
			gaodemapButton.setVisibility(View.GONE);
		}
		if (MapJumpUtils.isAppInstalled(activity, "com.baidu.BaiduMap")) {
			baidumapButton.setVisibility(View.VISIBLE);
		} else {
			baidumapButton.setVisibility(View.GONE);
		}
		if (MapJumpUtils.isAppInstalled(activity, "com.tencent.map")) {
			qqmapButton.setVisibility(View.VISIBLE);
		} else {
			qqmapButton.setVisibility(View.GONE);
		}
		
		gaodemapButton.setOnClickListener(this);
		baidumapButton.setOnClickListener(this);
		qqmapButton.setOnClickListener(this);

		// The popup is full width and as tall as its content, and it is anchored to the bottom
		// edge when shown.
		mMapPopupWindow = new PopupWindow(contentView);
		mMapPopupWindow.setWidth(LayoutParams.MATCH_PARENT);// 设置窗口宽度
		mMapPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		mMapPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mMapPopupWindow.setFocusable(true);

	}

	public void showJumpMapDialog() {
		// The guard means repeated calls leave an already open popup as it is.
		if (!mMapPopupWindow.isShowing()) {
			mMapPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}

	}

	public void dismissPopupWindow() {
		// Dismisses only when the popup is showing, so it can be called after any click.
		if (mMapPopupWindow != null && mMapPopupWindow.isShowing()) {
			mMapPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_popup_gaode:
			
			// The Gaode and QQ maps get only the destination longitude, latitude and name; Baidu
			// also gets the user's own position from MYLON, MYLAT and MYPOS.
			MapJumpUtils.jumpGaodeMap(mActivity, params.get(LON), params.get(LAT), params.get(DEST));
			dismissPopupWindow();
			break;
		case R.id.btn_popup_baidu:
			MapJumpUtils.jumpBaiduMap(mActivity, params.get(MYLON), params.get(MYLAT), params.get(LON), params.get(LAT), params.get(DEST), params.get(MYPOS));
			
			dismissPopupWindow();
			break;
		case R.id.btn_popup_qq:
			MapJumpUtils.jumpQQMap(mActivity, params.get(LON), params.get(LAT), params.get(DEST));
			dismissPopupWindow();
			break;

		}

	}
}

/*
 * Controls a loading overlay inside a given content view. It shows a no-network image that, when
 * tapped, asks the registered listener to refresh, and the overlay can be hidden again.
 */
package com.velvovex.hirecar.network;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvovex.hirecar.R;

public class LoadingHelper {

	private ImageView loadingStateView;
	private RelativeLayout loadingContainerView;
	private LoadingListener mlistener;

	public LoadingHelper(Context context, View mContentView) {
		// The content view must contain loading_container as a RelativeLayout and loading_state as
		// an ImageView, or these lines fail.
		loadingContainerView = (RelativeLayout) mContentView.findViewById(R.id.loading_container);
		loadingStateView = (ImageView) mContentView.findViewById(R.id.loading_state);
		loadingStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setOnRefreshListener may be called after
				// construction.
				if (mlistener != null) {
					mlistener.onRefresh();
				}
			}
		});
		if (!NetworkInfoManager.isNetConnected()) {
			showNoWifi();
		}
	}

	public void showNoWifi() {
		loadingContainerView.setVisibility(View.VISIBLE);
		loadingStateView.setEnabled(true);
		loadingStateView.setImageResource(R.drawable.loading_nowifi);
	}

	public void hide() {
		loadingContainerView.setVisibility(View.GONE);
	}

	public void setOnRefreshListener(LoadingListener listener) {
		mlistener = listener;
	}

	public interface LoadingListener {
		public void onRefresh();
	}
}

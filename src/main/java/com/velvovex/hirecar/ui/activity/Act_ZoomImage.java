/*
 * Shows one image full screen with pinch zoom. The URL comes from the Intent under KEY_IMG_URL,
 * Glide loads it into the ImageView, and a PhotoViewAttacher adds zoom and pan gestures to that
 * view. The close button finishes the activity.
 */
package com.velvovex.hirecar.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.ui.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_ZoomImage extends BaseActivity {

	public static final String KEY_IMG_URL = "key_img_url";

	private ImageView imageView;
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom_img);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageView = (ImageView) findViewById(R.id.img_zoom);
		String imgUrl = getIntent().getStringExtra(KEY_IMG_URL);
		if (TextUtils.isEmpty(imgUrl))
			finish();

		Glide.with(this).load(imgUrl).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				// Returning false lets Glide carry on with its normal error handling.
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// Refresh the zoom matrix for the newly loaded drawable
				mAttacher.update();
				// Returning false lets Glide place the drawable into the ImageView itself; the
				// listener only adds the zoom refresh.
				return false;
			}
		}).into(imageView);

		mAttacher = new PhotoViewAttacher(imageView);

	}
}

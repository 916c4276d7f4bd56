/*
 * Shows one verification photo slot, received in the KEY_ID_IMAGE_INFO extra, and lets the user
 * choose to retake it. The slot's state picks one of three layouts: a freshly taken local image,
 * an approved remote image, or a sample picture with the remote image held back behind a review
 * button. Retake returns RESULT_OK with the launch intent, so Act_IdAuth gets the same slot info
 * back and starts the camera. Close returns without a result.
 */
package com.velvovex.hirecar.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.IdAuthImageInfo;
import com.velvovex.hirecar.ui.BaseActivity;

import java.io.File;

public class Act_IdDefault extends BaseActivity implements View.OnClickListener {
	private View btn_reviewPic;
	private ImageView img_authDefault;
	private ImageView img_review;
	private View layout_authDefault;
	private LinearLayout layout_showImg;
	private IdAuthImageInfo mImageInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_id_default_load);
		initView();
		initData();
	}
	private void initView(){
		findViewById(R.id.btn_takepicture).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		layout_authDefault=findViewById(R.id.layout_auth_default);
		btn_reviewPic=findViewById(R.id.btn_review_pic);
		btn_reviewPic.setOnClickListener(this);
		img_authDefault=(ImageView) findViewById(R.id.img_auth_default);
		img_review=(ImageView) findViewById(R.id.img_review);
		layout_showImg=(LinearLayout) findViewById(R.id.layout_show_img);
	}
	private void initData(){
		mImageInfo=(IdAuthImageInfo) getIntent().getSerializableExtra(Act_IdAuth.KEY_ID_IMAGE_INFO);
		// Without slot info there is nothing to show, so the screen closes at once. A new local
		// photo takes precedence over the approval state.
		if(mImageInfo==null){
			finish();
			return;
		}else if(mImageInfo.isChangeImage()){
			onImageIdentifyChange(mImageInfo);
		}else if(mImageInfo.isIdentifySuccess()){
			onImageIdentifySuccess(mImageInfo);
		}else{
			onImageIdentifyFail(mImageInfo);
		}
	}
	/**
	 * The remote image is loaded into a hidden view up front, so the review button only has to
	 * reveal it.
	 */
	private void onImageIdentifyFail(IdAuthImageInfo info) {
		layout_authDefault.setVisibility(View.VISIBLE);
		img_authDefault.setImageResource(info.getDefaultPicResource());
		btn_reviewPic.setVisibility(View.VISIBLE);
		img_review.setVisibility(View.GONE);
		Glide.with(this).load(info.getImgUrl()).into(img_review);
	}
	
	private void onImageIdentifySuccess(IdAuthImageInfo info) {
		layout_showImg.setGravity(Gravity.CENTER);
		layout_authDefault.setVisibility(View.GONE);
		btn_reviewPic.setVisibility(View.GONE);
		img_review.setVisibility(View.VISIBLE);
		Glide.with(this).load(info.getImgUrl()).into(img_review);
	}

	private void onImageIdentifyChange( IdAuthImageInfo info) {
		layout_showImg.setGravity(Gravity.CENTER);
		layout_authDefault.setVisibility(View.GONE);
		btn_reviewPic.setVisibility(View.GONE);
		img_review.setVisibility(View.VISIBLE);
		// Loads the local file from getNewImage rather than the server URL.
		Glide.with(this).load(new File(info.getNewImage())).into(img_review);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_close:
			// Finishing without setResult yields RESULT_CANCELED, which Act_IdAuth ignores.
			finish();
			break;
		case R.id.btn_takepicture:
			// Handing back getIntent() keeps the original extra, which tells the caller which slot
			// to retake.
			setResult(RESULT_OK,getIntent());
			finish();
			break;
		case R.id.btn_review_pic:
			btn_reviewPic.setVisibility(View.GONE);
			img_review.setVisibility(View.VISIBLE);
			break;
		}
	}
}

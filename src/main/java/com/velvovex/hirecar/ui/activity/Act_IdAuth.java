/*
 * Drives the identity-verification screen for three photo slots: licence, ID card, and ID held in
 * hand. initData reads the auth licence entity from AccountManager's cached user info and binds
 * each IdAuthImageInfo to the view at the same index. Tapping a slot either opens Act_IdDefault or
 * starts the camera, and each camera result is recompressed in place and passed back to the view.
 * checkSubmitButton decides after each change whether submitting is allowed, and the confirm
 * dialog posts the new images and reloads state from the server reply. Finishing deletes the
 * slots' image files and, for new users, moves on to the person centre.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.AuthLicenseEntity;
import com.velvovex.hirecar.bean.IdAuthImageInfo;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.IdAuthImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Act_IdAuth extends BaseActivity implements View.OnClickListener {
	private TextView tv_status;
	private TextView tv_statusDescription;
	private TextView btn_topRight;
	private TextView topTitleView;
	private TextView btn_submit;
	/**
	 * Slot views in fixed order: licence, ID, handheld ID. Index i here pairs with imageInfoList
	 * entry i, with camera request code REQUEST_CODE_PHOTO_GRAPH + i, and with the argument order
	 * of uploadPic.
	 */
	private ArrayList<IdAuthImageView> imgVies;
	private AuthLicenseEntity mAuthLicenseEntity;
	/**
	 * Replaced on every initData call. It is null until the first call, so that call passes null
	 * to initIdAuthImageInfo.
	 */
	private ArrayList<IdAuthImageInfo> imageInfoList;
	private View btn_topBack;
	private AlertDialog backTipsDialog;
	private AlertDialog submitTipsDialog;
	private View tv_warn;
	/**
	 * Read once in onCreate. It hides back and shows skip, makes finish open the person centre,
	 * and lets the success dialog close the screen.
	 */
	private boolean isNewUser = false;
	private LoadingDialog loadingView;

	/**
	 * 接收参数 KEY_IS_NEW_USER 表示是否是新用户，新用户时顶部不显示返回按钮，显示跳过按钮
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_identity);
		// Must be read before initViews, which uses it to swap the back button for the skip
		// button.
		isNewUser = getIntent().getBooleanExtra(KEY_IS_NEW_USER, false);
		initViews();
		// initViews has to run first, because initData fills imgVies, btn_submit and the status
		// views that it creates.
		initData(true);
		// This activity is also passed as the second argument; its doIfAccountStatusCorrect
		// override reloads the screen with initData(false).
		AccountManager.getInstance().updateUserInfo(this, this);
	}

	private void initViews() {
		loadingView=new LoadingDialog(this, this.getString(R.string.dialog_loading_submit));
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		btn_topBack = findViewById(R.id.top_title_back);
		btn_topRight = (TextView) findViewById(R.id.top_title_right);
		// The skip label is styled over its full length in grey at the 13sp dimension before it is
		// placed in the top-right slot.
		SpannableStringBuilder span = new SpannableStringBuilder(getString(R.string.skip));
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_new_version2)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.title_listitem_vice_13sp)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn_topRight.setText(span);
		btn_topBack.setOnClickListener(this);
		btn_topRight.setOnClickListener(this);
		// Only the new-user case changes visibility; otherwise both views keep the layout's
		// defaults.
		if (isNewUser) {
			btn_topBack.setVisibility(View.INVISIBLE);
			btn_topRight.setVisibility(View.VISIBLE);
		}

		topTitleView.setText(R.string.title_identify_confirm);
		imgVies = new ArrayList<IdAuthImageView>();
		imgVies.add((IdAuthImageView) findViewById(R.id.img_license));
		imgVies.add((IdAuthImageView) findViewById(R.id.img_id));
		imgVies.add((IdAuthImageView) findViewById(R.id.img_id_hand));
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_statusDescription = (TextView) findViewById(R.id.tv_status_description);
		tv_warn = findViewById(R.id.tv_warn);
	}

	/**
	 * Built lazily by uploadPicCheck. The confirm button uploads the new image of entries 0, 1 and
	 * 2, so imageInfoList must hold at least three entries by then.
	 */
	private AlertDialog getSubmitTipsDialog() {
		return new AlertDialog.Builder(this).setMessage(R.string.tips_submit_identify)
				.setNegativeButton(R.string.tips_btn_think_more, null)
				.setPositiveButton(R.string.tips_btn_insure_submit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadPic(imageInfoList.get(0).getNewImage(), imageInfoList.get(1).getNewImage(),
								imageInfoList.get(2).getNewImage());
					}
				}).create();
	}

	/**
	 * Not cancelable, so the user must pick one: the positive button only dismisses and stays, and
	 * the negative one finishes the activity. onBackPressed sets the message before showing it.
	 */
	private AlertDialog getBackTipsDialog() {
		return new AlertDialog.Builder(this).setCancelable(false)
				.setPositiveButton(R.string.tips_btn_confirm_continue, null)
				.setNegativeButton(R.string.tips_btn_quit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	/**
	 * Rebuilds the screen from the auth licence in AccountManager's user info. It is called with
	 * true at creation and after a successful upload, and with false from
	 * doIfAccountStatusCorrect.
	 */
	private void initData(boolean isInit) {
		mAuthLicenseEntity = AccountManager.getInstance().getUserInfo().getAuthLicense();
		mAuthLicenseEntity.initIdAuthImageInfo(imageInfoList, isInit);
		imageInfoList = mAuthLicenseEntity.getIdAuthImageInfo();
		// Binds by index, so the list may not be longer than the three views in imgVies.
		for (int i = 0; i < imageInfoList.size(); i++) {
			imgVies.get(i).bindData(imageInfoList.get(i));
			imgVies.get(i).setOnClickListener(onImageClickListener);
		}
		// checkSubmitButton only ever enables the button, so it is reset to disabled here first;
		// otherwise an earlier enable would survive a reload.
		btn_submit.setEnabled(false);
		checkSubmitButton();
		backTipsDialog = getBackTipsDialog();
		// Black when unverified, blue when approved or under review, red otherwise.
		tv_status.setTextColor(getResources().getColor(
				mAuthLicenseEntity.isUnverify() ? R.color.black
						: (mAuthLicenseEntity.isVerifySucesse() || mAuthLicenseEntity.isVerifying())
								? R.color.blue_login : R.color.red_drak_version2));
		tv_status.setText(mAuthLicenseEntity.getStatusString(this));
		// The description line appears only for a non-empty fail reason and is removed from the
		// layout otherwise.
		String descriptionStr = mAuthLicenseEntity.getFailReason();
		if (!TextUtils.isEmpty(descriptionStr)) {
			tv_statusDescription.setVisibility(View.VISIBLE);
			tv_statusDescription.setText(descriptionStr);
		} else {
			tv_statusDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after the camera has written to the slot's route path under external storage. The photo
	 * is decoded at RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and rewritten over the
	 * same path as a quality-75 JPEG.
	 */
	private void afterTakePicture(int index) {
		IdAuthImageInfo info = imageInfoList.get(index);
		String filePath = Environment.getExternalStorageDirectory() + info.getRouteName();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// decodeFile returns null for an unreadable file, and compressBitmap skips a null
			// bitmap.
			Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
			compressBitmap(bmp, filePath);
		} catch (OutOfMemoryError e) {
		}
		// Runs even if decoding ran out of memory; the view then points at the file exactly as the
		// camera left it.
		imgVies.get(index).setNewImg(filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera codes are REQUEST_CODE_PHOTO_GRAPH plus the slot index, so 10001, 10002 and 10003
		// map to slots 0, 1 and 2. A cancelled capture changes nothing.
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_GRAPH:
			if (resultCode == RESULT_OK) {
				afterTakePicture(0);
				checkSubmitButton();
			}
			break;
		case REQUEST_CODE_PHOTO_GRAPH + 1:
			if (resultCode == RESULT_OK) {
				afterTakePicture(1);
				checkSubmitButton();
			}
			break;
		case REQUEST_CODE_PHOTO_GRAPH + 2:
			if (resultCode == RESULT_OK) {
				afterTakePicture(2);
				checkSubmitButton();
			}
			break;
		case REQUEST_CODE_LOAD_PICTURE:
			if (resultCode == RESULT_OK && data != null
					&& data.getSerializableExtra(KEY_ID_IMAGE_INFO) instanceof IdAuthImageInfo) {
				// Act_IdDefault returns its own launch intent on retake, so this extra is the info
				// it was given. The local entry with the same index gets a fresh route name, and
				// the camera starts for that slot.
				IdAuthImageInfo srcInfo = (IdAuthImageInfo) data.getSerializableExtra(KEY_ID_IMAGE_INFO);
				IdAuthImageInfo info = imageInfoList.get(srcInfo.getIndex());
				info.updateRouteName();
				takePicture(info.getIndex() + REQUEST_CODE_PHOTO_GRAPH, info.getRouteName());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rotates a portrait or square bitmap (width <= height) by 90 degrees about its centre and
	 * writes it over filePath; landscape input is left as is. If rotating runs out of memory,
	 * nothing is written and the source bitmap is not recycled.
	 */
	private void adjustPhotoRotation(Bitmap photo, String filePath) {
		if (photo.getWidth() <= photo.getHeight()) {
			Matrix m = new Matrix();
			m.setRotate(90, photo.getWidth() / 2.0F, photo.getHeight() / 2.0F);
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
			} catch (OutOfMemoryError e) {
				return;
			}
			compressBitmap(bitmap, filePath);
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 75 and overwrites filePath, since append is false. A
	 * non-null bitmap is recycled whether or not the write succeeds, so callers must not use it
	 * afterwards. Write errors are only printed, and a null bitmap does nothing.
	 */
	private void compressBitmap(Bitmap photo, String filePath) {
		if (photo != null) {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
			byte[] byteArray = stream.toByteArray();
			File fImage = new File(filePath);
			FileOutputStream fileOut = null;
			BufferedOutputStream bufOut = null;
			try {
				fileOut = new FileOutputStream(fImage, false);
				bufOut = new BufferedOutputStream(fileOut);
				bufOut.write(byteArray);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				photo.recycle();
				try {
					// 先关闭缓冲流，确保缓冲中的数据写入文件
					if (bufOut != null) {
						bufOut.close();
					}
					if (fileOut != null) {
						fileOut.close();
					}
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.gc();
			}
		}
	}

	@Override
	public void finish() {
		// Reached from skip, from the back dialog's quit button and, for new users, from the
		// success dialog. A new user is sent to the person centre before the screen closes.
		if (isNewUser) {
			JumpControl.jumpActivityFromMainActivity(this, "PersonCenterActivityByMainActivity", null);
		}
		// Each slot's image under the external storage root is deleted, but only when CommonUtils
		// reports external storage usable.
		if (CommonUtils.checkExternalStorageState()) {
			for (IdAuthImageInfo info : imageInfoList) {
				info.deleteImage(Environment.getExternalStorageDirectory().getPath());
			}
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			uploadPicCheck();
			break;
		case R.id.top_title_back:
			onBackPressed();
			break;
		// Skip finishes directly, without the exit confirmation that onBackPressed may show.
		case R.id.top_title_right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Tells the camera app to write the full-size photo to routeName under the external storage
	 * root. If storage is not usable, nothing starts and no result arrives.
	 */
	private void takePicture(int requestCode, String routeName) {
		if (CommonUtils.checkExternalStorageState()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), routeName)));
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onBackPressed() {
		if (backTipsDialog == null) {
			backTipsDialog = getBackTipsDialog();
		}
		// Confirmation is asked for only while the status is unverified or the review failed;
		// approved or in-review states leave normally.
		if (mAuthLicenseEntity.isUnverify()) {
			backTipsDialog.setMessage(getString(R.string.tips_exit_by_identify));
			if (!backTipsDialog.isShowing()) {
				backTipsDialog.show();
			}
		} else if (mAuthLicenseEntity.isVerifyFail()) {
			backTipsDialog.setMessage(getString(R.string.tips_exit_by_identify_fail));
			if (!backTipsDialog.isShowing()) {
				backTipsDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reuses one submit dialog and never shows a second copy over one that is already visible.
	 */
	private void uploadPicCheck() {
		if (submitTipsDialog == null) {
			submitTipsDialog = getSubmitTipsDialog();
		}
		if (!submitTipsDialog.isShowing()) {
			submitTipsDialog.show();
		}
	}

	/**
	 * Builds a multipart request. Each non-empty path becomes a file part under licenseImage,
	 * idImage or idHandImage, so a slot without a new image is left out; the current userID is
	 * added as a plain field.
	 */
	private void uploadPic(String licenseImagePath, String idPath, String idHandPath) {
		HashMap<String, File> fileParams = new HashMap<String, File>();
		if (!TextUtils.isEmpty(licenseImagePath)) {
			fileParams.put("licenseImage", new File(licenseImagePath));
		}
		if (!TextUtils.isEmpty(idPath)) {
			fileParams.put("idImage", new File(idPath));

		}
		if (!TextUtils.isEmpty(idHandPath)) {
			fileParams.put("idHandImage", new File(idHandPath));
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		String url = URLConstant.ACCOUNT_INFO;
		// The loading dialog built in initViews is handed to the callback through getDialog.
		HttpRequestManager.postRequest(url, params, fileParams, new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {

			@Override
			public void doSuccess(UserInfoEntity entity) {
				// Only the server user's auth licence replaces the cached one; initData(true) then
				// rebinds all slots and the status from it.
				AccountManager.getInstance().getUserInfo().setAuthLicense(entity.getUser().getAuthLicense());
				initData(true);
				new AlertDialog.Builder(Act_IdAuth.this).setMessage(R.string.tips_submit_identify_succsess)
						.setPositiveButton(R.string.tips_btn_good, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Returning users stay on the refreshed screen. New users leave
								// through finish, which also opens the person centre.
								if (isNewUser) {
									Act_IdAuth.this.finish();
								}
							}
						}).create().show();

			}

			@Override
			public void doFailure(int errorType, String msg) {
				// Only a toast with the message is shown; the slots stay as they were.
				DialogToastUtils.showToast(Act_IdAuth.this, msg);
			}

			@Override
			public Dialog getDialog() {
				return loadingView;
			}
		});
	}

	private void checkSubmitButton() {
		// Under review, both submit and the warning are hidden. Otherwise the label reads submit
		// when unverified and resubmit in every other state.
		if (mAuthLicenseEntity.isVerifying()) {
			btn_submit.setVisibility(View.GONE);
			tv_warn.setVisibility(View.GONE);
		} else {
			btn_submit.setVisibility(View.VISIBLE);
			tv_warn.setVisibility(View.VISIBLE);
			btn_submit.setText(mAuthLicenseEntity.isUnverify() ? R.string.submit_identify : R.string.resubmit_identify);
			if (imageInfoList != null) {
				// After approval, any single changed image enables resubmission.
				if (mAuthLicenseEntity.isVerifySucesse()) {
					for (int i = 0; i < imageInfoList.size(); i++) {
						if (imageInfoList.get(i).isChangeImage()) {
							btn_submit.setEnabled(true);
							break;
						}
					}
				} else {
					// In other states every slot must be either newly shot or already approved on
					// its own. For example, licence and ID approved plus a new handheld photo
					// gives tag 3 and enables the button, while two of three leaves it disabled.
					int tag = 0;
					for (int i = 0; i < imageInfoList.size(); i++) {
						IdAuthImageInfo info = imageInfoList.get(i);
						if (info.isChangeImage() || info.isIdentifySuccess()) {
							tag++;
						}
					}
					if (tag == 3) {
						btn_submit.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Camera requests use this base plus slot index 0 to 2. The detail-screen request is 1000
	 * higher at 11001, clear of that range.
	 */
	public static final int REQUEST_CODE_PHOTO_GRAPH = 10001;
	public static final int REQUEST_CODE_LOAD_PICTURE = REQUEST_CODE_PHOTO_GRAPH + 1000;
	/**
	 * Intent extra keys: a boolean for new-user mode, and a serialized IdAuthImageInfo passed to
	 * and returned from Act_IdDefault.
	 */
	public static final String KEY_IS_NEW_USER = "key_new_user";
	public static final String KEY_ID_IMAGE_INFO = "key_id_image_info";
	/**
	 * Failed and approved slots always open the detail screen. A slot in its initial state opens
	 * it only if a new photo was already taken; otherwise the camera starts directly.
	 */
	private IdAuthImageView.OnClickListener onImageClickListener = new IdAuthImageView.OnClickListener() {

		@Override
		public void onFailClick(IdAuthImageInfo info) {
			Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
			intent.putExtra(KEY_ID_IMAGE_INFO, info);
			startActivityForResult(intent, REQUEST_CODE_LOAD_PICTURE);
		}

		@Override
		public void onSuccessClick(IdAuthImageInfo info) {
			Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
			intent.putExtra(KEY_ID_IMAGE_INFO, info);
			startActivityForResult(intent, REQUEST_CODE_LOAD_PICTURE);
		}

		@Override
		public void onInitClick(IdAuthImageInfo info) {
			if (info.isChangeImage()) {
				Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
				intent.putExtra(KEY_ID_IMAGE_INFO, info);
				startActivityForResult(intent, REQUEST_CODE_LOAD_PICTURE);
			} else {
				info.updateRouteName();
				takePicture(info.getIndex() + REQUEST_CODE_PHOTO_GRAPH, info.getRouteName());
			}
		}

	};

	@Override
	public void doIfAccountStatusCorrect() {
		super.doIfAccountStatusCorrect();
		// Reloads with isInit false, passing the current list to initIdAuthImageInfo.
		initData(false);
	}
}

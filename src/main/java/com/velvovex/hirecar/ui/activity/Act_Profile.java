/*
 * Shows the signed-in user's profile as a list of rows: avatar, nickname, licence status, masked
 * phone, a separator, trade and occupation. The rows are built from the user cached in
 * AccountManager. updateData rebuilds them on every onStart, after a server refresh, and after an
 * avatar upload. Tapping a row runs that row's onClick, which opens an editor activity or the
 * avatar dialog. The avatar goes through a gallery pick (request 1) or a camera capture (request
 * 2), then a crop (request 3). The cropped bitmap is posted as Base64 PNG, and the returned user
 * is stored before the list is rebuilt.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.ProfileModifyAdapter;
import com.velvovex.hirecar.bean.IProfileModify;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.Base64Coder;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
public class Act_Profile extends BaseActivity
{

	private TextView topTitleView;
	private ListView lv_profile;
	/**
	 * INDUSTRY and CAREER are static and filled in onCreate before initView or updateData run, and
	 * the trade and occupation rows index into them.
	 */
	public static String[] INDUSTRY;
	public static String[] CAREER;
	/**
	 * onActivityResult only switches on 1, 2 and 3, so the nickname result is not read there; the
	 * list picks up a new nickname through the updateData in onStart when this screen comes back.
	 */
	private static final int REQUEST_CHANGE_NAME = 10001;
	/**
	 * Rows in display order, and a new list on each updateData, so the position given to the click
	 * listener maps straight to the row shown.
	 */
	private List<IProfileModify> mProfileInfo;
	/**
	 * Snapshot of the cached user taken at each rebuild; when it is null, rows return no
	 * description and their clicks do nothing.
	 */
	private UserInfoEntity.User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		INDUSTRY = getResources().getStringArray(R.array.trade);
		CAREER = getResources().getStringArray(R.array.occupation);
		initView();
		// Asks AccountManager to refresh the user from the server; only the correct-status
		// callback rebuilds, and a failure keeps the list built from the cached user in onStart.
		getData();
	}

	@Override
	protected void onStart()
	{
		// onStart runs after onCreate and again whenever this screen returns, so edits saved into
		// the cached user by editor screens show up without a new request.
		updateData();
		super.onStart();
	}

	private void getData()
	{
		AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo()
		{

			@Override
			public void doIfAccountStatusCorrect()
			{
				updateData();
			}

			@Override
			public void doFailure()
			{

			}
		});
	}

	private void initView()
	{
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		topTitleView.setText(R.string.title_person_center);
		lv_profile = (ListView) findViewById(R.id.lv_profile);
		lv_profile.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{

				// All rows added in updateData are ProfileInfo, but the check keeps any other
				// IProfileModify entry from being cast.
				if (mProfileInfo.get(position) instanceof ProfileInfo)
				{
					((ProfileInfo) mProfileInfo.get(position)).onClick();
				}
			}
		});
	}

	/**
	 * Synchronized so overlapping rebuilds from onStart and the network callbacks don't interleave
	 * on mUser and mProfileInfo; each call ends by attaching a new adapter.
	 */
	private synchronized void updateData()
	{
		mUser = AccountManager.getInstance().getUserInfo();
		mProfileInfo = new ArrayList<IProfileModify>();
		mProfileInfo.add(new ProfileInfo()
		{

			@Override
			public CharSequence getDescription()
			{
				return null;
			}

			@Override
			public String getUrlImage()
			{
				// Falls back to the literal "default" when there is no user or the portrait is
				// empty.
				return mUser != null && !TextUtils.isEmpty(mUser.getPortrait()) ? mUser.getPortrait() : "default";
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.avatar);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_ITEMLINE;
			}

			@Override
			public void onClick()
			{
				showModifyAvatarDialog();

			}
		});
		mProfileInfo.add(new ProfileInfo()
		{

			@Override
			public CharSequence getDescription()
			{
				SpannableStringBuilder sp = null;
				if (mUser == null)
				{

				}
				else
				{
					// An empty nickname shows the please_input prompt in gray, and a set nickname
					// is shown in black.
					sp = new SpannableStringBuilder(!TextUtils.isEmpty(mUser.getNickname()) ? mUser.getNickname() : getString(R.string.please_input));
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(!TextUtils.isEmpty(mUser.getNickname()) ? R.color.black : R.color.gray_new_version2)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sp;
			}

			@Override
			public void onClick()
			{
				if (mUser == null)
				{

				}
				else
				{
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyNic.class);
					intent.putExtra("key_nickname", mUser.getNickname());
					startActivityForResult(intent, REQUEST_CHANGE_NAME);
				}
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.nickname);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_ITEMLINE;
			}
		});

		mProfileInfo.add(new ProfileInfo()
		{

			@Override
			public CharSequence getDescription()
			{
				SpannableStringBuilder sp = null;
				if (mUser == null)
				{

				}
				else
				{

					String identifyStatus = mUser.getAuthLicense().getStatus();
					// Status picks the colour: success gives blue_main, failed or expired gives
					// red_drak_version2, confirming gives blue_login, and any other status gives
					// gray_new_version2.
					int colorId = CommonConst.IDENTITY_CONFIRM_SUCCESS.equals(identifyStatus) ? R.color.blue_main : CommonConst.IDENTITY_CONFIRM_FAILED.equals(identifyStatus) || CommonConst.IDENTITY_CONFIRM_EXPIRE.equals(identifyStatus) ? R.color.red_drak_version2 : CommonConst.IDENTITY_CONFIRMING.equals(identifyStatus) ? R.color.blue_login : R.color.gray_new_version2;

					sp = new SpannableStringBuilder(mUser.getAuthLicense().getStatusResultString(Act_Profile.this));
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sp;
			}

			@Override
			public void onClick()
			{
				if (mUser == null)
				{

				}
				else
				{

					Intent intent = new Intent(Act_Profile.this, Act_IdAuth.class);
					intent.putExtra("status", mUser.getAuthLicense().getStatus());
					startActivity(intent);
				}
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.driving_license);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_ITEMLINE;
			}
		});
		mProfileInfo.add(new ProfileInfo()
		{

			@Override
			public CharSequence getDescription()
			{
				SpannableStringBuilder sp = null;
				if (mUser == null)
				{

				}
				else
				{
					String mobilePhone = mUser.getMobile();
					// Masks only 11-character numbers; for 12345678901 the first three characters
					// (11 minus the 8 after index 3) plus "****" plus the chars from index 7 give
					// 123****8901, and other lengths are shown unchanged.
					if (mobilePhone != null && mobilePhone.length() == 11)
					{
						String preMobile = mobilePhone.substring(0, mobilePhone.length() - mobilePhone.substring(3).length());
						String last = mobilePhone.substring(7);
						String mid = "****";
						mobilePhone = preMobile + mid + last;
					}
					sp = new SpannableStringBuilder(mobilePhone);
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sp;
			}

			@Override
			public void onClick()
			{
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.phone);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_GROUPLINE;
			}

			@Override
			public boolean isClickable()
			{
				// The phone row is the only one that reports itself as not clickable, and its
				// onClick is empty.
				return false;
			}
		});
		mProfileInfo.add(new ProfileInfo()
		{

			@Override
			public CharSequence getDescription()
			{
				return null;
			}

			@Override
			public void onClick()
			{
			}

			@Override
			public String getTitle()
			{
				return null;
			}

			@Override
			public int getType()
			{
				// Row with no title or description, of TYPE_GROUP, placed between the phone row
				// and the trade row.
				return TYPE_GROUP;
			}
		});
		mProfileInfo.add(new ProfileInfo()
		{
			@Override
			public CharSequence getDescription()
			{
				SpannableStringBuilder sp = null;
				if (mUser == null)
				{
				}
				else
				{
					int trade = mUser.getBusinessIndex();
					// Clamps the stored index, so with 10 entries an index of 12 shows
					// INDUSTRY[9]; a negative index shows person_center_select in gray.
					if (trade >= INDUSTRY.length)
					{
						trade = INDUSTRY.length - 1;

					}
					sp = new SpannableStringBuilder(trade < 0 ? getString(R.string.person_center_select) : INDUSTRY[trade]);
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(trade < 0 ? R.color.gray_new_version2 : R.color.black)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sp;
			}

			@Override
			public void onClick()
			{
				if (mUser == null)
				{

				}
				else
				{
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyInfo.class);
					intent.putExtra("from", CommonConst.PROFILE_TRADE);
					// Passes the stored index to the editor, which preselects that position.
					intent.putExtra("index", mUser.getBusinessIndex());
					startActivity(intent);
				}
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.trade_);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_ITEMLINE;
			}
		});
		mProfileInfo.add(new ProfileInfo()
		{
			@Override
			public CharSequence getDescription()
			{
				SpannableStringBuilder sp = null;
				if (mUser == null)
				{

				}
				else
				{
					int occupation = mUser.getJobIndex();
					// Same clamping as the trade row, using CAREER.
					if (occupation >= CAREER.length)
					{
						occupation = CAREER.length - 1;

					}
					sp = new SpannableStringBuilder(occupation < 0 ? getString(R.string.person_center_select) : CAREER[occupation]);
					sp.setSpan(new ForegroundColorSpan(getResources().getColor(occupation < 0 ? R.color.gray_new_version2 : R.color.black)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sp;
			}

			@Override
			public void onClick()
			{
				if (mUser == null)
				{

				}
				else
				{
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyInfo.class);
					intent.putExtra("from", CommonConst.PROFILE_OCCUPATION);
					intent.putExtra("index", mUser.getJobIndex());
					startActivity(intent);
				}
			}

			@Override
			public String getTitle()
			{
				return getString(R.string.occupation_);
			}

			@Override
			public int getType()
			{
				return TYPE_ITEM_WITH_GROUPLINE;
			}
		});
		bindData();
	}

	private void bindData()
	{
		ProfileModifyAdapter mAdapter = new ProfileModifyAdapter(this);
		mAdapter.addItems(mProfileInfo);
		lv_profile.setAdapter(mAdapter);
	}

	/**
	 * Base for every row: not checked, clickable and without an image unless overridden; each row
	 * supplies its own description and click action.
	 */
	public abstract class ProfileInfo implements IProfileModify
	{

		@Override
		public boolean isCheck()
		{
			return false;
		}

		public boolean isClickable()
		{
			return true;
		}

		public String getUrlImage()
		{
			return null;
		}

		public abstract CharSequence getDescription();

		public abstract void onClick();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the avatar
		// unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:// 调用Gallery返回的
				startPhotoZoom(data.getData());
				break;
			case 2:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				// The camera wrote its image to FileUtils' default file through EXTRA_OUTPUT, so
				// the result is read from that file rather than from data.
				File temp = FileUtils.getDefaultFile();
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:// 调用图片剪辑程序
				// The crop returns its bitmap in the "data" extra because startPhotoZoom asked for
				// return-data.
				if (data != null)
				{
					setPicToView(data);
				}
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri)
	{

		// Requests a square 1:1 crop scaled to 240 by 240, with the bitmap returned inside the
		// result intent rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap photo = extras.getParcelable("data");
			if (photo != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try
				{
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
				}
				catch (OutOfMemoryError e)
				{
				}
				// uploadPic reads the bitmap again from the same intent, so it only runs once a
				// non-null "data" bitmap has been found here.
				uploadPic(picdata);

			}
		}
	}

	/**
	 * @param dataIntent
	 *            裁剪返回的数据，含头像位图
	 */
	private void uploadPic(Intent dataIntent)
	{
		// A null intent shows the picture-not-exist toast, while an intent with no extras does
		// nothing.
		if (dataIntent != null)
		{
			Bundle extras = dataIntent.getExtras();
			if (extras != null)
			{
				final Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try
				{
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] buffer = baos.toByteArray();
					// Lossless PNG bytes are Base64-encoded in lines and sent as "portrait" along
					// with "userID" to ACCOUNT_INFO.
					final String pic = new String(Base64Coder.encodeLines(buffer));

					/*********** 绑定参数 ***************/
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userID", AccountManager.getInstance().getUserId());
					map.put("portrait", pic);

					HttpRequestManager.postRequest(URLConstant.ACCOUNT_INFO, map, new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class)
					{

						@Override
						public Dialog getDialog()
						{
							// No loading dialog is supplied for the upload, unlike the request in
							// Act_Profile_ModifyInfo.
							return null;
						}

						@Override
						public void doSuccess(UserInfoEntity object)
						{
							if (object != null)
							{
								// Stores the returned user when present and rebuilds either way,
								// so the avatar row reads the cache again.
								AccountManager.getInstance().storeUserInfo(object);
							}
							updateData();
							DialogToastUtils.showToast(Act_Profile.this, R.string.toast_chage_profile_success);
						}

						@Override
						public void doFailure(int errorType, String msg)
						{
							DialogToastUtils.showToast(Act_Profile.this, msg);
						}
					});

				}
				catch (OutOfMemoryError e)
				{
				}
			}
		}
		else
		{
			DialogToastUtils.showToast(this, R.string.toast_picture_not_exist);
		}

	}

	private void showModifyAvatarDialog()
	{
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置横向全屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置生效
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		Button pickPhoto = (Button) view.findViewById(R.id.pick_gallery);
		Button pickCamera = (Button) view.findViewById(R.id.pick_camera);
		Button pickCancle = (Button) view.findViewById(R.id.pick_cancle);
		pickPhoto.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each choice dismisses the dialog before starting its activity; request codes 1
				// and 2 match the cases in onActivityResult.
				dialog.dismiss();
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromGallery, 1);
			}
		});
		pickCamera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to the default file, which case 2 of
				// onActivityResult reads back for cropping.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getDefaultFile()));
				startActivityForResult(intentFromCapture, 2);

			}
		});
		pickCancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}

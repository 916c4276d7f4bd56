/*
 * Holds one violation record as parsed from a response and feeds it to a list row through
 * ViewOrderItem.IBindData. Whether the record is handled depends only on handleTime being
 * non-empty. That one flag picks every tag, background and text color: gray tones once handled,
 * and red with white or black otherwise. Each styled getter wraps its text in a
 * SpannableStringBuilder colored across its full length. Strings and colors are resolved through
 * LeCarShareApplication.getCurrentActivity(), so these getters need a current activity when they
 * are called. Car details come from the nested rentalCar and are empty when it is absent.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.view.ViewOrderItem;

public class IllegalRecordItem extends BaseEntity implements ViewOrderItem.IBindData {

	/**
	 * "illegalRecord": { "illegalRecordID": "", "createTime": "",
	 * "illegalTime": "2016-05-01 19:10", "illegalScore": "12",
	 * "illegalAmount": "222", "illegalReason": "闯红灯",
	 * "illegalPlace": "珠江路与白鹤峰路口", "handleTime": "", "handleText":
	 * "罚单已处理完毕"
	 */
	private String illegalRecordID;
	private String createTime;
	private String illegalTime;
	private String illegalScore;
	private String illegalAmount;
	private String illegalReason;
	private String illegalPlace;
	private String handleTime;
	private String handleText;
	/**
	 * May be null; the car getters below then fall back to "".
	 */
	private RentalCarEntity rentalCar;
	private OrderEntity order;

	public OrderEntity getOrder() {
		return order;
	}

	public boolean isHandled() {
		// getHandleTime maps null to "", so a missing handleTime counts as unhandled.
		return !TextUtils.isEmpty(getHandleTime());
	}

	public String getStatusString(Context context) {
		return isHandled() ? context.getString(R.string.peccancy_item_handle) : context
				.getString(R.string.peccancy_item_no_handle);
	}

	public String getIllegalRecordID() {
		return illegalRecordID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getIllegalTime() {
		return illegalTime;
	}

	public String getHandleText() {
		return handleText;
	}

	public String getHandleTime() {
		// Returns "" instead of null.
		return handleTime != null ? handleTime : "";
	}

	public String getIllegalPlace() {
		return illegalPlace;
	}

	public String getIllegalReason() {
		return illegalReason;
	}

	public RentalCarEntity getRentalCar() {
		return rentalCar;
	}

	public String getCarLicense() {
		// When rentalCar is null this gives ""; a null license on an existing car is passed
		// through unchanged.
		return getRentalCar() != null ? getRentalCar().getCarLicense() : "";
	}

	public String getCarName() {
		return getRentalCar() != null ? getRentalCar().getCarName() : "";
	}

	public String getCarEngineNo() {
		return getRentalCar() != null ? getRentalCar().getEngineNo() : "";
	}

	@Override
	public int getTagBackgroundColorResource() {
		// Unhandled records get the red tag drawable, handled ones the white one.
		return isHandled() ? R.drawable.bg_order_item_white : R.drawable.bg_order_item_red;
	}

	@Override
	public int getBackgroundColorResource() {
		return isHandled() ? R.color.gray_divider : R.color.red_drak_version2;
	}

	@Override
	public CharSequence getTime() {
		// Keeps only the part before the first space: "2016-05-01 19:10" becomes "2016-05-01", and
		// a value with no space is kept whole. createTime must be non-null.
		SpannableStringBuilder s = new SpannableStringBuilder(getCreateTime().split(" ")[0]);
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_new_version2 : R.color.white)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public CharSequence getStatusViewString() {
		// The label text comes from getStatusString, with the current activity used as the
		// Context.
		SpannableStringBuilder s = new SpannableStringBuilder(
				getStatusString(LeCarShareApplication.getCurrentActivity()));
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_new_version2 : R.color.white)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public CharSequence getDescriptionName() {
		SpannableStringBuilder s = new SpannableStringBuilder(LeCarShareApplication
				.getCurrentActivity().getString(R.string.score_fine));
		// Same handled/unhandled color pair as getDescriptionNameColorResource returns.
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_handle : R.color.gray_new_version2)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public CharSequence getDescription() {
		// Builds "score分 amount元" from four separately colored pieces. With illegalScore "12" and
		// illegalAmount "222" it yields "12分 222元". While unhandled, the numbers are
		// red_drak_version2 and the units black; once handled, every piece is gray_new_version2.
		// Both fields must be non-null, because their lengths are read.
		SpannableStringBuilder s = new SpannableStringBuilder();
		SpannableStringBuilder item = new SpannableStringBuilder(illegalScore);
		item.setSpan(
				new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
						.getColor(
								isHandled() ? R.color.gray_new_version2 : R.color.red_drak_version2)),
				0,
				illegalScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.append(item);
		SpannableStringBuilder item1 = new SpannableStringBuilder("分");
		item1.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity()
				.getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
				0, "分".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The space between the score unit and the amount is added without a span.
		s.append(item1).append(" ");
		SpannableStringBuilder item2 = new SpannableStringBuilder(illegalAmount);
		item2.setSpan(
				new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
						.getColor(
								isHandled() ? R.color.gray_new_version2 : R.color.red_drak_version2)),
				0, illegalAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.append(item2);
		SpannableStringBuilder item3 = new SpannableStringBuilder("元");
		item3.setSpan(
				new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
						.getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)), 0,
				"元".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.append(item3);
		return s;
	}

	@Override
	public CharSequence getCarNo() {
		SpannableStringBuilder s = new SpannableStringBuilder(getCarLicense());
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public CharSequence getCarType() {
		SpannableStringBuilder s = new SpannableStringBuilder(getCarName());
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public boolean showAttention() {
		// The attention marker is shown only for unhandled records.
		return !isHandled();
	}

	@Override
	public int getDescriptionNameColorResource() {
		// Must stay in step with the span color used in getDescriptionName.
		return isHandled() ? R.color.gray_handle : R.color.gray_new_version2;
	}

	@Override
	public CharSequence getEngineNo() {
		SpannableStringBuilder s = new SpannableStringBuilder(getCarEngineNo());
		s.setSpan(new ForegroundColorSpan(LeCarShareApplication.getCurrentActivity().getResources()
				.getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)), 0, s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public CharSequence getCarNoName() {
		// Plain, unstyled label strings, unlike the colored value getters.
		return LeCarShareApplication.getCurrentActivity().getString(R.string.car_no);
	}

	@Override
	public CharSequence getCarTypeName() {
		return LeCarShareApplication.getCurrentActivity().getString(R.string.car_type);
	}

}

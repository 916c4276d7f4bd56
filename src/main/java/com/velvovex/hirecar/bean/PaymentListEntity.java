/*
 * Lists payment records and adapts each one to the order-list item view. getPaymentList returns a
 * new empty list, without storing it, when none was received. Each PaymentEntity substitutes empty
 * strings or "0.00" for missing fields, treats a non-empty payTime as paid, and fills the item's
 * labelled slots with payment type and amount in place of car number and car type, leaving engine
 * and description slots null. Colours and backgrounds are fixed except the status text, which is
 * grey when paid and dark red when not.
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
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.ArrayList;

public class PaymentListEntity extends BaseEntity{
	private ArrayList<PaymentEntity> payments;
	
	public ArrayList<PaymentEntity> getPaymentList() {
		return payments == null ? new ArrayList<PaymentEntity>() : payments;
	}
	
	public class PaymentEntity extends BaseEntity implements ViewOrderItem.IBindData{
		/**
		 * A nested record of the same type; getPaymentOrder returns a new empty instance without
		 * storing it when this is null, so changes made to that instance are not kept.
		 */
		private PaymentEntity payment;
		private String paymentOrderId;
		private String createTime;
		private String amount;
		private String payTime;
		private String kind;
		private String reason;
		
		public PaymentEntity getPaymentOrder() {
			return payment == null ? new PaymentEntity() : payment;
		}
		
		public String getPaymentOrderId() {
			return paymentOrderId == null ? "" : paymentOrderId;
		}
		
		public String getCreateTime() {
			return createTime == null ? "" : createTime;
		}
		
		public String getPaymentAmountString() {
			return getPaymentAmount() + "元";
		}
		
		public String getPaymentAmount() {
			// A null amount gives "0.00"; any other string is passed unchanged to
			// CommonUtils.moneyformat.
			return amount == null ? "0.00" : CommonUtils.moneyformat(amount);
		}
		
		public String getPaymentTime() {
			return payTime == null ? "" : payTime;
		}
		
		public String getPaymentType() {
			return kind == null ? "" : kind;
		}
		
		public String getPaymentReason() {
			return reason == null ? "" : reason;
		}
		
		public boolean isPay() {
			// Paid status rests only on payTime: a null or empty payTime means not paid.
			return TextUtils.isEmpty(payTime) ? false : true;
		}
		
		public String getPaymentStatusString(Context context) {
			// A null context gives an empty string rather than a resource lookup.
			return context == null ? "" : context.getString(isPay() ? R.string.has_payment : R.string.not_payment);
		}

		/**
		 * Reuses the car-number slot of the item view to label the payment type that getCarNo
		 * supplies.
		 */
		@Override
		public CharSequence getCarNoName() {
			return LeCarShareApplication.getCurrentActivity().getString(R.string.type);
		}

		@Override
		public CharSequence getCarNo() {
			return getPaymentType();
		}

		/**
		 * Reuses the car-type slot to label the amount that getCarType supplies with its 元 suffix.
		 */
		@Override
		public CharSequence getCarTypeName() {
			return LeCarShareApplication.getCurrentActivity().getString(R.string.amount);
		}

		@Override
		public CharSequence getCarType() {
			return getPaymentAmountString();
		}

		@Override
		public CharSequence getEngineNo() {
			return null;
		}

		@Override
		public CharSequence getDescriptionName() {
			return null;
		}

		@Override
		public CharSequence getDescription() {
			return null;
		}

		@Override
		public CharSequence getTime() {
			// Creation time is always black here, since payment items always use the white tag and
			// grey background.
			SpannableStringBuilder ssb = new SpannableStringBuilder(getCreateTime());
			ssb.setSpan(
					new ForegroundColorSpan(
							LeCarShareApplication.getCurrentActivity().getResources().getColor(
									 R.color.black)), 
						0, 
						ssb.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}

		@Override
		public CharSequence getStatusViewString() {
			// The status text comes from getPaymentStatusString using the current activity as the
			// context.
			SpannableStringBuilder ssb = new SpannableStringBuilder (getPaymentStatusString(LeCarShareApplication.getCurrentActivity()));
			ssb.setSpan(
					new ForegroundColorSpan(
							LeCarShareApplication.getCurrentActivity().getResources().getColor(
									isPay() ? R.color.gray_new_version2 : R.color.red_drak_version2)),
									0, 
									ssb.length(), 
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}

		@Override
		public int getTagBackgroundColorResource() {
			return R.drawable.bg_order_item_white;
		}

		@Override
		public int getDescriptionNameColorResource() {
			return R.color.gray_new_version2;
		}

		@Override
		public int getBackgroundColorResource() {
			return R.color.gray_divider;
		}
		
		@Override
		public boolean showAttention() {
			return false;
		}
		
	}

}

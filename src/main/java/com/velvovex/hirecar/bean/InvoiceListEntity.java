/*
 * Response entity holding a list of invoices. Each InvoiceEntity formats its amount as money and
 * maps authStatus to display text using CommonConst status values. A missing list is replaced by a
 * fresh, unstored empty list.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListEntity extends BaseEntity {

	private List<InvoiceEntity> invoices;

	public List<InvoiceEntity> getInvoiceList() {
		return invoices == null ? new ArrayList<InvoiceEntity>() : invoices;
	}

	/**
	 * Non-static inner class, so each instance is bound to an enclosing InvoiceListEntity.
	 */
	public class InvoiceEntity extends BaseEntity {
		/**
		 * "invoiceID": "发票编号", "title": "发票抬头", "amount": "发票金额",
		 * "createTime": "申请时间", "authStatus": "状态", "deliveryAddress":
		 * "配送地址", "deliveryMobile": "配送电话", "deliveryName": "接收人",
		 * "deliveryNumber": "物流单号", "deliveryCompany": "物流公司",
		 * "deliveryStatus": "物流状态"
		 */
		private String invoiceID;
		private String title;
		private String amount;
		private String createTime;
		private String authStatus;
		private String deliveryAddress;
		private String deliveryMobile;
		private String deliveryName;
		private String deliveryNumber;
		private String deliveryCompany;
		private String deliveryStatus;

		public String getAmount() {
			// Falls back to "0.00" when amount is null, empty or cannot be parsed by
			// Double.parseDouble. Otherwise the parsed value goes through CommonUtils.moneyformat,
			// and any exception there also leaves "0.00".
			String result = "0.00";
			if (!TextUtils.isEmpty(amount)) {
				try {
					result = CommonUtils.moneyformat(Double.parseDouble(amount));
				} catch (Exception e) {

				}
			}
			return result;
		}

		public String getTitle() {
			return title;
		}

		public String getDeliveryName() {
			return deliveryName;
		}

		public String getDeliveryAddress() {
			return deliveryAddress;
		}

		public String getDeliveryMobile() {
			return deliveryMobile;
		}

		public String getAuthStatus() {
			// Mapping null to "" matters because a switch on a null String throws
			// NullPointerException.
			return authStatus == null ? "" : authStatus;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getStatusString(Context context) {
			String status = null;
			// Only the two listed statuses map to text; any other authStatus, including "",
			// returns null.
			switch (getAuthStatus()) {
				case CommonConst.INVOICE_STATUS_NOT_INVOICE:
					status = context.getString(R.string.invoice_status_not_invoice);
					break;
				case CommonConst.INVOICE_STATUS_SUCCESS:
					status = context.getString(R.string.invoice_status_success);
					break;
			}
			return status;
		}

		public boolean isInvoiceSuccess() {
			// Calling equals on the constant keeps this false for any status other than success.
			return CommonConst.INVOICE_STATUS_SUCCESS.equals(getAuthStatus());
		}
	}
}

/*
 * Carries the recharge screen state: wallet balance, an optional activity text, a status matched
 * against the CommonConst success code, and a list of recharge tiers. Each tier keeps its amounts
 * as strings and converts them to whole numbers on request, where any null or unparsable value
 * counts as 0. The bonus is the discount plus the extra amount, and the balance after recharge
 * adds the recharge amount to that bonus.
 */
package com.velvovex.hirecar.bean;

import android.text.TextUtils;

import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonConst;

import java.io.Serializable;
import java.util.List;

/**
 * 充值相关类
 *
 */
@SuppressWarnings("serial")
public class RechargeEntity extends BaseEntity{
	private String rechargeOrderID;
	private String rechargeStatus;
	private String rechargeActivity;
	private String wallet;
	private List<RechargeItemEntity> rechargeList;
	
	public boolean hasActivity() {
		// Any non-empty activity text counts as an activity.
		return TextUtils.isEmpty(rechargeActivity) ? false : true;
	}
	
	public boolean isRechargeSuccess() {
		return CommonConst.RECHARGE_STATUS_SUCCESS.equals(rechargeStatus);
	}
	
	public String getRechargeOrderID() {
		return rechargeOrderID;
	}

	/**
	 * 充值活动
	 */
	public String getRechargeActivity() {
		return rechargeActivity;
	}

	/**
	 * 充值金额列表
	 */
	public List<RechargeItemEntity> getRechargeAmountList() {
		return rechargeList;
	}

	/**
	 * 余额
	 */
	public String getBalance() {
		return wallet;
	}
	
	public class RechargeItemEntity implements Serializable{
		private String amount;//充值金额
		private String addAmount;//赠送金额
		private String discountAmount;//折扣金额
		
		
		/**
		 * The discount comes before the extra amount in the parameters, unlike the field order
		 * above.
		 */
		public RechargeItemEntity(String rechargeAmount, String rechargeDiscountAmount, String rechargeAddAmount) {
			
			amount = rechargeAmount;
			discountAmount = rechargeDiscountAmount;
			addAmount = rechargeAddAmount;
			
		}
		
		public String getRechargeAmount() {
			return amount;
		}
		
		/**
		 * 充值后赠送金额总和
		 */
		public int getTotalAddAmount() {
			return getRechargeDiscountAmount() + getFirstRechargeAddExtraAmount();
		}
		
		/**
		 * 折扣金额数字
		 */
		public int getRechargeDiscountAmount() {
			return getAmountInt(discountAmount);
		}
		
		/**
		 * 赠送金额
		 */
		public int getFirstRechargeAddExtraAmount() {
			return getAmountInt(addAmount);
		}
		
		/**
		 * 充值后余额
		 */
		public int getAfterRechargeTotalAmount() {
			// For amount "100", discount "10" and add "20" this gives 10 + 20 + 100 = 130; a value
			// like "100.5" counts as 0 because Integer.parseInt rejects decimals.
			return getTotalAddAmount() + getAmountInt(amount);
		}

		public int getAmountInt(String amount) {
			int temp = 0;
			try {
				temp = Integer.parseInt(amount);
			}
			catch (Exception e) {}
			return temp;
		}
	}

}

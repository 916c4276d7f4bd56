/*
 * Wraps an order with its usable coupon and a wallet cap; getOrder creates and keeps an empty
 * OrderEntity when none was received, and getMaxWalletAmount gives 0 for a missing or non-numeric
 * cap.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

public class OrderItemEntity extends BaseEntity{
	private OrderEntity order;
	private CouponItem  coupon;
	private String maxWalletAmount;
	
	public double getMaxWalletAmount() {
		double result = 0.00f;
		try {
			result = Double.parseDouble(maxWalletAmount);
		}
		catch (Exception e) {}
		return result;
	}

	public OrderEntity getOrder(){
		if (order == null) {
			order = new OrderEntity();
		}
		return order;
	}
	
	/**
	 * 能用的优惠券
	 */
	public CouponItem getAbleCoupon() {
		return coupon;
	}

}

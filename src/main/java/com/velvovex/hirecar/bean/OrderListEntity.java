/*
 * Carries a list of orders with its order count and total mileage as strings; getOrders creates
 * and stores an empty list when none was received, so items added to it stay in this object.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

/**
 * 订单列表类
 *
 */
public class OrderListEntity extends BaseEntity{
	private String orderCount;
	private String totalMileage;
	ArrayList<OrderEntity> orders;
	
    public String getOrderCount() {
		return orderCount;
	}

	public String getTotalMileage() {
		return totalMileage;
	}

	public ArrayList<OrderEntity> getOrders() {
    	if (orders == null) {
    		orders = new ArrayList<OrderEntity>();
    	}
		return orders;
	}

}

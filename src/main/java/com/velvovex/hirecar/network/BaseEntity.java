/*
 * Base for response objects filled from server JSON. It carries the error code and message, a
 * status string, an order id, paging numbers and a few shared fields, decides success in
 * isResultOk, and turns itself back into JSON through JsonUtils.
 */
package com.velvovex.hirecar.network;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseEntity implements Serializable{

	public static final int ERROR_CODE_OK = 0;
	/**
	 * -2 is the default, and while it stays at -2, isResultOk judges by status instead.
	 */
	protected int errorCode = -2;
	protected String errorMessage;
	protected String status;
	protected String orderID;
	protected int pageCount;
	protected int page;
	protected String maxAmount;
	protected String serviceName;

	public BaseEntity(){
	}

	public BaseEntity(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public void updateErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isResultOk() {
		// With errorCode still -2, status "1" means success; any other code succeeds only when it
		// is 0. So code 0 or status "1" alone passes, and code -1 fails whatever status says.
		return errorCode == -2 ? "1".equals(status) : errorCode == ERROR_CODE_OK;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderID()
	{
		return orderID;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public int getPage()
	{
		return page;
	}

	/**
	 * maxAmount is kept as text, and null, empty or unparsable text gives 0: "12.5" yields 12.5
	 * and "abc" yields 0.
	 */
	public double getMaxAmount()
	{
	    double amount=0;
		try
        {
			if (!TextUtils.isEmpty(maxAmount))
            {
                amount=Double.parseDouble(maxAmount);
            }
        }
		catch (Exception e)
		{
		}
        return amount;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String toJsonString() {
		return JsonUtils.jsonStringFromBean(this);
	}

}

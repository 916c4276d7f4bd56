/*
 * Holds payment parameters for two channels: the Alipay signature and order string are wrapped in
 * a new AliPayData on every call, while the WeChat parameters live in one WXPayData that
 * getWXPayData creates empty and stores when absent.
 */
package com.velvovex.hirecar.bean;

import com.google.gson.annotations.SerializedName;
import com.velvovex.hirecar.network.BaseEntity;

/**
 * 支付相关类
 *
 */
public class PayEntity extends BaseEntity{
	private String sign;
	private String alipayString;
	private WXPayData payParameters;//微信支付相关
	
	/**
	 * 支付宝支付相关
	 */
	public AliPayData getAliPayData() {
		return new AliPayData(sign, alipayString);
	}
	
	/**
	 * 微信支付相关
	 */
	public WXPayData getWXPayData() {
		if (payParameters == null) {
			payParameters = new WXPayData();
		}
		return payParameters;
	}
	
	public class WXPayData {
		/**
		 * appid : 应用ID
		 * partnerid : 商户号
		 * prepayid : 预支付交易会话ID
		 * package : 扩展字段
		 * noncestr : 随机字符串
		 * timestamp : 时间戳
		 * paySign : 签名
		 */
		public String paySign;
		public String timestamp;
		public String prepayid;
		public String noncestr;
		/**
		 * "package" is a Java keyword, so Gson's SerializedName maps the JSON key of that name
		 * onto the packages field.
		 */
		@SerializedName("package")
		public String packages;
		public String partnerid;
		public String appid;
	}
	
	public class AliPayData {
		public String sign;
		public String alipayString;
		
		public AliPayData(String sign, String alipayString) {
			this.sign = sign;
			this.alipayString = alipayString;
		}
		
	}


}

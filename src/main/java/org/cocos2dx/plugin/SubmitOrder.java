/*
 * Has no setters: XmlTool.xmlToObject fills the private fields by reflection, matching element
 * names to field names, so renaming a field stops that element from being read. Every field is a
 * String, the only type XmlTool fills.
 */
package org.cocos2dx.plugin;

/**
 * 易联下单结果（由 XmlTool 从服务器返回的报文填充）。
 */
public class SubmitOrder {
	private String merchantOrderId;
	private String merchantName;
	private String merchantId;
	private String merchantOrderTime;
	private String merchantOrderAmt;
	private String merchantOrderDesc;
	private String transTimeout;
	private String sign;
	private String merchantPublicCert;

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}

	public String getTransTimeout() {
		return transTimeout;
	}

	public String getSign() {
		return sign;
	}

	public String getMerchantPublicCert() {
		return merchantPublicCert;
	}
}

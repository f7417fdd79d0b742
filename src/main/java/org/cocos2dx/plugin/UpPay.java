/*
 * Request and reply body for the cashier exchange. Callers fill the request through setters, and
 * XmlTool.objectToXml writes each non-null String field as an element under an upPay root.
 * XmlTool.xmlToObject later fills respCode from the reply. Field names are the XML element names,
 * so renaming one changes the message. Unset fields are left out of the request.
 */
package org.cocos2dx.plugin;

/**
 * 易联收银台报文：请求 UpPay.Req（setter），返回 UpPay.Rsp（respCode）。
 */
public class UpPay {
	private String application;
	private String merchantName;
	private String merchantId;
	private String merchantOrderTime;
	private String merchantOrderId;
	private String merchantOrderAmt;
	private String merchantOrderDesc;
	private String transTimeout;
	private String backAction;
	private String sign;
	private String merchantPublicCert;
	/**
	 * Has no setter; it stays null until xmlToObject parses a reply into a new instance.
	 */
	private String respCode;

	public void setApplication(String application) {
		this.application = application;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}

	public void setTransTimeout(String transTimeout) {
		this.transTimeout = transTimeout;
	}

	public void setBackAction(String backAction) {
		this.backAction = backAction;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setMerchantPublicCert(String merchantPublicCert) {
		this.merchantPublicCert = merchantPublicCert;
	}

	public String getRespCode() {
		return respCode;
	}
}

package com.calrafen.weizuche.model;

/**
 * The Alipay payment config (data of /payment/getPaymentConfig for accountType 1): the partner
 * id, the seller account and the merchant's private key (base64 PKCS8) that signs the order info.
 */
public class ALiPayModel {
	private String partner;
	private String account;
	private String privateKey;

	public String getPartner() {
		return partner;
	}

	public String getAccount() {
		return account;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}

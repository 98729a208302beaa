package com.midalor.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of passwords before they are sent to the server.
 */
public class AESOperator {

	private static AESOperator instance;

	private AESOperator() {
	}

	public static AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	/**
	 * AES/ECB/PKCS5Padding keyed by the UTF-8 bytes of Constats.AES_KEY, padded with zero bytes
	 * (or cut) to 16 bytes, and the cipher text in Base64 (NO_WRAP). ECB uses no IV, so the same
	 * password always gives the same text.
	 */
	public String encrypt(String sSrc) throws Exception {
		byte[] raw = Arrays.copyOf(Constats.AES_KEY.getBytes("UTF-8"), 16);
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
		return Base64Util.getBase64(encrypted);
	}
}

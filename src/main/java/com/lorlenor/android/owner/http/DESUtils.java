/*
 * Encrypts UTF-8 text with DES in ECB mode using the key string's UTF-8 bytes, and returns Base64
 * without line breaks.
 */
package com.lorlenor.android.owner.http;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密: DES/ECB/PKCS5Padding, 密钥取 key 的前 8 个字节, 结果 Base64 (不换行)
 */
public class DESUtils {

	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 key bytes; a key shorter than 8 bytes throws
		// InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

package com.pridevio.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密 of passwords ("isEncoded=1"): DES/ECB/PKCS5Padding with the app key, in Base64.
 */
public class DesUtils {

	private static final String KEY = "cuotiben";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}
}

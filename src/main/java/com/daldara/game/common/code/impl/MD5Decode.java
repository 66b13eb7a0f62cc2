package com.daldara.game.common.code.impl;

import android.util.Base64;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

/**
 * Inverse of MD5Encode.authEncode with the same key; answers "" for a text that was not encoded
 * with that key.
 */
public class MD5Decode {

	public String authcodeDecode(String cipher, String key) {
		if (cipher == null || cipher.length() <= MD5Encode.SALT_LENGTH) {
			return "";
		}
		String keyMd5 = Md5.MD5(key);
		byte[] data;
		try {
			data = Base64.decode(cipher.substring(MD5Encode.SALT_LENGTH), Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (IllegalArgumentException e) {
			return "";
		}
		String text = new String(MD5Encode.crypt(data, keyMd5, cipher.substring(0, MD5Encode.SALT_LENGTH)), StandardCharsets.UTF_8);
		if (text.length() < 26) {
			return "";
		}
		String plain = text.substring(26);
		String keyB = Md5.MD5(keyMd5.substring(16));
		return text.substring(10, 26).equals(Md5.MD5(plain + keyB).substring(0, 16)) ? plain : "";
	}
}

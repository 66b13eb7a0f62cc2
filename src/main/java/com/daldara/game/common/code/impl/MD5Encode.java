package com.daldara.game.common.code.impl;

import android.util.Base64;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Keyed reversible "authcode" encoding: an MD5-derived key stream over the text, a 4-char random
 * salt in front and an MD5 check inside, Base64 without padding. MD5Decode is its inverse.
 */
public class MD5Encode {

	static final int SALT_LENGTH = 4;

	public String authEncode(String plain, String key) {
		String keyMd5 = Md5.MD5(key);
		StringBuilder salt = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < SALT_LENGTH; i++) {
			salt.append("0123456789abcdef".charAt(random.nextInt(16)));
		}
		String keyB = Md5.MD5(keyMd5.substring(16));
		String text = "0000000000" + Md5.MD5(plain + keyB).substring(0, 16) + plain;
		byte[] data = crypt(text.getBytes(StandardCharsets.UTF_8), keyMd5, salt.toString());
		return salt + Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** RC4-like stream keyed by the key's MD5 and the salt; the same call encodes and decodes. */
	static byte[] crypt(byte[] data, String keyMd5, String salt) {
		String keyA = Md5.MD5(keyMd5.substring(0, 16));
		byte[] cryptKey = (keyA + Md5.MD5(keyA + salt)).getBytes(StandardCharsets.UTF_8);
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + cryptKey[i % cryptKey.length]) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] result = new byte[data.length];
		for (int a = 0, j = 0, i = 0; i < data.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
		}
		return result;
	}
}

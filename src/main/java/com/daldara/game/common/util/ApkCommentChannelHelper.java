package com.daldara.game.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the channel id stored as the ZIP comment of the installed APK.
 */

public class ApkCommentChannelHelper {

	/** End Of Central Directory record: fixed part size and signature "PK\5\6". */
	private static final int EOCD_SIZE = 22;
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int MAX_COMMENT_SIZE = 0xFFFF;

	/**
	 * Returns the trimmed UTF-8 comment, or null when the APK has no comment or cannot be read.
	 */
	public static String getChannel(Context context) {
		if (context == null) {
			return null;
		}
		ApplicationInfo info = context.getApplicationInfo();
		if (info == null || info.sourceDir == null) {
			return null;
		}
		RandomAccessFile apk = null;
		try {
			apk = new RandomAccessFile(info.sourceDir, "r");
			String channel = readComment(apk);
			return channel == null || channel.length() == 0 ? null : channel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (apk != null) {
				try {
					apk.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Searches backwards for the EOCD record whose comment runs exactly to the end of the file.
	 */
	private static String readComment(RandomAccessFile apk) throws IOException {
		long fileLength = apk.length();
		if (fileLength < EOCD_SIZE) {
			return null;
		}
		int tailLength = (int) Math.min(fileLength, EOCD_SIZE + MAX_COMMENT_SIZE);
		byte[] tail = new byte[tailLength];
		apk.seek(fileLength - tailLength);
		apk.readFully(tail);
		for (int i = tailLength - EOCD_SIZE; i >= 0; i--) {
			if (readInt(tail, i) != EOCD_SIGNATURE) {
				continue;
			}
			int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
			if (i + EOCD_SIZE + commentLength == tailLength) {
				return new String(tail, i + EOCD_SIZE, commentLength, "UTF-8").trim();
			}
		}
		return null;
	}

	/** Little-endian 32-bit value at offset. */
	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8)
				| ((bytes[offset + 2] & 0xff) << 16) | ((bytes[offset + 3] & 0xff) << 24);
	}
}

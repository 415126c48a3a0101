/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents, and both paths pass the
 * raw digest through the shared hex helper to get 32 lowercase hex characters.
 */
package com.lorlenor.android.owner.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 摘要, 小写十六进制 (32 位)
 */
public class MD5Utils {

	public static String MD5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked, so
			// callers of MD5 need no try block.
			throw new RuntimeException(e);
		}
	}

	public static String getMd5ByFile(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			// Reads 8 KB at a time until read returns -1, and only the n bytes actually read are
			// fed in, so a short last chunk adds no stale bytes.
			for (int n; (n = in.read(buf)) != -1; ) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return hex(md.digest());
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff";
			// %02x pads a value of 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

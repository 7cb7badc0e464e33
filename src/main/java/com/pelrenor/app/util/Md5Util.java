/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, and rethrows both
 * checked exceptions as RuntimeException.
 */
package com.pelrenor.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Util {

	/**
	 * 返回文本的MD5值（32位小写十六进制）
	 */
	public static String process(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255, so -1 prints as ff and each
				// of the 16 bytes gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

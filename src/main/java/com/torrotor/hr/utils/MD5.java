/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex.
 */
package com.torrotor.hr.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/** 小写十六进制的 MD5 */
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading 1
				// to keep the zero pad: 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null input also lands here, since getBytes on null throws.
			return null;
		}
	}
}

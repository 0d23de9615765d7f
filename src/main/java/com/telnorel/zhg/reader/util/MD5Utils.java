/*
 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
 * characters, or an empty string if MD5 is unavailable.
 */
package com.telnorel.zhg.reader.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 数字签名类
 */
public class MD5Utils {
	/**
	 * 将bytes以"%02x"格式化成字符串
	 * 
	 * @param infoStr
	 *            待计算的字符串
	 * @return md5结果
	 */
	public static String md5(String infoStr) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(infoStr.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				// converting byte to hex
				String hex = Integer.toHexString(b & 0xFF);
				// Pads single digits: byte 0x0A gives "a", which is written as "0a".
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}

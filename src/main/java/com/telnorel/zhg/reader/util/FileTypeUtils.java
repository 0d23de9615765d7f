package com.telnorel.zhg.reader.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 通过文件头部判断文件类型
 */

public class FileTypeUtils {
	/**
	 * Keys are uppercase hex of a file's leading bytes; a key matches a signature that starts
	 * with it.
	 */
	public final static HashMap<String, String> signatureMap = new HashMap<String, String>();
	
	static {
		signatureMap.put("255044462D312E","pdf");//PDF
		signatureMap.put("504B0304","zip");//ZIP
		signatureMap.put("52617221","rar");//RAR
	}
	
	/**
	 * Gives two uppercase hex digits per byte, for example {0x0A, 0xFF} gives "0AFF". Null or
	 * empty input returns null.
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		if ((bytes != null) && (bytes.length > 0)) {
			for (int i = 0; i < bytes.length; ++i) {
				String str;
				int v = bytes[i] & 0xFF;
				str = Integer.toHexString(v).toUpperCase();

				if (str.length() < 2)
					ret.append('0');
				ret.append(str);
			}
			return ret.toString();
		}
		return null;
	}

	/**
	 * 获取文件类型
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件类型
	 */
	public static String getFileType(String filePath) {
		// Null when the signature is null or starts with no key in signatureMap.
		String signature = getFileSignature(filePath);
		String fileType = null;
		for (String key : signatureMap.keySet()) {
			if (signature != null && signature.startsWith(key)) {
				fileType = signatureMap.get(key);
			}
		}
		return fileType;
	}

	/**
	 * 获取文件特征
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件特征
	 */
	public static String getFileSignature(String filePath) {
		// Reads up to the first 7 bytes (14 hex chars, the longest key). Bytes not read from a
		// short file stay 0, and any exception returns null.
		String signature = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] buf = new byte[7];
			fis.read(buf, 0, buf.length);
			signature = bytesToHex(buf);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (IOException e) {
				}
			}
		}

		return signature;
	}
}

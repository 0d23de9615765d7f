/*
 * Loads the bundled properties once, on first use, and serves trimmed values from them. A missing
 * or unreadable resource leaves an empty table, so every key then reads as empty.
 */
package com.telnorel.zhg.reader.util;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Reads the settings shipped with the app in config.properties (a Java resource):
 * Http_Server_API, the server's ReadPaper/ address, and Http_Server_Version.
 */
public class ConfigUtils {

	private static Properties properties;

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = ConfigUtils.class.getClassLoader().getResourceAsStream("config.properties");
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * The value of key, or "" when it is not set.
	 */
	public static String getConfig(String key) {
		return getProperties().getProperty(key, "").trim();
	}

	/**
	 * scheme://host:port/ of Http_Server_API, or the given host when that setting is not set.
	 */
	public static String getServerHost(String given) {
		String api = getConfig("Http_Server_API");
		if (api.length() == 0) {
			return given;
		}
		URI uri = URI.create(api);
		return uri.getScheme() + "://" + uri.getAuthority() + "/";
	}
}

package com.galbevel.gamm.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

	private static final String CONFIG_FILE = "/gamm_config.properties";

	/**
	 * Reads APP_KEY and APP_KEY_SEC from the properties file shipped on the classpath.
	 */
	public static Properties getConfig() {
		Properties properties = new Properties();
		InputStream in = Util.class.getResourceAsStream(CONFIG_FILE);
		try {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return properties;
	}
}

package com.galbevel.gamm.sdk.util;

import java.io.ByteArrayOutputStream;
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

	/**
	 * Reads the stream to its end (InputStream.readAllBytes is only on Android 13 and later).
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}

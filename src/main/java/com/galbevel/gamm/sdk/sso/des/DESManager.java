package com.galbevel.gamm.sdk.sso.des;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede/CBC/PKCS5Padding) decryption of the Base64 text the backend sends
 * (open_uid, open_account).
 */
public class DESManager {

	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static DESManager mInstance;

	private Key mDesKey;
	private AlgorithmParameterSpec mDesIv;

	private DESManager() {
	}

	public static synchronized DESManager getInstance() {
		if (mInstance == null) {
			mInstance = new DESManager();
		}
		return mInstance;
	}

	/** A triple-DES key from 24 characters (their UTF-8 bytes). */
	public Key generateKey(String key) {
		return new SecretKeySpec(key.getBytes(UTF_8), "DESede");
	}

	/** A CBC IV from 8 characters (their UTF-8 bytes). */
	public AlgorithmParameterSpec generateIv(String iv) {
		return new IvParameterSpec(iv.getBytes(UTF_8));
	}

	public void setDesKey(Key desKey) {
		mDesKey = desKey;
	}

	public void setDesIv(AlgorithmParameterSpec desIv) {
		mDesIv = desIv;
	}

	/** Standard Base64 ciphertext in, UTF-8 plain text out. */
	public String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mDesKey, mDesIv);
		byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(plain, UTF_8);
	}
}

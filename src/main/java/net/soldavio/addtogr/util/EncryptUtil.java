/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as single-line Base64. Both methods build their Cipher in makeCipher from the UTF-8 bytes of key
 * and iv. The IV must therefore be 16 bytes, and the key 16 bytes for AES-128; multibyte
 * characters add to that count. encrypt wraps failures in IllegalStateException, while decrypt
 * turns them into "".
 */
package net.soldavio.addtogr.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 暗号化・復号化(AES128 CBC)
 */
public class EncryptUtil {

	/** 暗号化方式 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 暗号化
	 *
	 * @param key 16桁のキー
	 * @param iv 16桁の初期ベクトル
	 * @param value 平文
	 * @return Base64文字列
	 */
	public static String encrypt(String key, String iv, String value) {
		try {
			byte[] encrypted = makeCipher(Cipher.ENCRYPT_MODE, key, iv)
					.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP gives one line with no trailing newline, and decrypt decodes with the same
			// flag.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 復号化
	 *
	 * @param key 16桁のキー
	 * @param iv 16桁の初期ベクトル
	 * @param value Base64文字列(未保存時は空文字)
	 * @return 平文(未保存・復号不可の場合は空文字)
	 */
	public static String decrypt(String key, String iv, String value) {
		// Empty input is the not-yet-saved case, so it returns "" without building a cipher.
		if (0 >= value.length()) {
			return "";
		}
		try {
			byte[] decrypted = makeCipher(Cipher.DECRYPT_MODE, key, iv)
					.doFinal(Base64.decode(value, Base64.NO_WRAP));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}

	private static Cipher makeCipher(int mode, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode,
				new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}

/*
 * Encrypts and decrypts strings with AES-GCM, putting a fresh random 12-byte IV in front of the
 * ciphertext and Base64-encoding the whole; decryption splits the IV back off.
 */
package com.dalritra.msa.sdk.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncode_Decode_Util {
	private static final int IV_LENGTH = 12;

	/*
	 * AES-GCM加密, 返回随机IV与密文的Base64文本
	 */
	public static String aesEncrypt(String content, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes("UTF-8"));
		// The layout is IV, then ciphertext, then the 16-byte tag, so 5 content bytes give 12 + 5
		// + 16 = 33 bytes.
		byte[] bs = Arrays.copyOf(iv, IV_LENGTH + data.length);
		System.arraycopy(data, 0, bs, IV_LENGTH, data.length);
		return new Base64().encode(bs);
	}

	/*
	 * AES-GCM解密, 密钥不对或密文被改时抛出异常
	 */
	public static String aesDecrypt(String text, String key) throws Exception {
		byte[] bs = new Base64().decode(text);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(bs, IV_LENGTH));
		return new String(cipher.doFinal(bs, IV_LENGTH, bs.length - IV_LENGTH), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The key's UTF-8 bytes become the AES key directly, so the key must be 16, 24 or 32 bytes
		// long.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}

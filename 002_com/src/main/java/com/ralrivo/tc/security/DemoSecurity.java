package com.ralrivo.tc.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible text cipher with a per-user key (StringUtil.encrypt/dencrypt1 set the key from the
 * user id before each call): AES with the first 16 bytes of the SHA-256 of the key, the result as
 * Base64. The same text and key always give the same result, so a stored password can be checked
 * by encrypting the typed one.
 */
public class DemoSecurity implements IDemoSecurity {

	private SecretKeySpec key;

	/** @param userKey the first key, or null to set it later through setUserKey */
	public DemoSecurity(String userKey) throws Exception {
		if (userKey != null) {
			setUserKey(userKey);
		}
	}

	public void setUserKey(String userKey) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(userKey.getBytes(StandardCharsets.UTF_8));
		byte[] k = new byte[16];
		System.arraycopy(digest, 0, k, 0, 16);
		key = new SecretKeySpec(k, "AES");
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}

/*
 * Contract for encrypting and decrypting text, with a user key that can be set.
 */
package com.ralrivo.tc.security;

public interface IDemoSecurity {
	String encrypt(String text) throws Exception;
	String decrypt(String text) throws Exception;
	void setUserKey(String key) throws Exception;
}

package com.lormeria.cbod.flex.service.word.bean;

/**
 * Base64 decoding of the pictures embedded in Word XML files (binData elements).
 */
public class Base64 {

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(char[] data) {
		return java.util.Base64.getMimeDecoder().decode(new String(data));
	}
}

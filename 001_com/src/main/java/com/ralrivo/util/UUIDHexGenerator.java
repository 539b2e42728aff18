package com.ralrivo.util;

import java.util.UUID;

/**
 * Unique ids as 32 hexadecimal characters (run case ids, file names).
 */
public class UUIDHexGenerator {

	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

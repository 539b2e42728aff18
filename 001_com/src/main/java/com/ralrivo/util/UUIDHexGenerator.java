package com.ralrivo.util;

/**
 * Unique ids as 32 hexadecimal characters (run case ids, file names): Hibernate's generator (address, start of this
 * JVM, time, counter), so ids made later sort after the earlier ones.
 */
public class UUIDHexGenerator {

	private static final org.hibernate.id.UUIDHexGenerator GENERATOR = new org.hibernate.id.UUIDHexGenerator();

	public static String generate() {
		return (String) GENERATOR.generate(null, null);
	}
}

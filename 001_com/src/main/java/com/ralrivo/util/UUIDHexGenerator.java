package com.ralrivo.util;

/**
 * Unique ids as 32 hexadecimal characters (run case ids, file names): Hibernate's generator (address, start of this
 * JVM, time, counter), so ids made later sort after the earlier ones.
 */
public class UUIDHexGenerator extends org.hibernate.id.UUIDHexGenerator {

	private static final UUIDHexGenerator GENERATOR = new UUIDHexGenerator();

	public static String generate() {
		return (String) GENERATOR.generate(null, null);
	}
}

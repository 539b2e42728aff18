package com.lormeria.cbod.flex.tcd.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Ids for scene items and shapes, and random test data for scene columns. */
public class RandomHelper {

	private static long lastId = 0;

	private static final Random RANDOM = new Random();

	private static final String[] CHARS = { "0123456789", "abcdefghijklmnopqrstuvwxyz",
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" };

	/** A new id on every call: the current time in milliseconds, raised past the last id given. */
	public static synchronized Long getLongID() {
		long id = System.currentTimeMillis();
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return Long.valueOf(id);
	}

	/**
	 * count random values. rexType picks the characters: 0 digits, 1 lower-case letters,
	 * 2 upper-case letters, 3 letters, 4 letters and digits, 5 Chinese characters. sizeType 0:
	 * every value has size characters; sizeType 1: size is "min-max" (or "min,max") and each
	 * length is drawn in that range. type 1 asks for distinct values (as many as can be made),
	 * any other type allows repeats.
	 */
	public static List<String> createValueByType(int rexType, int sizeType, String size, int count, int type) {
		int min;
		int max;
		if (sizeType == 1) {
			String[] range = size.trim().split("\\s*[-,~]\\s*");
			min = Integer.parseInt(range[0]);
			max = Integer.parseInt(range[range.length - 1]);
		} else {
			min = Integer.parseInt(size.trim());
			max = min;
		}
		Set<String> distinct = new LinkedHashSet<String>();
		List<String> values = new ArrayList<String>();
		int tries = 0;
		while (values.size() < count && tries < count * 20) {
			tries++;
			int len = min + (max > min ? RANDOM.nextInt(max - min + 1) : 0);
			String value = randomString(rexType, len);
			if (type == 1 && !distinct.add(value)) {
				continue;
			}
			values.add(value);
		}
		return values;
	}

	private static String randomString(int rexType, int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			if (rexType == 5) {
				sb.append((char) (0x4E00 + RANDOM.nextInt(0x9FA5 - 0x4E00 + 1)));
			} else {
				String chars = CHARS[rexType >= 0 && rexType < CHARS.length ? rexType : CHARS.length - 1];
				sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
			}
		}
		return sb.toString();
	}
}

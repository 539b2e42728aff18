/*
 * Static helper that produces random string keys.
 */
package com.fenrovex.core.util;

import java.util.UUID;

/**
 * 主键生成工具
 */
public class UUIDUtil {

	/**
	 * 32位无分隔符的随机UUID
	 */
	public static String uuid() {
		// Removing the four hyphens from the 36-character canonical form leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}

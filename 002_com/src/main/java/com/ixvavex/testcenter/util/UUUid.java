package com.ixvavex.testcenter.util;

import com.fenrovex.core.util.UUIDUtil;

/** Primary keys of the rows keyed by a string id: the 32-character random UUID of UUIDUtil. */
public class UUUid {

	public static String getUUID() {
		return UUIDUtil.uuid();
	}
}

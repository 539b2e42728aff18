/*
 * Test set preconfigured as a role: never distributed, type 3, no parent, empty table name, and
 * test type "allcase_set".
 */
package com.ralrivo.tc.testcase;

public class RoleUser extends TestSet {
	// 空角色
	public static final RoleUser EmptyRole = new RoleUser("", "", "");

	public RoleUser(String name, String clazz, String data) {
		super(null, name, clazz, null, data);
		setDistribute(false);
		setType(3);

		setACParent(null);

		setTableName(""); // 把表名强制为空
		super.setTypeTest("allcase_set");
	}
}

/*
 * Lists the operations a test line exposes for identity, user assignment and state, and for
 * running a test case with data keys.
 */
package com.ralrivo.tc.tester;

import java.util.Map;

 /**
 * 测试线接口
 */
public interface IWorkLineOperations 
{

  /**
	 * 由testrunner调用，设置当前实际操作的人员
	 */
  void setUser (String role, String user);

  int getType ();

  /**
	 * 获取节点环境名称
	 */
  String getEnv ();

  /**
	 * 获取节点名称
	 */
  String getName ();

  /**
	 * 代码中预定义扮演的角色
	 */
  String getRole ();

  /**
	 * 由testrunner调用，预定义为使用该测试线的用户
	 */
  String getUser ();

  /**
	 * 由testrunner调用，让该测试线执行指定的测试用例
	 */
  int executeCase (ICase caze, String[][] datakeys);

  /**
   * Not listed in the operation table of IWorkLinePOA, so it is served only to local callers.
   */
  Map getArgsData ();

  /**
	 * 获取测试线空闲的毫秒数
	 */
  long getIdleInMillis ();

  /**
	 * 获取测试线状态
	 */
  int getState ();

  /**
	 * 设置测试线状态
	 */
  void setState (int state);
} // interface IWorkLineOperations

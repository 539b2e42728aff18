package com.ralrivo.tc.tester;

 /**
 * 测试机接口
 */
public interface ITesterOperations 
{

  /**
	 * 获取所有未被使用的测试线
	 */
  IWorkLine[] getEmptyWorkLine ();

  /**
	 * 获取指定序号的测试线
	 */
  IWorkLine getWorkLine (int lineIndex);

  /**
	 * 获取正在使用的测试线数量
	 */
  int getBusyWorkLineCount ();

  /**
	 * 获取测试线总数
	 */
  int getTotalWorkLineCount ();

  /**
	 * 获取空闲的测试线数量
	 */
  int getFreeWorkLineCount ();

  /**
	 * 获取空的测试线数量
	 */
  int getEmptyWorkLineCount ();
} // interface ITesterOperations

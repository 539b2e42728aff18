package com.ralrivo.tc.tester;

 /**
 * 测试用例接口
 */
public interface ICaseOperations 
{

  /**
	 * 用例类型
	 */
  int getWLType ();

  /**
	 * 用例的ID
	 */
  String getName ();

  /**
	 * 用例的执行环境
	 */
  String getRole ();

  /**
	 * 用例描述
	 */
  String getDescription ();

  /**
	 * 用例对应的可执行脚本或程序名称
	 */
  String getScriptName ();

  /**
	 * 用例对应的数据文件名
	 */
  String getDataName ();

  /**
	 * 用例对应的类名
	 */
  String getClazz ();

  /**
	 * 获取用例脚本的数据项目
	 */
  String[] getDataItemNames ();

  /**
	 * 获取用例脚本的数据项目值
	 */
  String getDataItem (String datakey);

  /**
	 * 设置用例脚本的数据项目key,value
	 */
  void setData (String[][] keyValues);

  /**
	 * 提交测试结果
	 */
  void logResult (String[] logmsg, String[] errmsg, String[] imgname, byte[][] imgs, byte[][] files, byte[][] videos);
} // interface ICaseOperations

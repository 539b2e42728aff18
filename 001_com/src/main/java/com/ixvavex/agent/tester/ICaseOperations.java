package com.ixvavex.agent.tester;

/**
 * 测试用例在执行时用于操作测试用例的接口。
 * 
 */
public interface ICaseOperations {
	/**
	 * 获得工作线程类型
	 */
	public int getWLType();

	/**
	 * 
	 * 业务集合类型的用例返回自己的名称
	 * 业务组件类型的用例返回组件名称（因为一般具有各种不同的参数，可能是跟集合生成不同的组件属性值）
	 */
	public String getName();

	/**
	 * 
	 * 返回业务角色与组件的数据名称
	 */
	public String getRole();

	/**
	 * 
	 * 获得业务组件的说明
	 */
	public String getDescription();

	/**
	 * 
	 * 获得用例的脚本名称
	 */
	public String getScriptName();

	/**
	 * 
	 * 获得用例属性值的数据名
	 * 业务组件类型的用例返回组件的角色+名称
	 * 业务集合类型则返回自己的名称
	 */
	public String getDataName();

	/**
	 * 
	 * 在运行阶段获得用例的该属性是没有意义的
	 */
	public String getClazz();

	/**
	 * 
	 * 得到该用例属性数据列表
	 */
	public String[] getDataItemNames();

	/**
	 * 
	 * 根据从控制端获得的属性名称,获取属性的值。一般用在测试引擎中获得验证用的属性值
	 */
	public String getDataItem(String itemName);

	/**
	 * 
	 * 设置改用例的业务数据。在测试服务端，根据角色的不同生成不同的数据
	 */
	public void setData(String[][] data);

	/**
	 * 
	 * 记录运行时的验证结果
	 * 
	 * @param errmsg
	 * @param logmsg
	 * @param errname
	 * @param imgArray
	 * @param fsArray
	 * @param fileArray
	 */
	public void logResult(
		String[] errmsg,
		String[] logmsg,
		String[] errname,
		byte[][] imgArray,
		byte[][] fsArray,
		byte[][] fileArray);

}

package com.ixvavex.agent.tester;

/**
 * 测试用例对象要实现的接口
 *
 */
public interface ICase extends ICaseOperations {
	/**
	 * 任务状态：“准备”状态
	 */
	public final static int STATE_READY=0;
	/**
	 * 任务状态：“执行中” 状态
	 */
	public final static int STATE_RUNNING = 1;
	/**
	 * 任务状态： “成功” 状态
	 */
	public final static int STATE_SUCCESS=2;
	/**
	 * 任务状态： “失败” 状态
	 */
	public final static int STATE_FAILED=3;
	
	/**
	 * 任务状态： 测试错误“检查点错误”某些来自服务器一些非业务错误，只做自执行时 报点使用
	 * */
	public final static int STATE_CHECK_FAILED = 4;
	
	/**
	 * 任务状态：“队列中” 状态
	 */
	public final static int STATE_INQUEUE=5;

	/**
	 * 测试所有的组件
	 */
	public final static int TYPE_TEST_CASE = 0;
	/**
	 * 测试组件中的一个集合
	 */
	public final static int TYPE_TEST_SET = 1;
	/**
	 * 测试一个组件
	 */
	public final static int TYPE_TEST_COMPONENT = 2;
	/**
	 * 测试所有的角色
	 */
	public final static int TYPE_ROLE = 3;

	/**
	 * Result field type codes, 1 to 3. They are a separate numbering from the STATE_ and TYPE_
	 * codes above, so equal values in those groups mean different things.
	 */
	public final static int RESULT_FIELD_TYPE_ERRMSG = 1;
	public final static int RESULT_FIELD_TYPE_IMAGE = 2;
	public final static int RESULT_FIELD_TYPE_LOG = 3;
}

/*
 * Declares the CORBA object type for a test case, joining the remote operations of ICaseOperations
 * with CORBA object identity, and holds the int codes used for case states, case kinds and result
 * fields.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.IDLEntity;

/**
 * 测试用例接口
 */
public interface ICase extends ICaseOperations, org.omg.CORBA.Object, IDLEntity
{
	/**
	 * Case state codes run from 0 to 5 with no gaps.
	 */
	public static final int STATE_READY=0;//就绪
	public static final int STATE_RUNNING=1;//测试中
	public static final int STATE_SUCCESS=2;//成功
	public static final int STATE_FAILED=3;//失败
	public static final int STATE_CHECK_FAILED=4;//检查失败
	public static final int STATE_INQUEUE=5;//排队中
	
	public static final int TYPE_TEST_CASE=0;//测试用例
	public static final int TYPE_TEST_SET=1;//测试用例集
	public static final int TYPE_TASK_SET=4;//测试任务集
	public static final int TYPE_TEST_COMPONENT=2;//测试用例构建工具（测试压测、性能测试）
	public static final int TYPE_TEST_SETLIST=3;//测试用例序列（测试压测、性能测试）
	public static final int TYPE_ROLE=3;

	/**
	 * Kinds of result field, numbered from 1.
	 */
	public static final int RESULT_FIELD_TYPE_ERRMSG=1;
	public static final int RESULT_FIELD_TYPE_IMAGE=2;
	public static final int RESULT_FIELD_TYPE_LOG=3;
	
	/**
	 * Waiting states use 20 and 30, outside the 0 to 5 range above.
	 */
	public static final int STATE_SUCCESS_WAIT=20;//成功
	public static final int STATE_FAILED_WAIT=30;//失败
	public static final int STATE_EXEC_RUNNING=2;//测试用例集正在执行
	public static final int STATE_EXEC_READY=0;//测试用例集执行完毕
	public static final int STATE_DEVICE_READY=0;//设备是否准备就绪
	 
} // interface ICase

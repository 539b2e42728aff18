/*
 * Declares the CORBA object type for a test line and its three usage states.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.IDLEntity;

/**
 * 测试线接口
 */
public interface IWorkLine extends IWorkLineOperations, org.omg.CORBA.Object, IDLEntity
{
	public static final int STATE_EMPTY=0;//未被使用
	public static final int STATE_IDLE=1;//被使用，空闲
	public static final int STATE_BUSY=2;//繁忙
} // interface IWorkLine

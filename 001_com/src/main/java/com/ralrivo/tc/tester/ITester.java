package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.IDLEntity;

/**
 * 测试机接口
 */
public interface ITester extends ITesterOperations, org.omg.CORBA.Object, IDLEntity
{
} // interface ITester

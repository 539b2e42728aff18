/*
 * Carries an IWorkLine as a mutable Streamable value, delegating reading, writing and TypeCode
 * lookup to IWorkLineHelper.
 */
package com.ralrivo.tc.tester;

 /**
 * 测试线接口
 */
public final class IWorkLineHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set by a constructor or by _read.
   */
  public IWorkLine value = null;

  public IWorkLineHolder ()
  {
  }

  public IWorkLineHolder (IWorkLine initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = IWorkLineHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    IWorkLineHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return IWorkLineHelper.type ();
  }

}

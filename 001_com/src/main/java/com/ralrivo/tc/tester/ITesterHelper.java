/*
 * Marshals ITester references for CORBA streams and Any values and converts generic object
 * references into ITester proxies. read passes every unmarshalled reference through narrow, and
 * insert and extract rely on the cached interface TypeCode from type.
 */
package com.ralrivo.tc.tester;

 /**
 * 测试机接口
 */
public abstract class ITesterHelper
{
  /**
   * Repository id checked by narrow and placed in the TypeCode.
   */
  private static String  _id = "IDL:tester/ITester:1.0";

  public static void insert (org.omg.CORBA.Any a, ITester that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ITester extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Built lazily on the first call under the class lock, using a default ORB.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (ITesterHelper.id (), "ITester");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ITester read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_ITesterStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ITester value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * Returns null for null, and returns the object itself when it already implements ITester.
   * Otherwise a failed _is_a check throws BAD_PARAM, and a reference that passes gets a fresh
   * _ITesterStub sharing the original delegate.
   */
  public static ITester narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ITester)
      return (ITester)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ITesterStub stub = new _ITesterStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static ITester unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ITester)
      return (ITester)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ITesterStub stub = new _ITesterStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}

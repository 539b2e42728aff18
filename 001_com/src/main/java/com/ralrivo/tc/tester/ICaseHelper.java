/*
 * Converts ICase references to and from CORBA streams and Any values, and turns plain CORBA object
 * references into typed ICase proxies. read unmarshals a reference and passes it through narrow,
 * while insert and extract go through write and read using the interface TypeCode that type builds
 * once and caches.
 */
package com.ralrivo.tc.tester;

 /**
 * 测试用例接口
 */
public abstract class ICaseHelper
{
  /**
   * Repository id that narrow checks with _is_a and that type embeds in the TypeCode.
   */
  private static String  _id = "IDL:tester/ICase:1.0";

  public static void insert (org.omg.CORBA.Any a, ICase that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ICase extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls create the TypeCode only once; it comes from a
   * default ORB.init().
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (ICaseHelper.id (), "ICase");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ICase read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_ICaseStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ICase value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static ICase narrow (org.omg.CORBA.Object obj)
  {
    // Null maps to null and a local ICase is returned as is. Any other reference must answer _is_a
    // for the id, or BAD_PARAM is thrown before a stub wraps its delegate.
    if (obj == null)
      return null;
    else if (obj instanceof ICase)
      return (ICase)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ICaseStub stub = new _ICaseStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static ICase unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ICase)
      return (ICase)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ICaseStub stub = new _ICaseStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}

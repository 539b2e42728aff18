/*
 * Moves IWorkLine references through CORBA streams and Any values, narrowing each reference read
 * from a stream into a typed proxy. insert writes into a fresh stream and reloads the Any with the
 * cached TypeCode, and extract reads it back.
 */
package com.ralrivo.tc.tester;

 /**
 * 测试线接口
 */
public abstract class IWorkLineHelper
{
  private static String  _id = "IDL:tester/IWorkLine:1.0";

  public static void insert (org.omg.CORBA.Any a, IWorkLine that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static IWorkLine extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Null until type() first runs; it is guarded by the synchronized type().
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (IWorkLineHelper.id (), "IWorkLine");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static IWorkLine read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_IWorkLineStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, IWorkLine value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * A reference that is neither null nor a local IWorkLine must pass _is_a with the repository id,
   * or BAD_PARAM is thrown.
   */
  public static IWorkLine narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof IWorkLine)
      return (IWorkLine)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _IWorkLineStub stub = new _IWorkLineStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Skips the remote _is_a check, so any non-IWorkLine reference is wrapped without its type being
   * verified.
   */
  public static IWorkLine unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof IWorkLine)
      return (IWorkLine)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _IWorkLineStub stub = new _IWorkLineStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}

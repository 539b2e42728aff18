/*
 * Converts between byte[][] and its CORBA wire form, and builds a TypeCode for the type once and
 * caches it; read and write must mirror each other field for field.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the IDL type tester/bytesarray (sequence&lt;sequence&lt;octet&gt;&gt;): the length, then each
 * octet sequence as its length and bytes.
 */
public abstract class bytesarrayHelper
{
  private static String  _id = "IDL:tester/bytesarray:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that two threads cannot build the TypeCode at the same time; every later call
   * returns the cached one.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built from the inside out: octet, then a sequence of octets, then a sequence of those,
      // then an alias named bytesarray with this type's id; a bound of 0 means unbounded.
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_octet);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (id (), "bytesarray", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static byte[][] read (InputStream istream)
  {
    // The first long sizes only the outer array; each row is sized by its own long inside the
    // loop.
    byte value[][] = new byte[istream.read_long ()][];
    for (int i = 0; i < value.length; ++i)
    {
      value[i] = new byte[istream.read_long ()];
      istream.read_octet_array (value[i], 0, value[i].length);
    }
    return value;
  }

  public static void write (OutputStream ostream, byte[][] value)
  {
    // For example, {{1,2},{}} is written as 2, then 2 followed by the two bytes, then 0; a null
    // outer array or row throws on .length.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
    {
      ostream.write_long (value[i].length);
      ostream.write_octet_array (value[i], 0, value[i].length);
    }
  }

}

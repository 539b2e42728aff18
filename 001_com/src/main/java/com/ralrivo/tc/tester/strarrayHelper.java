/*
 * Converts between String[] and a counted sequence of wide strings on a CORBA stream, and builds a
 * TypeCode for it once and caches it.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the IDL type tester/strarray (sequence&lt;wstring&gt;): the length, then each wide string.
 */
public abstract class strarrayHelper
{
  private static String  _id = "IDL:tester/strarray:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that the TypeCode is built only once; it is an alias named strarray over an
   * unbounded sequence of unbounded wide strings.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (id (), "strarray", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static String[] read (InputStream istream)
  {
    // The count comes first, so a count of 0 returns an empty array without reading further.
    String value[] = new String[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = istream.read_wstring ();
    return value;
  }

  public static void write (OutputStream ostream, String[] value)
  {
    // For example, {"x","y"} is written as 2 followed by the wide strings x and y; a null array or
    // element fails here.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      ostream.write_wstring (value[i]);
  }

}

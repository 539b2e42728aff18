/*
 * Reads and writes String[][] for CORBA by handing each row to strarrayHelper, so rows may differ
 * in length.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the IDL type tester/d2strarray (sequence&lt;strarray&gt;): the length, then each row.
 */
public abstract class d2strarrayHelper
{

  public static String[][] read (InputStream istream)
  {
    String value[][] = new String[istream.read_long ()][];
    for (int i = 0; i < value.length; ++i)
      value[i] = strarrayHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, String[][] value)
  {
    // For example, {{"a","b"},{"c"}} is written as 2, then 2,a,b, then 1,c, and read rebuilds it
    // the same way.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      strarrayHelper.write (ostream, value[i]);
  }

}

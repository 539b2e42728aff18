/*
 * Wraps a String[] for passing through CORBA streams. _read and _write hand marshalling to
 * strarrayHelper, and _type reports that helper's TypeCode; value is null unless supplied to the
 * constructor or filled by _read.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class strarrayHolder implements Streamable
{
  public String[] value = null;

  public strarrayHolder ()
  {
  }

  public strarrayHolder (String[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (InputStream i)
  {
    value = strarrayHelper.read (i);
  }

  @Override
  public void _write (OutputStream o)
  {
    strarrayHelper.write (o, value);
  }

  @Override
  public TypeCode _type ()
  {
    return strarrayHelper.type ();
  }

}

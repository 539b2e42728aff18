/*
 * Wraps a byte[][] for passing through CORBA streams. _read and _write hand marshalling to
 * bytesarrayHelper, and _type reports that helper's TypeCode; value is null unless supplied to the
 * constructor or filled by _read.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class bytesarrayHolder implements Streamable
{
  public byte[][] value = null;

  public bytesarrayHolder ()
  {
  }

  public bytesarrayHolder (byte[][] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (InputStream i)
  {
    value = bytesarrayHelper.read (i);
  }

  @Override
  public void _write (OutputStream o)
  {
    bytesarrayHelper.write (o, value);
  }

  @Override
  public TypeCode _type ()
  {
    return bytesarrayHelper.type ();
  }

}

package com.ralrivo.tc.tester;

/**
 * CORBA client stub of the IDL interface tester/ITester: each call is sent to the remote object
 * through the ORB and its reply read back in the order the ITester servant writes it.
 */
public class _ITesterStub extends org.omg.CORBA.portable.ObjectImpl implements ITester
{

  public IWorkLine[] getEmptyWorkLine ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getEmptyWorkLine", true);
      $in = _invoke ($out);
      return readWorkLines ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getEmptyWorkLine ();
    } finally {
      _releaseReply ($in);
    }
  }

  public IWorkLine getWorkLine (int lineIndex)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getWorkLine", true);
      $out.write_long (lineIndex);
      $in = _invoke ($out);
      return IWorkLineHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getWorkLine (lineIndex);
    } finally {
      _releaseReply ($in);
    }
  }

  public int getBusyWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getBusyWorkLineCount", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getBusyWorkLineCount ();
    } finally {
      _releaseReply ($in);
    }
  }

  public int getTotalWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getTotalWorkLineCount", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getTotalWorkLineCount ();
    } finally {
      _releaseReply ($in);
    }
  }

  public int getFreeWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getFreeWorkLineCount", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getFreeWorkLineCount ();
    } finally {
      _releaseReply ($in);
    }
  }

  public int getEmptyWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getEmptyWorkLineCount", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getEmptyWorkLineCount ();
    } finally {
      _releaseReply ($in);
    }
  }

  // sequence<IWorkLine>: the length, then each reference
  private static IWorkLine[] readWorkLines (org.omg.CORBA.portable.InputStream $in)
  {
    IWorkLine value[] = new IWorkLine[$in.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = IWorkLineHelper.read ($in);
    return value;
  }

  private static String[] __ids = {
    "IDL:tester/ITester:1.0"};

  public String[] _ids ()
  {
    return __ids.clone ();
  }

} // class _ITesterStub

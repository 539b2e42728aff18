package com.ralrivo.tc.tester;

import java.util.Map;

/**
 * CORBA client stub of the IDL interface tester/IWorkLine: each call is sent to the remote object
 * through the ORB and its reply read back in the order the IWorkLine servant writes it.
 */
public class _IWorkLineStub extends org.omg.CORBA.portable.ObjectImpl implements IWorkLine
{

  public void setUser (String role, String user)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("setUser", true);
      $out.write_wstring (role);
      $out.write_wstring (user);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      setUser (role, user);
    } finally {
      _releaseReply ($in);
    }
  }

  public int getType ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getType", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getType ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getEnv ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getEnv", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getEnv ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getName", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getName ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getRole ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getRole", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getRole ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getUser ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getUser", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getUser ();
    } finally {
      _releaseReply ($in);
    }
  }

  public int executeCase (ICase caze, String[][] datakeys)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("executeCase", true);
      ICaseHelper.write ($out, caze);
      d2strarrayHelper.write ($out, datakeys);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return executeCase (caze, datakeys);
    } finally {
      _releaseReply ($in);
    }
  }

  /**
   * Not an operation of the IDL interface (the servant has no entry for it), so it is refused here.
   */
  public Map getArgsData ()
  {
    throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
  }

  public long getIdleInMillis ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getIdleInMillis", true);
      $in = _invoke ($out);
      return $in.read_longlong ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getIdleInMillis ();
    } finally {
      _releaseReply ($in);
    }
  }

  public int getState ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getState", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getState ();
    } finally {
      _releaseReply ($in);
    }
  }

  public void setState (int state)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("setState", true);
      $out.write_long (state);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      setState (state);
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:tester/IWorkLine:1.0"};

  public String[] _ids ()
  {
    return __ids.clone ();
  }

} // class _IWorkLineStub

package com.ralrivo.tc.tester;

/**
 * CORBA client stub of the IDL interface tester/ICase: each call is sent to the remote object
 * through the ORB and its reply read back in the order the ICase servant writes it.
 */
public class _ICaseStub extends org.omg.CORBA.portable.ObjectImpl implements ICase
{

  public int getWLType ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getWLType", true);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getWLType ();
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

  public String getDescription ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getDescription", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDescription ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getScriptName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getScriptName", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getScriptName ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getDataName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getDataName", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDataName ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getClazz ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getClazz", true);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getClazz ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String[] getDataItemNames ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getDataItemNames", true);
      $in = _invoke ($out);
      return strarrayHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDataItemNames ();
    } finally {
      _releaseReply ($in);
    }
  }

  public String getDataItem (String datakey)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getDataItem", true);
      $out.write_wstring (datakey);
      $in = _invoke ($out);
      return $in.read_wstring ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDataItem (datakey);
    } finally {
      _releaseReply ($in);
    }
  }

  public void setData (String[][] keyValues)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("setData", true);
      d2strarrayHelper.write ($out, keyValues);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      setData (keyValues);
    } finally {
      _releaseReply ($in);
    }
  }

  public void logResult (String[] logmsg, String[] errmsg, String[] imgname, byte[][] imgs, byte[][] files, byte[][] videos)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("logResult", true);
      strarrayHelper.write ($out, logmsg);
      strarrayHelper.write ($out, errmsg);
      strarrayHelper.write ($out, imgname);
      bytesarrayHelper.write ($out, imgs);
      bytesarrayHelper.write ($out, files);
      bytesarrayHelper.write ($out, videos);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      logResult (logmsg, errmsg, imgname, imgs, files, videos);
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:tester/ICase:1.0"};

  public String[] _ids ()
  {
    return __ids.clone ();
  }

} // class _ICaseStub

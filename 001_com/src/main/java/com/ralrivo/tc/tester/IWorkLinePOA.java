/*
 * Server-side CORBA skeleton for the tester/IWorkLine interface, built the same way as the case
 * skeleton. _invoke looks the operation name up in a static table, reads arguments from the
 * request stream, calls the abstract IWorkLineOperations method that a subclass provides, and
 * writes any result to a reply from the ResponseHandler. One operation, executeCase, takes a
 * remote ICase reference plus a two-dimensional string array, so a work line receives a test case
 * object and its data keys in a single call.
 */
package com.ralrivo.tc.tester;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

 /**
 * 测试线接口
 */
public abstract class IWorkLinePOA extends Servant
	implements IWorkLineOperations, InvokeHandler
{

  /**
   * Maps operation names to switch cases 0 to 9; the table is built once at class load and shared
   * by all instances.
   */
  private static Hashtable _methods = new Hashtable ();
  static
  {
    _methods.put ("setUser", Integer.valueOf (0));
    _methods.put ("getType", Integer.valueOf (1));
    _methods.put ("getEnv", Integer.valueOf (2));
    _methods.put ("getName", Integer.valueOf (3));
    _methods.put ("getRole", Integer.valueOf (4));
    _methods.put ("getUser", Integer.valueOf (5));
    _methods.put ("executeCase", Integer.valueOf (6));
    _methods.put ("getIdleInMillis", Integer.valueOf (7));
    _methods.put ("getState", Integer.valueOf (8));
    _methods.put ("setState", Integer.valueOf (9));
  }

  public OutputStream _invoke (String $method,
				InputStream in,
				ResponseHandler $rh)
  {
    OutputStream out = null;
    Integer __method = (Integer)_methods.get ($method);
    // Names not in the table are rejected with BAD_OPERATION before any argument is read.
    if (__method == null)
      throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
       case 0:  // tester/IWorkLine/setUser
       {
         // role is read before user because the caller writes them in that order; swapping these
         // two reads would silently swap the values.
         String role = in.read_wstring ();
         String user = in.read_wstring ();
         this.setUser (role, user);
         out = $rh.createReply();
         break;
       }

       case 1:  // tester/IWorkLine/getType
       {
         int $result = 0;
         $result = this.getType ();
         out = $rh.createReply();
         out.write_long ($result);
         break;
       }

       case 2:  // tester/IWorkLine/getEnv
       {
         String $result = null;
         $result = this.getEnv ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 3:  // tester/IWorkLine/getName
       {
         String $result = null;
         $result = this.getName ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 4:  // tester/IWorkLine/getRole
       {
         String $result = null;
         $result = this.getRole ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 5:  // tester/IWorkLine/getUser
       {
         String $result = null;
         $result = this.getUser ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 6:  // tester/IWorkLine/executeCase
       {
         // The case arrives as an object reference read by ICaseHelper, so calls the
         // implementation makes on it go back to the remote servant. The data keys follow it in
         // the stream.
         ICase caze = ICaseHelper.read (in);
         String datakeys[][] = d2strarrayHelper.read (in);
         int $result = 0;
         $result = this.executeCase (caze, datakeys);
         out = $rh.createReply();
         out.write_long ($result);
         break;
       }

       case 7:  // tester/IWorkLine/getIdleInMillis
       {
         long $result = (long)0;
         $result = this.getIdleInMillis ();
         out = $rh.createReply();
         // The Java long goes out as a 64-bit CORBA long long, while int results use the 32-bit
         // write_long.
         out.write_longlong ($result);
         break;
       }

       case 8:  // tester/IWorkLine/getState
       {
         int $result = 0;
         $result = this.getState ();
         out = $rh.createReply();
         out.write_long ($result);
         break;
       }

       case 9:  // tester/IWorkLine/setState
       {
         int state = in.read_long ();
         this.setState (state);
         // setUser and setState send an empty reply that only acknowledges completion.
         out = $rh.createReply();
         break;
       }

       default:
         throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:tester/IWorkLine:1.0"};

  public String[] _all_interfaces (POA poa, byte[] objectId)
  {
    // Returns a copy, so callers cannot modify the shared repository id array.
    return __ids.clone ();
  }

  public IWorkLine _this() 
  {
    // Narrows this servant's object reference to the IWorkLine type through the helper.
    return IWorkLineHelper.narrow(
    super._this_object());
  }

  public IWorkLine _this(org.omg.CORBA.ORB orb) 
  {
    return IWorkLineHelper.narrow(
    super._this_object(orb));
  }


} // class IWorkLinePOA

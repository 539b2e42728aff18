/*
 * Server-side CORBA skeleton for the tester/ICase interface. The ORB hands each incoming request
 * to _invoke with an operation name. The static _methods table turns that name into a case number,
 * and the matching case reads any arguments from the request stream, calls the abstract operation
 * that a concrete subclass implements, and writes the result into a reply obtained from the
 * ResponseHandler. _all_interfaces reports the repository id the servant supports, and the _this
 * methods narrow the servant's object reference to ICase.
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
 * 测试用例接口
 */
public abstract class ICasePOA extends Servant
	implements ICaseOperations, InvokeHandler
{

  /**
   * Shared by every instance and filled once when the class loads. The keys are the wire operation
   * names and must match the IDL exactly, since a name missing here is rejected before any
   * argument is read.
   */
  private static Hashtable _methods = new Hashtable ();
  static
  {
    _methods.put ("getWLType", Integer.valueOf (0));
    _methods.put ("getName", Integer.valueOf (1));
    _methods.put ("getRole", Integer.valueOf (2));
    _methods.put ("getDescription", Integer.valueOf (3));
    _methods.put ("getScriptName", Integer.valueOf (4));
    _methods.put ("getDataName", Integer.valueOf (5));
    _methods.put ("getClazz", Integer.valueOf (6));
    _methods.put ("getDataItemNames", Integer.valueOf (7));
    _methods.put ("getDataItem", Integer.valueOf (8));
    _methods.put ("setData", Integer.valueOf (9));
    _methods.put ("logResult", Integer.valueOf (10));
  }

  /**
   * Returns the reply stream for the ORB to send. The reply is created only after the operation
   * returns, so an exception thrown by the implementation leaves no half-built reply.
   */
  public OutputStream _invoke (String $method,
				InputStream in,
				ResponseHandler $rh)
  {
    OutputStream out = null;
    Integer __method = (Integer)_methods.get ($method);
    // An unknown operation name fails with BAD_OPERATION, minor code 0, marked COMPLETED_MAYBE.
    if (__method == null)
      throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
       case 0:  // tester/ICase/getWLType
       {
         int $result = 0;
         $result = this.getWLType ();
         out = $rh.createReply();
         out.write_long ($result);
         break;
       }

       case 1:  // tester/ICase/getName
       {
         String $result = null;
         $result = this.getName ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 2:  // tester/ICase/getRole
       {
         String $result = null;
         $result = this.getRole ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 3:  // tester/ICase/getDescription
       {
         String $result = null;
         $result = this.getDescription ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 4:  // tester/ICase/getScriptName
       {
         String $result = null;
         $result = this.getScriptName ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 5:  // tester/ICase/getDataName
       {
         String $result = null;
         $result = this.getDataName ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 6:  // tester/ICase/getClazz
       {
         String $result = null;
         $result = this.getClazz ();
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 7:  // tester/ICase/getDataItemNames
       {
         String $result[] = null;
         $result = this.getDataItemNames ();
         out = $rh.createReply();
         // The array is marshalled by strarrayHelper, so the client must decode it with the
         // matching helper.
         strarrayHelper.write (out, $result);
         break;
       }

       case 8:  // tester/ICase/getDataItem
       {
         // Arguments are read from the request in the order the IDL declares them; here only the
         // data key comes before the call.
         String datakey = in.read_wstring ();
         String $result = null;
         $result = this.getDataItem (datakey);
         out = $rh.createReply();
         out.write_wstring ($result);
         break;
       }

       case 9:  // tester/ICase/setData
       {
         String keyValues[][] = d2strarrayHelper.read (in);
         this.setData (keyValues);
         // setData and logResult return nothing, so the reply carries no body but still confirms
         // completion to the caller.
         out = $rh.createReply();
         break;
       }

       case 10:  // tester/ICase/logResult
       {
         // The six arrays must be read in exactly this order, three string arrays and then three
         // arrays of byte arrays, matching how the caller wrote them. Reading them out of order
         // would misinterpret the stream.
         String logmsg[] = strarrayHelper.read (in);
         String errmsg[] = strarrayHelper.read (in);
         String imgname[] = strarrayHelper.read (in);
         byte imgs[][] = bytesarrayHelper.read (in);
         byte files[][] = bytesarrayHelper.read (in);
         byte videos[][] = bytesarrayHelper.read (in);
         this.logResult (logmsg, errmsg, imgname, imgs, files, videos);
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
    "IDL:tester/ICase:1.0"};

  public String[] _all_interfaces (POA poa, byte[] objectId)
  {
    // Returns a copy so that a caller changing the array cannot alter the shared id list.
    return __ids.clone ();
  }

  public ICase _this() 
  {
    // Wraps the servant's object reference as an ICase through the helper's narrow.
    return ICaseHelper.narrow(
    super._this_object());
  }

  public ICase _this(org.omg.CORBA.ORB orb) 
  {
    return ICaseHelper.narrow(
    super._this_object(orb));
  }


} // class ICasePOA

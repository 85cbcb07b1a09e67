/*
 * Receives CORBA requests for the task-service home and dispatches them to the wrapped home
 * object. _invoke selects the operation by name, decodes arguments from the input stream and calls
 * the target through its home interfaces. It then writes either a normal reply or an exception
 * reply. CreateException and RemoteException are marshalled as user exceptions with their IDL ids;
 * CORBA system exceptions pass through and anything else becomes UnknownException. setTarget must
 * run before any request, and _set_delegate keeps the orb field in step with the delegate.
 */
package com.alvilin.server.ejb.taskservices;

import java.io.Serializable;
import java.rmi.Remote;

import javax.ejb.EJBHome;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;

public class _EJSRemoteStatelessTaskServicesHome_268e2251_Tie extends org.omg.CORBA_2_3.portable.ObjectImpl implements Tie
{
    private EJSRemoteStatelessTaskServicesHome_268e2251 target = null;
    private ORB orb = null;

    /**
     * These are the repository ids returned by _ids, naming the remote interfaces this object
     * reports supporting; the first is the task-service home interface.
     */
    private static final String[] _type_ids = {
        "RMI:com.alvilin.server.ejb.taskservices.TaskServicesHome:0000000000000000",
        "RMI:javax.ejb.EJBHome:0000000000000000",
        "RMI:javax.ejb.EJBObject:0000000000000000",
        "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
        "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000" };

    public String[] _ids()
    {
        return _type_ids;
    }

    public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, ResponseHandler reply)
                                        throws SystemException
    {
        try {
        org.omg.CORBA_2_3.portable.InputStream in =
            (org.omg.CORBA_2_3.portable.InputStream)_in;
        // Switching on name length narrows the candidates before the string comparisons; for
        // example, "create" has length 6. A length-6 name other than create falls through to the
        // later cases, fails their comparisons, reaches break and ends in BAD_OPERATION, as does
        // any unlisted length.
        switch (method.length()) {
        case 6:
            if (method.equals("create")) {
                return create(in, reply);
            }
        case 15:
            if (method.equals("_get_homeHandle")) {
                return  _get_homeHandle(in, reply);
            }
        case 16:
            if (method.equals("_get_EJBMetaData")) {
                return  _get_EJBMetaData(in, reply);
            }
        // Both remove overloads have 24-character encoded names, so this case tests each in turn.
        case 24:
            if (method.equals("remove__java_lang_Object")) {
                return remove__java_lang_Object(in, reply);
            }
            if (method.equals("remove__javax_ejb_Handle")) {
                return remove__javax_ejb_Handle(in, reply);
            }
			break;
        }
        throw new BAD_OPERATION();
        }catch(SystemException ex){
            throw ex;
        }catch(Throwable ex){
            throw new UnknownException(ex);
        }
    }


    private OutputStream create(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable
    {
        com.alvilin.server.ejb.taskservices.TaskServicesInterface result= null;
          
        try
            {
	        // A RemoteException from create is not caught here. It reaches the Throwable branch in
	        // _invoke and becomes UnknownException.
	        result = ((TaskServicesHome)target).create();
	       
            }
        catch (javax.ejb.CreateException ex)
	    {
	        // CreateException is sent as a user exception: the IDL repository id goes first, then
	        // the exception value, so the receiver can identify its type.
	        String exName = "IDL:javax/ejb/CreateEx:1.0";
	        org.omg.CORBA_2_3.portable.OutputStream out =
	            (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
	        out.write_string(exName);
	        // The Class lookup is cached in a static field on first use and reused afterwards.
	        out.write_value(ex, (createExceptionClass != null ? createExceptionClass : (createExceptionClass = classForName("javax.ejb.CreateException"))));
                 
	        return out;
	    }
	                      
  	  OutputStream out = reply.createReply();
        // The result is a remote object, so it is written as an object reference rather than by
        // value.
        Util.writeRemoteObject(out, result);
        return out;
	          
	}



    private OutputStream _get_EJBMetaData(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable
    {
        javax.ejb.EJBMetaData result = null;
          
	        result = ((EJBHome)target).getEJBMetaData();
	       
  	  org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
        // Metadata is sent by value, typed as EJBMetaData.
        out.write_value ((Serializable)result, (ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = classForName("javax.ejb.EJBMetaData"))));
        
        return out;
     }

    private OutputStream _get_homeHandle(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable
    {
        javax.ejb.HomeHandle result = null;
          
	        result = ((EJBHome)target).getHomeHandle();
	       
  	  OutputStream out = reply.createReply();
        // The home handle is written as an abstract interface, matching how
        // remove__javax_ejb_Handle reads a Handle argument.
        Util.writeAbstractObject (out, (java.io.Serializable)result);
        return out;
    }

    private OutputStream remove__javax_ejb_Handle(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable
    {
        javax.ejb.Handle someHandle = null;
    
        try {
            // The handle arrives as an abstract interface and is cast to Handle before the remove
            // call.
            someHandle = (javax.ejb.Handle) in.read_abstract_interface((handleClass != null ? handleClass : (handleClass = classForName("javax.ejb.Handle"))));

            ((EJBHome)target).remove (someHandle);
                 
        } catch (javax.ejb.RemoveException ex) {
            String exName = "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
	        out.write_string(exName);
	        out.write_value(ex, (removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException"))));
	        return out;
        }
  	  // remove returns nothing, so a successful call sends an empty normal reply.
  	  return reply.createReply();
    }

    private OutputStream remove__java_lang_Object(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable
    {
        java.lang.Object someKey = null;
    
        try {
            // The primary key is read as a CORBA any, so a key of any marshallable type can be
            // decoded.
            someKey = Util.readAny(in);

            ((EJBHome)target).remove (someKey);
                 
        } catch (javax.ejb.RemoveException ex) {
            String exName = "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
	        out.write_string(exName);
	        out.write_value(ex, (removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException"))));
	        return out;
        }
  	  return reply.createReply();
    }

    public Remote getTarget() {
        return target;
    }

    public void setTarget(Remote target) {
        // The cast throws ClassCastException if target is not this package's home wrapper.
        this.target = (EJSRemoteStatelessTaskServicesHome_268e2251) target;
    }

    public org.omg.CORBA.ORB orb() {
        return this._orb();
    }

    /**
     * Connecting to the ORB registers this tie; the orb field itself changes only when
     * _set_delegate runs.
     */
    public void orb(org.omg.CORBA.ORB orb) {
        orb.connect(this);
    }
    
    /**
     * Only a tie with a recorded ORB is disconnected. Clearing the delegate afterwards also resets
     * orb to null through _set_delegate.
     */
    public void deactivate() {
        if (orb != null) {
            orb.disconnect(this);
            _set_delegate(null);
        }
    }

    public org.omg.CORBA.Object thisObject() {
        return (this);
    }
	
	
    /**
     * These Class caches are filled by classForName on first use and reused afterwards.
     */
    static Class createExceptionClass;
	    static Class removeExceptionClass;
	    static Class ejbMetaDataClass;
	    static Class handleClass;
    /**
     * A missing class is reported as NoClassDefFoundError carrying the original message, so
     * callers need not handle a checked exception.
     */
    static Class classForName(String name) {
        try {
	        return Class.forName(name);
		} catch (ClassNotFoundException ex) {
	        throw new NoClassDefFoundError(ex.getMessage());
		}
	}

    public void _set_delegate(org.omg.CORBA.portable.Delegate del)
    {
        super._set_delegate(del);
        // orb tracks the delegate: it is set from _orb() when a delegate is attached and cleared
        // when the delegate is removed, and deactivate relies on this.
        if (del != null) 
            orb = _orb();
        else
            orb = null;
    }

}

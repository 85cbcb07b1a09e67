/*
 * Client-side RMI-IIOP stub for EventQueueManager, which browses an error queue and removes or
 * requeues its messages, plus the EJBObject operations. Each remote operation loops until it
 * returns or throws. When Util.isLocal says the target servant lives in this ORB, the stub calls
 * it directly between _servant_preinvoke and _servant_postinvoke, copying object arguments,
 * results and exceptions with Util.copyObject. Otherwise it marshals the operation name and
 * arguments, invokes, and unmarshals the reply. Application exceptions arrive with a repository
 * id: known ids become the declared checked exception and any other id becomes
 * UnexpectedException, while CORBA system exceptions go through Util.mapSystemException.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.PageOfResults;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;

/**
 * Stub state is limited to the shared static Class caches below; per-call state lives in locals,
 * so one stub instance can serve concurrent callers.
 */
public class _EventQueueManager_Stub extends Stub implements EventQueueManager {
  /**
   * Repository ids returned by _ids, most specific interface first, so the ORB can tell which
   * interfaces this reference supports.
   */
  private static final String[] _type_ids = new String[]{"RMI:com.alvilin.server.ejb.eventmgr.EventQueueManager:0000000000000000", "RMI:javax.ejb.EJBObject:0000000000000000"};
  /**
   * Lazily cached Class objects: null means not yet loaded, and each call site fills its field
   * through loadClass with a ?: expression, then reuses it on later calls.
   */
  static Class ejbHomeClass;
  static Class ejbObjectClass;
  static Class removeExceptionClass;
  static Class handleClass;
  static Class pageOfResultsClass;
  static Class alraNoExceptionClass;
  static Class eventQueueManagerClass;
  static Class stringArrayClass;

  @Override
  public String[] _ids() {
    return _type_ids;
  }

  @Override
  public PageOfResults browseErrorQueue(int firstResult, int maxResults) throws RemoteException, AlraNoException {

    // One pass is one attempt; a null servant or a RemarshalException restarts from the
    // Util.isLocal check, so a reference that stops being local takes the remote path next time.
    while(true) {
      if (Util.isLocal(this)) {
        // The operation name and expected interface must match what the servant supports; a null
        // result means the local servant cannot take this call now.
        ServantObject servantObject = this._servant_preinvoke("browseErrorQueue", eventQueueManagerClass != null?eventQueueManagerClass:(eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));

        // No co-located servant available: try again
        if (servantObject == null) {
          continue;
        }

        PageOfResults result1;
        try {
          try {
            // The result is copied so the caller never shares an object with the servant, giving a
            // local call the same pass-by-value behaviour as a remote one.
            result1 = (PageOfResults)Util.copyObject(((EventQueueManager)servantObject.servant).browseErrorQueue(firstResult, maxResults), this._orb());
          } catch (Throwable e) {
            // The exception is copied for the same reason; only the declared AlraNoException is
            // rethrown as is, and anything else is wrapped by Util.wrapException into a
            // RemoteException or runtime exception.
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof AlraNoException)) {
              throw Util.wrapException(ex);
            }

            throw (AlraNoException) ex;
          }
        } finally {
          // Runs after every non-null preinvoke, including when the servant throws, so the servant
          // is always released.
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      // Declared as the CORBA_2_3 stream because read_value, needed for PageOfResults and
      // AlraNoException, is defined there.
      InputStream inputStream1 = null;

      PageOfResults result;
      try {
        try {
          // The true flag asks for a reply; the name string is what the server side dispatches on.
          OutputStream outputStream = this._request("browseErrorQueue", true);
          // Each int goes out as a 32-bit IDL long, firstResult before maxResults, so the server
          // must read them in that order.
          outputStream.write_long(firstResult);
          outputStream.write_long(maxResults);
          // A normal reply returns the reply stream; a user exception surfaces as
          // ApplicationException and a request to retry as RemarshalException.
          inputStream1 = (InputStream)this._invoke(outputStream);
          // PageOfResults travels as a value type, so it is read by value with its class as the
          // hint.
          result = (PageOfResults)inputStream1.read_value(pageOfResultsClass != null?pageOfResultsClass:(pageOfResultsClass = loadClass("com.alvilin.server.core.PageOfResults")));
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          // The exception reply starts with the repository id string, which must be read before
          // the exception body.
          String id = inputStream1.read_string();
          // This id must match exactly the one the server writes for AlraNoException; any other
          // id becomes UnexpectedException carrying that id.
          if (!id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
            throw new UnexpectedException(id);
          }

          // After the id, the exception body follows as a value and is rethrown as the declared
          // checked exception.
          throw (AlraNoException)inputStream1.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
        } catch (RemarshalException e) {
          // The request has to be marshalled again
          continue;
        } finally {
          // Called even when inputStream1 is still null, for example if _request or _invoke threw
          // before a reply existed.
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        // CORBA system exceptions are turned into the RemoteException form the interface declares.
        throw Util.mapSystemException(e);
      }

      return result;
    }
  }

  /**
   * Widens the array to Serializable because write_value takes a Serializable; the object itself
   * is passed unchanged.
   */
  private Serializable cast_array(Object obj) {
    return (Serializable)obj;
  }

  /**
   * Class.forName resolves the name; a missing class becomes an unchecked NoClassDefFoundError so
   * the call sites need no checked handling.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  @Override
  public EJBHome getEJBHome() throws RemoteException {

    while(true) {
      if (Util.isLocal(this)) {
        // Accessor methods use the attribute name _get_EJBHome, and the expected type is EJBObject
        // because getEJBHome is declared there.
        ServantObject servantObject = this._servant_preinvoke("_get_EJBHome", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));

        if (servantObject == null) {
          continue;
        }

        EJBHome result1;
        try {
          try {
            result1 = (EJBHome)Util.copyObject(((EJBObject)servantObject.servant).getEJBHome(), this._orb());
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            // getEJBHome declares only RemoteException, so every thrown value is wrapped rather
            // than rethrown as is.
            throw Util.wrapException(ex);
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      // The plain CORBA stream is enough here because read_Object is defined on it.
      org.omg.CORBA.portable.InputStream inputStream1 = null;

      EJBHome result;
      try {
        try {
          OutputStream outputStream = this._request("_get_EJBHome", true);
          inputStream1 = this._invoke(outputStream);
          // The home is sent as an object reference, read and narrowed to EJBHome.
          result = (EJBHome)inputStream1.read_Object(ejbHomeClass != null?ejbHomeClass:(ejbHomeClass = loadClass("javax.ejb.EJBHome")));
        } catch (ApplicationException e) {
          inputStream1 = e.getInputStream();
          String id = inputStream1.read_string();
          // No application exception is declared, so any repository id here ends as
          // UnexpectedException.
          throw new UnexpectedException(id);
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }

      return result;
    }
  }

  @Override
  public Handle getHandle() throws RemoteException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("_get_handle", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));

        if (servantObject == null) {
          continue;
        }

        Handle handle1;
        try {
          try {
            // The handle is copied like any other result before it reaches the caller.
            handle1 = (Handle)Util.copyObject(((EJBObject)servantObject.servant).getHandle(), this._orb());
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            throw Util.wrapException(ex);
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return handle1;
      }

      InputStream inputStream1 = null;

      Handle handle;
      try {
        try {
          OutputStream outputStream = this._request("_get_handle", true);
          inputStream1 = (InputStream)this._invoke(outputStream);
          // Handle is an abstract interface, so it may arrive either as an object reference or as
          // a value, and read_abstract_interface accepts both.
          handle = (Handle)inputStream1.read_abstract_interface(handleClass != null?handleClass:(handleClass = loadClass("javax.ejb.Handle")));
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          throw new UnexpectedException(id);
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }

      return handle;
    }
  }

  @Override
  public Object getPrimaryKey() throws RemoteException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("_get_primaryKey", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));

        if (servantObject == null) {
          continue;
        }

        try {
          Object result = null;

          try {
            // Returning inside the try still runs the finally below, so postinvoke happens before
            // the caller gets the key.
            result = Util.copyObject(((EJBObject)servantObject.servant).getPrimaryKey(), this._orb());
            return result;
          } catch (Throwable e) {
            Throwable ex = (Throwable) Util.copyObject(e, this._orb());
            throw Util.wrapException(ex);
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }
      }

      org.omg.CORBA.portable.InputStream inputStream1 = null;

      Object primaryKey;
      try {
        try {
          OutputStream outputStream = this._request("_get_primaryKey", true);
          inputStream1 = this._invoke(outputStream);
          // The key's static type is Object, so it travels as an IDL any and Util.readAny turns it
          // back into a Java object.
          primaryKey = Util.readAny(inputStream1);
        } catch (ApplicationException e) {
          inputStream1 = e.getInputStream();
          String id = inputStream1.read_string();
          throw new UnexpectedException(id);
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }

      return primaryKey;
    }
  }

  @Override
  public boolean isIdentical(EJBObject ejbObject) throws RemoteException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("isIdentical", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));

        if (servantObject == null) {
          continue;
        }

        try {
          try {
            // The argument is copied before the servant sees it, so the servant cannot change the
            // caller's object.
            ejbObject = (EJBObject)Util.copyObject(ejbObject, this._orb());
            boolean result1 = ((EJBObject)servantObject.servant).isIdentical(ejbObject);
            return result1;
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            throw Util.wrapException(ex);
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }
      }

      org.omg.CORBA.portable.InputStream inputStream1 = null;

      boolean result;
      try {
        try {
          OutputStream outputStream = this._request("isIdentical", true);
          // The EJBObject argument is written as a remote object reference rather than as a value.
          Util.writeRemoteObject(outputStream, ejbObject);
          inputStream1 = this._invoke(outputStream);
          // The reply body holds only the boolean result.
          result = inputStream1.read_boolean();
        } catch (ApplicationException e) {
          inputStream1 = e.getInputStream();
          String id = inputStream1.read_string();
          throw new UnexpectedException(id);
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }

      return result;
    }
  }

  @Override
  public void remove() throws RemoteException, RemoveException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("remove", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));

        if (servantObject == null) {
          continue;
        }

        try {
          try {
            ((EJBObject)servantObject.servant).remove();
          } catch (Throwable e) {
            // Only RemoveException, the declared checked exception, is rethrown as is; anything
            // else is wrapped.
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof RemoveException)) {
              throw Util.wrapException(ex);
            }

            throw (RemoveException) ex;
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        // There is no result to copy, so a successful local call just returns.
        return;
      }

      InputStream inputStream1 = null;

      try {
        try {
          OutputStream outputStream = this._request("remove", true);
          // A void operation's reply has no body, so the reply stream is not kept and inputStream1
          // stays null on success.
          this._invoke(outputStream);
          return;
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          // Same id check as for AlraNoException, but against the RemoveException id.
          if (!id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
            throw new UnexpectedException(id);
          }

          // The RemoveException body is read by value after its id, as for AlraNoException.
          throw (RemoveException)inputStream1.read_value(removeExceptionClass != null?removeExceptionClass:(removeExceptionClass = loadClass("javax.ejb.RemoveException")));
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }
    }
  }

  @Override
  public int removeAllMessages() throws RemoteException, AlraNoException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("removeAllMessages", eventQueueManagerClass != null?eventQueueManagerClass:(eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));

        if (servantObject == null) {
          continue;
        }

        int result1;
        try {
          try {
            // An int needs no copying, unlike object results.
            int count = ((EventQueueManager)servantObject.servant).removeAllMessages();
            result1 = count;
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof AlraNoException)) {
              throw Util.wrapException(ex);
            }

            throw (AlraNoException) ex;
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      InputStream inputStream1 = null;

      try {
        try {
          OutputStream outputStream = this._request("removeAllMessages", true);
          inputStream1 = (InputStream)this._invoke(outputStream);
          // The count comes back as a 32-bit IDL long, read straight into an int.
          int result = inputStream1.read_long();
          return result;
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          if (!id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
            throw new UnexpectedException(id);
          }

          throw (AlraNoException)inputStream1.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }
    }
  }

  @Override
  public int removeMessages(String[] messageIds) throws RemoteException, AlraNoException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("removeMessages", eventQueueManagerClass != null?eventQueueManagerClass:(eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));

        if (servantObject == null) {
          continue;
        }

        int result1;
        try {
          try {
            // The array is copied so the servant works on its own array and cannot change the
            // caller's.
            messageIds = (String[])Util.copyObject(messageIds, this._orb());
            int count = ((EventQueueManager)servantObject.servant).removeMessages(messageIds);
            result1 = count;
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof AlraNoException)) {
              throw Util.wrapException(ex);
            }

            throw (AlraNoException) ex;
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      InputStream inputStream1 = null;

      try {
        try {
          // Cast to the CORBA_2_3 stream because write_value is defined there.
          org.omg.CORBA_2_3.portable.OutputStream outputStream = (org.omg.CORBA_2_3.portable.OutputStream)this._request("removeMessages", true);
          // The String array is sent as a value type; the class hint is the JVM name of String[].
          outputStream.write_value(this.cast_array(messageIds), stringArrayClass != null?stringArrayClass:(stringArrayClass = loadClass("[Ljava.lang.String;")));
          inputStream1 = (InputStream)this._invoke(outputStream);
          // The number returned by the server is read back as a single 32-bit IDL long.
          int result = inputStream1.read_long();
          return result;
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          if (!id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
            throw new UnexpectedException(id);
          }

          throw (AlraNoException)inputStream1.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }
    }
  }

  @Override
  public int requeueAllMessages() throws RemoteException, AlraNoException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("requeueAllMessages", eventQueueManagerClass != null?eventQueueManagerClass:(eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));

        if (servantObject == null) {
          continue;
        }

        int result1;
        try {
          try {
            // Same local pattern as removeAllMessages: direct call, no copy of the int result,
            // AlraNoException rethrown as is.
            int count = ((EventQueueManager)servantObject.servant).requeueAllMessages();
            result1 = count;
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof AlraNoException)) {
              throw Util.wrapException(ex);
            }

            throw (AlraNoException) ex;
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      InputStream inputStream1 = null;

      try {
        try {
          // No arguments are written; the reply carries only the count.
          OutputStream outputStream = this._request("requeueAllMessages", true);
          inputStream1 = (InputStream)this._invoke(outputStream);
          int result = inputStream1.read_long();
          return result;
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          if (!id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
            throw new UnexpectedException(id);
          }

          throw (AlraNoException)inputStream1.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }
    }
  }

  @Override
  public int requeueMessages(String[] messageIds) throws RemoteException, AlraNoException {

    while(true) {
      if (Util.isLocal(this)) {
        ServantObject servantObject = this._servant_preinvoke("requeueMessages", eventQueueManagerClass != null?eventQueueManagerClass:(eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));

        if (servantObject == null) {
          continue;
        }

        int result1;
        try {
          try {
            // Copied for the same reason as in removeMessages.
            messageIds = (String[])Util.copyObject(messageIds, this._orb());
            int count = ((EventQueueManager)servantObject.servant).requeueMessages(messageIds);
            result1 = count;
          } catch (Throwable e) {
            Throwable ex = (Throwable)Util.copyObject(e, this._orb());
            if (!(ex instanceof AlraNoException)) {
              throw Util.wrapException(ex);
            }

            throw (AlraNoException) ex;
          }
        } finally {
          this._servant_postinvoke(servantObject);
        }

        return result1;
      }

      InputStream inputStream1 = null;

      try {
        try {
          org.omg.CORBA_2_3.portable.OutputStream outputStream = (org.omg.CORBA_2_3.portable.OutputStream)this._request("requeueMessages", true);
          // Marshalled the same way as removeMessages, so the server must read one String array
          // value.
          outputStream.write_value(this.cast_array(messageIds), stringArrayClass != null?stringArrayClass:(stringArrayClass = loadClass("[Ljava.lang.String;")));
          inputStream1 = (InputStream)this._invoke(outputStream);
          int result = inputStream1.read_long();
          return result;
        } catch (ApplicationException e) {
          inputStream1 = (InputStream)e.getInputStream();
          String id = inputStream1.read_string();
          // Same AlraNoException id check as the other queue operations; any other id is reported
          // as UnexpectedException.
          if (!id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
            throw new UnexpectedException(id);
          }

          throw (AlraNoException)inputStream1.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
        } catch (RemarshalException e) {
          continue;
        } finally {
          this._releaseReply(inputStream1);
        }
      } catch (SystemException e) {
        throw Util.mapSystemException(e);
      }
    }
  }
}

/*
 * Implements TaskHome for callers over RMI-IIOP by sending each home call either across CORBA or
 * straight to a servant in the same process. Each method loops. When Util.isLocal reports a remote
 * target, it builds a request with _request, sends it with _invoke, reads the reply, and maps
 * application and system exceptions back to Java exceptions. Otherwise it takes the servant from
 * _servant_preinvoke, calls it directly, and hands it back through _servant_postinvoke. On the
 * local path, arguments, results and exceptions pass through Util.copyObject, which matches the
 * by-value behaviour of the remote path. The static Class fields serve every method as a shared
 * lazy cache.
 */
package com.alvilin.server.ejb.task;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;

public class _TaskHome_Stub extends Stub implements TaskHome {
	/**
	 * Repository ids returned by _ids() for the ORB to match against the remote object, most
	 * derived type first, then EJBHome.
	 */
	private static final String[] _type_ids = {"RMI:com.alvilin.server.ejb.task.TaskHome:0000000000000000", "RMI:javax.ejb.EJBHome:0000000000000000"};

	public String[] _ids() {
		return _type_ids;
	}

	// Class references resolved on first use and cached
	static Class removeExceptionClass;

	static Class ejbHomeClass;

	static Class ejbMetaDataClass;

	static Class homeHandleClass;

	static Class taskInterfaceClass;

	static Class createExceptionClass;

	static Class taskHomeClass;

	/**
	 * Feeds the lazy Class caches. A missing class surfaces as NoClassDefFoundError, an Error, so
	 * the methods need not declare the checked ClassNotFoundException.
	 */
	static Class loadClass(final String className)
	{
		try {
			return Class.forName(className);
		}
		catch (final ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public com.alvilin.server.ejb.task.TaskInterface create() throws java.rmi.RemoteException, javax.ejb.CreateException {
		// Retries on remarshal requests and while no local servant is available
		while(true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// Passing true asks for a reply, so _invoke waits for the answer and
						// returns its stream.
						final org.omg.CORBA.portable.OutputStream out = _request("create", true);
						in = (InputStream) _invoke(out);
						// The reference is read as a CORBA object for TaskInterface. The class is
						// loaded on the first call only and reused after that.
						final com.alvilin.server.ejb.task.TaskInterface result = (com.alvilin.server.ejb.task.TaskInterface) in.read_Object((taskInterfaceClass != null ? taskInterfaceClass : (taskInterfaceClass = _TaskHome_Stub.loadClass("com.alvilin.server.ejb.task.TaskInterface"))));
						return result;
					} catch (final ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						// A user exception reply starts with its repository id. Only the
						// CreateException id is rebuilt as a typed exception; any other id becomes
						// UnexpectedException.
						final String _id = in.read_string();
						if (_id.equals("IDL:javax/ejb/CreateEx:1.0")) {  
							throw (javax.ejb.CreateException) in.read_value((createExceptionClass != null ? createExceptionClass : (createExceptionClass = _TaskHome_Stub.loadClass("javax.ejb.CreateException"))));
						}
						throw new UnexpectedException(_id);
					} catch (final RemarshalException ex) {
						// The ORB asks for the request to be sent again, and continue rebuilds it
						// from scratch on the next pass of the loop.
						continue;
					}
				} catch (final org.omg.CORBA.SystemException ex) {
					// CORBA system exceptions are converted into RemoteException subclasses so
					// callers see the types the interface declares.
					throw Util.mapSystemException(ex);
				} finally {
					// Runs on every exit, continue included. in stays null unless a reply or
					// exception stream was assigned.
					_releaseReply(in);
				}
			} 
			else
			{
				// The servant is requested as TaskHome because create is declared there, while the
				// inherited EJBHome methods below ask for EJBHome.
				final ServantObject so = _servant_preinvoke("create", (taskHomeClass != null ? taskHomeClass : (taskHomeClass = _TaskHome_Stub.loadClass("com.alvilin.server.ejb.task.TaskHome"))));
				if (so == null) continue;
				try {
					try{
						final com.alvilin.server.ejb.task.TaskHome target = (com.alvilin.server.ejb.task.TaskHome) so.servant;
						// The result is copied with the stub's ORB, so the caller receives it by
						// value, as across the wire.
						final com.alvilin.server.ejb.task.TaskInterface result = (com.alvilin.server.ejb.task.TaskInterface) Util.copyObject(target.create(), _orb());
						return result;
					} catch(final Throwable ex) { 
						// The exception is copied before it is rethrown. CreateException keeps its
						// declared type, and anything else is wrapped by Util.wrapException.
						final Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
						if (exCopy instanceof javax.ejb.CreateException) {
							throw (javax.ejb.CreateException) exCopy;
						}
						throw Util.wrapException(exCopy);
					} 
				} finally {
					// Hands the servant back whether the call returned or threw.
					_servant_postinvoke(so);
				}
			}
		}
	}

	public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
		while(true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// Attribute getters are sent under operation names with the _get_ prefix.
						final org.omg.CORBA.portable.OutputStream out = _request("_get_EJBMetaData", true);
						in = (InputStream) _invoke(out);
						// Metadata is a value type, so it is read with read_value rather than as
						// an object reference.
						final javax.ejb.EJBMetaData result = (javax.ejb.EJBMetaData) in.read_value((ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = _TaskHome_Stub.loadClass("javax.ejb.EJBMetaData")))); 
						return result;
					} catch (final ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						final String _id = in.read_string();
						// No user exceptions are declared here, so any application exception id is
						// unexpected.
						throw new UnexpectedException(_id);
					} catch (final RemarshalException ex) {
						continue;
					}
				} catch (final org.omg.CORBA.SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					_releaseReply(in);
				}
			} 
			else
			{  
				// Getters and removes inherited from EJBHome ask for the servant by that
				// interface.
				final ServantObject so = _servant_preinvoke("_get_EJBMetaData", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = _TaskHome_Stub.loadClass("javax.ejb.EJBHome"))));
				if (so == null) continue;
				try {
					try{
						final javax.ejb.EJBHome target = (javax.ejb.EJBHome) so.servant;
						final javax.ejb.EJBMetaData result = (javax.ejb.EJBMetaData) Util.copyObject(target.getEJBMetaData(), _orb());
						return result;
					} catch(final Throwable ex) {                    
						final Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
						throw Util.wrapException(exCopy);
					} 
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}

	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
		while(true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						final org.omg.CORBA.portable.OutputStream out = _request("_get_homeHandle", true);
						in = (InputStream) _invoke(out);
						// HomeHandle is read as an abstract interface, which can arrive either as
						// an object reference or as a value.
						final javax.ejb.HomeHandle result = (javax.ejb.HomeHandle) in.read_abstract_interface((homeHandleClass != null ? homeHandleClass : (homeHandleClass = _TaskHome_Stub.loadClass("javax.ejb.HomeHandle"))));
						return result;
					} catch (final ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						final String _id = in.read_string();
						throw new UnexpectedException(_id);
					} catch (final RemarshalException ex) {
						continue;
					}
				} catch (final org.omg.CORBA.SystemException ex) {
					// Same mapping as in create: CORBA system exceptions become RemoteException
					// subclasses.
					throw Util.mapSystemException(ex);
				} finally {
					_releaseReply(in);
				}
			} 
			else
			{  
				final ServantObject so = _servant_preinvoke("_get_homeHandle", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = _TaskHome_Stub.loadClass("javax.ejb.EJBHome"))));
				if (so == null) continue;
				try {
					try{
						final javax.ejb.EJBHome target = (javax.ejb.EJBHome) so.servant;
						final javax.ejb.HomeHandle result = (javax.ejb.HomeHandle) Util.copyObject(target.getHomeHandle(), _orb());
						return result;
					} catch(final Throwable ex) {                    
						final Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
						throw Util.wrapException(exCopy);
					} 
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}

	public void remove(final java.lang.Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException {
		while(true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// The operation name carries the parameter type because remove is
						// overloaded; the Handle variant below sends remove__javax_ejb_Handle.
						final OutputStream out = _request("remove__java_lang_Object", true);
						// The key is written as a CORBA any, so its runtime type travels with the
						// value.
						Util.writeAny(out, primaryKey);
						// A void call reads no result, so in stays null on success.
						_invoke(out);
						return;
					} catch (final ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						final String _id = in.read_string();
						// RemoveException is the only declared user exception for remove.
						if (_id.equals("IDL:javax/ejb/RemoveEx:1.0")) {  
							throw (javax.ejb.RemoveException) in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = _TaskHome_Stub.loadClass("javax.ejb.RemoveException"))));
						}
						throw new UnexpectedException(_id);
					} catch (final RemarshalException ex) {
						continue;
					}
				} catch (final org.omg.CORBA.SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					_releaseReply(in);
				}
			} 
			else
			{
				final ServantObject so = _servant_preinvoke("remove__java_lang_Object", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = _TaskHome_Stub.loadClass("javax.ejb.EJBHome"))));
				if (so == null) continue;
				try {
					try{
						// The key is copied before the call, so the servant works on its own copy
						// as it would on the remote path.
						final java.lang.Object primaryKeyCopy = Util.copyObject(primaryKey, _orb());
						final javax.ejb.EJBHome target = (javax.ejb.EJBHome) so.servant;
						target.remove(primaryKeyCopy);
						return;
					} catch(final Throwable ex) {
						final Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
						// A copied RemoveException keeps its declared type; any other throwable is
						// wrapped for the caller.
						if (exCopy instanceof javax.ejb.RemoveException) {
							throw (javax.ejb.RemoveException) exCopy;
						}
						throw Util.wrapException(exCopy);
					} 
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}

	public void remove(Handle handle) throws RemoteException,
			RemoveException {
		while(true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						final OutputStream out = _request("remove__javax_ejb_Handle", true);
						// The handle is sent as an object reference if it is one, otherwise as a
						// value.
						Util.writeAbstractObject(out, handle);
						_invoke(out);
						return;
					} catch (final ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						final String _id = in.read_string();
						if (_id.equals("IDL:javax/ejb/RemoveEx:1.0")) {  
							throw (javax.ejb.RemoveException) in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = _TaskHome_Stub.loadClass("javax.ejb.RemoveException"))));
						}
						throw new UnexpectedException(_id);
					} catch (final RemarshalException ex) {
						continue;
					}
				} catch (final org.omg.CORBA.SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					_releaseReply(in);
				}
			} 
			else
			{
				final ServantObject so = _servant_preinvoke("remove__javax_ejb_Handle", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = _TaskHome_Stub.loadClass("javax.ejb.EJBHome"))));
				if (so == null) continue;
				try {
					try{
						// The handle is copied for the servant, just like the primary key in the
						// other remove.
						final javax.ejb.Handle handleCopy = (javax.ejb.Handle)Util.copyObject(handle, _orb());
						final javax.ejb.EJBHome target = (javax.ejb.EJBHome) so.servant;
						target.remove(handleCopy);
						return;
					} catch(final Throwable ex) {
						final Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
						if (exCopy instanceof javax.ejb.RemoveException) {
							throw (javax.ejb.RemoveException) exCopy;
						}
						throw Util.wrapException(exCopy);
					} 
				} finally {
					// Releases the servant on every exit, including when RemoveException is
					// thrown.
					_servant_postinvoke(so);
				}
			}
		}
	}
}

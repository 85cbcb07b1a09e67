/*
 * Acts as the client-side proxy for the export/import service, sending each call over RMI-IIOP or,
 * when the target runs in the same process, straight to the servant. Every business method and
 * every EJBObject method follows the same template. When Util.isLocal says the object is remote,
 * the method opens a request named after the operation, writes the arguments, invokes, and reads
 * the reply. Otherwise it asks the ORB for the local servant and calls it, copying the arguments
 * and the result. Declared exceptions are recognised by repository id on the remote path and by
 * instanceof on the local path; anything else reaches the caller as a RemoteException. Class
 * objects needed for marshalling are looked up by name once through classForName and cached in
 * static fields that all instances share.
 */
package com.alvilin.server.ejb.expimp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Keeps no instance fields of its own. The link to the target object is held by the delegate that
 * the Stub base class manages, and the only shared state is the static class cache at the end of
 * the class.
 */
public class _ExportImportServiceInterface_Stub extends Stub implements ExportImportServiceInterface {

    /**
     * Repository ids for the service interface and for EJBObject, most derived first. The ORB
     * compares these with the ids of an object reference, for example when narrowing, so they must
     * match what the server advertises.
     */
    private static final String[] _type_ids =
            {
                    "RMI:com.alvilin.server.ejb.expimp.ExportImportServiceInterface:0000000000000000",
                    "RMI:javax.ejb.EJBObject:0000000000000000"
            };

    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the ids seen by every instance of this stub.
     */
    public
    String[] _ids() {
        return _type_ids;
    }

    /**
     * Sends a versioning context and a list to the server's basicReport operation and returns the
     * list from the reply. Its remote and local branches are the template that every other method
     * in this class repeats with different types and names.
     */
    public List basicReport(VersioningContext p0, List p1) throws RemoteException, AlraNoException {
        // Util.isLocal is false when the target lives in another process or the ORB will not
        // dispatch locally, and then the call goes over the wire.
        if (!Util.isLocal(this)) {
            // Declared outside the inner try so that the finally block can release whichever reply
            // stream was obtained, from a normal reply or from an ApplicationException. It stays
            // null if the request fails before any reply arrives.
            InputStream _in = null;
            try {
                try {
                    // The argument true asks for a response, so _invoke blocks until the server
                    // replies or fails. The operation name must match the name the server
                    // dispatches on, or the call reaches no method or the wrong one.
                    OutputStream _out = (OutputStream) this._request("basicReport", true);
                    // Arguments are written in declaration order as value types described by their
                    // class, and the server reads them back in that order, so reordering these
                    // writes corrupts the call. The class is looked up on first use and reused
                    // from the static field afterwards.
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    // write_value takes a Serializable, hence the cast. A list instance that is
                    // not serializable fails here with ClassCastException before anything is sent.
                    _out.write_value((Serializable) p1, listClass != null ? listClass : (listClass = classForName("java.util.List")));
                    // Sends the request and returns the reply stream. A user exception raised by
                    // the server arrives instead as an ApplicationException, and a request to
                    // resend arrives as a RemarshalException.
                    _in = (InputStream) this._invoke(_out);
                    // The reply body holds exactly one value, which is read with the declared
                    // return type as the expected class.
                    List _result = (List) _in.read_value(listClass != null ? listClass : (listClass = classForName("java.util.List")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    // read_string consumes the id, which leaves the stream positioned at the
                    // exception's own fields for the read_value call below.
                    String _id = _in.read_string();
                    // Only the AlraNo exception declared by the interface is unmarshalled and
                    // rethrown. Any other id becomes an UnexpectedException, which is a
                    // RemoteException carrying that id as its message.
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    // RemarshalException means the request must be sent again, so the whole method
                    // is re-entered with the same arguments and marshalled afresh. The retry is
                    // recursive and has no count.
                    return basicReport(p0, p1);
                } finally {
                    // Hands the reply stream back to the ORB whether the call returned or threw.
                    // It runs before the outer SystemException handler sees any exception.
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                // CORBA system exceptions, such as communication failures or a missing target
                // object, are translated into the matching RemoteException subclass that callers
                // of an RMI interface expect.
                throw Util.mapSystemException(_ex);
            }
        } else {
            // Asks the ORB for the co-located servant, passing the operation name and the type the
            // servant must implement. A null answer is possible even though isLocal was true.
            ServantObject _so = _servant_preinvoke("basicReport", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            // With no servant available, re-entering the method runs the isLocal check again,
            // which may now choose the remote branch.
            if (_so == null) return basicReport(p0, p1);
            try {
                // Arguments are copied through the ORB so that the servant gets the same
                // pass-by-value behaviour as a remote call. Copying both in one call keeps sharing
                // between them: if p0 and p1 referred to one object, their copies do too.
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                // p0 and p1 are rebound to the copies, so the servant call below never sees the
                // caller's own objects.
                p1 = (List) _args[1];
                List _result = ((ExportImportServiceInterface) _so.servant).basicReport(p0, p1);
                // The result is copied as well, so the caller never holds an object that the
                // servant still references and could change.
                return (List) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                // The thrown object is copied for the same reason as the result, before its type
                // decides how it is rethrown.
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    // Util.wrapException maps any undeclared throwable to the client-side
                    // exception an RMI caller would see, so the local path reports failures in the
                    // same way as the remote one. It returns the exception rather than throwing
                    // it, hence the throw here.
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                // Must run after every preinvoke that returned a servant, including when the
                // servant throws, so that the ORB can undo what preinvoke set up.
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Sends a context and an export description and returns the ExportResult from the reply, with
     * the same marshalling and error handling as basicReport.
     */
    public ExportResult export(VersioningContext p0, ExportInfo p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("export", true);
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    // ExportInfo is written without a Serializable cast, which compiles only
                    // because its declared type is already assignable to Serializable.
                    _out.write_value(p1, exportInfoClass != null ? exportInfoClass : (exportInfoClass = classForName("com.alvilin.expimp.ExportInfo")));
                    _in = (InputStream) this._invoke(_out);
                    ExportResult _result = (ExportResult) _in.read_value(exportResultClass != null ? exportResultClass : (exportResultClass = classForName("com.alvilin.expimp.ExportResult")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    // The match is an exact string comparison. The id the server writes for its
                    // exception must equal this literal character for character; otherwise the
                    // caller gets an UnexpectedException carrying that id.
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    // The retry re-sends p0 and p1 as they are now. Nothing has been read back
                    // into them, because value arguments are never updated by the reply.
                    return export(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("export", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            // A null servant with isLocal still true leads back to preinvoke on the next pass.
            if (_so == null) return export(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                p1 = (ExportInfo) _args[1];
                ExportResult _result = ((ExportImportServiceInterface) _so.servant).export(p0, p1);
                // The caller receives a copy of the servant's ExportResult, never the servant's
                // own instance.
                return (ExportResult) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Sends a package descriptor and a collection and returns an ExportImportPackage. It is the
     * one business method here that takes no versioning context.
     */
    public ExportImportPackage exportWithDependencies(PackageDescriptor p0, Collection p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("exportWithDependencies", true);
                    // The Serializable cast throws ClassCastException before anything is written
                    // if the descriptor instance is not serializable.
                    _out.write_value((Serializable) p0, packageDescriptorClass != null ? packageDescriptorClass : (packageDescriptorClass = classForName("com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor")));
                    // The whole collection is written as one value, so its elements travel inside
                    // the same serialized graph, and the same cast rule applies as for the
                    // descriptor.
                    _out.write_value((Serializable) p1, collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")));
                    _in = (InputStream) this._invoke(_out);
                    // The returned package is a new object read from the reply, unconnected to
                    // anything the server keeps.
                    ExportImportPackage _result = (ExportImportPackage) _in.read_value(exportImportPackageClass != null ? exportImportPackageClass : (exportImportPackageClass = classForName("com.alvilin.expimp.pack.ExportImportPackage")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return exportWithDependencies(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("exportWithDependencies", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return exportWithDependencies(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (PackageDescriptor) _args[0];
                p1 = (Collection) _args[1];
                ExportImportPackage _result = ((ExportImportServiceInterface) _so.servant).exportWithDependencies(p0, p1);
                return (ExportImportPackage) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Sends an ExportInfo and receives another ExportInfo. On both paths the argument is passed by
     * value, so anything the server adds is visible only in the returned object, never in p1.
     */
    public ExportInfo findExportDependencies(VersioningContext p0, ExportInfo p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("findExportDependencies", true);
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    _out.write_value(p1, exportInfoClass != null ? exportInfoClass : (exportInfoClass = classForName("com.alvilin.expimp.ExportInfo")));
                    _in = (InputStream) this._invoke(_out);
                    // exportInfoClass serves both the argument written above and this read, so by
                    // this point it is already cached.
                    ExportInfo _result = (ExportInfo) _in.read_value(exportInfoClass != null ? exportInfoClass : (exportInfoClass = classForName("com.alvilin.expimp.ExportInfo")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return findExportDependencies(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("findExportDependencies", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return findExportDependencies(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                p1 = (ExportInfo) _args[1];
                ExportInfo _result = ((ExportImportServiceInterface) _so.servant).findExportDependencies(p0, p1);
                return (ExportInfo) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Fetches the bean's home through the operation _get_EJBHome, the accessor name under which
     * the IIOP mapping exposes this EJBObject getter, so the operation name differs from the Java
     * method name.
     */
    public EJBHome getEJBHome() throws RemoteException {
        if (!Util.isLocal(this)) {
            // The plain portable stream types are enough here because the reply carries an object
            // reference, which read_Object on that type can read.
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                try {
                    org.omg.CORBA.portable.OutputStream _out = this._request("_get_EJBHome", true);
                    _in = _invoke(_out);
                    // read_Object with a class reads an object reference and returns a stub for it
                    // that can be cast to EJBHome.
                    EJBHome _result = (EJBHome) _in.read_Object(ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = classForName("javax.ejb.EJBHome")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = _ax.getInputStream();
                    String _id = _in.read_string();
                    // No application exception is declared for this operation, so any id the
                    // server sends becomes an UnexpectedException.
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return getEJBHome();
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            // The expected servant type is EJBObject, not the service interface, because this
            // operation belongs to EJBObject.
            ServantObject _so = _servant_preinvoke("_get_EJBHome", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject"))));
            if (_so == null) return getEJBHome();
            try {
                // There are no arguments to copy; only the result and any thrown exception are
                // copied.
                EJBHome _result = ((EJBObject) _so.servant).getEJBHome();
                return (EJBHome) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                throw Util.wrapException(_exCopy);
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Asks for a Set for a given versioning context and persistent-object type. The signature does
     * not fix the element type, so the elements arrive as whatever objects the server serialized.
     */
    public Set getExternalIdsForType(VersioningContext p0, POType p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("getExternalIdsForType", true);
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    // POType is written as a value type without a cast, so its declared type is
                    // already serializable.
                    _out.write_value(p1, poTypeClass != null ? poTypeClass : (poTypeClass = classForName("com.alvilin.client.persistence.common.POType")));
                    _in = (InputStream) this._invoke(_out);
                    // The interface Set is only the expected type given to read_value. The
                    // concrete set class comes from the stream.
                    Set _result = (Set) _in.read_value(setClass != null ? setClass : (setClass = classForName("java.util.Set")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return getExternalIdsForType(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("getExternalIdsForType", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return getExternalIdsForType(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                p1 = (POType) _args[1];
                Set _result = ((ExportImportServiceInterface) _so.servant).getExternalIdsForType(p0, p1);
                return (Set) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Returns the bean's handle through the _get_handle accessor operation.
     */
    public Handle getHandle() throws RemoteException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    org.omg.CORBA.portable.OutputStream _out = this._request("_get_handle", true);
                    // The reply stream is cast to the CORBA 2.3 stream type because
                    // read_abstract_interface is defined only there.
                    _in = (InputStream) this._invoke(_out);
                    // Handle is read as an abstract interface, so the reply may hold either an
                    // object reference or a serialized value, and the stream decides which from
                    // what the server wrote.
                    Handle _result = (Handle) _in.read_abstract_interface(handleClass != null ? handleClass : (handleClass = classForName("javax.ejb.Handle")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return getHandle();
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("_get_handle", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject"))));
            if (_so == null) return getHandle();
            try {
                Handle _result = ((EJBObject) _so.servant).getHandle();
                return (Handle) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                throw Util.wrapException(_exCopy);
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Has the same argument and result types as getExternalIdsForType and differs only in the
     * operation name. A mismatch between that name and the server's would send the call to the
     * other method without any type error.
     */
    public Set getNamesForType(VersioningContext p0, POType p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("getNamesForType", true);
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    _out.write_value(p1, poTypeClass != null ? poTypeClass : (poTypeClass = classForName("com.alvilin.client.persistence.common.POType")));
                    _in = (InputStream) this._invoke(_out);
                    Set _result = (Set) _in.read_value(setClass != null ? setClass : (setClass = classForName("java.util.Set")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return getNamesForType(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("getNamesForType", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return getNamesForType(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                p1 = (POType) _args[1];
                Set _result = ((ExportImportServiceInterface) _so.servant).getNamesForType(p0, p1);
                return (Set) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Returns the bean's primary key through _get_primaryKey. The key's type is not fixed by the
     * signature, so it travels as a CORBA any.
     */
    public Object getPrimaryKey() throws RemoteException {
        if (!Util.isLocal(this)) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                try {
                    org.omg.CORBA.portable.OutputStream _out = this._request("_get_primaryKey", true);
                    _in = _invoke(_out);
                    // Util.readAny reads the type code first, then a value of that type, and
                    // returns it as a Java object.
                    Object _result = Util.readAny(_in);
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = _ax.getInputStream();
                    String _id = _in.read_string();
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return getPrimaryKey();
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("_get_primaryKey", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject"))));
            if (_so == null) return getPrimaryKey();
            try {
                Object _result = ((EJBObject) _so.servant).getPrimaryKey();
                // The key is copied, so the caller can modify it without altering the servant's
                // key.
                return Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                throw Util.wrapException(_exCopy);
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Sends branch creation details and a string and returns the VersioningContext that the server
     * answers with.
     */
    public VersioningContext import60Model(BranchCreationDetails p0, String p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("import60Model", true);
                    _out.write_value(p0, branchCreationDetailsClass != null ? branchCreationDetailsClass : (branchCreationDetailsClass = classForName("com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails")));
                    // Even the String is written as a value type with its class, matching how the
                    // server reads it.
                    _out.write_value(p1, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    _in = (InputStream) this._invoke(_out);
                    VersioningContext _result = (VersioningContext) _in.read_value(versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return import60Model(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("import60Model", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return import60Model(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (BranchCreationDetails) _args[0];
                // The copied arguments are cast back to their declared types before being handed
                // to the servant.
                p1 = (String) _args[1];
                VersioningContext _result = ((ExportImportServiceInterface) _so.servant).import60Model(p0, p1);
                return (VersioningContext) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Sends a context and import information and returns the ImportResult. The import information
     * is passed by value, so the server's changes to it never reach the caller's object.
     */
    public ImportResult importModel(VersioningContext p0, TWImportInfo p1) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("importModel", true);
                    _out.write_value(p0, versioningContextClass != null ? versioningContextClass : (versioningContextClass = classForName("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                    _out.write_value(p1, twImportInfoClass != null ? twImportInfoClass : (twImportInfoClass = classForName("com.alvilin.expimp.TWImportInfo")));
                    _in = (InputStream) this._invoke(_out);
                    // importResultClass is used only here, so the first remote importModel call is
                    // what loads it.
                    ImportResult _result = (ImportResult) _in.read_value(importResultClass != null ? importResultClass : (importResultClass = classForName("com.alvilin.expimp.ImportResult")));
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    return importModel(p0, p1);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("importModel", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) return importModel(p0, p1);
            try {
                Object[] _args = Util.copyObjects(new Object[]{p0, p1}, this._orb());
                p0 = (VersioningContext) _args[0];
                p1 = (TWImportInfo) _args[1];
                ImportResult _result = ((ExportImportServiceInterface) _so.servant).importModel(p0, p1);
                return (ImportResult) Util.copyObject(_result, this._orb());
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Asks the target whether p0 refers to the same bean as this stub.
     */
    public boolean isIdentical(EJBObject p0) throws RemoteException {
        if (!Util.isLocal(this)) {
            org.omg.CORBA.portable.InputStream _in = null;
            try {
                try {
                    org.omg.CORBA.portable.OutputStream _out = this._request("isIdentical", true);
                    // The argument is written as a CORBA object reference, not as a serialized
                    // value, so the server compares references rather than copies.
                    Util.writeRemoteObject(_out, p0);
                    _in = _invoke(_out);
                    boolean _result = _in.read_boolean();
                    return _result;
                } catch (ApplicationException _ax) {
                    _in = _ax.getInputStream();
                    String _id = _in.read_string();
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    // The retry writes p0 again from the start, because the previous request
                    // stream is discarded.
                    return isIdentical(p0);
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("isIdentical", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject"))));
            if (_so == null) return isIdentical(p0);
            try {
                // Only the argument is copied. The boolean result is a primitive and is returned
                // directly.
                EJBObject _arg = (EJBObject) Util.copyObject(p0, this._orb());
                boolean _result = ((EJBObject) _so.servant).isIdentical(_arg);
                return _result;
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                throw Util.wrapException(_exCopy);
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Removes the bean through the EJBObject remove operation. No reply body is read on success.
     */
    public void remove() throws RemoteException, RemoveException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    org.omg.CORBA.portable.OutputStream _out = this._request("remove", true);
                    // The reply stream is not kept, so _in is still null on success and the
                    // finally block releases null.
                    this._invoke(_out);
                    return;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    // RemoveException is the only exception declared here and is recognised by its
                    // own repository id.
                    if (_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
                        throw (RemoveException) _in.read_value(removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    // Void methods cannot return the recursive call, so they make the call and
                    // then return explicitly.
                    remove();
                    return;
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("remove", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject"))));
            // With no local servant, the same re-entry as in the other methods applies, written as
            // a call followed by return.
            if (_so == null) {
                remove();
                return;
            }
            // There are no arguments or result to copy; only an exception thrown by the servant is
            // copied.
            try {
                ((EJBObject) _so.servant).remove();
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                // RemoveException is rethrown as it is, and anything else goes through
                // wrapException like the other methods.
                if (_exCopy instanceof RemoveException) {
                    throw (RemoveException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }


    /**
     * Returns nothing. A successful invoke means the server accepted the status object. Failures
     * still come back as a AlraNo exception or a RemoteException.
     */
    public void sendStatusReport(StatusObject p0) throws RemoteException, AlraNoException {
        if (!Util.isLocal(this)) {
            InputStream _in = null;
            try {
                try {
                    OutputStream _out = (OutputStream) this._request("sendStatusReport", true);
                    // The status object is the only argument and is written as a value type
                    // together with its class.
                    _out.write_value(p0, statusObjectClass != null ? statusObjectClass : (statusObjectClass = classForName("com.alvilin.expimp.status.StatusObject")));
                    // Nothing is read on success. A failure on the server still arrives from
                    // _invoke as an ApplicationException or a SystemException.
                    this._invoke(_out);
                    return;
                } catch (ApplicationException _ax) {
                    _in = (InputStream) _ax.getInputStream();
                    String _id = _in.read_string();
                    if (_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                        throw (AlraNoException) _in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
                    else throw new UnexpectedException(_id);
                } catch (RemarshalException _rm) {
                    sendStatusReport(p0);
                    return;
                } finally {
                    this._releaseReply(_in);
                }
            } catch (SystemException _ex) {
                throw Util.mapSystemException(_ex);
            }
        } else {
            ServantObject _so = _servant_preinvoke("sendStatusReport", (exportImportServiceInterfaceClass != null ? exportImportServiceInterfaceClass : (exportImportServiceInterfaceClass = classForName("com.alvilin.server.ejb.expimp.ExportImportServiceInterface"))));
            if (_so == null) {
                sendStatusReport(p0);
                return;
            }
            try {
                // The status object is copied, so the servant cannot change the caller's instance
                // and later changes by the caller do not reach the servant.
                StatusObject _arg = (StatusObject) Util.copyObject(p0, this._orb());
                ((ExportImportServiceInterface) _so.servant).sendStatusReport(_arg);
            } catch (Throwable _ex) {
                Throwable _exCopy = (Throwable) Util.copyObject(_ex, this._orb());
                if (_exCopy instanceof AlraNoException) {
                    throw (AlraNoException) _exCopy;
                } else {
                    throw Util.wrapException(_exCopy);
                }
            } finally {
                this._servant_postinvoke(_so);
            }
        }
    }

    /**
     * Loads a class with Class.forName through the loader of this class. A missing class becomes a
     * NoClassDefFoundError carrying only the original message, so callers see an Error rather than
     * a checked exception, and the original exception is not attached as the cause.
     */
    static Class classForName(String cl) {
        try {
            return Class.forName(cl);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Cache of Class objects, filled on first use by the conditional expressions in the methods
     * above. A null field means that class has not been needed yet. The fields are static with no
     * locking, so simultaneous first uses may each call classForName and store the same Class
     * object.
     */
    static Class ejbHomeClass;
    /**
     * Expected servant type for the EJBObject operations getEJBHome, getHandle, getPrimaryKey,
     * isIdentical and remove.
     */
    static Class ejbObjectClass;
    static Class removeExceptionClass;
    static Class handleClass;
    static Class versioningContextClass;
    static Class twImportInfoClass;
    static Class importResultClass;
    /**
     * Shared by every business method that unmarshals the service's declared exception.
     */
    static Class alraNoExceptionClass;
    /**
     * Expected servant type passed to _servant_preinvoke by every business method.
     */
    static Class exportImportServiceInterfaceClass;
    static Class branchCreationDetailsClass;
    static Class stringClass;
    static Class exportInfoClass;
    static Class exportResultClass;
    static Class poTypeClass;
    static Class setClass;
    /**
     * Set and List are cached by interface name. They supply the declared type to read and write
     * calls, not the class of the objects that actually travel.
     */
    static Class listClass;
    static Class statusObjectClass;
    static Class packageDescriptorClass;
    static Class collectionClass;
    static Class exportImportPackageClass;
}

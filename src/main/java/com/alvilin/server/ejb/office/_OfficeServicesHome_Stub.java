/*
 * Client-side RMI-IIOP proxy for the OfficeServicesHome remote home, turning each home call either
 * into a CORBA request or into a direct call on a servant in the same ORB. Each method loops: when
 * the stub is not local it marshals a request, invokes it and unmarshals the reply or a declared
 * exception. When the stub is local it borrows the servant through preinvoke and copies or
 * connects arguments, results and exceptions through the ORB. Both paths release what they took in
 * finally blocks. The static Class fields are shared caches that the methods fill on first use
 * through loadClass.
 */
package com.alvilin.server.ejb.office;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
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
 * Subclasses the RMI-IIOP Stub base, so request creation, invocation and local-servant lookup come
 * from the ORB delegate the stub is connected to.
 */
public class _OfficeServicesHome_Stub extends Stub implements OfficeServicesHome
{
    /**
     * Repository ids this stub reports: the specific home interface first, then the EJBHome base
     * it inherits.
     */
    private static final String _type_ids[] = {
        "RMI:com.alvilin.server.ejb.office.OfficeServicesHome:0000000000000000", "RMI:javax.ejb.EJBHome:0000000000000000"
    };

    /**
     * Returns the shared array itself, not a copy.
     */
    public String[] _ids()
    {
        return _type_ids;
    }

    /**
     * Public no-argument constructor; the stub does nothing until the ORB has attached a delegate
     * to it.
     */
    public _OfficeServicesHome_Stub()
    {
    }

    /**
     * Class objects start null and are assigned by the first call that needs them, then reused by
     * later calls.
     */
    static Class removeExceptionClass;
    static Class ejbHomeClass;
    static Class ejbMetaDataClass;
    static Class homeHandleClass;
    static Class officeServicesClass;
    static Class createExceptionClass;
    static Class officeServicesHomeClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the remote methods
     * need not declare ClassNotFoundException.
     */
    static Class loadClass(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * Returns a reference to a new OfficeServices bean; CreateException is the only application
     * exception passed through as itself.
     */
    public OfficeServices create()
        throws RemoteException, CreateException
    {
        // Loop only repeats when the ORB asks for remarshalling or no local servant is available;
        // every other path returns or throws.
        do
        {
            // Checked on every pass, so a retry can switch between the remote and the local path.
            if(!Util.isLocal(this))
            {
                InputStream inputstream = null;
                try
                {
                    // The true argument requests a reply, which the result unmarshalling needs.
                    OutputStream outputstream = _request("create", true);
                    inputstream = (InputStream)_invoke(outputstream);
                    // The result arrives as an object reference and is narrowed to OfficeServices
                    // by the class passed in.
                    OfficeServices officeservices = (OfficeServices)inputstream.read_Object(officeServicesClass != null ? officeServicesClass : (officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
                    OfficeServices officeservices1 = officeservices;
                    return officeservices1;
                }
                catch(ApplicationException applicationexception)
                {
                    // A declared exception arrives as a reply stream whose first item is the
                    // exception's repository id.
                    inputstream = (InputStream)applicationexception.getInputStream();
                    String s = inputstream.read_string();
                    // Only the exact CreateException id is decoded; any other id, such as the
                    // RemoveException id, becomes an UnexpectedException carrying that id string.
                    if(s.equals("IDL:javax/ejb/CreateEx:1.0"))
                        throw (CreateException)inputstream.read_value(createExceptionClass != null ? createExceptionClass : (createExceptionClass = loadClass("javax.ejb.CreateException")));
                    else
                        throw new UnexpectedException(s);
                }
                catch(RemarshalException remarshalexception) { continue; }
                catch(SystemException systemexception)
                {
                    // CORBA system exceptions are mapped to their Java RMI exception counterparts.
                    throw Util.mapSystemException(systemexception);
                }
                finally
                {
                    // Runs on success, failure and retry alike, so each pass hands its reply
                    // stream back before looping.
                    _releaseReply(inputstream);
                }
            }
            // A null result means no local servant can be used now, so the loop goes back to the
            // isLocal check.
            ServantObject servantobject = _servant_preinvoke("create", officeServicesHomeClass != null ? officeServicesHomeClass : (officeServicesHomeClass = loadClass("com.alvilin.server.ejb.office.OfficeServicesHome")));
            if(servantobject == null)
                continue;
            try
            {
                // The result is passed through copyObject so the caller gets the value semantics
                // of a remote call.
                OfficeServices officeservices2 = (OfficeServices)Util.copyObject(((OfficeServicesHome)servantobject.servant).create(), _orb());
                OfficeServices officeservices3 = officeservices2;
                return officeservices3;
            }
            catch(Throwable throwable)
            {
                // The thrown object is copied the same way, so the caller never shares it with the
                // servant.
                Throwable throwable1 = (Throwable)Util.copyObject(throwable, _orb());
                if((throwable1 instanceof CreateException))
                    throw (CreateException)throwable1;
                // Anything other than CreateException, including runtime exceptions, comes back
                // through wrapException as a RemoteException.
                throw Util.wrapException(throwable1);
            }
            finally
            {
                // Pairs with the preinvoke above; it runs even when the servant call throws.
                _servant_postinvoke(servantobject);
            }
        } while(true);
    }

    /**
     * Declares no application exceptions, so any ApplicationException reply ends as
     * UnexpectedException.
     */
    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        do
        {
            if(!Util.isLocal(this))
            {
                InputStream inputstream = null;
                try
                {
                    OutputStream outputstream = _request("_get_EJBMetaData", true);
                    inputstream = (InputStream)_invoke(outputstream);
                    // EJBMetaData is read as a value type, unlike the object reference read in
                    // create.
                    EJBMetaData ejbmetadata = (EJBMetaData)inputstream.read_value(ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = loadClass("javax.ejb.EJBMetaData")));
                    EJBMetaData ejbmetadata1 = ejbmetadata;
                    return ejbmetadata1;
                }
                catch(ApplicationException applicationexception)
                {
                    inputstream = (InputStream)applicationexception.getInputStream();
                    String s = inputstream.read_string();
                    throw new UnexpectedException(s);
                }
                catch(RemarshalException remarshalexception) { continue; }
                catch(SystemException systemexception)
                {
                    throw Util.mapSystemException(systemexception);
                }
                finally
                {
                    _releaseReply(inputstream);
                }
            }
            // Inherited EJBHome methods look up the servant against the EJBHome class rather than
            // the specific home interface.
            ServantObject servantobject = _servant_preinvoke("_get_EJBMetaData", ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if(servantobject == null)
                continue;
            try
            {
                EJBMetaData ejbmetadata2 = (EJBMetaData)Util.copyObject(((EJBHome)servantobject.servant).getEJBMetaData(), _orb());
                EJBMetaData ejbmetadata3 = ejbmetadata2;
                return ejbmetadata3;
            }
            catch(Throwable throwable)
            {
                Throwable throwable1 = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(throwable1);
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
        } while(true);
    }

    /**
     * Same structure as getEJBMetaData, differing only in operation name and how the result is
     * read.
     */
    public HomeHandle getHomeHandle()
        throws RemoteException
    {
        do
        {
            if(!Util.isLocal(this))
            {
                InputStream inputstream = null;
                try
                {
                    OutputStream outputstream = _request("_get_homeHandle", true);
                    inputstream = (InputStream)_invoke(outputstream);
                    // HomeHandle is read as an abstract interface, so the reply may carry either a
                    // reference or a value.
                    HomeHandle homehandle = (HomeHandle)inputstream.read_abstract_interface(homeHandleClass != null ? homeHandleClass : (homeHandleClass = loadClass("javax.ejb.HomeHandle")));
                    HomeHandle homehandle1 = homehandle;
                    return homehandle1;
                }
                catch(ApplicationException applicationexception)
                {
                    inputstream = (InputStream)applicationexception.getInputStream();
                    String s = inputstream.read_string();
                    throw new UnexpectedException(s);
                }
                catch(RemarshalException remarshalexception) { continue; }
                catch(SystemException systemexception)
                {
                    throw Util.mapSystemException(systemexception);
                }
                finally
                {
                    _releaseReply(inputstream);
                }
            }
            ServantObject servantobject = _servant_preinvoke("_get_homeHandle", ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if(servantobject == null)
                continue;
            try
            {
                HomeHandle homehandle2 = (HomeHandle)Util.copyObject(((EJBHome)servantobject.servant).getHomeHandle(), _orb());
                HomeHandle homehandle3 = homehandle2;
                return homehandle3;
            }
            catch(Throwable throwable)
            {
                Throwable throwable1 = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(throwable1);
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
        } while(true);
    }

    /**
     * Removes by primary key; the key travels as a CORBA any, so its runtime type goes with it.
     */
    public void remove(Object obj)
        throws RemoteException, RemoveException
    {
        do
        {
            if(!Util.isLocal(this))
            {
                InputStream inputstream = null;
                try
                {
                    // The mangled suffix tells this overload apart from remove(Handle) on the wire
                    // and in the servant lookup.
                    OutputStream outputstream = _request("remove__java_lang_Object", true);
                    Util.writeAny(outputstream, obj);
                    _invoke(outputstream);
                    return;
                }
                catch(ApplicationException applicationexception)
                {
                    inputstream = (InputStream)applicationexception.getInputStream();
                    String s = inputstream.read_string();
                    // Here the RemoveException id is the one decoded; a CreateException id would
                    // turn into UnexpectedException.
                    if(s.equals("IDL:javax/ejb/RemoveEx:1.0"))
                        throw (RemoveException)inputstream.read_value(removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
                    else
                        throw new UnexpectedException(s);
                }
                catch(RemarshalException remarshalexception) { continue; }
                catch(SystemException systemexception)
                {
                    throw Util.mapSystemException(systemexception);
                }
                finally
                {
                    _releaseReply(inputstream);
                }
            }
            ServantObject servantobject = _servant_preinvoke("remove__java_lang_Object", ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if(servantobject == null)
                continue;
            try
            {
                // The argument is copied before the servant sees it, so the servant cannot change
                // the caller's object.
                Object obj1 = Util.copyObject(obj, _orb());
                ((EJBHome)servantobject.servant).remove(obj1);
                return;
            }
            catch(Throwable throwable)
            {
                Throwable throwable1 = (Throwable)Util.copyObject(throwable, _orb());
                // As in create, only the declared exception type keeps its identity after copying.
                if((throwable1 instanceof RemoveException))
                    throw (RemoveException)throwable1;
                throw Util.wrapException(throwable1);
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
        } while(true);
    }

    /**
     * Removes by handle; the handle is marshalled as an abstract object rather than as an any.
     */
    public void remove(Handle handle)
        throws RemoteException, RemoveException
    {
        do
        {
            if(!Util.isLocal(this))
            {
                InputStream inputstream = null;
                try
                {
                    OutputStream outputstream = _request("remove__javax_ejb_Handle", true);
                    Util.writeAbstractObject(outputstream, handle);
                    _invoke(outputstream);
                    return;
                }
                catch(ApplicationException applicationexception)
                {
                    inputstream = (InputStream)applicationexception.getInputStream();
                    String s = inputstream.read_string();
                    if(s.equals("IDL:javax/ejb/RemoveEx:1.0"))
                        throw (RemoveException)inputstream.read_value(removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
                    else
                        throw new UnexpectedException(s);
                }
                catch(RemarshalException remarshalexception) { continue; }
                catch(SystemException systemexception)
                {
                    throw Util.mapSystemException(systemexception);
                }
                finally
                {
                    _releaseReply(inputstream);
                }
            }
            ServantObject servantobject = _servant_preinvoke("remove__javax_ejb_Handle", ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if(servantobject == null)
                continue;
            try
            {
                // The handle is copied for the local call just as the key is in the other
                // overload.
                Handle handle1 = (Handle)Util.copyObject(handle, _orb());
                ((EJBHome)servantobject.servant).remove(handle1);
                return;
            }
            catch(Throwable throwable)
            {
                Throwable throwable1 = (Throwable)Util.copyObject(throwable, _orb());
                if((throwable1 instanceof RemoveException))
                    throw (RemoveException)throwable1;
                // Non-RemoveException failures reach the caller as RemoteException through
                // wrapException.
                throw Util.wrapException(throwable1);
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
        } while(true);
    }
}

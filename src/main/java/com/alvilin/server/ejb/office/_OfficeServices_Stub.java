/*
 * Client-side proxy that forwards calls on the OfficeServices remote interface, and the EJBObject
 * operations it inherits, through an RMI-IIOP ORB. Each method runs a loop. When Util.isLocal
 * reports that the target lives in another ORB, the method writes its arguments onto a request
 * stream in parameter order, invokes the request, and reads back either the result or a declared
 * exception. Otherwise it borrows the co-located servant through _servant_preinvoke, calls it
 * directly on copies of the arguments, and hands it back with _servant_postinvoke. A
 * RemarshalException, or a null servant, sends control back round the loop so the path is chosen
 * again, and all methods share lazily loaded static Class descriptors obtained through loadClass.
 */
package com.alvilin.server.ejb.office;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.math.BigDecimal;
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
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Implements OfficeServices together with the EJBObject methods getEJBHome, getPrimaryKey,
 * getHandle, remove and isIdentical. The inherited Stub supplies _request, _invoke, _releaseReply,
 * _orb and the servant pre- and post-invoke calls that every method below relies on, so an
 * instance only works once it has been connected to an ORB.
 */
public class _OfficeServices_Stub extends Stub implements OfficeServices {

    /**
     * Returns the repository ids the ORB compares against when checking whether a remote object
     * supports this interface. The shared static array itself is returned rather than a copy, so
     * callers must not modify it.
     */
    public String[] _ids() {
        return _type_ids;
    }


    /**
     * Void operation with eleven parameters. Nine are objects sent through write_value, while arg4
     * (boolean) and arg10 (int) are primitives. That difference is why the local path below copies
     * only nine values.
     */
    public void createProcessInstanceSharePointSite(String arg0, String arg1, BigDecimal arg2, String arg3, boolean arg4, String arg5, String arg6, String arg7, String arg8, String arg9, int arg10) throws RemoteException, AlraNoException {
        // The loop repeats only after a RemarshalException on the remote path or a null servant on
        // the local path. Every other way out is a return or a throw, so a persistent remarshal
        // condition keeps the caller here.
        while(true) {
            // isLocal is evaluated again on each pass, so a retry can move between the remote and
            // local paths if the ORB's view of the target changes between attempts.
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        // Passing true requests a reply, so _invoke blocks until the server
                        // answers, and a declared exception from the server arrives as an
                        // ApplicationException carrying the reply stream.
                        OutputStream out = (OutputStream)this._request("createProcessInstanceSharePointSite", true);
                        // Arguments must be written in exactly the parameter order, because the
                        // receiving side reads them back in that order. The Class argument tells
                        // the stream which value type to marshal, and it is loaded once and then
                        // cached in stringClass for all later writes.
                        out.write_value(arg0, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg1, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg2, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg3, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        // Primitives are written directly with no type descriptor and no null
                        // marker, so arg4 always occupies a fixed place in the stream.
                        out.write_boolean(arg4);
                        out.write_value(arg5, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg6, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg7, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg8, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg9, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        // A Java int travels as an IDL long, which is 32 bits, so the full int
                        // range is preserved. write_long here does not mean a Java long.
                        out.write_long(arg10);
                        // There is no result to read, so the reply stream is not kept. in stays
                        // null on this path, and the finally block passes null to _releaseReply.
                        this._invoke(out);
                        return;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        // The exception reply starts with the repository id of the thrown
                        // exception, and that id decides how the rest of the stream is decoded.
                        String id = in.read_string();
                        // Only this id is declared by the interface, so only it is rebuilt as a
                        // checked AlraNoException. The id string must match the one the server
                        // writes exactly.
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        // Any id other than the declared one is reported as an
                        // UnexpectedException, a RemoteException subclass, carrying the id as its
                        // message so the caller can see what the server actually threw.
                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    // CORBA system exceptions, such as communication or marshalling failures, are
                    // mapped by Util to the RMI exception form, so callers deal with
                    // RemoteException rather than org.omg types.
                    throw Util.mapSystemException(sysEx);
                } finally {
                    // Runs on every exit from the remote attempt, including a remarshal and a
                    // thrown exception, so a reply stream opened to read an exception is always
                    // handed back to the ORB before the method leaves or retries.
                    this._releaseReply(in);
                }
                // Reached only after a RemarshalException was swallowed above. The whole request,
                // including every argument, is rebuilt from scratch on the next pass rather than
                // reusing the old stream.
                continue;
            }

            // Asks the ORB for the co-located servant, naming the interface it must implement. The
            // cast to OfficeServices below depends on that check.
            ServantObject so = this._servant_preinvoke("createProcessInstanceSharePointSite", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            // A null servant means a direct call is not possible right now. The loop goes back and
            // re-evaluates isLocal, so the next pass may take the remote path instead.
            if(so == null) {
                continue;
            }

            try {
                // Copying the object arguments through the ORB gives the servant its own
                // instances, so it behaves as if the call had crossed the wire and cannot alter
                // the caller's objects. The primitives arg4 and arg10 need no copy and are left
                // out of the array.
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3, arg5, arg6, arg7, arg8, arg9}, this._orb());
                arg0 = (String)args[0];
                arg1 = (String)args[1];
                arg2 = (BigDecimal)args[2];
                arg3 = (String)args[3];
                // Because arg4 is missing from the array, indices shift after arg3. For example,
                // the array holds arg0, arg1, arg2, arg3, arg5 … arg9, so args[4] is arg5 and
                // args[8] is arg9. Adding or removing a parameter means updating the array and all
                // of these indices together.
                arg5 = (String)args[4];
                arg6 = (String)args[5];
                arg7 = (String)args[6];
                arg8 = (String)args[7];
                arg9 = (String)args[8];
                ((OfficeServices)so.servant).createProcessInstanceSharePointSite(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
            } catch(Throwable ex) {
                // The thrown exception is copied as well, so the caller never receives an object
                // the servant may still reference or change.
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                // Any other throwable is converted by Util.wrapException into the client-side
                // exception form the ORB defines. The throw keyword makes the method's exit
                // explicit to the compiler.
                throw Util.wrapException(exCopy);
            } finally {
                // Must pair with the successful _servant_preinvoke above. Because it sits in
                // finally, the servant is released whether the call returns or throws.
                this._servant_postinvoke(so);
            }

            // Success on the local path. Returning here leaves the loop, so the servant is called
            // only once per invocation.
            return;
        }
    }

    /**
     * Takes three object arguments and returns an InfoPathLaunchData. On the local path both the
     * arguments and the result are copied, keeping the same by-value behaviour as a remote call.
     */
    public InfoPathLaunchData getInfoPathLaunchData(BigDecimal arg0, ID arg1, ClientInfo arg2) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        // The operation name passed to _request must match the name the server
                        // dispatches on, and it is the Java method name unchanged.
                        OutputStream out = (OutputStream)this._request("getInfoPathLaunchData", true);
                        out.write_value(arg0, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg1, (idClass != null) ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
                        out.write_value(arg2, (clientInfoClass != null) ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
                        in = (InputStream)this._invoke(out);
                        // Unlike the void methods, the reply stream is kept in in so the result
                        // can be read from it. It is still released in the finally block after the
                        // value has been read.
                        InfoPathLaunchData result = (InfoPathLaunchData)in.read_value(infoPathLaunchDataClass != null?infoPathLaunchDataClass:(infoPathLaunchDataClass = loadClass("com.alvilin.server.ejb.office.InfoPathLaunchData")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("getInfoPathLaunchData", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                // All three parameters are objects, so the copy array lines up one-to-one with
                // arg0 to arg2 and no index shift is needed.
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2}, this._orb());
                arg0 = (BigDecimal)args[0];
                arg1 = (ID)args[1];
                arg2 = (ClientInfo)args[2];
                // The servant's return value is copied before it is returned, so later changes on
                // either side cannot reach the other, just as with a value read from the wire.
                InfoPathLaunchData result = (InfoPathLaunchData)Util.copyObject(((OfficeServices)so.servant).getInfoPathLaunchData(arg0, arg1, arg2), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Sends a form object together with its data and returns a form. The same cached
     * infoPathFormClass describes both the first argument and the result.
     */
    public InfoPathForm importInfoPathForm(InfoPathForm arg0, InfoPathFormData arg1) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        OutputStream out = (OutputStream)this._request("importInfoPathForm", true);
                        // A null arg0 is still a legal value write. The stream records it as null,
                        // and the receiving side reads it back as null.
                        out.write_value(arg0, (infoPathFormClass != null) ? infoPathFormClass : (infoPathFormClass = loadClass("com.alvilin.client.persistence.InfoPathForm")));
                        out.write_value(arg1, (infoPathFormDataClass != null) ? infoPathFormDataClass : (infoPathFormDataClass = loadClass("com.alvilin.office.infopath.InfoPathFormData")));
                        in = (InputStream)this._invoke(out);
                        // The result is read with the same value type used to write arg0, so both
                        // ends must agree on the InfoPathForm layout.
                        InfoPathForm result = (InfoPathForm)in.read_value(infoPathFormClass != null?infoPathFormClass:(infoPathFormClass = loadClass("com.alvilin.client.persistence.InfoPathForm")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("importInfoPathForm", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1}, this._orb());
                arg0 = (InfoPathForm)args[0];
                arg1 = (InfoPathFormData)args[1];
                // Result copying happens after the servant returns and before _servant_postinvoke
                // runs in the finally block.
                InfoPathForm result = (InfoPathForm)Util.copyObject(((OfficeServices)so.servant).importInfoPathForm(arg0, arg1), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Six object arguments, two BigDecimals and four Strings, with the result returned as a byte
     * array.
     */
    public byte[] prepareDocumentData(BigDecimal arg0, BigDecimal arg1, String arg2, String arg3, String arg4, String arg5) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        OutputStream out = (OutputStream)this._request("prepareDocumentData", true);
                        out.write_value(arg0, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg1, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg2, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg3, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg4, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg5, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        in = (InputStream)this._invoke(out);
                        // "[B" is the JVM class name for byte[], so the whole array is read as a
                        // single value object rather than element by element.
                        byte[] result = (byte[])in.read_value(byteArrayClass != null?byteArrayClass:(byteArrayClass = loadClass("[B")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("prepareDocumentData", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}, this._orb());
                arg0 = (BigDecimal)args[0];
                arg1 = (BigDecimal)args[1];
                arg2 = (String)args[2];
                arg3 = (String)args[3];
                arg4 = (String)args[4];
                arg5 = (String)args[5];
                // The returned array is copied through the ORB, so the array the caller gets is
                // separate from any array the servant keeps and changes to one do not show in the
                // other.
                byte[] result = (byte[])Util.copyObject(((OfficeServices)so.servant).prepareDocumentData(arg0, arg1, arg2, arg3, arg4, arg5), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Void operation with six object arguments. As in the other void methods, a successful remote
     * call reads nothing from the reply.
     */
    public void replyToSharePointDiscussionThread(String arg0, String arg1, BigDecimal arg2, String arg3, String arg4, String arg5) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        // Each write below uses the cached descriptor for its declared parameter
                        // type, so the order of the String and BigDecimal writes must follow the
                        // signature.
                        OutputStream out = (OutputStream)this._request("replyToSharePointDiscussionThread", true);
                        out.write_value(arg0, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg1, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg2, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg3, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg4, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg5, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        this._invoke(out);
                        return;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("replyToSharePointDiscussionThread", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                // No primitives here, so args[i] holds the copy of argi for every i from 0 to 5.
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}, this._orb());
                arg0 = (String)args[0];
                arg1 = (String)args[1];
                arg2 = (BigDecimal)args[2];
                arg3 = (String)args[3];
                arg4 = (String)args[4];
                arg5 = (String)args[5];
                ((OfficeServices)so.servant).replyToSharePointDiscussionThread(arg0, arg1, arg2, arg3, arg4, arg5);
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }

            return;
        }
    }

    /**
     * Returns a BigDecimal. Its two Reference parameters share one cached descriptor,
     * referenceClass.
     */
    public BigDecimal startProcessWithInfoPathForm(VersioningContext arg0, Reference arg1, Reference arg2, String arg3, ClientInfo arg4) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        OutputStream out = (OutputStream)this._request("startProcessWithInfoPathForm", true);
                        // The Class is resolved by its full name at first use. If that class is
                        // not on the classpath, the call fails in loadClass with
                        // NoClassDefFoundError before anything is sent.
                        out.write_value(arg0, (versioningContextClass != null) ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
                        out.write_value(arg1, (referenceClass != null) ? referenceClass : (referenceClass = loadClass("com.alvilin.client.persistence.common.Reference")));
                        out.write_value(arg2, (referenceClass != null) ? referenceClass : (referenceClass = loadClass("com.alvilin.client.persistence.common.Reference")));
                        out.write_value(arg3, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg4, (clientInfoClass != null) ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
                        in = (InputStream)this._invoke(out);
                        // The BigDecimal result is read with the same cached bigDecimalClass used
                        // when BigDecimal arguments are written.
                        BigDecimal result = (BigDecimal)in.read_value(bigDecimalClass != null?bigDecimalClass:(bigDecimalClass = loadClass("java.math.BigDecimal")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("startProcessWithInfoPathForm", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3, arg4}, this._orb());
                arg0 = (VersioningContext)args[0];
                arg1 = (Reference)args[1];
                arg2 = (Reference)args[2];
                arg3 = (String)args[3];
                arg4 = (ClientInfo)args[4];
                // The returned BigDecimal is passed through Util.copyObject like every other local
                // result before it reaches the caller.
                BigDecimal result = (BigDecimal)Util.copyObject(((OfficeServices)so.servant).startProcessWithInfoPathForm(arg0, arg1, arg2, arg3, arg4), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Void operation with eight object arguments, two of them BigDecimal and the rest String, so
     * all eight are copied on the local path.
     */
    public void startSharePointDiscussionThread(String arg0, String arg1, BigDecimal arg2, BigDecimal arg3, String arg4, String arg5, String arg6, String arg7) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        OutputStream out = (OutputStream)this._request("startSharePointDiscussionThread", true);
                        out.write_value(arg0, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg1, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        // arg2 and arg3 are both written with bigDecimalClass. Swapping their
                        // order here without swapping them on the receiving side would exchange
                        // the two values silently.
                        out.write_value(arg2, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg3, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg4, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg5, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg6, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        out.write_value(arg7, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        this._invoke(out);
                        return;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("startSharePointDiscussionThread", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                // Eight objects and no primitives, so the copy array and the eight casts line up
                // index for index.
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}, this._orb());
                arg0 = (String)args[0];
                arg1 = (String)args[1];
                arg2 = (BigDecimal)args[2];
                arg3 = (BigDecimal)args[3];
                arg4 = (String)args[4];
                arg5 = (String)args[5];
                arg6 = (String)args[6];
                arg7 = (String)args[7];
                ((OfficeServices)so.servant).startSharePointDiscussionThread(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }

            return;
        }
    }

    /**
     * Void operation with two BigDecimals, a String and a ClientInfo. It follows the same remote
     * and local pattern as the other void methods.
     */
    public void submitInfoPathForm(BigDecimal arg0, BigDecimal arg1, String arg2, ClientInfo arg3) throws RemoteException, AlraNoException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        OutputStream out = (OutputStream)this._request("submitInfoPathForm", true);
                        out.write_value(arg0, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg1, (bigDecimalClass != null) ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
                        out.write_value(arg2, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
                        // ClientInfo is written as a value, so its contents are sent rather than a
                        // reference to a remote object.
                        out.write_value(arg3, (clientInfoClass != null) ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
                        this._invoke(out);
                        return;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        if(id.equals("IDL:com/alvilin/core/AlraNoEx:1.0")) {
                            throw (AlraNoException)in.read_value(alraNoExceptionClass != null?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("submitInfoPathForm", officeServicesClass != null?officeServicesClass:(officeServicesClass = loadClass("com.alvilin.server.ejb.office.OfficeServices")));
            if(so == null) {
                continue;
            }

            try {
                // The ClientInfo copy means the servant works on its own instance, separate from
                // the caller's object.
                Object[] args = Util.copyObjects(new Object[]{arg0, arg1, arg2, arg3}, this._orb());
                arg0 = (BigDecimal)args[0];
                arg1 = (BigDecimal)args[1];
                arg2 = (String)args[2];
                arg3 = (ClientInfo)args[3];
                ((OfficeServices)so.servant).submitInfoPathForm(arg0, arg1, arg2, arg3);
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                if(exCopy instanceof AlraNoException) {
                    throw (AlraNoException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }

            return;
        }
    }

    /**
     * Inherited EJBObject operation. It is sent under the attribute-style name _get_EJBHome, and
     * both sides of the call must use that name.
     */
    public EJBHome getEJBHome() throws RemoteException {
        while(true) {
            if(Util.isLocal(this) == false) {
                org.omg.CORBA.portable.InputStream in = null;
                try {
                    try {
                        in = this._invoke(this._request("_get_EJBHome", true));
                        // The home is read as an object reference with read_Object rather than as
                        // a value, so the caller receives a proxy for the home and not a copy of
                        // its state.
                        EJBHome result = (EJBHome)in.read_Object(ejbHomeClass != null?ejbHomeClass:(ejbHomeClass = loadClass("javax.ejb.EJBHome")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = appEx.getInputStream();
                        String id = in.read_string();
                        // Nothing beyond RemoteException is declared here, so every application
                        // exception id ends up as an UnexpectedException.
                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            // The servant is requested as an EJBObject because this operation belongs to that
            // interface, and the cast below relies on it.
            ServantObject so = this._servant_preinvoke("_get_EJBHome", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
            if(so == null) {
                continue;
            }

            try {
                // Even an object reference result goes through Util.copyObject, keeping the local
                // path's copy-on-return rule uniform.
                EJBHome result = (EJBHome)Util.copyObject(((EJBObject)so.servant).getEJBHome(), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * The primary key's Java type is not fixed by the signature, so the method returns a plain
     * Object.
     */
    public Object getPrimaryKey() throws RemoteException {
        while(true) {
            if(Util.isLocal(this) == false) {
                org.omg.CORBA.portable.InputStream in = null;
                try {
                    try {
                        in = this._invoke(this._request("_get_primaryKey", true));
                        // The key arrives as a CORBA any, and Util.readAny turns it back into a
                        // Java object of whatever type the server sent.
                        Object result = Util.readAny(in);
                        return result;
                    } catch(ApplicationException appEx) {
                        in = appEx.getInputStream();
                        String id = in.read_string();
                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("_get_primaryKey", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
            if(so == null) {
                continue;
            }

            try {
                // The key is copied so the caller cannot change the servant's own key object.
                Object result = Util.copyObject(((EJBObject)so.servant).getPrimaryKey(), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Returns a Handle for this EJB object. It is read in the remote path with the full CORBA_2_3
     * stream, which has the abstract interface read.
     */
    public Handle getHandle() throws RemoteException {
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        in = (InputStream)this._invoke(this._request("_get_handle", true));
                        // Handle is read as an abstract interface, so the stream itself says
                        // whether it holds an object reference or a value.
                        Handle result = (Handle)in.read_abstract_interface(handleClass != null?handleClass:(handleClass = loadClass("javax.ejb.Handle")));
                        return result;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("_get_handle", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
            if(so == null) {
                continue;
            }

            try {
                // The Handle is copied before it is returned, like every other local result.
                Handle result = (Handle)Util.copyObject(((EJBObject)so.servant).getHandle(), this._orb());
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * RemoveException is the only declared exception. Its id is checked the same way
     * AlraNoException is checked elsewhere.
     */
    public void remove() throws RemoteException, RemoveException {
        // Same loop structure as the office operations. The remote path sends no arguments, and a
        // successful call reads no reply data.
        while(true) {
            if(Util.isLocal(this) == false) {
                InputStream in = null;
                try {
                    try {
                        // Success returns directly. in is still null, so the finally block
                        // releases nothing that was read.
                        this._invoke(this._request("remove", true));
                        return;
                    } catch(ApplicationException appEx) {
                        in = (InputStream)appEx.getInputStream();
                        String id = in.read_string();
                        // The id string must match exactly the one the server writes for
                        // RemoveException, or the exception surfaces as UnexpectedException
                        // instead.
                        if(id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                            throw (RemoveException)in.read_value(removeExceptionClass != null?removeExceptionClass:(removeExceptionClass = loadClass("javax.ejb.RemoveException")));
                        }

                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("remove", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
            if(so == null) {
                continue;
            }

            try {
                ((EJBObject)so.servant).remove();
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                // On the local path the declared exception is recognised by its Java type on the
                // copied throwable, not by a repository id.
                if(exCopy instanceof RemoveException) {
                    throw (RemoveException)exCopy;
                }

                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }

            return;
        }
    }

    /**
     * Asks whether arg0 refers to the same EJB object as this one. Identity is decided by the
     * servant, so the answer comes back as a plain boolean.
     */
    public boolean isIdentical(EJBObject arg0) throws RemoteException {
        while(true) {
            if(Util.isLocal(this) == false) {
                org.omg.CORBA.portable.InputStream in = null;
                try {
                    try {
                        org.omg.CORBA.portable.OutputStream out = this._request("isIdentical", true);
                        // The argument is written as a remote object reference rather than a
                        // value, so the server receives a reference it can compare against itself.
                        Util.writeRemoteObject(out, arg0);
                        in = this._invoke(out);
                        // A boolean result is read directly as a primitive, with no type
                        // descriptor involved.
                        boolean result = in.read_boolean();
                        return result;
                    } catch(ApplicationException appEx) {
                        in = appEx.getInputStream();
                        String id = in.read_string();
                        throw new UnexpectedException(id);
                    } catch(RemarshalException remarshalEx) {
                        // resend the request on the next pass
                    }
                } catch(SystemException sysEx) {
                    throw Util.mapSystemException(sysEx);
                } finally {
                    this._releaseReply(in);
                }
                continue;
            }

            ServantObject so = this._servant_preinvoke("isIdentical", ejbObjectClass != null?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
            if(so == null) {
                continue;
            }

            try {
                // The other object is copied through the ORB before the servant sees it, like
                // every argument on the local path.
                EJBObject otherCopy = (EJBObject)Util.copyObject(arg0, this._orb());
                boolean result = ((EJBObject)so.servant).isIdentical(otherCopy);
                return result;
            } catch(Throwable ex) {
                Throwable exCopy = (Throwable)Util.copyObject(ex, this._orb());
                throw Util.wrapException(exCopy);
            } finally {
                this._servant_postinvoke(so);
            }
        }
    }

    /**
     * Lists the interface id first and the inherited EJBObject id second, and _ids hands this
     * array to the ORB for type checks.
     */
    private static final String[] _type_ids = new String[]{"RMI:com.alvilin.server.ejb.office.OfficeServices:0000000000000000", "RMI:javax.ejb.EJBObject:0000000000000000"};
    /**
     * Lazily filled Class caches shared by every instance. Each field is assigned only at its call
     * sites, through the null-check ternary, and never reset once set.
     */
    static Class ejbHomeClass;
    static Class ejbObjectClass;
    static Class removeExceptionClass;
    static Class handleClass;
    static Class versioningContextClass;
    static Class referenceClass;
    static Class stringClass;
    static Class clientInfoClass;
    static Class bigDecimalClass;
    static Class alraNoExceptionClass;
    static Class officeServicesClass;
    static Class infoPathFormClass;
    static Class infoPathFormDataClass;
    static Class idClass;
    static Class infoPathLaunchDataClass;
    static Class byteArrayClass;

    /**
     * Resolves a class by name with Class.forName, which uses the class loader that loaded this
     * stub.
     */
    static Class loadClass(String className) {
        try {
            Class loadedClass = Class.forName(className);
            return loadedClass;
        } catch (ClassNotFoundException ex) {
            // A missing class is reported as NoClassDefFoundError, an Error that callers are not
            // forced to catch, carrying the original exception's message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}

/*
 * Serves remote IIOP calls for a stateless task-services bean. The ORB hands each request to
 * _invoke, which picks a private handler by operation name. The handler reads the arguments from
 * the request stream in a fixed order, calls the target object, and writes the result or a
 * declared exception into a reply made by the ResponseHandler. The target must be set through
 * setTarget before requests arrive, and the ORB is attached through orb(ORB) or _set_delegate.
 * Static Class fields are filled lazily by loadClass and shared by every handler and every
 * instance, and deactivate disconnects the servant again.
 */
package com.alvilin.server.ejb.taskservices;

import com.ibm.ejs.container.EJSWrapper;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.apache.axiom.om.OMElement;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.ObjectImpl;

public class _EJSRemoteStatelessTaskServices_268e2251_Tie extends ObjectImpl implements Tie
{

    /**
     * Every business call and EJBObject call is forwarded to this object. It stays null until
     * setTarget runs, so a request arriving earlier fails inside its handler and reaches the
     * client as an UnknownException.
     */
    private EJSRemoteStatelessTaskServices_268e2251 target = null;

    /**
     * Taken from the delegate in _set_delegate. deactivate treats a non-null value as connected
     * and only then disconnects.
     */
    private ORB orb = null;

    /**
     * Like the other static Class fields, this is null until a handler first needs it, then holds
     * the loaded class for later calls.
     */
    static Class removeExceptionClass;

    static Class ejbObjectClass;

    /**
     * Reads no arguments. The home is written with writeRemoteObject, so the client receives a
     * reference to it rather than a copy.
     */
    private OutputStream _get_EJBHome(InputStream in, ResponseHandler handler) throws Throwable
    {
        EJBHome $result = ((EJSWrapper) target).getEJBHome();
        OutputStream out = handler.createReply();
        Util.writeRemoteObject(out, $result);
        return out;
    }

    /**
     * writeAbstractObject decides from the handle's runtime type whether to send it as an object
     * reference or as a value.
     */
    private OutputStream _get_handle(InputStream in, ResponseHandler handler) throws Throwable
    {
        Handle $result = ((EJSWrapper) target).getHandle();
        OutputStream out = handler.createReply();
        Util.writeAbstractObject(out, $result);
        return out;
    }

    /**
     * The primary key is typed only as Object, so it goes out as a CORBA any, which carries its
     * own type code.
     */
    private OutputStream _get_primaryKey(InputStream in, ResponseHandler handler) throws Throwable
    {
        Object $result = ((EJSWrapper) target).getPrimaryKey();
        OutputStream out = handler.createReply();
        Util.writeAny(out, $result);
        return out;
    }

    /**
     * Repository IDs of the interfaces this servant claims, with the business interface first. The
     * ORB compares these strings when a client checks or narrows the object's type.
     */
    private static final String[] _type_ids = { "RMI:com.alvilin.server.ejb.taskservices.TaskServicesInterface:0000000000000000",
        "RMI:javax.ejb.EJBObject:0000000000000000", "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
        "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000" };

    /**
     * Part of the ObjectImpl contract; type checks such as is_a on this servant are answered from
     * these IDs.
     */
    public String[] _ids()
    {
        return _type_ids;
    }

    /**
     * The switch on the name's length narrows the candidates, then equals confirms the exact name.
     * For example, "findTasks" has 9 characters, lands in case 9 and goes to findTasks.
     * "_get_handle" and "isIdentical" both have 11 characters, so case 11 tries each in turn. A
     * name that matches no case breaks out to BAD_OPERATION.
     */
    public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, ResponseHandler handler) throws SystemException
    {
        try
        {
            // If the ORB supplies a stream that is not the CORBA_2_3 subtype, this cast throws
            // ClassCastException, which the catch below reports as an UnknownException. The
            // subtype is needed for read_value with a Class argument.
            InputStream in = (InputStream) _in;
            switch (method.length())
            {
                case 6:
                    if (method.equals("remove")) return remove(in, handler);
                    break;
                case 9:
                    if (method.equals("findTasks")) return findTasks(in, handler);
                    break;
                case 10:
                    if (method.equals("modifyTask")) return modifyTask(in, handler);
                    break;
                // Attribute reads such as getHandle arrive as "_get_" plus the attribute name, not
                // as the Java getter name.
                case 11:
                    if (method.equals("_get_handle")) return _get_handle(in, handler);
                    if (method.equals("isIdentical")) return isIdentical(in, handler);
                    break;
                case 12:
                    if (method.equals("_get_EJBHome")) return _get_EJBHome(in, handler);
                    break;
                case 15:
                    if (method.equals("_get_primaryKey")) return _get_primaryKey(in, handler);
                    break;
                case 28:
                    if (method.equals("deleteAllTasksForTestingOnly")) return deleteAllTasksForTestingOnly(in, handler);
                    break;
                // The three createTasks overloads share one Java name, so the client sends mangled
                // operation names that list every IDL parameter type. Each mangled form maps to
                // its own handler, and the parameter list in the name gives the exact order in
                // which that handler must read its arguments.
                case 610:
                    if (method
                        .equals("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference"))
                        return createTasks(in, handler);
                    break;
                case 711:
                    if (method
                        .equals("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue"))
                        return createTasksWithDueDate(in, handler);
                    break;
                case 742:
                    if (method
                        .equals("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue__org_apache_axiom_om_OMElement"))
                        return createTasksWithDueDateAndElement(in, handler);
                    break;
            }
            // BAD_OPERATION is a SystemException, so the first catch passes it to the ORB
            // unchanged.
            throw new BAD_OPERATION();
        }
        catch (SystemException ex)
        {
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other failure is wrapped, so the client sees it as a CORBA UnknownException.
            // This includes a RuntimeException or Error from the target, and a
            // NoClassDefFoundError from loadClass.
            throw new UnknownException(ex);
        }
    }

    /**
     * Keeps the orb field in step with the delegate. A new delegate supplies its ORB, and a null
     * delegate, as set by deactivate, clears the field, so a second deactivate call does nothing.
     */
    public void _set_delegate(Delegate delegate)
    {
        super._set_delegate(delegate);
        if (delegate != null)
        {
            orb = _orb();
        }
        else
        {
            orb = null;
        }
    }

    /**
     * Resolves a class by name for the lazy Class fields. A missing class becomes a
     * NoClassDefFoundError carrying the original message, which _invoke then reports as an
     * UnknownException.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Class objects for the argument types, shared by every handler. Each is loaded once through
     * loadClass and then reused. stringClass and stringArrayClass serve several arguments within a
     * single call.
     */
    static Class versioningContextClass;

    static Class dependencyPathClass;

    static Class bigDecimalClass;

    static Class snapshotClass;

    static Class stringArrayClass;

    static Class idClass;

    static Class stringClass;

    static Class dueDateSpecificationClass;

    static Class basedReferenceClass;

    static Class mapClass;

    /**
     * Handles the 13-argument createTasks overload. Arguments come off the stream strictly in the
     * order the client wrote them, which matches the parameter order of the target call. Swapping
     * two reads of the same type would not fail: the two Strings or the three BasedReferences
     * would simply go to the wrong parameters.
     */
    private OutputStream createTasks(InputStream in, ResponseHandler handler) throws Throwable
    {
        VersioningContext versioningContext =
            (VersioningContext) in.read_value(versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        DependencyPath dependencyPath =
            (DependencyPath) in.read_value(dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
        BigDecimal decimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        BPDTokenSnapshot snapshot = (BPDTokenSnapshot) in.read_value(snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
        // "[Ljava.lang.String;" is the JVM name of String[], so the whole array arrives as one
        // value rather than element by element.
        String[] strings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        ID objectId = (ID) in.read_value(idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
        String firstString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        String secondString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        BasedReference reference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        // The Map is read through its interface type; the concrete class comes from the type
        // information in the stream.
        Map map = (Map) in.read_value(mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
        String[] otherStrings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        BasedReference firstReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        BasedReference secondReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        List $result = null;
        try
        {
            // Only AlraNoException is turned into a user-exception reply here. Any other exception
            // from the target leaves this method and is handled by _invoke.
            $result = target.createTasks(versioningContext, dependencyPath, decimal, snapshot, strings, objectId, firstString, secondString, reference, map, otherStrings, firstReference, secondReference);
        }
        catch (AlraNoException ex)
        {
            // A user-exception reply starts with the exception's repository ID string, followed by
            // the exception itself as a value. The client reads the ID to choose which Java
            // exception to rethrow.
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
        // The List result is cast to Serializable for write_value, so a result list that is not
        // Serializable fails here with ClassCastException. A null result is written as a null
        // value.
        out.write_value((Serializable) $result, listClass != null ? listClass : (listClass = loadClass("java.util.List")));
        return out;
    }

    /**
     * Used by every handler that returns a List; loaded lazily like the argument classes.
     */
    static Class listClass;

    /**
     * Shared by all handlers that report an AlraNoException to the client.
     */
    static Class alraNoExceptionClass;

    /**
     * Handles the 17-argument overload. Compared with createTasks, it adds a DueDateSpecification
     * after the first String, two boolean flags after the second String array, and a third String
     * at the end. The remaining arguments are read in the same relative order as in createTasks.
     */
    private OutputStream createTasksWithDueDate(InputStream in, ResponseHandler handler) throws Throwable
    {
        VersioningContext versioningContext =
            (VersioningContext) in.read_value(versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        DependencyPath dependencyPath =
            (DependencyPath) in.read_value(dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
        BigDecimal decimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        BPDTokenSnapshot snapshot = (BPDTokenSnapshot) in.read_value(snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
        String[] strings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        ID objectId = (ID) in.read_value(idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
        String firstString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        DueDateSpecification dueDateSpecification =
            (DueDateSpecification) in.read_value(dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
        String secondString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        BasedReference reference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        Map map = (Map) in.read_value(mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
        String[] otherStrings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        // The flags are primitives, so they are read with read_boolean rather than as values. The
        // two reads must stay in this order to line up with the target's parameters.
        boolean firstFlag = in.read_boolean();
        boolean secondFlag = in.read_boolean();
        BasedReference firstReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        BasedReference secondReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        String thirdString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        List $result = null;
        try
        {
            $result = target.createTasks(versioningContext, dependencyPath, decimal, snapshot, strings, objectId, firstString, dueDateSpecification, secondString, reference, map, otherStrings, firstFlag, secondFlag, firstReference, secondReference, thirdString);
        }
        catch (AlraNoException ex)
        {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
        out.write_value((Serializable) $result, listClass != null ? listClass : (listClass = loadClass("java.util.List")));
        return out;
    }

    /**
     * Class for the XML element argument that only the 18-argument overload takes.
     */
    static Class omElementClass;

    /**
     * Reads the same 17 arguments as createTasksWithDueDate, in the same order, then one OMElement
     * value, and calls the 18-argument target overload. Error and result handling are the same as
     * in createTasks.
     */
    private OutputStream createTasksWithDueDateAndElement(InputStream in, ResponseHandler handler) throws Throwable
    {
        VersioningContext versioningContext =
            (VersioningContext) in.read_value(versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        DependencyPath dependencyPath =
            (DependencyPath) in.read_value(dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
        BigDecimal decimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        BPDTokenSnapshot snapshot = (BPDTokenSnapshot) in.read_value(snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
        String[] strings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        ID objectId = (ID) in.read_value(idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
        String firstString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        DueDateSpecification dueDateSpecification =
            (DueDateSpecification) in.read_value(dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
        String secondString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        BasedReference reference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        Map map = (Map) in.read_value(mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
        String[] otherStrings = (String[]) in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        boolean firstFlag = in.read_boolean();
        boolean secondFlag = in.read_boolean();
        BasedReference firstReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        BasedReference secondReference =
            (BasedReference) in.read_value(basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
        String thirdString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        // Read last, matching its position at the end of the mangled operation name.
        OMElement omElement =
            (OMElement) in.read_value(omElementClass != null ? omElementClass : (omElementClass = loadClass("org.apache.axiom.om.OMElement")));
        List $result = null;
        try
        {
            $result =
                target.createTasks(versioningContext, dependencyPath, decimal, snapshot, strings, objectId, firstString, dueDateSpecification, secondString, reference, map, otherStrings, firstFlag, secondFlag, firstReference, secondReference, thirdString, omElement);
        }
        catch (AlraNoException ex)
        {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
        out.write_value((Serializable) $result, listClass != null ? listClass : (listClass = loadClass("java.util.List")));
        return out;
    }

    /**
     * Detaches this servant from the ORB. disconnect stops the ORB from routing requests here, and
     * clearing the delegate also nulls orb through _set_delegate. When no ORB is held, the call
     * does nothing.
     */
    public void deactivate()
    {
        if (orb != null)
        {
            orb.disconnect(this);
            _set_delegate(null);
        }
    }

    /**
     * Takes no arguments and returns nothing, so success is an empty normal reply. An
     * AlraNoException becomes a user-exception reply, as in createTasks.
     */
    private OutputStream deleteAllTasksForTestingOnly(InputStream in, ResponseHandler handler) throws Throwable
    {
        try
        {
            target.deleteAllTasksForTestingOnly();
        }
        catch (AlraNoException ex)
        {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        OutputStream out = handler.createReply();
        return out;
    }

    /**
     * Class for the single TaskFilter value read by findTasks.
     */
    static Class taskFilterClass;

    /**
     * The one TaskFilter argument is read as a value type from this package; the result list and
     * any AlraNoException are written back as in createTasks.
     */
    private OutputStream findTasks(InputStream in, ResponseHandler handler) throws Throwable
    {
        TaskFilter taskFilter =
            (TaskFilter) in.read_value(taskFilterClass != null ? taskFilterClass : (taskFilterClass = loadClass("com.alvilin.server.ejb.taskservices.TaskFilter")));
        List $result = null;
        try
        {
            $result = target.findTasks(taskFilter);
        }
        catch (AlraNoException ex)
        {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
        out.write_value((Serializable) $result, listClass != null ? listClass : (listClass = loadClass("java.util.List")));
        return out;
    }

    /**
     * Returns whatever setTarget stored, or null before it has run.
     */
    public Remote getTarget()
    {
        return target;
    }

    /**
     * The argument is an object reference, not a value, so it is read with read_Object and the
     * EJBObject class. The container wrapper then decides whether it denotes the same bean.
     */
    private OutputStream isIdentical(InputStream in, ResponseHandler handler) throws Throwable
    {
        EJBObject ejbObject = (EJBObject) in.read_Object(ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject")));
        boolean $result = ((EJSWrapper) target).isIdentical(ejbObject);
        OutputStream out = handler.createReply();
        out.write_boolean($result);
        return out;
    }

    /**
     * Reads nine arguments in the exact order of the target's parameters: two BigDecimals, an ID,
     * a BigDecimal, a String, a DueDateSpecification, a BigDecimal and two Strings. Four of them
     * are BigDecimals and three are Strings, so the stream cannot notice a misordered read; it
     * would just pass values to the wrong parameters.
     */
    private OutputStream modifyTask(InputStream in, ResponseHandler handler) throws Throwable
    {
        BigDecimal firstDecimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        BigDecimal secondDecimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        ID objectId = (ID) in.read_value(idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
        BigDecimal thirdDecimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        String firstString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        DueDateSpecification dueDateSpecification =
            (DueDateSpecification) in.read_value(dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
        BigDecimal fourthDecimal = (BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
        String secondString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        String thirdString = (String) in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        try
        {
            target.modifyTask(firstDecimal, secondDecimal, objectId, thirdDecimal, firstString, dueDateSpecification, fourthDecimal, secondString, thirdString);
        }
        catch (AlraNoException ex)
        {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out;
        }
        // The result is void, so the normal reply has an empty body.
        OutputStream out = handler.createReply();
        return out;
    }

    /**
     * Asks the current delegate each time instead of using the cached orb field. With no delegate
     * set, ObjectImpl throws BAD_OPERATION.
     */
    public ORB orb()
    {
        return _orb();
    }

    /**
     * Connects this servant to the given ORB. The parameter shadows the orb field, which this
     * method does not assign itself.
     */
    public void orb(ORB orb)
    {
        orb.connect(this);
    }

    private OutputStream remove(InputStream in, ResponseHandler handler) throws Throwable
    {
        // remove is an EJBObject method, so it goes to the container wrapper rather than to the
        // business interface. A RemoveException is sent back as a user exception under its own
        // repository ID, the same way the other handlers report AlraNoException.
        try
        {
            ((EJSWrapper) target).remove();
        }
        catch (RemoveException ex)
        {
            String id = "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
            out.write_string(id);
            out.write_value(ex, removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
            return out;
        }
        OutputStream out = handler.createReply();
        return out;
    }

    /**
     * Any Remote that is not an EJSRemoteStatelessTaskServices_268e2251 fails this cast with
     * ClassCastException, and the previous target is then kept.
     */
    public void setTarget(Remote target)
    {
        this.target = (EJSRemoteStatelessTaskServices_268e2251) target;
    }

    /**
     * The Tie is itself the CORBA object, so it returns itself.
     */
    public org.omg.CORBA.Object thisObject()
    {
        return this;
    }
}

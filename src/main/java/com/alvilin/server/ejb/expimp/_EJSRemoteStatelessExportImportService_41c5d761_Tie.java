/*
 * Serves CORBA requests for an export and import bean. Each call's arguments are read from the
 * request stream, the matching method is called on the target set through setTarget, and either a
 * normal reply or an exception reply is written. _invoke picks the handler from the operation
 * name, and each handler reads its parameters in a fixed order, calls target and marshals the
 * result. The orb field follows the delegate installed through _set_delegate, so orb(ORB) connects
 * the object and deactivate tears it down. Class objects needed for value marshalling are cached
 * in static fields and filled on first use through loadClass.
 */
package com.alvilin.server.ejb.expimp;

import com.ibm.ejs.container.EJSWrapper;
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
import java.rmi.Remote;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.ObjectImpl;

/**
 * Server-side tie that turns incoming operations into calls on one bean object; it is the CORBA
 * object itself, since thisObject returns this.
 */
public class _EJSRemoteStatelessExportImportService_41c5d761_Tie extends ObjectImpl implements Tie {
    /**
     * Bean object that every handler calls. It is null until setTarget runs, so a request arriving
     * earlier fails with NullPointerException, which _invoke reports as UnknownException.
     */
    private EJSRemoteStatelessExportImportService_41c5d761 target = null;
    /**
     * ORB this object is connected to, or null while no delegate is installed; only _set_delegate
     * writes it.
     */
    private ORB orb = null;
    /**
     * Repository IDs returned by _ids, with the bean's remote interface first, followed by the
     * other remote types the object answers to.
     */
    private static final String[] _type_ids = {"RMI:com.alvilin.server.ejb.expimp.ExportImportServiceInterface:0000000000000000", "RMI:javax.ejb.EJBObject:0000000000000000", "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000", "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000"};
    
    public void setTarget(Remote target) {
        // The cast accepts only that bean class; passing any other Remote throws
        // ClassCastException here, and target keeps its previous value.
        this.target = (EJSRemoteStatelessExportImportService_41c5d761) target;
    }
    
    public Remote getTarget() {
        return target;
    }
    
    public org.omg.CORBA.Object thisObject() {
        return this;
    }
    
    /**
     * Does nothing when no ORB is recorded. Otherwise it disconnects first and then clears the
     * delegate, and that step also nulls orb through _set_delegate.
     */
    public void deactivate() {
        if (orb != null) {
            orb.disconnect(this);
            _set_delegate(null);
        }
    }
    
    /**
     * Reads the ORB from the current delegate rather than from the cached field.
     */
    public ORB orb() {
        return _orb();
    }
    
    /**
     * The field is not assigned here; it is recorded once a delegate is installed and passes
     * through _set_delegate.
     */
    public void orb(ORB orb) {
        orb.connect(this);
    }
    
    /**
     * Keeps orb in step with the delegate: a non-null delegate records its ORB, and null clears
     * it, so deactivate knows whether there is anything to disconnect.
     */
    public void _set_delegate(Delegate delegate) {
        super._set_delegate(delegate);
        if (delegate != null) {
            orb = _orb();
        } else {
            orb = null;
        }
    }
    
    public String[] _ids() {
        return _type_ids;
    }
    
    /**
     * Serves reads of the EJBHome attribute. The request carries no arguments, so in is not read,
     * and the home is marshalled as a remote object reference.
     */
    private OutputStream _get_EJBHome(InputStream in,ResponseHandler handler)
    throws Throwable
    {
        // This cast relies on the target bean also being an EJSWrapper; the same holds in every
        // handler for the standard EJBObject operations.
        EJSWrapper wrapper  = (EJSWrapper) target;
        EJBHome result = wrapper.getEJBHome();
        
        OutputStream out = handler.createReply();
        Util.writeRemoteObject(out,result);
        return out;
    }
    
    /**
     * Serves reads of the handle attribute. The Handle is written with writeAbstractObject, so it
     * may travel as a reference or as a value.
     */
    private OutputStream _get_handle(InputStream in,ResponseHandler handler)
    throws Throwable
    {
        EJSWrapper wrapper  = (EJSWrapper) target;
        Handle result = wrapper.getHandle();
        
        OutputStream out = handler.createReply();
        Util.writeAbstractObject(out,result);
        return out;
    }
    
    /**
     * Serves reads of the primaryKey attribute; writeAny carries the key with its type, since its
     * class is not fixed.
     */
    private OutputStream _get_primaryKey(InputStream in,ResponseHandler handler)
    throws Throwable
    {
        EJSWrapper wrapper  = (EJSWrapper) target;
        Object result = wrapper.getPrimaryKey();
        
        OutputStream out = handler.createReply();
        Util.writeAny(out,result);
        return out;
    }
    
    /**
     * Dispatches one request by operation name. A name that matches no handler, including one
     * whose first character has no case, ends in BAD_OPERATION. CORBA system exceptions pass
     * through unchanged, and any other Throwable, such as a bean runtime exception or a
     * NoClassDefFoundError from loadClass, is wrapped in UnknownException.
     */
    public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in, ResponseHandler handler)
    throws SystemException {
        try {
            // Handlers need the CORBA 2.3 stream because read_value is defined there; the ORB is
            // expected to supply that stream type.
            InputStream orbIn = (InputStream)in;
            // The first character narrows the choice before the full string comparisons. For
            // example, "import60Model" lands in case 'i', fails the isIdentical and importModel
            // checks, and matches the third test.
            switch (method.charAt(0)) {
                case 'r':
                    if (method.equals("remove")) {
                        return remove(orbIn,handler);
                    }
                    break;
                case 'i':
                    if (method.equals("isIdentical")) {
                        return isIdentical(orbIn,handler);
                    }
                    
                    if (method.equals("importModel")) {
                        return importModel(orbIn,handler);
                    }
                    
                    if (method.equals("import60Model")) {
                        return import60Model(orbIn,handler);
                    }
                    break;
                case 'g':
                    if (method.equals("getNamesForType")) {
                        return getNamesForType(orbIn,handler);
                    }
                    
                    if (method.equals("getExternalIdsForType")) {
                        return getExternalIdsForType(orbIn,handler);
                    }
                    break;
                case 'f':
                    if (method.equals("findExportDependencies")) {
                        return findExportDependencies(orbIn,handler);
                    }
                    break;
                case 'e':
                    if (method.equals("export")) {
                        return export(orbIn,handler);
                    }
                    
                    if (method.equals("exportWithDependencies")) {
                        return exportWithDependencies(orbIn,handler);
                    }
                    break;
                case 's':
                    if (method.equals("sendStatusReport")) {
                        return sendStatusReport(orbIn,handler);
                    }
                    break;
                case 'b':
                    if (method.equals("basicReport")) {
                        return basicReport(orbIn,handler);
                    }
                    break;
                // Attribute reads use the _get_ prefix. A name starting with '_' that matches none
                // of the three breaks out and reaches BAD_OPERATION.
                case '_':
                    if (method.equals("_get_primaryKey")) {
                        return _get_primaryKey(orbIn,handler);
                    } else {
                        if (method.equals("_get_handle")) {
                            return _get_handle(orbIn,handler);
                        }
                        if (method.equals("_get_EJBHome")) {
                            return _get_EJBHome(orbIn,handler);
                        }
                        break;
                    }
            }
            // Reached only through a break, that is, when no handler matched.
            throw new BAD_OPERATION();
        }
        catch (SystemException ex) {
            // Kept separate so BAD_OPERATION and other system exceptions are not wrapped by the
            // catch below.
            throw ex;
        }
        catch (Throwable ex) {
            throw new UnknownException(ex);
        }
    }
    
    /**
     * Reads a VersioningContext and a List in that order, which must match the order the client
     * wrote them, then returns the bean's List.
     */
    private OutputStream basicReport(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        List exportInfoList;
        List result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        // A value of another class in the stream fails this cast with ClassCastException; a null
        // value passes through to the bean unchanged.
        versioningContext = (VersioningContext)temp;
        // exportInfoList parameter in
        temp = in.read_value((listClass != null)?listClass:(listClass = loadClass("java.util.List")));
        exportInfoList = (List)temp;
        
        // Only AlraNoException becomes a declared user exception. Anything else thrown by the
        // bean propagates to _invoke and reaches the client as UnknownException.
        try {
            result = target.basicReport(versioningContext,exportInfoList);

        }
        catch (AlraNoException ex) {
            // The exception reply starts with this repository ID so the client can pick the
            // exception type before reading the value that follows.
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            // An exception reply replaces the normal one; the handler returns at once, so no
            // result is written.
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        // A normal reply is created only after the bean call returns, so a failed call never
        // leaves a half-written success reply.
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value((Serializable)result,(listClass != null)?listClass:(listClass = loadClass("java.util.List")));
        
        return _out;
        
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an Error. That surfaces through _invoke as
     * UnknownException instead of being reported as a declared exception.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Reads a VersioningContext and an ExportInfo, calls export on the bean and marshals the
     * ExportResult as a value.
     */
    private OutputStream export(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        ExportInfo exportInfo;
        ExportResult result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        versioningContext = (VersioningContext)temp;
        // exportInfo parameter in
        temp = in.read_value((exportInfoClass != null)?exportInfoClass:(exportInfoClass = loadClass("com.alvilin.expimp.ExportInfo")));
        exportInfo = (ExportInfo)temp;
        
        try {
            result = target.export(versioningContext,exportInfo);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value(result,(exportResultClass != null)?exportResultClass:(exportResultClass = loadClass("com.alvilin.expimp.ExportResult")));
        
        return _out;
        
    }
    
    /**
     * Unlike the other export calls, this one takes no versioning context; it reads a
     * PackageDescriptor and then a Collection, and returns an ExportImportPackage.
     */
    private OutputStream exportWithDependencies(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        PackageDescriptor desc;
        Collection exportInfoList;
        ExportImportPackage result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // desc parameter in
        temp = in.read_value((packageDescriptorClass != null)?packageDescriptorClass:(packageDescriptorClass = loadClass("com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor")));
        desc = (PackageDescriptor)temp;
        // exportInfoList parameter in
        temp = in.read_value((collectionClass != null)?collectionClass:(collectionClass = loadClass("java.util.Collection")));
        exportInfoList = (Collection)temp;
        
        try {
            result = target.exportWithDependencies(desc,exportInfoList);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value(result,(exportImportPackageClass != null)?exportImportPackageClass:(exportImportPackageClass = loadClass("com.alvilin.expimp.pack.ExportImportPackage")));
        
        return _out;
        
    }
    
    /**
     * Reads the same two arguments as export but returns an ExportInfo, marshalled with the same
     * cached class used to read the argument.
     */
    private OutputStream findExportDependencies(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        ExportInfo exportInfo;
        ExportInfo result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        versioningContext = (VersioningContext)temp;
        // exportInfo parameter in
        temp = in.read_value((exportInfoClass != null)?exportInfoClass:(exportInfoClass = loadClass("com.alvilin.expimp.ExportInfo")));
        exportInfo = (ExportInfo)temp;
        
        try {
            result = target.findExportDependencies(versioningContext,exportInfo);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value(result,(exportInfoClass != null)?exportInfoClass:(exportInfoClass = loadClass("com.alvilin.expimp.ExportInfo")));
        
        return _out;
        
    }
    
    /**
     * Reads a VersioningContext and a POType and returns the bean's Set. The Serializable cast
     * fails with ClassCastException, reported as UnknownException, if the set's class does not
     * implement Serializable.
     */
    private OutputStream getExternalIdsForType(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        POType typeType;
        Set result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        versioningContext = (VersioningContext)temp;
        // typeType parameter in
        temp = in.read_value((poTypeClass != null)?poTypeClass:(poTypeClass = loadClass("com.alvilin.client.persistence.common.POType")));
        typeType = (POType)temp;
        
        try {
            result = target.getExternalIdsForType(versioningContext,typeType);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value((Serializable)result,(setClass != null)?setClass:(setClass = loadClass("java.util.Set")));
        
        return _out;
        
    }
    
    /**
     * Same argument order and marshalling as getExternalIdsForType; only the bean method called
     * differs.
     */
    private OutputStream getNamesForType(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        POType typeType;
        Set result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        versioningContext = (VersioningContext)temp;
        // typeType parameter in
        temp = in.read_value((poTypeClass != null)?poTypeClass:(poTypeClass = loadClass("com.alvilin.client.persistence.common.POType")));
        typeType = (POType)temp;
        
        try {
            result = target.getNamesForType(versioningContext,typeType);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value((Serializable)result,(setClass != null)?setClass:(setClass = loadClass("java.util.Set")));
        
        return _out;
        
    }
    
    /**
     * Reads BranchCreationDetails and then the model name as a String value, so a null name can be
     * sent. The VersioningContext it returns is written with the same cached class that other
     * handlers use to read one.
     */
    private OutputStream import60Model(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        BranchCreationDetails branchCreationDetails;
        String modelName;
        VersioningContext result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // branchCreationDetails parameter in
        temp = in.read_value((branchCreationDetailsClass != null)?branchCreationDetailsClass:(branchCreationDetailsClass = loadClass("com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails")));
        branchCreationDetails = (BranchCreationDetails)temp;
        // modelName parameter in
        temp = in.read_value((stringClass != null)?stringClass:(stringClass = loadClass("java.lang.String")));
        modelName = (String)temp;
        
        try {
            result = target.import60Model(branchCreationDetails,modelName);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value(result,(versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        
        return _out;
        
    }
    
    /**
     * Reads a VersioningContext and a TWImportInfo and returns the bean's ImportResult by value.
     */
    private OutputStream importModel(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        VersioningContext versioningContext;
        TWImportInfo importInfo;
        ImportResult result;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // versioningContext parameter in
        temp = in.read_value((versioningContextClass != null)?versioningContextClass:(versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
        versioningContext = (VersioningContext)temp;
        // importInfo parameter in
        temp = in.read_value((twImportInfoClass != null)?twImportInfoClass:(twImportInfoClass = loadClass("com.alvilin.expimp.TWImportInfo")));
        importInfo = (TWImportInfo)temp;
        
        try {
            result = target.importModel(versioningContext,importInfo);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
        // result return
        _out.write_value(result,(importResultClass != null)?importResultClass:(importResultClass = loadClass("com.alvilin.expimp.ImportResult")));
        
        return _out;
        
    }
    
    /**
     * Standard EJBObject comparison with no declared exception, so every failure leaves through
     * _invoke. The argument is read as an object reference, not as a value.
     */
    private OutputStream isIdentical(InputStream in,ResponseHandler handler)
    throws Throwable {
        EJBObject ejbObject;
        boolean result;
        OutputStream out;
        
        // ejbObject parameter in
        ejbObject = (EJBObject)in.read_Object((ejbObjectClass != null)?ejbObjectClass:(ejbObjectClass = loadClass("javax.ejb.EJBObject")));
        
        EJSWrapper wrapper = (EJSWrapper) target;
        // The wrapper decides identity. The boolean is the whole reply body.
        result = wrapper.isIdentical(ejbObject);
        
        out = handler.createReply();
        // result return
        out.write_boolean(result);
        
        return out;
        
    }
    
    /**
     * Standard EJBObject removal, which takes no arguments. Only RemoveException gets its own
     * reply type, under its javax.ejb repository ID.
     */
    private OutputStream remove(InputStream in,ResponseHandler handler)
    throws Throwable {
        OutputStream out;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        try {
            EJSWrapper wrapper = (EJSWrapper) target;
            wrapper.remove();
            
        }
        catch (RemoveException ex) {
            String _id = "IDL:javax/ejb/RemoveEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(removeExceptionClass != null)?removeExceptionClass:(removeExceptionClass = loadClass("javax.ejb.RemoveException")));
            
            return _out;
        }
        
        // On success the reply has an empty body.
        out = handler.createReply();
        
        return out;
        
    }
    
    /**
     * Nothing is returned, so a successful call produces an empty reply. Failures are reported
     * only through the AlraNoException reply.
     */
    private OutputStream sendStatusReport(InputStream in,ResponseHandler handler)
    throws Throwable {
        Object temp;
        StatusObject statusObj;
        OutputStream out;
        org.omg.CORBA_2_3.portable.OutputStream _out;
        
        // statusObj parameter in
        temp = in.read_value((statusObjectClass != null)?statusObjectClass:(statusObjectClass = loadClass("com.alvilin.expimp.status.StatusObject")));
        // The status object arrives by value, so the bean works on a copy of the client's object.
        statusObj = (StatusObject)temp;
        
        try {
            // A runtime exception from the bean skips the catch below and reaches the client as
            // UnknownException.
            target.sendStatusReport(statusObj);

        }
        catch (AlraNoException ex) {
            String _id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            _out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createExceptionReply();
            _out.write_string(_id);
            _out.write_value((Serializable)ex,(alraNoExceptionClass != null)?alraNoExceptionClass:(alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            
            return _out;
        }
        
        out = handler.createReply();
        
        return out;
        
    }
    
    /**
     * Class caches for value marshalling, each null until a handler first needs it and then filled
     * through loadClass by the ternary at that call site. They are static, so every tie instance
     * shares them, and a set of class names is resolved once no matter how many requests arrive.
     */
    static Class removeExceptionClass;
    static Class ejbObjectClass;
    static Class versioningContextClass;
    static Class twImportInfoClass;
    static Class alraNoExceptionClass;
    static Class importResultClass;
    static Class branchCreationDetailsClass;
    /**
     * Holds the String class used to read the model name argument of import60Model as a value.
     */
    static Class stringClass;
    static Class exportInfoClass;
    static Class exportResultClass;
    static Class poTypeClass;
    static Class setClass;
    /**
     * Shared by basicReport for both its List argument and its List result.
     */
    static Class listClass;
    static Class statusObjectClass;
    /**
     * Read for exportWithDependencies only, as its first argument.
     */
    static Class packageDescriptorClass;
    static Class collectionClass;
    /**
     * Holds the class of the package value that exportWithDependencies writes in its reply.
     */
    static Class exportImportPackageClass;
}

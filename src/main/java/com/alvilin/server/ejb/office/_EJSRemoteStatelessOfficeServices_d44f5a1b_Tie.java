/*
 * Serves remote calls for one office-services bean over CORBA. The ORB hands each request to
 * _invoke, which picks a private handler by operation name. That handler reads the arguments from
 * the request stream in a fixed order, calls the bound target, and writes either a normal reply or
 * an exception reply. The target must be set through setTarget before requests arrive: the
 * EJB-object handlers (home, handle, primary key, identity, remove) reach it through an EJSWrapper
 * cast, and the office operations reach it through its own type. Class objects needed for value
 * marshalling are resolved lazily into shared static fields by loadClass, and the orb field
 * follows the current delegate through _set_delegate, which deactivate relies on.
 */
package com.alvilin.server.ejb.office;

import com.ibm.ejs.container.EJSWrapper;

import java.io.Serializable;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.ObjectImpl;

/**
 * Acts both as the CORBA object, through ObjectImpl, and as the Tie that forwards each decoded
 * request to the servant held in target; one instance holds one target at a time.
 */
public class _EJSRemoteStatelessOfficeServices_d44f5a1b_Tie extends ObjectImpl implements Tie {

   /**
    * Bound by setTarget and null until then, so a request that arrives first fails with a
    * NullPointerException once a handler calls the target, and _invoke then turns that into an
    * UnknownException.
    */
   private EJSRemoteStatelessOfficeServices_d44f5a1b target = null;

   /**
    * Mirror of the delegate's ORB, kept up to date only by _set_delegate; it is null while the tie
    * is not connected, which is exactly the case deactivate tests for.
    */
   private ORB orb = null;

   /**
    * Repository ids the tie answers to, with the office interface first and the inherited
    * interfaces after it; _ids returns this same array on every call, so callers must not modify
    * it.
    */
   private static final String[] _type_ids = {
      "RMI:com.alvilin.server.ejb.office.OfficeServices:0000000000000000",
      "RMI:javax.ejb.EJBObject:0000000000000000", 
      "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
      "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000"
   };

   public void setTarget(java.rmi.Remote target) {
     // The cast throws ClassCastException for any other Remote type, so only the matching servant
     // class can be bound here.
     this.target = (EJSRemoteStatelessOfficeServices_d44f5a1b) target;
   }

   public java.rmi.Remote getTarget() {
     // Returns null until setTarget has run.
     return target;
   }

   public org.omg.CORBA.Object thisObject() {
     // The tie is itself the CORBA object, so no separate object is created.
     return this;
   }

   public void deactivate() {
     // Skipped when not connected. Disconnect comes before the delegate is cleared, and clearing
     // it makes _set_delegate reset orb to null, so a second deactivate does nothing.
     if (orb!=null) {
      orb.disconnect(this);
      _set_delegate(null);
     }
   }

   public ORB orb() {
     return _orb();
   }

   public void orb(ORB orb) {
     // Does not assign the orb field itself; that field changes only when the delegate is set
     // through _set_delegate.
     orb.connect(this);
   }


   public String[] _ids() {
     return _type_ids;
   }

   /**
    * Class objects for value marshalling, each filled on first use by the inline pattern of
    * returning the field if set or else storing the result of loadClass. They are static, so every
    * tie instance shares them, and one field serves several handlers: stringClass and
    * bigDecimalClass are read in most office operations.
    */
   static Class ejbObjectClass;
   static Class idClass;
   static Class infoPathFormClass;
   static Class infoPathFormDataClass;
   static Class clientInfoClass;
   static Class stringClass;
   static Class infoPathLaunchDataClass;
   static Class alraNoExceptionClass;
   static Class referenceClass;
   static Class versioningContextClass;
   static Class bigDecimalClass;
   static Class byteArrayClass;
   static Class removeExceptionClass;
   
   private Serializable castArray(Object o) {
        
      // A byte array is already Serializable, as every Java array is, so this cast only changes
      // the static type so the array can be handed to write_value.
      return (Serializable) o;
   }
       
      
   /**
    * Method:   _get_EJBHome
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream _get_EJBHome(InputStream in, ResponseHandler handler) throws Throwable {
       // class javax.ejb.EJBHome
       javax.ejb.EJBHome __result = ((EJSWrapper) target).getEJBHome();       
       // The reply is created only after the target call returns, so an exception from getEJBHome
       // propagates to _invoke before any reply has been started.
       OutputStream out = handler.createReply();
       // The home is sent as an object reference, not as a copy of the home object.
       javax.rmi.CORBA.Util.writeRemoteObject(out, __result);
       return out;
   }

   /**
    * Method:   _get_handle
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream _get_handle(InputStream in, ResponseHandler handler) throws Throwable {
       // class javax.ejb.Handle
       javax.ejb.Handle __result = ((EJSWrapper) target).getHandle();       
       OutputStream out = handler.createReply();
       // The handle goes out through writeAbstractObject, which lets the stream choose between a
       // reference form and a value form depending on the handle's runtime type.
       javax.rmi.CORBA.Util.writeAbstractObject(out, __result);
       return out;
   }

   /**
    * Method:   _get_primaryKey
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream _get_primaryKey(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.lang.Object
       java.lang.Object __result = ((EJSWrapper) target).getPrimaryKey();       
       OutputStream out = handler.createReply();
       // The primary key has no fixed static type, so it is sent as a CORBA any that carries its
       // own type information.
       javax.rmi.CORBA.Util.writeAny(out, __result);
       return out;
   }

   /**
    * Method:   isIdentical
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream isIdentical(InputStream in, ResponseHandler handler) throws Throwable {
       // class javax.ejb.EJBObject
       javax.ejb.EJBObject __arg0 = (javax.ejb.EJBObject)  in.read_Object(ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject")));
       // The argument was read with read_Object as a reference to another EJB object before this
       // comparison; the boolean result is then written as a plain primitive, not as a value.
       boolean __result = ((EJSWrapper) target).isIdentical(__arg0);       
       OutputStream out = handler.createReply();
       out.write_boolean(__result);
       return out;
   }

   /**
    * Method:   remove
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream remove(InputStream in, ResponseHandler handler) throws Throwable {
       // Only RemoveException becomes an exception reply here; any other failure from remove
       // propagates to _invoke.
       try{
           ((EJSWrapper) target).remove();       
       }catch(javax.ejb.RemoveException ex){
           // The repository id is written ahead of the exception value so the client can choose
           // which exception to unmarshal before reading it; the id string and the class passed to
           // write_value must describe the same exception.
           String _id        = "IDL:javax/ejb/RemoveEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
           return out;
       }
       // remove returns nothing, so a successful call gets a reply with an empty body.
       OutputStream out = handler.createReply();
       return out;
   }

   /**
    * Method:   startProcessWithInfoPathForm
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream startProcessWithInfoPathForm(InputStream in, ResponseHandler handler) throws Throwable {
       // class com.alvilin.client.persistence.common.versioning.VersioningContext
       com.alvilin.client.persistence.common.versioning.VersioningContext __arg0 = (com.alvilin.client.persistence.common.versioning.VersioningContext)in.read_value(versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
       // class com.alvilin.client.persistence.common.Reference
       com.alvilin.client.persistence.common.Reference __arg1 = (com.alvilin.client.persistence.common.Reference)in.read_value(referenceClass != null ? referenceClass : (referenceClass = loadClass("com.alvilin.client.persistence.common.Reference")));
       // class com.alvilin.client.persistence.common.Reference
       com.alvilin.client.persistence.common.Reference __arg2 = (com.alvilin.client.persistence.common.Reference)in.read_value(referenceClass != null ? referenceClass : (referenceClass = loadClass("com.alvilin.client.persistence.common.Reference")));
       // class java.lang.String
       java.lang.String __arg3 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class com.alvilin.server.ejb.externalclient.ClientInfo
       com.alvilin.server.ejb.externalclient.ClientInfo __arg4 = (com.alvilin.server.ejb.externalclient.ClientInfo)in.read_value(clientInfoClass != null ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
       // All five arguments are read before the try, in the order the client wrote them; reading
       // one out of order would misalign every later read. A failure while reading is not turned
       // into an exception reply but goes to _invoke.
       try{
           // The BigDecimal result is marshalled as a value after the reply is created, so nothing
           // is written if the target throws.
           java.math.BigDecimal __result = target.startProcessWithInfoPathForm(__arg0, __arg1, __arg2, __arg3, __arg4);       
           org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
           out.write_value((Serializable)__result, bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
           return out;  // normal case, return
       }catch(com.alvilin.core.AlraNoException ex){
           // Only AlraNoException is mapped here, using the same id-then-value layout as remove;
           // any other exception from the target travels up to _invoke.
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
   }

   /**
    * Method:   getInfoPathLaunchData
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream getInfoPathLaunchData(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.math.BigDecimal
       java.math.BigDecimal __arg0 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class com.alvilin.client.persistence.common.ID
       com.alvilin.client.persistence.common.ID __arg1 = (com.alvilin.client.persistence.common.ID)in.read_value(idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
       // class com.alvilin.server.ejb.externalclient.ClientInfo
       com.alvilin.server.ejb.externalclient.ClientInfo __arg2 = (com.alvilin.server.ejb.externalclient.ClientInfo)in.read_value(clientInfoClass != null ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
       // Reads a BigDecimal, an ID and a ClientInfo, in that order, before calling the target; the
       // launch data then goes back as a value.
       try{
           com.alvilin.server.ejb.office.InfoPathLaunchData __result = target.getInfoPathLaunchData(__arg0, __arg1, __arg2);       
           org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
           out.write_value((Serializable)__result, infoPathLaunchDataClass != null ? infoPathLaunchDataClass : (infoPathLaunchDataClass = loadClass("com.alvilin.server.ejb.office.InfoPathLaunchData")));
           return out;  // normal case, return
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
   }

   /**
    * Method:   submitInfoPathForm
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream submitInfoPathForm(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.math.BigDecimal
       java.math.BigDecimal __arg0 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg1 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.lang.String
       java.lang.String __arg2 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class com.alvilin.server.ejb.externalclient.ClientInfo
       com.alvilin.server.ejb.externalclient.ClientInfo __arg3 = (com.alvilin.server.ejb.externalclient.ClientInfo)in.read_value(clientInfoClass != null ? clientInfoClass : (clientInfoClass = loadClass("com.alvilin.server.ejb.externalclient.ClientInfo")));
       // The call has no result, so the empty reply at the end is reached only when the target
       // returns normally.
       try{
           target.submitInfoPathForm(__arg0, __arg1, __arg2, __arg3);       
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
       // Never reached after an AlraNoException, because the catch has already returned its
       // exception reply.
       OutputStream out = handler.createReply();
       return out;
   }

   /**
    * Method:   importInfoPathForm
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream importInfoPathForm(InputStream in, ResponseHandler handler) throws Throwable {
       // class com.alvilin.client.persistence.InfoPathForm
       com.alvilin.client.persistence.InfoPathForm __arg0 = (com.alvilin.client.persistence.InfoPathForm)in.read_value(infoPathFormClass != null ? infoPathFormClass : (infoPathFormClass = loadClass("com.alvilin.client.persistence.InfoPathForm")));
       // class com.alvilin.office.infopath.InfoPathFormData
       com.alvilin.office.infopath.InfoPathFormData __arg1 = (com.alvilin.office.infopath.InfoPathFormData)in.read_value(infoPathFormDataClass != null ? infoPathFormDataClass : (infoPathFormDataClass = loadClass("com.alvilin.office.infopath.InfoPathFormData")));
       // infoPathFormClass serves both the incoming form argument and the returned form, so
       // whichever use comes first loads it.
       try{
           com.alvilin.client.persistence.InfoPathForm __result = target.importInfoPathForm(__arg0, __arg1);       
           org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
           out.write_value((Serializable)__result, infoPathFormClass != null ? infoPathFormClass : (infoPathFormClass = loadClass("com.alvilin.client.persistence.InfoPathForm")));
           return out;  // normal case, return
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
   }

   /**
    * Method:   prepareDocumentData
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream prepareDocumentData(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.math.BigDecimal
       java.math.BigDecimal __arg0 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg1 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.lang.String
       java.lang.String __arg2 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg3 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg4 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg5 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // Six arguments are read beforehand: two BigDecimals followed by four strings.
       try{
           byte[] __result = target.prepareDocumentData(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5);       
           org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) handler.createReply();
           // The byte[] result goes through castArray and is described by the array class loaded
           // by the name "[B", the JVM's name for byte[].
           out.write_value(castArray(__result), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")));
           return out;  // normal case, return
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
   }

   /**
    * Method:   startSharePointDiscussionThread
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream startSharePointDiscussionThread(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.lang.String
       java.lang.String __arg0 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg1 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg2 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg3 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.lang.String
       java.lang.String __arg4 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg5 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg6 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg7 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // Eight arguments were read as values in the order string, string, BigDecimal, BigDecimal,
       // then four strings; a client writing a different order would misalign them.
       try{
           target.startSharePointDiscussionThread(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5, __arg6, __arg7);       
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
       OutputStream out = handler.createReply();
       return out;
   }

   /**
    * Method:   replyToSharePointDiscussionThread
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream replyToSharePointDiscussionThread(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.lang.String
       java.lang.String __arg0 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg1 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg2 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.lang.String
       java.lang.String __arg3 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg4 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg5 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // Six arguments were read, with a single BigDecimal in third place among five strings.
       try{
           target.replyToSharePointDiscussionThread(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5);       
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
       OutputStream out = handler.createReply();
       return out;
   }

   /**
    * Method:   createProcessInstanceSharePointSite
    * Arg Type: org.omg.CORBA_2_3.portable.InputStream
    */
   private OutputStream createProcessInstanceSharePointSite(InputStream in, ResponseHandler handler) throws Throwable {
       // class java.lang.String
       java.lang.String __arg0 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg1 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.math.BigDecimal
       java.math.BigDecimal __arg2 = (java.math.BigDecimal)in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
       // class java.lang.String
       java.lang.String __arg3 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // boolean
       boolean __arg4 = in.read_boolean();
       // class java.lang.String
       java.lang.String __arg5 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg6 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg7 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg8 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // class java.lang.String
       java.lang.String __arg9 = (java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
       // int
       int __arg10 = in.read_long();
       // Eleven arguments were read. The two primitives are read directly rather than as values:
       // the boolean fifth with read_boolean and the int last with read_long, since a CORBA long
       // is 32 bits and maps to a Java int.
       try{
           target.createProcessInstanceSharePointSite(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5, __arg6, __arg7, __arg8, __arg9, __arg10);       
       }catch(com.alvilin.core.AlraNoException ex){
           String _id        = "IDL:com/alvilin/core/AlraNoEx:1.0";
           org.omg.CORBA_2_3.portable.OutputStream out   = (org.omg.CORBA_2_3.portable.OutputStream) handler.createExceptionReply();
           out.write_string(_id);
           out.write_value((Serializable)ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
           return out;
       }
       // Reached only when the target returns normally.
       OutputStream out = handler.createReply();
       return out;
   }

 /**
  * Entry point for every request: it returns the reply stream built by the matching handler, or
  * throws a CORBA system exception.
  */
 public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, ResponseHandler handler) throws SystemException {
     try {

        // Operations are dispatched by the length of their name
        
       InputStream in = (InputStream) _in;

       // Name length narrows the candidates before the exact equals check. For example,
       // "isIdentical" has 11 characters and lands in case 11, where equals tells it apart from
       // "_get_handle". A new operation must be added under the case for its own name length.
       switch (method.length()){
       case 6: // 'remove'
           if (method.equals("remove")) {
               return remove(in, handler);
           }
           break;
       
       case 11: // '_get_handle', 'isIdentical'
           if ( method.equals("_get_handle") )  {
               return _get_handle(in, handler);
           } else if  (method.equals("isIdentical")) {
               return isIdentical(in, handler);
           }
           break;
       
       case 12: // '_get_EJBHome'
           if (method.equals("_get_EJBHome")) {
               return _get_EJBHome(in, handler);
           } 
           break;
       
       case 15: // '_get_primaryKey'
           if (method.equals("_get_primaryKey")) {
               return _get_primaryKey(in, handler);
           }
           break;
       
       // A name of 18 characters that matches neither falls out through break to BAD_OPERATION,
       // the same as a length with no case.
       case 18: // 'submitInfoPathForm', 'importInfoPathForm'
           if ( method.equals("submitInfoPathForm") )  {
               return submitInfoPathForm(in, handler);
           } else if  (method.equals("importInfoPathForm")) {
               return importInfoPathForm(in, handler);
           }
           break;
       
       case 19: // 'prepareDocumentData'
           if ( method.equals("prepareDocumentData") )  {
               return prepareDocumentData(in, handler);
           }
           break;
       
       case 21: // 'getInfoPathLaunchData'
           if ( method.equals("getInfoPathLaunchData") )  {
               return getInfoPathLaunchData(in, handler);
           }
           break;
       
       case 28: // 'startProcessWithInfoPathForm'
           if ( method.equals("startProcessWithInfoPathForm") )  {
               return startProcessWithInfoPathForm(in, handler);
           }
           break;
       
       case 31: // 'startSharePointDiscussionThread'
           if ( method.equals("startSharePointDiscussionThread") )  {
               return startSharePointDiscussionThread(in, handler);
           }
           break;
       
       case 33: // 'replyToSharePointDiscussionThread'
           if ( method.equals("replyToSharePointDiscussionThread") )  {
               return replyToSharePointDiscussionThread(in, handler);
           }
           break;
       
       case 35: // 'createProcessInstanceSharePointSite'
           if ( method.equals("createProcessInstanceSharePointSite") )  {
               return createProcessInstanceSharePointSite(in, handler);
           }
           break;
       }
       
       // Reached for any name not handled above.
       throw new BAD_OPERATION();
     }catch(SystemException ex){
       // System exceptions, including the BAD_OPERATION just thrown, pass through unchanged.
       throw ex;
     }catch(Throwable ex){
       // Anything else reaches the client wrapped in UnknownException. Examples are a
       // NullPointerException from an unset target, a ClassCastException from the EJSWrapper
       // casts, or a NoClassDefFoundError from loadClass.
       throw new UnknownException(ex);
     }       
   }

 public void _set_delegate(org.omg.CORBA.portable.Delegate del) {
     // Overridden so the orb field always follows the delegate. Super is called first so that
     // _orb() below reads the new delegate. A null delegate, as passed by deactivate, clears orb.
     super._set_delegate(del);
     if (del != null)
         orb = _orb();
     else
         orb = null;
 }        
 
        

    // Resolves a class by name; a missing class becomes a NoClassDefFoundError
    static Class loadClass(String className) {
      try {
        // Uses Class.forName, so the class is resolved through this class's own loader. The Error
        // thrown for a missing class is unchecked, so handlers need no extra throws clause, and
        // _invoke wraps it in UnknownException.
        return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
      }
    }
}

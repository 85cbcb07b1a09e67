/*
 * Client-side RMI-IIOP proxy for the task services remote bean: each business method either
 * marshals its arguments into a CORBA request or, when the ORB reports that the target lives in
 * this process, calls the servant directly after copying the arguments. Every method runs the same
 * loop. It picks a path with Util.isLocal, returns on success, maps CORBA errors to
 * RemoteException or to the declared checked exception, and goes round again on a remarshal
 * request or when no servant is handed back. Remote calls name the operation, write the arguments
 * in parameter order, invoke, and then read the result, so the server must read in exactly that
 * order. Class objects needed for value marshalling are resolved once through loadClass and cached
 * in static fields shared by all instances.
 */
package com.alvilin.server.ejb.taskservices;

import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.apache.axiom.om.OMElement;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Extends the RMI-IIOP Stub base, which supplies the _request, _invoke, _releaseReply,
 * _servant_preinvoke and _servant_postinvoke calls used by every method below; implementing
 * TaskServicesInterface lets callers use this object wherever that interface is expected.
 */
public class _TaskServicesInterface_Stub extends Stub implements TaskServicesInterface {
	/**
	 * Repository ids this reference answers to, most specific first: the task services interface,
	 * then EJBObject, whose getEJBHome, getHandle, getPrimaryKey, isIdentical and remove
	 * operations this stub also carries.
	 */
	private static final String[] _type_ids = {
		"RMI:com.alvilin.server.ejb.taskservices.TaskServicesInterface:0000000000000000",
		"RMI:javax.ejb.EJBObject:0000000000000000"
	};

	/**
	 * Hands the ORB the repository ids for its type checks; the one static array is returned as
	 * is, so changing its contents would change the ids for every instance.
	 */
	public String[] _ids() {
		return _type_ids;
	}
	/**
	 * Only narrows the static type so that the write_value(Serializable, Class) overload is
	 * chosen; a String[] is always Serializable, so the cast cannot fail for the arrays passed
	 * through it.
	 */
	private Serializable toSerializable( Object obj) {
		return (Serializable) obj;
	}
	/**
	 * Resolves a class with Class.forName and turns ClassNotFoundException into the unchecked
	 * NoClassDefFoundError, so the lazy lookups inside the remote methods need no extra throws
	 * clause; a missing class surfaces as an Error at the first call that needs it.
	 */
	static Class loadClass( String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage());
		}
	}
	/**
	 * Sends the seventeen-parameter createTasks overload; the result is read back as a
	 * java.util.List value, and the only checked failure besides RemoteException is
	 * AlraNoException.
	 */
	public List createTasks( VersioningContext context, DependencyPath path, BigDecimal decimal, BPDTokenSnapshot snapshot, String[] strings1, ID objectId, String string1, DueDateSpecification dueDate, String string2, BasedReference reference, Map map, String[] strings2, boolean flag1, boolean flag2, BasedReference reference1, BasedReference reference2, String string3) throws java.rmi.RemoteException, AlraNoException {
		// The loop ends only by return or throw; it repeats when the ORB asks for a remarshal or
		// when no local servant is handed back, and Util.isLocal is asked again each time, so a
		// retry may take the other path.
		while (true) {
			// Remote path, taken when the object reference is not served by this process's ORB.
			if (!Util.isLocal(this)) {
				// Declared outside the inner try so that the finally block can release whichever
				// reply stream was obtained, normal or exception; it stays null when no reply
				// stream was kept.
				InputStream in = null;
				try {
					try {
						// Overloaded operations travel under a mangled name: the method name, then
						// two underscores before each parameter's IDL type, with String as
						// CORBA_WStringValue and String[] as
						// org_omg_boxedRMI_CORBA_seq1_WStringValue. The server dispatches on this
						// exact text, so any signature change must be mirrored here and in the
						// preinvoke name below. The true flag asks for a reply.
						OutputStream out = (OutputStream) this._request("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue",true);
						// Arguments are written in declared parameter order and read back by the
						// server in the same order; swapping two writes of the same type, for
						// example string1 and string2, would silently exchange their values. Each
						// class comes from its static cache or is loaded and stored on first use.
						out.write_value(context,versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
						out.write_value(path,dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
						out.write_value(decimal,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(snapshot,snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
						// [Ljava.lang.String; is the JVM name for String[], so strings1 and
						// strings2 share one cached class.
						out.write_value(toSerializable(strings1),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						out.write_value(objectId,idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
						out.write_value(string1,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(dueDate,dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
						out.write_value(string2,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(reference,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						// map must be a Serializable implementation; otherwise this cast throws
						// ClassCastException after the request was created but before anything is
						// sent.
						out.write_value((Serializable) map,mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
						out.write_value(toSerializable(strings2),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						// The two booleans go as plain CORBA booleans rather than as values,
						// placed between strings2 and reference1 to match their position in the
						// signature.
						out.write_boolean(flag1);
						out.write_boolean(flag2);
						out.write_value(reference1,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value(reference2,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value(string3,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						in = (InputStream) this._invoke(out);
						// _invoke sends the request and returns the reply stream, kept in in so
						// the finally block can release it; the result is then unmarshalled as a
						// List value.
						return (List) in.read_value( listClass != null ? listClass : (listClass = loadClass("java.util.List")));
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						// A user exception reply starts with its repository id, which must be read
						// before the exception body. Java-to-IDL turns a class name ending in
						// Exception into one ending in Ex, so AlraNoException is sent as AlraNoEx.
						String id = in.read_string();
						// Only this repository id is unmarshalled as a checked AlraNoException;
						// any other application exception id surfaces as UnexpectedException
						// carrying the id.
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					// CORBA system exceptions become RemoteException subclasses through the
					// standard mapping, for example OBJECT_NOT_EXIST becomes
					// NoSuchObjectException. A RemarshalException is swallowed above, so control
					// falls back to the loop and the whole request is rebuilt and sent again.
					throw Util.mapSystemException(ex);
				} finally {
					// Runs on every exit, including the remarshal retry, so each reply stream is
					// released before another request is made.
					this._releaseReply(in);
				}
			} else {
				// Local path: asks the ORB for the servant under the same mangled operation name,
				// checked against the TaskServicesInterface class.
				ServantObject so = _servant_preinvoke("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				// A null servant means the ORB cannot serve the call locally at this moment;
				// continue restarts the loop, where Util.isLocal may route the call remotely.
				// Postinvoke is skipped because nothing was acquired.
				if (so == null) continue;
				try {
	 				// Arguments are copied together through the ORB so the servant gets by-value
	 				// copies, as a remote call would, and aliasing between arguments is kept in
	 				// the copies. flag1 and flag2 are left out because primitives need no copy, so
	 				// the indices shift: reference1 is the 15th parameter, yet it lands in
	 				// args[12].
	 				Object[] args = Util.copyObjects(new Object[]{context, path, decimal, snapshot, strings1, objectId, string1, dueDate, string2, reference, map, strings2, reference1, reference2, string3}, ((ObjectImpl)this)._orb());
					// Each copy is cast back to its parameter type by index; this order must match
					// the array built above.
					context = (VersioningContext) args[0];
					path = (DependencyPath) args[1];
					decimal = (BigDecimal) args[2];
					snapshot = (BPDTokenSnapshot) args[3];
					strings1 = (String[]) args[4];
					objectId = (ID) args[5];
					string1 = (String) args[6];
					dueDate = (DueDateSpecification) args[7];
					string2 = (String) args[8];
					reference = (BasedReference) args[9];
					map = (Map) args[10];
					strings2 = (String[]) args[11];
					reference1 = (BasedReference) args[12];
					reference2 = (BasedReference) args[13];
					string3 = (String) args[14];
					// The servant runs with the copied arguments, and its List result is copied
					// before it is returned, so the caller and the bean do not share mutable
					// objects.
					Object extractorVariable =((List)Util.copyObject(((TaskServicesInterface) so.servant).createTasks(context, path, decimal, snapshot, strings1, objectId, string1, dueDate, string2, reference, map, strings2, flag1, flag2, reference1, reference2, string3), ((ObjectImpl) this)._orb()));  return (List)extractorVariable;
				} catch (Throwable ex) {
					// The thrown exception is copied before rethrow for the same by-value reason;
					// AlraNoException passes through as declared, anything else is wrapped by
					// Util.wrapException into a RemoteException or rethrown if unchecked.
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					// Because the catch covers the whole try, a failure inside Util.copyObjects or
					// in a cast above is handled here too and reaches the caller through
					// Util.wrapException.
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					// Must pair with every non-null _servant_preinvoke; it runs after the return
					// value has been computed and on every exception.
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Same flow as the seventeen-parameter createTasks, with an Axiom OMElement appended as the
	 * eighteenth argument.
	 */
	public List createTasks( VersioningContext context, DependencyPath path, BigDecimal decimal, BPDTokenSnapshot snapshot, String[] strings1, ID objectId, String string1, DueDateSpecification dueDate, String string2, BasedReference reference, Map map, String[] strings2, boolean flag1, boolean flag2, BasedReference reference1, BasedReference reference2, String string3, OMElement element) throws java.rmi.RemoteException, AlraNoException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// Differs from the shorter overload's name only by the trailing
						// org_apache_axiom_om_OMElement, which is all that keeps the two overloads
						// apart for the server's dispatch.
						OutputStream out = (OutputStream) this._request("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue__org_apache_axiom_om_OMElement",true);
						out.write_value(context,versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
						out.write_value(path,dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
						out.write_value(decimal,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(snapshot,snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
						out.write_value(toSerializable(strings1),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						out.write_value(objectId,idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
						out.write_value(string1,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(dueDate,dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
						out.write_value(string2,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(reference,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value((Serializable) map,mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
						out.write_value(toSerializable(strings2),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						out.write_boolean(flag1);
						out.write_boolean(flag2);
						out.write_value(reference1,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value(reference2,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value(string3,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						// element is written last, after string3; like map, it must be an
						// implementation that is also Serializable, or this cast throws
						// ClassCastException before the invoke.
						out.write_value((Serializable) element,omElementClass != null ? omElementClass : (omElementClass = loadClass("org.apache.axiom.om.OMElement")));
						in = (InputStream) this._invoke(out);
						return (List) in.read_value( listClass != null ? listClass : (listClass = loadClass("java.util.List")));
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						String id = in.read_string();
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					this._releaseReply(in);
				}
			} else {
				ServantObject so = _servant_preinvoke("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__com_alvilin_server_taskservices_DueDateSpecification__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__boolean__boolean__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference__CORBA_WStringValue__org_apache_axiom_om_OMElement", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				if (so == null) continue;
				try {
	 				// Sixteen objects are copied, every parameter except the two booleans, so
	 				// element, the eighteenth parameter, ends up in args[15].
	 				Object[] args = Util.copyObjects(new Object[]{context, path, decimal, snapshot, strings1, objectId, string1, dueDate, string2, reference, map, strings2, reference1, reference2, string3, element}, ((ObjectImpl)this)._orb());
					context = (VersioningContext) args[0];
					path = (DependencyPath) args[1];
					decimal = (BigDecimal) args[2];
					snapshot = (BPDTokenSnapshot) args[3];
					strings1 = (String[]) args[4];
					objectId = (ID) args[5];
					string1 = (String) args[6];
					dueDate = (DueDateSpecification) args[7];
					string2 = (String) args[8];
					reference = (BasedReference) args[9];
					map = (Map) args[10];
					strings2 = (String[]) args[11];
					reference1 = (BasedReference) args[12];
					reference2 = (BasedReference) args[13];
					string3 = (String) args[14];
					element = (OMElement) args[15];
					// flag1 and flag2 are passed uncopied in their signature positions among the
					// copied objects.
					Object extractorVariable =((List)Util.copyObject(((TaskServicesInterface) so.servant).createTasks(context, path, decimal, snapshot, strings1, objectId, string1, dueDate, string2, reference, map, strings2, flag1, flag2, reference1, reference2, string3, element), ((ObjectImpl) this)._orb()));  return (List)extractorVariable;
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Shorter createTasks without the due date, the two booleans, the trailing string or the
	 * element; all thirteen parameters are objects, so nothing is written as a primitive and the
	 * copy array matches the parameter list one for one.
	 */
	public List createTasks( VersioningContext context, DependencyPath path, BigDecimal decimal, BPDTokenSnapshot snapshot, String[] strings1, ID objectId, String string1, String string2, BasedReference reference, Map map, String[] strings2, BasedReference reference1, BasedReference reference2) throws java.rmi.RemoteException, AlraNoException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// Two CORBA_WStringValue entries in a row, with no DueDateSpecification
						// between them, mark this as the thirteen-parameter overload.
						OutputStream out = (OutputStream) this._request("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference",true);
						out.write_value(context,versioningContextClass != null ? versioningContextClass : (versioningContextClass = loadClass("com.alvilin.client.persistence.common.versioning.VersioningContext")));
						out.write_value(path,dependencyPathClass != null ? dependencyPathClass : (dependencyPathClass = loadClass("com.alvilin.client.persistence.common.DependencyPath")));
						out.write_value(decimal,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(snapshot,snapshotClass != null ? snapshotClass : (snapshotClass = loadClass("com.alvilin.bpd.runtime.engine.BPDTokenSnapshot")));
						out.write_value(toSerializable(strings1),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						out.write_value(objectId,idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
						out.write_value(string1,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						// Here string2 follows string1 directly, unlike the longer overloads,
						// where dueDate sits between them.
						out.write_value(string2,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(reference,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value((Serializable) map,mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
						out.write_value(toSerializable(strings2),stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
						out.write_value(reference1,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						out.write_value(reference2,basedReferenceClass != null ? basedReferenceClass : (basedReferenceClass = loadClass("com.alvilin.client.persistence.common.BasedReference")));
						in = (InputStream) this._invoke(out);
						return (List) in.read_value( listClass != null ? listClass : (listClass = loadClass("java.util.List")));
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						String id = in.read_string();
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					this._releaseReply(in);
				}
			} else {
				ServantObject so = _servant_preinvoke("createTasks__com_alvilin_client_persistence_common_versioning_VersioningContext__com_alvilin_client_persistence_common_DependencyPath__java_math_BigDecimal__com_alvilin_bpd_runtime_engine_BPDTokenSnapshot__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_ID__CORBA_WStringValue__CORBA_WStringValue__com_alvilin_client_persistence_common_BasedReference__java_util_Map__org_omg_boxedRMI_CORBA_seq1_WStringValue__com_alvilin_client_persistence_common_BasedReference__com_alvilin_client_persistence_common_BasedReference", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				if (so == null) continue;
				try {
	 				// With no primitives in the list, args[i] is parameter i+1; for example,
	 				// args[8] is reference.
	 				Object[] args = Util.copyObjects(new Object[]{context, path, decimal, snapshot, strings1, objectId, string1, string2, reference, map, strings2, reference1, reference2}, ((ObjectImpl)this)._orb());
					context = (VersioningContext) args[0];
					path = (DependencyPath) args[1];
					decimal = (BigDecimal) args[2];
					snapshot = (BPDTokenSnapshot) args[3];
					strings1 = (String[]) args[4];
					objectId = (ID) args[5];
					string1 = (String) args[6];
					string2 = (String) args[7];
					reference = (BasedReference) args[8];
					map = (Map) args[9];
					strings2 = (String[]) args[10];
					reference1 = (BasedReference) args[11];
					reference2 = (BasedReference) args[12];
					Object extractorVariable =((List)Util.copyObject(((TaskServicesInterface) so.servant).createTasks(context, path, decimal, snapshot, strings1, objectId, string1, string2, reference, map, strings2, reference1, reference2), ((ObjectImpl) this)._orb()));  return (List)extractorVariable;
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Calls the no-argument server operation; because the method is not overloaded, its operation
	 * name is the plain method name.
	 */
	public void deleteAllTasksForTestingOnly() throws java.rmi.RemoteException, AlraNoException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// A void method reads nothing after the invoke, so it returns right away;
						// a user exception arrives through ApplicationException instead.
						this._invoke(this._request("deleteAllTasksForTestingOnly",true));
						return;
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						String id = in.read_string();
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					this._releaseReply(in);
				}
			} else {
				ServantObject so = _servant_preinvoke("deleteAllTasksForTestingOnly", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				// Nothing needs copying in either direction, because there are no arguments and no
				// result.
				if (so == null) continue;
				try {
					((TaskServicesInterface) so.servant).deleteAllTasksForTestingOnly();
					return;
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Sends one TaskFilter by value and returns the List the server builds; findTasks is not
	 * overloaded, so its name goes unmangled.
	 */
	public List findTasks( TaskFilter filter) throws java.rmi.RemoteException, AlraNoException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						OutputStream out = (OutputStream) this._request("findTasks",true);
						// TaskFilter is resolved from this stub's own package on first use and
						// cached.
						out.write_value(filter,taskFilterClass != null ? taskFilterClass : (taskFilterClass = loadClass("com.alvilin.server.ejb.taskservices.TaskFilter")));
						in = (InputStream) this._invoke(out);
						return (List) in.read_value( listClass != null ? listClass : (listClass = loadClass("java.util.List")));
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						String id = in.read_string();
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					this._releaseReply(in);
				}
			} else {
				ServantObject so = _servant_preinvoke("findTasks", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				if (so == null) continue;
				try {
					// The single argument uses copyObject instead of copyObjects; reassigning
					// filter means the servant sees only the copy.
					filter = (TaskFilter) Util.copyObject(filter, ((ObjectImpl)this)._orb());
					Object extractorVariable =((List)Util.copyObject(((TaskServicesInterface) so.servant).findTasks(filter), ((ObjectImpl) this)._orb()));  return (List)extractorVariable;
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Reads an EJBObject attribute: Java-to-IDL maps the getter to the _get_EJBHome operation. No
	 * user exception is declared, so any application exception id becomes UnexpectedException.
	 */
	public EJBHome getEJBHome() throws RemoteException {
		while (true) {
			if (!Util.isLocal(this)) {
				org.omg.CORBA.portable.InputStream $in = null;
				try {
					try {
						$in = _invoke(_request("_get_EJBHome",true));
						// The home comes back as an object reference, read with read_Object, not
						// as a value.
						return (EJBHome) $in.read_Object( ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
					} catch (ApplicationException $ex) {
						$in = $ex.getInputStream();
						String _id = $in.read_string();
						throw new UnexpectedException(_id);
					} catch (RemarshalException $rm) {
					}
				} catch (SystemException $ex) {
					throw Util.mapSystemException($ex);
				} finally {
					_releaseReply($in);
				}
			} else {
				// EJBObject operations are checked against the EJBObject class rather than the
				// task services interface.
				ServantObject $so = _servant_preinvoke("_get_EJBHome", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject"))));
				if ($so == null) continue;
				try {
					EJBHome $result = ((EJBObject)$so.servant).getEJBHome();
					// The home is copied through the ORB like any other local return value.
					return (EJBHome) Util.copyObject($result, ((ObjectImpl) this)._orb());
				} catch (Throwable $ex) {
					Throwable $exCopy = (Throwable)Util.copyObject($ex, ((ObjectImpl)this)._orb());
					throw Util.wrapException($exCopy);
				} finally {
					_servant_postinvoke($so);
				}
			}
		}
	}
	/**
	 * Reads the handle attribute through _get_handle.
	 */
	public Handle getHandle() throws RemoteException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream $in = null;
				try {
					try {
						// The cast to the CORBA_2_3 stream is needed because only that stream
						// offers read_abstract_interface, which accepts either an object reference
						// or a value, since Handle maps to an abstract interface.
						$in = (InputStream) _invoke(_request("_get_handle",true));
						return (Handle) $in.read_abstract_interface( handleClass != null ? handleClass : (handleClass = loadClass("javax.ejb.Handle")));
					} catch (ApplicationException $ex) {
						$in = (InputStream) $ex.getInputStream();
						String _id = $in.read_string();
						throw new UnexpectedException(_id);
					} catch (RemarshalException $rm) {
					}
				} catch (SystemException $ex) {
					throw Util.mapSystemException($ex);
				} finally {
					_releaseReply($in);
				}
			} else {
				ServantObject $so = _servant_preinvoke("_get_handle", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject"))));
				if ($so == null) continue;
				try {
					Handle $result = ((EJBObject)$so.servant).getHandle();
					return (Handle) Util.copyObject($result, ((ObjectImpl) this)._orb());
				} catch (Throwable $ex) {
					Throwable $exCopy = (Throwable)Util.copyObject($ex, ((ObjectImpl)this)._orb());
					throw Util.wrapException($exCopy);
				} finally {
					_servant_postinvoke($so);
				}
			}
		}
	}
	/**
	 * The primary key is typed only as Object, so the reply carries a CORBA any, and Util.readAny
	 * turns it back into a Java object.
	 */
	public Object getPrimaryKey() throws RemoteException {
		while (true) {
			if (!Util.isLocal(this)) {
				org.omg.CORBA.portable.InputStream $in = null;
				try {
					try {
						$in = _invoke(_request("_get_primaryKey",true));
						return Util.readAny($in);
					} catch (ApplicationException $ex) {
						$in = $ex.getInputStream();
						String _id = $in.read_string();
						throw new UnexpectedException(_id);
					} catch (RemarshalException $rm) {
					}
				} catch (SystemException $ex) {
					throw Util.mapSystemException($ex);
				} finally {
					_releaseReply($in);
				}
			} else {
				ServantObject $so = _servant_preinvoke("_get_primaryKey", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject"))));
				if ($so == null) continue;
				try {
					Object $result = ((EJBObject)$so.servant).getPrimaryKey();
					// The key is copied so that the caller gets its own instance instead of the
					// servant's.
					return Util.copyObject($result, ((ObjectImpl) this)._orb());
				} catch (Throwable $ex) {
					Throwable $exCopy = (Throwable)Util.copyObject($ex, ((ObjectImpl)this)._orb());
					throw Util.wrapException($exCopy);
				} finally {
					_servant_postinvoke($so);
				}
			}
		}
	}
	/**
	 * Asks the server whether this bean and another are the same; the argument goes as a remote
	 * object reference through Util.writeRemoteObject, and the answer comes back as a plain
	 * boolean.
	 */
	public boolean isIdentical( EJBObject ejbObject) throws RemoteException {
		while (true) {
			if (!Util.isLocal(this)) {
				org.omg.CORBA.portable.InputStream $in = null;
				try {
					try {
						org.omg.CORBA.portable.OutputStream $out = _request("isIdentical", true);
						Util.writeRemoteObject($out, ejbObject);
						$in = _invoke($out);
						return $in.read_boolean();
					} catch (ApplicationException $ex) {
						$in = $ex.getInputStream();
						String _id = $in.read_string();
						throw new UnexpectedException(_id);
					} catch (RemarshalException $rm) {
					}
				} catch (SystemException $ex) {
					throw Util.mapSystemException($ex);
				} finally {
					_releaseReply($in);
				}
			} else {
				ServantObject $so = _servant_preinvoke("isIdentical", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject"))));
				if ($so == null) continue;
				try {
					// Locally, the other EJBObject is copied like any argument before the servant
					// compares; the boolean result needs no copy.
					ejbObject = (EJBObject) Util.copyObject(ejbObject, ((ObjectImpl) this)._orb());
					boolean $result = ((EJBObject)$so.servant).isIdentical(ejbObject);
					return $result;
				} catch (Throwable $ex) {
					Throwable $exCopy = (Throwable)Util.copyObject($ex, ((ObjectImpl)this)._orb());
					throw Util.wrapException($exCopy);
				} finally {
					_servant_postinvoke($so);
				}
			}
		}
	}
	/**
	 * Sends nine values in parameter order and reads nothing back on success; the four BigDecimal
	 * parameters share one cached class.
	 */
	public void modifyTask( BigDecimal decimal1, BigDecimal decimal2, ID objectId, BigDecimal decimal3, String string1, DueDateSpecification dueDate, BigDecimal decimal4, String string2, String string3) throws java.rmi.RemoteException, AlraNoException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream in = null;
				try {
					try {
						// modifyTask is not overloaded, so its plain name is the operation name.
						OutputStream out = (OutputStream) this._request("modifyTask",true);
						// The order decimal1, decimal2, objectId, decimal3 matters: several of
						// these parameters share a type, so a swapped write would not be caught by
						// any cast on either side.
						out.write_value(decimal1,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(decimal2,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(objectId,idClass != null ? idClass : (idClass = loadClass("com.alvilin.client.persistence.common.ID")));
						out.write_value(decimal3,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(string1,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(dueDate,dueDateSpecificationClass != null ? dueDateSpecificationClass : (dueDateSpecificationClass = loadClass("com.alvilin.server.taskservices.DueDateSpecification")));
						out.write_value(decimal4,bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal")));
						out.write_value(string2,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						out.write_value(string3,stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
						this._invoke(out);
						return;
					} catch (ApplicationException ex) {
						in = (InputStream) ex.getInputStream();
						String id = in.read_string();
						if (id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
							throw (AlraNoException) in.read_value(alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
						else throw new UnexpectedException(id);
					} catch (RemarshalException ex) {
					}
				} catch (SystemException ex) {
					throw Util.mapSystemException(ex);
				} finally {
					this._releaseReply(in);
				}
			} else {
				ServantObject so = _servant_preinvoke("modifyTask", (taskServicesInterfaceClass != null ? taskServicesInterfaceClass : (taskServicesInterfaceClass = loadClass("com.alvilin.server.ejb.taskservices.TaskServicesInterface"))));
				if (so == null) continue;
				try {
	 				// All nine parameters are objects, so args[i] lines up with parameter i+1; for
	 				// example, decimal4 is args[6].
	 				Object[] args = Util.copyObjects(new Object[]{decimal1, decimal2, objectId, decimal3, string1, dueDate, decimal4, string2, string3}, ((ObjectImpl)this)._orb());
					decimal1 = (BigDecimal) args[0];
					decimal2 = (BigDecimal) args[1];
					objectId = (ID) args[2];
					decimal3 = (BigDecimal) args[3];
					string1 = (String) args[4];
					dueDate = (DueDateSpecification) args[5];
					decimal4 = (BigDecimal) args[6];
					string2 = (String) args[7];
					string3 = (String) args[8];
					((TaskServicesInterface) so.servant).modifyTask(decimal1, decimal2, objectId, decimal3, string1, dueDate, decimal4, string2, string3);
					return;
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable)Util.copyObject(ex, ((ObjectImpl)this)._orb());
					if (exCopy instanceof AlraNoException) throw (AlraNoException)exCopy;
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
			}
		}
	}
	/**
	 * Removes the bean through EJBObject.remove; RemoveException is the one declared user
	 * exception and arrives under the id RemoveEx, by the same Exception-to-Ex naming rule.
	 */
	public void remove() throws RemoteException, RemoveException {
		while (true) {
			if (!Util.isLocal(this)) {
				InputStream $in = null;
				try {
					try {
						_invoke(_request("remove", true));
						return;
					} catch (ApplicationException $ex) {
						$in = (InputStream) $ex.getInputStream();
						String _id = $in.read_string();
						// Any other id becomes UnexpectedException, since remove declares nothing
						// else besides RemoteException.
						if (_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
							throw (RemoveException) $in.read_value( removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
						else throw new UnexpectedException(_id);
					} catch (RemarshalException $rm) {
					}
				} catch (SystemException $ex) {
					throw Util.mapSystemException($ex);
				} finally {
					_releaseReply($in);
				}
			} else {
				ServantObject $so = _servant_preinvoke("remove", (ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = loadClass("javax.ejb.EJBObject"))));
				if ($so == null) continue;
				try {
					((EJBObject)$so.servant).remove();
					return;
				} catch (Throwable $ex) {
					Throwable $exCopy = (Throwable)Util.copyObject($ex, ((ObjectImpl)this)._orb());
					// Locally, a copied RemoveException passes through unchanged; everything else
					// goes through Util.wrapException.
					if ($exCopy instanceof RemoveException) throw (RemoveException)$exCopy;
					throw Util.wrapException($exCopy);
				} finally {
					_servant_postinvoke($so);
				}
			}
		}
	}
	// Classes resolved on first use for marshalling and servant lookup
	static Class ejbHomeClass;
	/**
	 * Interface class passed to _servant_preinvoke by the five EJBObject operations.
	 */
	static Class ejbObjectClass;
	/**
	 * Used only by remove, to read a RemoveException body.
	 */
	static Class removeExceptionClass;
	static Class handleClass;
	static Class versioningContextClass;
	static Class dependencyPathClass;
	/**
	 * Shared by the createTasks overloads and by all four decimals of modifyTask.
	 */
	static Class bigDecimalClass;
	static Class snapshotClass;
	/**
	 * Shared by strings1 and strings2 in all three createTasks overloads.
	 */
	static Class stringArrayClass;
	static Class idClass;
	static Class stringClass;
	static Class dueDateSpecificationClass;
	/**
	 * Serves reference, reference1 and reference2 in every createTasks overload.
	 */
	static Class basedReferenceClass;
	static Class mapClass;
	/**
	 * Needed only by the eighteen-parameter createTasks.
	 */
	static Class omElementClass;
	/**
	 * Result class for the three createTasks overloads and for findTasks.
	 */
	static Class listClass;
	/**
	 * Used by all six methods that declare AlraNoException, to read the exception body after its
	 * id.
	 */
	static Class alraNoExceptionClass;
	/**
	 * Interface class passed to _servant_preinvoke by each task services method.
	 */
	static Class taskServicesInterfaceClass;
	/**
	 * Only findTasks uses it.
	 */
	static Class taskFilterClass;
}

/*
 * Static helpers that connect Rhino script values with the process model, with no state beyond one
 * lookup object loaded at class initialization. Script wrappers are unwrapped into Java values,
 * Java values are wrapped for scripts, and numeric strings become Long or Double. It resolves the
 * class at the end of a local variable path such as "tw.local.order.items[0].price" by walking
 * class properties. Processes, services and participants are found by name, first in the current
 * versioning context and then in the root context. Role and participant group display names that
 * collide get project, workspace, snapshot and Tip suffixes.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.JSSyntaxSupport;
import com.alvilin.core.Registry;
import com.alvilin.core.TWConstants;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLNodeList;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.ParticipantGroupScriptable;
import com.alvilin.core.script.js.objects.RoleScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.server.core.SymbolTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Utilities {

    private static final Logger log = Logger.getLogger(Utilities.class);

    /**
     * classForVariable matches these prefixes and passes only the remainder of the name on as the
     * path to resolve.
     */
    private static final String LOCAL_NAMESPACE_PREFIX = "tw.local.";
    private static final String EPV_NAMESPACE_PREFIX = "tw.epv.";

    /**
     * Fetched from the Registry once, when the class loads, and shared by all calls; only
     * getParticipantGroupScriptableByNameInToolkit uses it, to list the current context's project
     * dependencies.
     */
    private static final ContextDependenciesLookup contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

    /**
     * Works opposite to getValueFromType: each known script wrapper gives back the Java value it
     * holds, and a node list is wrapped in a new XMLNodeList. Any other object, null included, is
     * returned as it was passed in.
     */
    public static Object extractScriptableContents(Object obj) {

	if (obj instanceof TWObjectScriptable)
	    return ((TWObjectScriptable) obj).getTWObject();
	else if (obj instanceof MapScriptable) {
	    MapScriptable mapScriptable = (MapScriptable) obj;
	    return mapScriptable.getHashMap();
	} else if (obj instanceof TWDDocument) {
	    TWDDocument doc = (TWDDocument) obj;
	    return doc.getDocument();
	} else if (obj instanceof TWDElement) {
	    TWDElement elt = (TWDElement) obj;
	    return elt.getElement();
	} else if (obj instanceof TWDNodeList) {
	    TWDNodeList nodeList = (TWDNodeList) obj;
	    return new XMLNodeList(nodeList.getList());
	} else if (obj instanceof TWDateSCR)
	    return ((TWDateSCR) obj).getCalendar();

	return obj;

    }

    /**
     * Passes allowArrays as false, so the path must end on a simple type. A path ending on a
     * complex type fails with TypeIsNotSupported, and a path ending on an unsubscripted array
     * fails with ArraysAreNotSupported.
     */
    public static ID<POType.TWClass> resolveClassId(TWProcess process, BigDecimal variableNamespace, String variableName)
        throws AlraNoException {
        return resolveClass(process, variableNamespace, variableName, false).getId();
    }

    /**
     * "tw.local.x" resolves x in the current process of the thread's execution context, with the
     * final simple-type check off. "tw.epv.x" reaches resolveClass with the EPV namespace, which
     * it turns into an "Unknown namespace id" RuntimeException wrapped as AlraNoException. Any
     * other name returns null without resolving anything.
     */
    public static TWClass classForVariable(String fullyQualifiedVariableName) throws AlraNoException {

        if (log.isDebugEnabled())
            log.debug("classForVariable("+ fullyQualifiedVariableName+ ")");

        BigDecimal namespace;
        String variableName;
        if (fullyQualifiedVariableName.startsWith(LOCAL_NAMESPACE_PREFIX)) {
            namespace = TWConstants.LOCAL_NAMESPACE_ID;
            variableName = fullyQualifiedVariableName.substring(LOCAL_NAMESPACE_PREFIX.length());
        }
        else if (fullyQualifiedVariableName.startsWith(EPV_NAMESPACE_PREFIX)) {
            namespace = TWConstants.EPV_NAMESPACE_ID;
            variableName = fullyQualifiedVariableName.substring(EPV_NAMESPACE_PREFIX.length());
        }
        else {
            return null;
        }
        return resolveClass(ExecutionContextRegistry.getExecutionContext().getCurrentProcess(), namespace, variableName, true);
    }

    /**
     * Walks a dotted or subscripted path such as "order.items[0].price" from a local variable
     * through class properties and returns the class of the last step. Every array step must be
     * followed by a subscript. When allowArrays is false the final class must also be a simple
     * type. Any failure, including the RuntimeException for an unknown namespace, leaves as a
     * AlraNoException.
     */
    private static TWClass resolveClass(TWProcess process, BigDecimal variableNamespace,
        String variableName, boolean allowArrays) throws AlraNoException {
        try {
            // The first element names the variable itself and has to be a plain identifier. Every
            // later element is a property name or an array subscript.
            final List path = JSSyntaxSupport.resolveExpressionPath(variableName);
            if (path == null || path.size() == 0) {
                throw new AlraNoException(
                    MessageCache.getInstance().getMessage(
                        "component.cap.worker.CannotResolveExpressionPath",
                        new Object[] { variableName }));
            }
            Iterator pathIterator = path.iterator();
            final JSSyntaxSupport.PathElement first = (JSSyntaxSupport.PathElement) pathIterator
                .next();
            // type 0: plain identifier
            if (first.getType() != 0) {
                throw new AlraNoException(
                    MessageCache.getInstance().getMessage(
                        "component.cap.worker.InvalidVariable",
                        new Object[] { variableName }));
            } else if (TWConstants.LOCAL_NAMESPACE_ID.equals(variableNamespace)) {
                // Parameters are searched before variables, so a parameter hides a variable with
                // the same name. The returned object is either a TWProcessParameter or a
                // TWProcessVariable.
                final Object obj = getLocalVariableClassId(process, first.getName());
                Reference<POType.TWClass> classRef;
                boolean isArray;
                if (obj instanceof TWProcessParameter) {
                    classRef = ((TWProcessParameter) obj).getClassId();
                    isArray = ((TWProcessParameter) obj).getIsArrayOf();
                } else {
                    classRef = ((TWProcessVariable) obj).getClassId();
                    isArray = ((TWProcessVariable) obj).getIsArrayOf();
                }
                // The variable's class is loaded in the process's versioning context. Classes of
                // later properties are loaded in the context of their declaring class instead (see
                // the loop).
                TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(
                    process.getVersioningContext(), classRef);

                // An array variable must be subscripted at once. "items[0].price" goes on,
                // "items.price" fails with ExpectedArray, and a bare "items" fails with
                // ArraysAreNotSupported, even when allowArrays is true.
                if (isArray) {
                    assertNextElementIsArray(pathIterator, variableName);
                }

                // Each pass consumes one property name, plus the subscript that must follow it
                // when the property is an array, and steps twClass to that property's class.
                while (pathIterator.hasNext()) {
                    TWClass declaringTwClass = twClass;
                    final JSSyntaxSupport.PathElement pathElement = (JSSyntaxSupport.PathElement) pathIterator
                        .next();
                    // Only complex types have properties, so stepping past a simple type, as in
                    // "name.length", stops here.
                    if (!declaringTwClass.isComplexType()) {
                        throw new AlraNoException(
                            MessageCache.getInstance().getMessage(
                                "component.cap.worker.ExpectedComplexType",
                                new Object[] { declaringTwClass.getName() }));
                    }
                    final TWClassProperty property = declaringTwClass.getDefinition()
                        .getPropertyByName(pathElement.getName());
                    if (property == null) {
                        throw new AlraNoException(MessageCache.getInstance().getMessage(
                            "component.cap.worker.UndefinedProperty",
                            new Object[] { declaringTwClass.getName(), pathElement.getName() }));
                    }
                    if (property.isArrayProperty()) {
                        assertNextElementIsArray(pathIterator, variableName);
                    }
                    twClass = TWClassFactory.getInstance().findByPrimaryKey(
                        declaringTwClass.getVersioningContext(), property.getClassRef());
                }
                // The check only applies to the last class reached. Intermediate classes were
                // already checked for being complex inside the loop.
                if (!allowArrays && !twClass.isSimpleType()) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "component.cap.worker.TypeIsNotSupported",
                        new Object[] { twClass.getName(), variableName }));
                }

                return twClass;
            } else {
                throw new RuntimeException("Unknown namespace id " + variableNamespace);
            }
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Matches names exactly and with case. It returns the first matching parameter, otherwise the
     * first matching variable, and throws LocalVariableNotFound when neither exists.
     */
    private static Object getLocalVariableClassId(TWProcess process, String name) throws Exception {
        for (Iterator iterator = process.getProcessParameters().iterator(); iterator.hasNext();) {
            final TWProcessParameter parameter = (TWProcessParameter) iterator.next();
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        for (Iterator iterator = process.getProcessVariables().iterator(); iterator.hasNext();) {
            final TWProcessVariable variable = (TWProcessVariable) iterator.next();
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        throw new AlraNoException(MessageCache.getInstance().getMessage(
            "component.cap.worker.LocalVariableNotFound",
            new Object[] { name }));
    }

    /**
     * Consumes one element from the shared iterator, so on success the caller's next step reads
     * the element after the subscript.
     */
    private static void assertNextElementIsArray(Iterator pathIterator, String expressionOnError)
        throws AlraNoException {
        if (!pathIterator.hasNext()) {
            // The expression ends at an array without a subscript.
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "component.cap.worker.ArraysAreNotSupported",
                new Object[] { expressionOnError }));
        }
        final JSSyntaxSupport.PathElement pathElement = (JSSyntaxSupport.PathElement) pathIterator
            .next();
        // type 1: array subscript
        if (pathElement.getType() != 1) {
            // The array is not followed by a subscript.
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "component.cap.worker.ExpectedArray",
                new Object[] { expressionOnError }));
        }
    }

    /**
     * Wraps Java values so scripts can use them, all created in the scope of from. Document and
     * Element get new TWD wrappers. An ArrayList or HashMap is set as the _a field of a new
     * wrapper, so the wrapper holds that same instance. Other List or Map types are not wrapped
     * and fall through to the number check unchanged.
     */
    static Object getValueFromType(Object val, Scriptable from) {
        if (val == null)
            return val;
        Scriptable s = null;
        if (val instanceof Document) {
            s = JSHelper.newClass(TWDDocument.class, from);
            ((TWDDocument) s).setDocument((Document) val);
            return s;
        } else if (val instanceof Element) {
            s = JSHelper.newClass(TWDElement.class, from);
            ((TWDElement) s).setElement((Element) val);
            return s;
        } else if (val instanceof ArrayList) {
            s = JSHelper.newClass(ArrayScriptable.class, from);
            ((ArrayScriptable) s)._a = (ArrayList) val;
            return s;
        } else if (val instanceof HashMap) {
            s = JSHelper.newClass(HashMapScriptable.class, from);
            ((HashMapScriptable) s)._a = (HashMap) val;
            return s;
        } else if (val instanceof Scriptable) {
            ((Scriptable) val).setParentScope(from);
            ((Scriptable) val).setPrototype(ScriptableObject.getClassPrototype(from,
                ((Scriptable) val).getClassName()));
            return val;
        }
        // numeric strings become Long or Double, anything else is returned unchanged
        int tp = isNumber(val);
        switch (tp) {
        case 1:
            try {
                return new Long((String) val);
            } catch (Exception e) {
                log.warn(val + " could be a number but caused an error (" + e + ")");
            }
            break;
        case 2:
            try {
                return new Double((String) val);
            } catch (Exception e) {
                log.warn(val + " could be a number but caused an error (" + e + ")");
            }
            break;
        }
        return val;
    }

    /**
     * @param s
     * @return 0 not number, 1 long number, 2 float number
     */
    static int isNumber(Object s) {

        // v starts as 1 (integer) and becomes 2 once a dot is seen.
        int v = 1;
        if (s == null || !(s instanceof String))
            return 0;
        char[] ss = ((String) s).toCharArray();

        // Empty strings and any string of two or more characters starting with '0' are rejected.
        // "0" gives 1, while "007" and "0.5" give 0 and so stay strings in getValueFromType.
        if (ss.length == 0 || (ss[0] == '0' && ss.length != 1))
            return 0;

        for (int i = 0; i < ss.length; i++) {
            // A minus sign counts only in the first position: "-12" gives 1 and "1-2" gives 0.
            // Plus signs and exponents such as "1e5" are never accepted.
            if (i == 0 && ss[i] == '-')
                continue;
            // A second dot rejects the string: "1.5" gives 2 and "1.2.3" gives 0.
            if (ss[i] == '.') {
                if (v == 2)
                    return 0;
                v = 2;
                continue;
            } else if (ss[i] < '0' || ss[i] > '9')
                return 0;
        }
        return v;
    }

    /**
     * Returns the key names, not the values, of the named symbol table namespace. The array is
     * given scope's Array prototype so script array methods work on it.
     */
    public static NativeArray getAllVarsAsJSArray(SymbolTable symbolTable, String namespace,
        Scriptable scope) {
        NativeArray array = new NativeArray(symbolTable.getNamespace(namespace).getKeys().toArray());
        array.setParentScope(scope);
        array.setPrototype(ScriptableObject.getClassPrototype(scope, array.getClassName()));
        return array;
    }

    /**
     * Copies positions 0 to length-1 into a new Java list in index order.
     */
    public static List toList(NativeArray array) {
        List result = new ArrayList();
        for (int i = 0; i < array.getLength(); i++) {
            result.add(array.get(i, null));
        }
        return result;
    }

    /**
     * The conditional activities selected in the instance's execution context, as a script list of
     * their ids (empty when none are selected).
     */
    public static TWObjectScriptable getSelectedConditionalActivities(BPDExecutionContext ec, Scriptable scope) {
        // The untyped array is created in the versioning context of the running script. A null
        // selection list gives an empty array rather than null.
        TWObjectScriptable result = JSHelper.newClass(TWObjectScriptable.class, scope);
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
        List<String> selected = ec.getSelectedConditionalActivities();
        if (selected != null) {
            for (String activity : selected) {
                data.addArrayData(activity);
            }
        }
        result.setTWObject(data);
        return result;
    }

    /**
     * A String, a JavaScript array of Strings or a Alrano list of Strings as a list of Strings;
     * null for any other value (or an array holding anything but Strings).
     */
    public static List<String> nativeCA2List(Object caList) {
        // The checks run in this order: String, script array, then a wrapped TWObject array. "a"
        // gives ["a"], a script array ["a","b"] gives the same list, and a plain Java List is not
        // one of the accepted types, so it gives null.
        List<?> items;
        if (caList instanceof String) {
            items = Collections.singletonList(caList);
        } else if (caList instanceof NativeArray) {
            items = toList((NativeArray) caList);
        } else if (extractScriptableContents(caList) instanceof TWObject
                && ((TWObject) extractScriptableContents(caList)).isArray()) {
            items = ((TWObject) extractScriptableContents(caList)).getUnmodifiableArray();
        } else {
            return null;
        }
        // One non-String item, as in ["a", 1], makes the whole result null rather than returning
        // the Strings seen so far.
        List<String> result = new ArrayList<String>(items.size());
        for (Object item : items) {
            if (!(item instanceof String)) {
                return null;
            }
            result.add((String) item);
        }
        return result;
    }


    /**
     * String.matches tests the whole input. With requireAll true, each expression must match in
     * turn, and the first one that fails raises a script runtime error. With requireAll false, it
     * returns at the first match and never throws. With no expressions it checks nothing.
     */
    public static void validateString(String input, boolean requireAll, String... regularExpression) {
        for (String regEx: regularExpression) {
            if (input.matches(regEx)) {
                if (!requireAll)
                    return;
            } else if (requireAll)
                throw Context.reportRuntimeError("Invalidate input " + input);
        }
    }

	/**
	 * Iterates a script array by index, from 0 up to getLength(), which is read again on every
	 * hasNext call. remove is not supported.
	 */
	public static class NativeArrayIterator<T> implements Iterator {
		private NativeArray array;
		private int cursor = 0;

		public NativeArrayIterator(NativeArray array) {
			this.array = array;
		}

		public boolean hasNext() {
			return cursor == array.getLength() ? false : true;
		}

		public T next() {
			try {
				// The cast is unchecked, so an element of the wrong type only fails where the
				// caller uses it as T.
				T o = (T) array.get(cursor, null);
				cursor++;

				return o;

			} catch (IndexOutOfBoundsException e) {
				// Out-of-range access is reported with the exception that the Iterator contract
				// defines for next.
				throw new NoSuchElementException();
			}
		}

		public void remove() {
			throw new UnsupportedOperationException(
					"Remove is unsupported by this iterator");

		}

	}

	/**
	 * Searches the given context, or the thread's current one when it is null. If nothing is found
	 * there and that context is not the root, it searches the root. The helper is loaded from
	 * whichever context found the reference. It returns null when neither has a match.
	 */
	public static BPDTransferDataHelper findProcessByName(final String processName, VersioningContext versioningContext) throws AlraNoException{
		VersioningContext context = versioningContext != null ?
				versioningContext : JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
		Reference<POType.BPD> bpdRef = ReferenceHelper.getBPDByName(context, processName);
		// The equals check skips a second, identical search when the search already ran in the
		// root context.
		if (bpdRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
			context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
			bpdRef = ReferenceHelper.getBPDByName(context, processName);
		}
		if (bpdRef == null)
			return null;
        return BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(context, bpdRef);
	}

	public static TWServiceScriptable findServiceByName(final String serviceName, VersioningContext versioningContext) throws AlraNoException{
		VersioningContext context = versioningContext != null ?
				versioningContext : JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
		Reference<POType.TWProcess> serviceRef = ReferenceHelper.getServiceByName(context, serviceName);
		if (serviceRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
			context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
			serviceRef = ReferenceHelper.getServiceByName(context, serviceName);
		}
		if (serviceRef == null)
			return null;
		// The scriptable is built with the context where the service was found, which may be the
		// root context.
		return new TWServiceScriptable(TWProcessFactory.getInstance().findByPrimaryKey(context, serviceRef), context, serviceRef);
	}


	/**
	 * Has no context parameter, so it always starts from the thread's current versioning context
	 * before falling back to the root.
	 */
	public static Participant findParticipantByName(final String pgName) throws AlraNoException{
		VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
		Reference<POType.Participant> pgRef = ReferenceHelper.getParticipantByName(context, pgName);
		if (pgRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
			context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
			pgRef = ReferenceHelper.getParticipantByName(context, pgName);
		}
		if (pgRef == null)
			return null;
		return ParticipantFactory.getInstance().findByPrimaryKey(context, pgRef);
	}


	public static ParticipantGroupScriptable getParticipantGroupByName(final String pgName, VersioningContext vc)
			throws AlraNoException {

		VersioningContext context = vc != null ? vc : JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
		Reference<POType.Participant> pgRef = ReferenceHelper.getParticipantByName(context, pgName);

		if (pgRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
			context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
			pgRef = ReferenceHelper.getParticipantByName(context, pgName);
		}
		if (pgRef == null)
			return null;

		// Returns a scriptable made from the context and reference without loading the participant
		// itself.
		return new ParticipantGroupScriptable(context, pgRef);
	}

	/**
	 * Checks the current context's dependencies in order and loads each one's snapshot and
	 * project. Only the first dependency whose project short name matches tkShortName, ignoring
	 * case, is used. If the participant is not in that dependency's snapshot, null is returned
	 * without trying other dependencies.
	 */
	public static ParticipantGroupScriptable getParticipantGroupScriptableByNameInToolkit(final String pgName, final String tkShortName) throws AlraNoException{
		VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
        List<ProjectDependency> dependencies = (List) contextDependenciesLookup.lookup(context);
        for (ProjectDependency dependency : dependencies) {
            Snapshot s = SnapshotFactory.getInstance().findByPrimaryKey(dependency.getTargetSnapshotId());
            Project p = ProjectFactory.getInstance().findByPrimaryKey(s.getProjectId());
            if (tkShortName.equalsIgnoreCase(p.getShortName())) {
				VersioningContext tContext = VersioningContext.forSnapshot(dependency.getTargetSnapshotId());
				Reference<POType.Participant> pgRef = ReferenceHelper.getParticipantByName(tContext, pgName);
				if (pgRef == null)
					return null;
				return new ParticipantGroupScriptable(context, pgRef);
            }
        }
        return null;
	}

	/**
	 * If the type's id is p, then "p.17" is parsed as an external ID string, while "17" goes
	 * through Double and gives numeric ID 17. Input that is neither form makes Double.valueOf
	 * throw NumberFormatException.
	 */
	public static <T extends POType.WithNumericID<T>> ID<T> getNumericIDFromString(T type, String input) {
		ID<T> id = null;

		if (input.startsWith(type.getId() + ".")) {
			id = ID.fromExternalString(input);
		} else {
			id = ID.get(type, BigDecimal.valueOf(Double.valueOf(input).doubleValue()));
		}
		return id;
	}

	/**
	 * Each role is wrapped in a RoleAdapter, and the roles' display names are then updated in
	 * place.
	 */
	public static void updateUserGroups(Collection<RoleScriptable> groups) throws AlraNoException{
		updateDisplayNames(CollectionsFactory.transformCollection(groups, new UnaryFunction<RoleScriptable, RoleAdapter, AlraNoException>() {
			public RoleAdapter execute(RoleScriptable role) throws AlraNoException {
				return new RoleAdapter(role);
			}
		}));
	}
	/**
	 * Same as updateUserGroups, but for participant groups through PGAdapter.
	 */
	public static void updateParticipantGroups(Collection<ParticipantGroupScriptable> pgs) throws AlraNoException{
		updateDisplayNames(CollectionsFactory.transformCollection(pgs, new UnaryFunction<ParticipantGroupScriptable, PGAdapter, AlraNoException>() {
			public PGAdapter execute(ParticipantGroupScriptable pg) throws AlraNoException {
				return new PGAdapter(pg);
			}
		}));
	}

	/**
	 * Groups the adapters by display name, then project, then workspace. Each bottom list is
	 * renamed with the parts that tell it apart. Project is added when the name occurs in more
	 * than one project. Workspace is added when the project has more than one workspace with that
	 * name. Snapshot is added when the list has more than one entry. For example, "Managers" in
	 * projects A and B, one each, become "Managers (A)" and "Managers (B)".
	 */
	private static <T extends DisplayableObjectAdapter> void updateDisplayNames(List<T> adapters) throws AlraNoException {
		// group the adapters by display name, project name and workspace name
		Map<String, Map<String, Map<String, List<DisplayableObjectAdapter>>>> countsMap = CollectionsFactory.newHashMap();
		for(DisplayableObjectAdapter adapter :adapters) {
			String projectName = adapter.getProjectName();
			String workspaceName = adapter.getWorkspaceName();
			String key = adapter.getDisplayName();
			Map<String, Map<String, List<DisplayableObjectAdapter>>> roleToProjectsMap = countsMap.get(key);
			if (roleToProjectsMap == null) {
				roleToProjectsMap = CollectionsFactory.newHashMap();
				countsMap.put(key, roleToProjectsMap);
			}
			// Null and empty project names share the "" key, so they fall in one group and are
			// both later shown as "unknown project". The same holds for workspace names below.
			key = projectName == null ? "" : projectName;
			Map<String, List<DisplayableObjectAdapter>> projectToWorkspaces = roleToProjectsMap.get(key);
			if (projectToWorkspaces == null) {
				projectToWorkspaces = CollectionsFactory.newHashMap();
				roleToProjectsMap.put(key, projectToWorkspaces);
			}

			key = workspaceName == null ? "" : workspaceName;
			List<DisplayableObjectAdapter> roleList = projectToWorkspaces.get(key);
			if (roleList == null) {
				roleList = CollectionsFactory.newArrayList();
				projectToWorkspaces.put(key, roleList);
			}
			roleList.add(adapter);
		}
		CollectionsFactory.newHashMap();
		for(Map<String, Map<String, List<DisplayableObjectAdapter>>> roleToProjectsMap : countsMap.values()) {
			for (Map<String, List<DisplayableObjectAdapter>> projectToWorkspacesMap : roleToProjectsMap.values()) {
				for (List<DisplayableObjectAdapter> roleList : projectToWorkspacesMap.values()) {
					updateDisplayNames(roleList,
											roleToProjectsMap.size() > 1,
											projectToWorkspacesMap.size() > 1,
											roleList.size() > 1);
				}
			}
		}
	}

	/**
	 * Builds a suffix from project, workspace, snapshot and "Tip", in that order, separated by ",
	 * ". Blank names become "unknown ..." text. With project and snapshot on and a tip adapter,
	 * "Managers" becomes "Managers (A, s1, Tip)".
	 */
	private static void updateDisplayNames(Collection<DisplayableObjectAdapter> adapters, boolean addProjectName, boolean addWorkspaceName,
															boolean addSnapshotName)
			throws AlraNoException {

		for (DisplayableObjectAdapter adapter :  adapters) {
			String projectName = adapter.getProjectName();
			String workspaceName = adapter.getWorkspaceName();
			String snapshotName = adapter.getSnapshotName();

			if (projectName == null || projectName.trim().length() == 0)
				projectName = "unknown project";
			if (workspaceName == null || workspaceName.trim().length() == 0)
				workspaceName = "unknown workspace";
			if (snapshotName == null || snapshotName.trim().length() == 0)
				snapshotName = "unknown snapshot";

			String displayName = addProjectName ? projectName : "";

			//append workspace name
			if (addWorkspaceName) {
				if (displayName.length() > 0)
					displayName = displayName + ", ";
				displayName = displayName + workspaceName;
			}

			//append snapshot name
			if (addSnapshotName) {
				if (displayName.length() > 0)
					displayName = displayName + ", ";
				displayName = displayName + snapshotName;
			}

			if (adapter.isTip()) {
				if (displayName.length() > 0)
					displayName = displayName + ", ";
				displayName = displayName + "Tip";
			}

			// When no part applies, the display name is set to the unsuffixed name returned by
			// getDisplayName.
			if (displayName.length() > 0)
				adapter.setDisplayName(adapter.getDisplayName() + " (" + displayName + ")");
			else
				adapter.setDisplayName(adapter.getDisplayName());
		}
	}

	/**
	 * The snapshot name falls back to the role's numeric id when it is blank, so same-workspace
	 * duplicates without snapshot names still get a suffix to tell them apart.
	 */
	private static class RoleAdapter implements DisplayableObjectAdapter <RoleScriptable> {
		private RoleScriptable role;

		public RoleAdapter(RoleScriptable role) {
			this.role = role;
		}

		public String getDisplayName() throws AlraNoException {
			return role.jsGet_realDisplayName();
		}
		public void setDisplayName(String displayName) throws AlraNoException{
			role.setDisplayName(displayName);
		}

		public String getSnapshotName() throws AlraNoException {
			String name = role.jsGet_snapshotName();
			if (name == null || name.trim().length() == 0)
				name = ID.getBigDecimal(role.getId()).toString();
			return name;
		}

		public String getProjectName() throws AlraNoException {
			return role.jsGet_projectName();
		}

		public String getWorkspaceName() throws AlraNoException {
			return role.jsGet_workspaceName();
		}

		public boolean isTip() throws AlraNoException {
			return role.jsGet_isTipGroup();
		}
	}

	/**
	 * The associated role is read once, in the constructor. isTip and the blank-snapshot id
	 * fallback come from that role, while the names come from the group.
	 */
	private static class PGAdapter implements DisplayableObjectAdapter <ParticipantGroupScriptable> {
		private ParticipantGroupScriptable pg;
		private RoleScriptable role;


		public PGAdapter(ParticipantGroupScriptable pg) throws AlraNoException {
			this.pg = pg;
			role = pg.jsGet_associatedRole();
		}

		public String getDisplayName() throws AlraNoException {
			return pg.jsGet_realDisplayName();
		}
		public void setDisplayName(String displayName) throws AlraNoException{
			pg.setDisplayName(displayName);
		}

		public String getSnapshotName() throws AlraNoException {
			String name = pg.jsGet_snapshotName();
			if (name == null || name.trim().length() == 0)
				name = ID.getBigDecimal(role.getId()).toString();
			return name;
		}

		public String getProjectName() throws AlraNoException {
			return pg.jsGet_projectName();
		}

		public String getWorkspaceName() throws AlraNoException {
			return pg.jsGet_workspaceName();
		}

		public boolean isTip() throws AlraNoException {
			return role.jsGet_isTipGroup();
		}
	}

	/**
	 * The operations that updateDisplayNames needs to read and rename roles and participant groups
	 * without knowing which of the two it has.
	 */
	private interface DisplayableObjectAdapter <T>{
		public void setDisplayName(String displayName) throws AlraNoException;
		public String getDisplayName() throws AlraNoException;
		public String getWorkspaceName() throws AlraNoException;
		public String getProjectName() throws AlraNoException;
		public String getSnapshotName() throws AlraNoException;
		public boolean isTip() throws AlraNoException;
	}
}

/*
 * Holds process variables in three named namespaces, local, system and epv, addressed by keys with
 * a namespace prefix such as "local.count". Every get, set and key-based remove first maps the
 * prefix to a namespace. For local and epv keys it also checks that the name is declared by the
 * current process. On set, values for declared local variables are converted to the declared class
 * and type-checked, while the other namespaces get looser handling. The current process comes from
 * a forced process if one is set, else from the registry's execution context, and the declaration
 * check can be switched off.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvProcessLink;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.utility.ExceptionLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Undefined;

public class SymbolTable implements SymbolTableNamespace<Object>, Cloneable
{
    private final static Logger log = Logger.getLogger(SymbolTable.class);

    /**
     * Namespaces written by toXML(); epv is not among them.
     */
    private static String[] ALL_NAMESPACES = new String[]{"local", "system"};

    private static final long serialVersionUID = -3067587026118750838L;

    public static final int SYNC_NONE = 1;
    public static final int SYNC_INCREMENT = 2;
    public static final int SYNC_APPEND = 3;

    /**
     * Keyed by namespace name. The constructor fills local, system and epv, and a lookup of any
     * other name returns null.
     */
    private Map<String, SymbolTableNamespace<Serializable>> namespaces;
    /**
     * When true, set() casts structure or array-of-ANY objects to a local variable's declared
     * class before the type check. PrettyResolver turns it on only around a script assignment.
     */
    private boolean allowStructureToComplexTypeConversion;

    /**
     * Serialized with the table and checked in readObject; a stream carrying 0 or 1 is rejected.
     */
    private int version = 2;
    /**
     * Transient, so a deserialized table starts with the check enabled.
     */
    private transient boolean disableVariableDeclarationCheck;

    /**
     * Transient override of the process whose declarations are checked. It is null after
     * deserialization.
     */
    private transient TWProcess forcedCurrentProcess;


    public SymbolTable()
    {
        namespaces = new HashMap<String, SymbolTableNamespace<Serializable>>();
        namespaces.put("local", new SymbolTableNamespaceImpl());
        namespaces.put("system", new SymbolTableNamespaceImpl());
        namespaces.put("epv", new SymbolTableNamespaceImpl());
        allowStructureToComplexTypeConversion = false;
    }

    /**
     * Stored inverted, so the default false field means checking is on.
     */
    public void enableVariableDeclarationCheck(boolean enable)
    {
        disableVariableDeclarationCheck = !enable;
    }

    public SymbolTableNamespace<Serializable> getLocalNamespace() {
        return namespaces.get("local");
    }

    public SymbolTableNamespace<Serializable> getSystemNamespace() {
        return namespaces.get("system");
    }

    public SymbolTableNamespace<Serializable> getEpvNamespace() {
        return namespaces.get("epv");
    }

    /**
     * Replaces the local namespace object. Values in the previous one are no longer reachable
     * through this table.
     */
    public void setLocalNamespace(SymbolTableNamespace<Serializable> newNamespace) {
        namespaces.put("local", newNamespace);
    }

    /**
     * Goes through the same prefix parsing as get, so removing an undeclared local or epv name
     * throws instead of doing nothing.
     */
    public void remove(String key)
    {
        String nsName = getNamespaceOfKey(key);
        String keyInNamespace  = getKeyInNamespace(key, nsName);
        remove(nsName, keyInNamespace);
    }

    /**
     * nsName must be one of the map's keys; any other name gives a null namespace.
     */
    public void remove(String nsName, String key)
    {
        namespaces.get(nsName).remove(key);
    }

    public void setForcedCurrentProcess(TWProcess forcedCurrentProcess)
    {
        this.forcedCurrentProcess = forcedCurrentProcess;
    }

    /**
     * A forced process wins. Otherwise the context's current process is used, but only when the
     * context has jobs. With no context or no jobs the result is null, and callers then skip
     * declaration checks and typing.
     */
    private TWProcess getCurrentProcess()
    {
        if (forcedCurrentProcess != null)
            return forcedCurrentProcess;

        TWProcess currentProcess = null;
        try
        {
            ExecutionContext ec = ExecutionContextRegistry.getExecutionContext();
            if (ec == null)
            {
                log.warn("areLocalVariablesSupported(), No ExecutionContext found");
                return null;
            }
            if (ec.hasJobs())
                currentProcess = ec.getCurrentProcess();
            return currentProcess;
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Names are matched, ignoring case, against the process's variables and then its parameters. A
     * miss throws UndeclaredVariableRuntimeException carrying the process name.
     */
    private void assertLocalVariableExists(String keyInNamespace)
    {
        if (disableVariableDeclarationCheck)
            return;

        TWProcess process = getCurrentProcess();

        if (process == null)
            return;

        for (TWProcessVariable current : process.getProcessVariables())
            if (keyInNamespace.equalsIgnoreCase(current.getName()))
                return;

        for (TWProcessParameter current : process.getProcessParameters())
            if (keyInNamespace.equalsIgnoreCase(current.getName()))
                return;

        UndeclaredVariableRuntimeException e = new UndeclaredVariableRuntimeException("local", keyInNamespace);
        e.setLocation(getCurrentProcess().getName(), null, null);
        throw e;
    }

    private void assertEpvVariableExists(String keyInNamespace)
    {
        if (disableVariableDeclarationCheck)
            return;

        TWProcess process = getCurrentProcess();

        if (process == null)
            return;

        // Each linked EPV is loaded in the process's versioning context and compared by
        // upper-cased name. A link whose lookup fails is skipped; if no other link matches, the
        // name is reported as undeclared.
        VersioningContext verContext = getProcessVersioningContext();

        for (EpvProcessLink current : process.getEpvProcessLinks())
        {
            try
            {
                Epv epv = EpvFactory.getInstance().findByPrimaryKey(verContext, current.getEpvId());

                if (keyInNamespace.toUpperCase().equals(epv.getName().toUpperCase()))
                    return;
            }
            catch (AlraNoException e)
            {
                ExceptionLogger.ignoreException(e);
            }
        }

        throw new UndeclaredVariableRuntimeException("epv", keyInNamespace);
    }


    public SymbolTableNamespace<Serializable> getNamespace(String nsName)
    {
        return namespaces.get(nsName);
    }

    /**
     * Prefixes match ignoring case, and "tw_system." is an alias for system. Declaration checks
     * run here, so get, set and remove all enforce them. Example: "EPV.Rate" selects epv and
     * checks "Rate", while "temp.x" throws missing_namespace.
     */
    private String getNamespaceOfKey(String key)
    {
        if (key.toUpperCase().startsWith("local.".toUpperCase()))
        {
            String keyInNamespace = key.substring("local.".length(), key.length());
            assertLocalVariableExists(keyInNamespace);
            return "local";
        }
        else if (key.toUpperCase().startsWith("system.".toUpperCase()))
            return "system";
        else if (key.toUpperCase().startsWith("tw_system.".toUpperCase()))
            return "system"; // alias prefix for the system namespace
        else if (key.toUpperCase().startsWith("epv.".toUpperCase()))
        {
            String keyInNamespace = key.substring("epv.".length(), key.length());
            assertEpvVariableExists(keyInNamespace);
            return "epv";
        }
        else
            throw new AlraNoRuntimeException("server.core.SymbolTable.missing_namespace", new String[]{ key });
    }

    /**
     * Joins the two parts with a dot and parses the result like any full key, so nsName must be a
     * recognized prefix.
     */
    public Object get(String nsName, String variableName)
    {
        return get(nsName + "." + variableName);
    }

    public Object get(String key)
    {
        String nsName = getNamespaceOfKey(key);
        SymbolTableNamespace<Serializable> namespace = namespaces.get(nsName);
        String keyInNamespace = getKeyInNamespace(key, nsName);
        return namespace.get(keyInNamespace);
    }

    public void setAllowStructureToComplexTypeConversion(boolean allowStructureToComplexTypeConversion)
    {
        this.allowStructureToComplexTypeConversion = allowStructureToComplexTypeConversion;
    }

    public void set(String namespace, String variableName, Object variableValue) {
        set(namespace + "." + variableName, variableValue);
    }


    /**
     * JavaScript undefined is stored as null. Order matters: the namespace is resolved first,
     * asserting declaration. Local values are then converted to the declared class, optionally
     * cast, and validated before they are stored.
     */
    public void set(String key, Object object)
    {
        if(object instanceof Undefined)
            object = null;
        String nsName = getNamespaceOfKey(key);
        SymbolTableNamespace<Serializable> namespace = namespaces.get(nsName);

        String keyInNamespace = getKeyInNamespace(key, nsName);

        SymbolTableVariableData variableData = null;
        // Only local keys look up a declared type; epv and system values are never checked against
        // a class.
        if (nsName.equals("local"))
            variableData = getLocalVariableData(keyInNamespace);

        if (variableData != null)
        {
            TWClass expectedTWClass = null;
            try
            {
                expectedTWClass = TWClassFactory.getInstance().findByPrimaryKey(variableData.getBaseVersioningContext(), variableData.getClassRef());
            }
            catch (AlraNoException e)
            {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }

            // Conversion happens before the cast and the validation, so the check sees the
            // converted object.
            object = SymbolTableObjectHelperRegistry.toSTSupportedObject(object, expectedTWClass, variableData.isArrayOf());

            if (allowStructureToComplexTypeConversion)
            {
                if (object instanceof TWObject)
                {
                    TWObject twObject = (TWObject) object;
                    if (twObject.isStructure() || twObject.isArrayOfANY())
                        twObject.cast(expectedTWClass.getVersioningContext(), expectedTWClass.getId());
                }
            }

            assertValidType(expectedTWClass, variableData.isArrayOf(), object);
        }
        else
        {
            // System values are stored as given; epv values are converted with no expected class.
            if (!nsName.equals("system"))
                object = SymbolTableObjectHelperRegistry.toSTSupportedObject(object, null, false);
        }

        // Every value, typed or not, must pass this support check before the cast to Serializable.
        SymbolTableObjectHelperRegistry.assertObjectIsSupported(object);
        namespace.set(keyInNamespace, (Serializable) object);
    }

    /**
     * Strips the prefix. "tw_system.x" gives "x", since the alias is longer than "system".
     * Otherwise nsName plus the dot is cut, so "LOCAL.Total" in namespace local gives "Total".
     */
    private String getKeyInNamespace(String fullKey, String nsName)
    {
        String keyInNamespace;
        if (fullKey.toUpperCase().startsWith("tw_system.".toUpperCase()))
        {
            keyInNamespace  = fullKey.substring("tw_system.".length(), fullKey.length());
        }
        else
        {
            keyInNamespace = fullKey.substring(nsName.length() + ".".length(), fullKey.length());
        }
        return keyInNamespace;
    }

    /**
     * The loops do not break on a match, so the last match wins and a parameter overrides a
     * variable of the same name. The process's versioning context is recorded and later used to
     * find the class.
     */
    private SymbolTableVariableData getLocalVariableData(String variableName)
    {
        TWProcess process = getCurrentProcess();
        if (process == null)
            return null;

        boolean isArray = false;
        Reference<POType.TWClass> twClassRef = null;
        for (TWProcessVariable current : process.getProcessVariables())
        {
            if (variableName.equalsIgnoreCase(current.getName()))
            {
                twClassRef = current.getClassId();
                isArray = current.getIsArrayOf();
            }
        }
        for (TWProcessParameter current : process.getProcessParameters())
        {
            if (variableName.equalsIgnoreCase(current.getName()))
            {
                twClassRef = current.getClassId();
                isArray = current.getIsArrayOf();
            }
        }
        if (twClassRef == null)
        {
            if (disableVariableDeclarationCheck)
                return null;
            // Not reached through set(), because getNamespaceOfKey has already asserted the name
            // exists; with the declaration check disabled the value is stored without a type check.
            throw new RuntimeException("Undeclared local variable "+variableName+" found.");
        }

        return new SymbolTableVariableData(isArray, process.getVersioningContext(), twClassRef);
    }

    private VersioningContext getProcessVersioningContext()
    {
        TWProcess process = getCurrentProcess();
        if (process == null)
            return null;
        return process.getVersioningContext();
    }

    /**
     * Array-typed variables use the class's array validation and others the single-value one.
     * AlraNoException is rethrown unchecked, so set() needs no throws clause.
     */
    private void assertValidType(TWClass twClass, boolean isArrayOf, Object value)
    {
        try
        {
            if (isArrayOf)
                twClass.assertValidArrayValue(value);
            else
                twClass.assertValidValue(value);
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Declared shape of a local variable: its array flag, the process versioning context, and the
     * reference to its class.
     */
    private static class SymbolTableVariableData
    {
        private boolean isArrayOf;
        private VersioningContext baseVersioningContext;
        private Reference<POType.TWClass> classRef;

        SymbolTableVariableData(boolean isArrayOf, VersioningContext baseVersioningContext,
            Reference<POType.TWClass> classRef)
        {
            this.isArrayOf = isArrayOf;
            this.baseVersioningContext = baseVersioningContext;
            this.classRef = classRef;
        }

        public VersioningContext getBaseVersioningContext()
        {
            return baseVersioningContext;
        }

        public Reference<POType.TWClass> getClassRef()
        {
            return classRef;
        }

        public boolean isArrayOf()
        {
            return isArrayOf;
        }
    }

    public String toString()
    {
        return "SymbolTable(...)";
    }

    /**
     * Adds one namespace element for each name in ALL_NAMESPACES.
     */
    public Element toXML()
    {
        Element result = new Element("symbolTable");
        for (int i = 0; i < ALL_NAMESPACES.length; i++) {
            String nsName = ALL_NAMESPACES[i];
            result.addContent(toXML(nsName));
        }

        return result;
    }

    /**
     * Each variable becomes a variable element with its name, its debug content from the helper
     * registry, and a type attribute only when the registry can name its class. nsName must exist
     * in the map.
     */
    public Element toXML(String nsName)
    {
        SymbolTableNamespace<Serializable> namespace = namespaces.get(nsName);
        Element result = new Element("namespace");
        result.setAttribute("name", nsName);

        for (String key: namespace.getKeys())
        {
            Object value = namespace.get(key);
            Element variable = new Element("variable");
            result.addContent(variable);

            variable.setAttribute("name", key);

            String actualType = SymbolTableObjectHelperRegistry.getTWClassName((Serializable) value);
            if (actualType != null)
                variable.setAttribute("type", actualType);

            variable.addContent(SymbolTableObjectHelperRegistry.getDebugInfo((Serializable) value));
        }
        return result;
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same namespaces map and namespace
     * objects, so a set on either table is seen by the other.
     */
    public Object clone()
    {
        SymbolTable newSymbolTable = null;
        try
        {
            newSymbolTable = (SymbolTable) super.clone();
            return newSymbolTable;
        }
        catch (CloneNotSupportedException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Fields absent from the stream keep Java defaults, so data without a version reads as 0 and
     * is rejected just as version 1 is.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
        if (version == 0)
        {
            throw new IllegalStateException("SymbolTable version=0 is not supported");
        }
        if (version == 1)
        {
            throw new IllegalStateException("SymbolTable version=1 is not supported");
        }
    }

    /**
     * Key sets are read per namespace through getNamespace; the combined table refuses this call.
     */
    public Set<String> getKeys()
    {
        throw new AlraNoRuntimeException("Unsupported in top-level symbol table");
    }

}

package com.alvilin.core.script.js;

import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.server.core.SymbolTable;

import java.io.Serializable;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * SymbolMap backed by a single namespace of a SymbolTable.
 */
public class SymbolTableSymbolMap extends AbstractJavascriptSymbolMap
{
    /**
     * Logs under the SymbolTable category, not this class.
     */
    private static final Logger logger = Logger.getLogger(SymbolTable.class);
    
    protected SymbolTable symbolTable = null;
    private String nsName = null;

    /**
     * Construct a SymbolTableSymbolMap with all the information about the nature of the underlying symbol table.
     *
     * @param nsName the namespace that will be used when setting values in the symbol table.
     * @param symbolTable the symbol table holding the values
     * @param readOnly whether the map is read only
     */
    public SymbolTableSymbolMap(String nsName, SymbolTable symbolTable, boolean readOnly)
    {
        this.nsName= nsName;
        this.symbolTable=symbolTable;
        this.readOnly = readOnly;
    }

    /**
     * Does nothing while no symbol table is attached.
     */
    protected void _delete(String name)
    {
        if (symbolTable != null)
        {
            symbolTable.remove(nsName, name);
        }
    }
    
    /**
     * After {@link com.alvilin.core.script.js.helpers.JSMapperHelperRegistry#fromJSScriptable(Object)} is used to turn the JavaScript arg into a Java object,
     * that object and the object's namespace:name is stored in this SymbolMap
     */
    protected void _put(String name, Scriptable start, Object value)
    {
        // The value is converted to its Java form before storing; any failure is logged and
        // rethrown as a script runtime error.
        try
        {
            value = JSMapperHelperRegistry.fromJSScriptable(value);
            // Unlike get, has and delete, this does not check for a missing symbol table.
            symbolTable.set(nsName, name, value);
        }
        catch (Exception e)
        {
            logger.error("Failed to update", e);
            throw Context.throwAsScriptRuntimeEx(e);

        }
    }

    public Object get(String name, Scriptable start)
    {
        if (symbolTable != null)
        {
            Serializable sval = (Serializable) symbolTable.get(nsName, name);

            // A stored null reads as absent, the same as a missing name.
            if (sval != null)
                return getValueFromType(sval, start);
        }

        return null;
    }

    public boolean has(String name, Scriptable start)
    {
        if (symbolTable != null)
        {
            Object ret = symbolTable.get(nsName, name);
            if (ret!=null) return true;
        }
        
        return false;
    }

    protected Set<String> keys()
    {
        // Requires both a symbol table and an existing namespace for nsName.
        return symbolTable.getNamespace(nsName).getKeys();
    }

    public Element toXML()
    {
        return null;
    }

    public SymbolTable getSymbolTable()
    {
        return symbolTable;
    }

    public void setSymbolTable(SymbolTable symbolTable)
    {
        this.symbolTable=symbolTable;
    }
}

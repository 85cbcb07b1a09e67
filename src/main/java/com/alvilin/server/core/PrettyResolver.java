/*
 * Writes values by running a one-line JavaScript assignment in the current execution context, and
 * reads them straight from a SymbolTable by namespaced key. Writes and reads can therefore reach
 * different symbol tables: bind uses the execution context's table, while lookup uses the one held
 * here.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.TWDElement;

import java.util.Map;

import org.jdom.Element;

/**
 * Implementation of Resolver class that is based on SymbolTable data structure
 * <p/>
 *
 */
public class PrettyResolver implements Resolver
{
    private SymbolTable _symbolTable = null;

    public PrettyResolver(SymbolTable symbolTable)
    {
        _symbolTable = symbolTable;
    }

    public SymbolTable getSymbolTable()
    {
        return _symbolTable;
    }

    public void setSymbolTable(SymbolTable newSymbolTable)
    {
        this._symbolTable = newSymbolTable;
    }

    /**
     * Example: location "local.total" gives the script "local.total =  __alrano_temp_variable_;",
     * with the value supplied as that script parameter. A JDOM Element is first wrapped in a
     * TWDElement scriptable. A null location binds nothing.
     */
    public void bind(String location, Object value, ScriptCache scriptCache)
    {
        if (location == null)
        {
            return;
        }
        Map<String, Object> params = CollectionsFactory.newHashMap();
        ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();
        if (value instanceof Element)
        {
            TWDElement elementScriptable = (TWDElement) execContext.newScriptableObject(TWDElement.class);
            elementScriptable.setElement((Element) value);
            params.put("__alrano_temp_variable_", elementScriptable);
        }
        else
        {
            params.put("__alrano_temp_variable_", value);
        }
        String script = location + " =  " + "__alrano_temp_variable_" + ";";
        // Conversion is enabled only for this one assignment and switched off in finally, even
        // when the script throws.
        execContext.getSymbolTable().setAllowStructureToComplexTypeConversion(true);

        try
        {
            execContext.executeJSScript(scriptCache, script, script, params);
        }
        finally
        {
            execContext.getSymbolTable().setAllowStructureToComplexTypeConversion(false);
        }
    }

    /**
     * The expression is a namespaced key such as "local.x"; it is not evaluated as script.
     */
    public Object lookup(String expression)
    {
        return _symbolTable.get(expression);
    }

    public String toString()
    {
        return _symbolTable.toString();
    }
}

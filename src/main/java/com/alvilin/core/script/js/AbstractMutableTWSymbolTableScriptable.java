/*
 * Adds the script-callable functions applyResultSet, remove and allVars to a symbol-table
 * namespace object, each forwarding to a parent-class helper.
 */
package com.alvilin.core.script.js;

public abstract class AbstractMutableTWSymbolTableScriptable extends AbstractTWSymbolTableScriptable {

    public boolean jsFunction_applyResultSet(Object xml, Integer row) {
        return doApplyResultSet(xml, row);
    }

    public void jsFunction_remove(String name) {
        delete(name);
    }

    public Object jsFunction_allVars() {
        return getAllVarsAsJSArray();
    }

}

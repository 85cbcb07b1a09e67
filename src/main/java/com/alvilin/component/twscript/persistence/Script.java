/*
 * Persistent script component: it adds one "Out" end state, default values, a required-field
 * check, import of the rule flag and compilation of the stored text to the generated base class.
 * getCompiledScript compiles the script text and type id held by the base class. For the embedded
 * type it first splits off a binding line. It rebuilds the compiled script on every call and keeps
 * it in a transient field.
 */
package com.alvilin.component.twscript.persistence;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.twscript.persistence.autogen.ScriptAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * Persistent object for storing script.
 */
public class Script extends ScriptAutoGen {
    public static final BigDecimal DEFAULT_SCRIPT_TYPE_ID = BigDecimal.valueOf(2);
    public static final BigDecimal EMBEDDED_SCRIPT_TYPE_ID = BigDecimal.valueOf(128);
    public static final String SCRIPT_END_STATE_NAME = "Out";
    public static final String END_STATE_ID = "Out";

    /** Compiled Script instance. */
    private transient org.mozilla.javascript.Script compiledScript = null;

    @Override
    public List<EndState> getEndStates() throws AlraNoException {
        // Every script component has exactly one exit, and its id and name are both "Out".
        return Arrays.asList(new EndState[] {new EndState(END_STATE_ID, SCRIPT_END_STATE_NAME)});
    }

    @Override
    public TWComponentPO cloneTWComponentPO() throws AlraNoException {
        // clonePO builds a new Script with a fresh GUID, no script id and record state 1, so the
        // copy is a separate object.
        return (TWComponentPO) clonePO();
    }

    /***
     * Gets the compiled script.
     * @return org.mozilla.javascript.Script - Compiled javascript, or null if there is no script
     */
    public synchronized Object getCompiledScript() throws AlraNoException {
        if (script == null || script.equals("")) {
            return null;
        }
        // The level is read from configuration on every call, so a changed setting applies to the
        // next compilation.
        int optimizationLevel = TWConfiguration.getInstance().getCommon().getJavascriptEngine().getScriptComponentOptimizationLevel();
        if (getScriptTypeId().equals(EMBEDDED_SCRIPT_TYPE_ID)) {
            // the first line holds the variable the output is bound to
            int newline = script.indexOf('\n');
            String bindto = newline < 0 ? "" : script.substring(0, newline);
            // A script that starts with a newline gives an empty binding and is rejected here. A
            // script with no newline at all also gives an empty binding and is rejected here.
            if (bindto == null || bindto.equals("")) {
                throw new BusinessDelegateException("Binding is not set on Embedded Server Script component (" + getParent().getName() +
                                                    ").");
            }
            // Everything after the first newline is the body. For example, "result\nout = x + 1;"
            // gives the binding "result" and the body "out = x + 1;". After parsing, the
            // assignment "result = out;" is appended.
            String embedded = script.substring(script.indexOf('\n') + 1);
            EmbededJScript ejs = new EmbededJScript(embedded, optimizationLevel);
            embedded = ejs.getParsedScript() + "\n" + bindto + " = out;\n";
            this.compiledScript = new JSScript(embedded, optimizationLevel);
        } else {
            this.compiledScript = new JSScript(this.script, optimizationLevel);
        }
        return this.compiledScript;
    }

    @Override
    public void assignDefaultValues(String processItemName) throws AlraNoException {
        // A type that is already set, for example by an import, is kept, but the active flag is
        // always set to true.
        if (getScriptTypeId() == null) {
            setScriptTypeId(DEFAULT_SCRIPT_TYPE_ID);
        }
        setIsActive(true);
    }

    @Override
    public boolean requiredFieldsFilled() {
        // Only the type id is required, so an empty script passes this check and compiles to null.
        return getScriptTypeId() != null;
    }

    @Override public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.overlay(element, exportImportContext);
        // The base overlay skips the rule flag, so an element without this tag resets it to false.
        if (element.getChild(TAG_IS_RULE) != null) {
            setIsRule(ExportImportUtil.getBoolean(ExportImportUtil.getChildElement(element, TAG_IS_RULE)));
        } else {
            setIsRule(false);
        }
    }

}

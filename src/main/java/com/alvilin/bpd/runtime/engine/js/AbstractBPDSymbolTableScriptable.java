package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.bpd.runtime.engine.st.AbstractBPDSymbolTable;
import com.alvilin.core.script.js.SymbolTableAware;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base for the BPD namespaces backed by a symbol table: property reads and writes go to the table,
 * while function-valued properties stay on the Rhino object itself.
 */
public abstract class AbstractBPDSymbolTableScriptable extends ScriptableObject
    implements SymbolTableAware<AbstractBPDSymbolTable>
{
  private static final Logger logger = Logger.getLogger(AbstractBPDSymbolTableScriptable.class);

    /**
     * Static, so a function name recorded by any instance of any subclass is routed to the
     * ScriptableObject slots in every instance.
     */
    private static Set<String> methods = new HashSet<String>();

  /**
   * Scripts may not create instances with new; instances come only from the engine.
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TW"));
  }

  /**
   * This is the SymbolTable which the Rhino calls
   * might end up accessing or modifying.
   */
  private AbstractBPDSymbolTable symbolTable;

  public AbstractBPDSymbolTableScriptable() {

  }

  @Override
  public Object get(String name, Scriptable start) {
    if (logger.isDebugEnabled()) {
      logger.debug ("BEGIN: get(), name = " + name);
    }
    // search in ScriptableObject for methods and other props in this
    // class
    if (methods.contains(name)) {
        // Names registered as functions are looked up before the symbol table, so a table entry of
        // the same name cannot hide the function.
        return super.get(name, start);
    }

    if (symbolTable != null) {
      Object value = symbolTable.get (name);
      if (value != null) {
        if (value instanceof Scriptable) {
          ((Scriptable)value).setParentScope(start);
          ((Scriptable)value).setPrototype( ScriptableObject.getClassPrototype(start, ((Scriptable)value).getClassName()) );
          return value;
        } else {
          // Any non-Scriptable value must be Serializable, otherwise this cast throws
          // ClassCastException.
          return JSMapperHelperRegistry.toJSScriptable((Serializable) value, start);
        }
      }
    }
    // search in the base class if the symbol is not found
    return super.get(name, start);
  }

  /**
   * @see Scriptable#has
   */
  @Override
  public boolean has(String name, Scriptable start) {
    if (logger.isDebugEnabled()) {
      logger.debug ("BEGIN: has(), name = " + name);
    }

    //since the symbols are dynamically added, we need to search the symbol table for their existence.
    if (symbolTable != null) {
      Object ret = symbolTable.get (name);

      // A null entry counts as absent, so a variable explicitly set to null falls through to the
      // base lookup.
      if (ret != null) {
        return true;
      }
    }

    // search in the builtin classes if the symbol is not found
    return super.has(name, start);
  }
  /**
   * @see Scriptable#put
   */
  @Override
  public void put(String name, Scriptable start, Object value) {
    if (logger.isDebugEnabled()) {
      logger.debug ("BEGIN: put(), name = " + name + ", value = " + value);
    }

    // Functions defined by the class are kept as ordinary properties and remembered, so later
    // get() calls skip the symbol table for them.
    if (value instanceof FunctionObject) {
        super.put(name, start, value);
        methods.add(name);
        return;
    }

    try {
      value = JSMapperHelperRegistry.fromJSScriptable(value);
      // With no symbol table set this throws NullPointerException, which the catch below rewraps.
      symbolTable.set(name, value);
    }
    catch (Exception e) {
      logger.error("Failed to update", e);
      // Any mapping or set failure reaches the script as a RuntimeException carrying only the
      // exception's text.
      throw new RuntimeException ("Failed to update symboltable. Exception = " + e);
    }
  }

  /**
   * @see SymbolTableAware#setSymbolTable(com.alvilin.bpd.runtime.engine.st.AbstractBPDSymbolTable)
   */
  public void setSymbolTable(AbstractBPDSymbolTable symbolTable) {
    this.symbolTable = symbolTable;
  }

  public AbstractBPDSymbolTable getSymbolTable() {
    return symbolTable;
  }
}

/*
 * Presents one namespace of a SymbolTable as a script object: reads, writes, deletes and existence
 * checks map a property name to the key "<namespace>.<name>". Function-valued properties live on
 * the object itself, and their names go into a static set shared by all instances, which get
 * serves before the symbol table. Writes convert values through the mapper registry, and reads
 * adapt them back into script objects. put, delete, toXML, allVars and applyResultSet dereference
 * symbolTable without a check, so setSymbolTable must come first. get and has tolerate a null
 * table.
 */
package com.alvilin.core.script.js;

import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.core.SymbolTableObjectScriptable;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.SymbolTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object exposing one namespace of a symbol table.
 */
public abstract class AbstractTWSymbolTableScriptable extends ScriptableObject implements SymbolTableAware<SymbolTable>{

	/**
	 * The namespace prefix used by toSTName, toXML, allVars and delete.
	 */
	protected abstract String getNSName();

	/**
	 * Read-only can only be switched on, since no method here clears it.
	 */
	public void setReadOnly() {
		readOnly = true;
	}

	public boolean isReadOnly() {
		return readOnly;
	}	

	public Object jsFunction_toXML() {
		TWDElement elem = new TWDElement();
		elem.setParentScope(getParentScope());
		elem.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), elem.getClassName()));
		// Wraps the namespace's XML in a TWDElement bound to this object's parent scope.
		elem.setElement(symbolTable.toXML(getNSName()));
		return elem;
	}

	/**
	 * Null passes through and a SymbolTableObjectScriptable is rejected with error 1001. Other
	 * Scriptables are rebound in place to from; everything else must be Serializable and is
	 * converted by the registry.
	 */
	private static Object getValueFromType(Object val, Scriptable from) {
        if (val == null)
            return val;

	    if (val instanceof SymbolTableObjectScriptable) 
	        throw Context.reportRuntimeError("(1001) Found SymbolTableObjectScriptable in SymbolTable."); 

	    if (val instanceof Scriptable) {
            ((Scriptable) val).setParentScope(from);
            ((Scriptable) val).setPrototype(ScriptableObject.getClassPrototype(from, ((Scriptable) val).getClassName()));
            return val;
		} else
            return JSMapperHelperRegistry.toJSScriptable((Serializable) val, from);
	}

	/**
	 * Prevents instantiation via the ECMAScript "new" operator.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TW")); 
	}
    
    public Object getAllVarsAsJSArray() {
        // Keys come from the namespace object, which is dereferenced without a null check, and are
        // copied into the array at call time.
        NativeArray array = new NativeArray((symbolTable.getNamespace(getNSName()).getKeys()).toArray());
        array.setParentScope(getParentScope());
        array.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), array.getClassName()));
        return array;
    }

	// =================================================================
	// SymbolTableAware
	// =================================================================

	public SymbolTable getSymbolTable() {
		return symbolTable;
	}

	public void setSymbolTable(SymbolTable symbolTable) {
		this.symbolTable = symbolTable;
	}

	/**
	 * Example: namespace "tw" and name "x" give the key "tw.x".
	 */
	protected String toSTName(String name) {
		return getNSName() + "." + name;
	}

	public Object get(String name, Scriptable start) {
		if (logger.isDebugEnabled()) {	
			logger.debug("BEGIN: get(), name = " + name);
		}
		// Names in the shared methods set resolve to the function even when the symbol table holds
		// a value of the same name.
		if (methods.contains(name)) {
			return super.get(name, start);
		}
        if (symbolTable != null) {
            Object val = symbolTable.get(toSTName(name));
            // A null stored value falls through to super.get, so it looks the same as an absent
            // entry.
            if (val != null) {
            	return getValueFromType(val, start);
            }
        }
        return super.get(name, start);
    }

	public boolean has(String name, Scriptable start) {
		if (logger.isDebugEnabled()) {	
			logger.debug("BEGIN: has(), name = " + name);
		}
		if (symbolTable != null) {
		    Object ret = symbolTable.get(toSTName(name));
		    if (ret != null)
		        return true;
		}
		return super.has(name, start);
    }

	public void put(String name, Scriptable start, Object value) {
		if (logger.isDebugEnabled()) {	
			logger.debug("BEGIN: put(), name = " + name + ", value = " + value);
		}
		// Functions are accepted before the read-only check, so read-only objects can still have
		// functions defined. Their names are recorded for get.
		if (value instanceof FunctionObject) {
			super.put(name, start, value);
		    methods.add(name);
		    return;
		}
        if (readOnly)
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.cannot_update_property_of_read_only_object"));
		try {
			// Conversion or storage failures are logged and rethrown as script exceptions.
			value = JSMapperHelperRegistry.fromJSScriptable(value);
			symbolTable.set(toSTName(name), value);
		} catch (Exception e) {
			logger.error("Failed to update", e);
			throw Context.throwAsScriptRuntimeEx(e);
		}
    }

	public void delete(String name) {
		if (logger.isDebugEnabled()) {	
			logger.debug("BEGIN: delete(), name = " + name);
		}
        if (readOnly)
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.cannot_remove_property_of_read_only_object"));
        // Removal passes the namespace and the bare name separately instead of the combined key.
        symbolTable.remove(getNSName(), name);
	}

	/**
	 * @param xml
	 * @param row
	 * @return {@code true} if any column value was set in the symbol table, {@code false} otherwise
	 */
	protected boolean doApplyResultSet(Object xml, Integer row) {
		Element e = null;
		// Accepts a TWDDocument, using its root element, or a TWDElement. Anything else raises a
		// script error.
		if (xml instanceof TWDDocument) {
			e = ((TWDDocument) xml).getDocument().getRootElement();
		} else if (xml instanceof TWDElement) {
			e = ((TWDElement) xml).getElement();
		}

		if (e == null) {
			throw Context.reportRuntimeError("First argument to applyResultSet() is not xml.");
		}

		// A null row means record 0, the first record.
		int r = 0;

		if (row != null) {
			r = row;
		}

        return addRecordToSymbolTable(e, r);
    }
    
    /**
     * @param root
     * @param recordNum
     * @return {@code true} if any column value was set in the symbol table, {@code false} otherwise
     */
	@SuppressWarnings("unchecked")
	private boolean addRecordToSymbolTable(Element root, int recordNum) {
		// Example: <rs><record><column name="a">1</column></record></rs> with record 0 sets "ns.a"
		// to the String "1" and returns true. Columns without a name attribute are skipped.
		boolean anychange = false;
		List records = root.getChildren("record");
		if (records != null) {
			// A record number equal to or above the record count is reported with both numbers.
			if (records.size() <= recordNum) {
				throw Context.reportRuntimeError("XML given to applyResultSet() only got " + records.size() +
												 " records. Trying to access record " + recordNum + 
									  			 ". The first record is 0.");
			}
			Element record = (Element)records.get(recordNum);
			if (record != null) {
				List columns = record.getChildren("column");
				if (columns != null) {
					for (Iterator it = columns.iterator(); it.hasNext();) {
						Element column = (Element)it.next();
						Attribute attrName = column.getAttribute("name");
						if (attrName != null) {
							String key = attrName.getValue();
							String value = column.getText();
							symbolTable.set(toSTName(key), value);
							anychange = true;
						}
					}
				} else {
					throw Context.reportRuntimeError("<record> tag found but missing <column> child(ren) tag(s).");
				}
			}
		} else {
			throw Context.reportRuntimeError("XML given to applyResultSet is missing <record> child(ren) tag(s). [root was: " + root.getName() + "]");
		}

        return anychange;
    }

    /**
     * Parses a decimal string, so "12" gives 12. Non-numeric text raises the task_id_is_not_number
     * error.
     */
    protected BigDecimal toTaskId(String taskId) {
		try {
			return new BigDecimal(taskId);
		} catch (NumberFormatException e) {
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.task_id_is_not_number", taskId)); 
		}
	}

	protected ExecutionContext getTaskExecutionContext(BigDecimal taskId) {
		try {
            return ExecutionContextHelper.getExecutionContextOfTask(taskId);
        } catch (Exception e) {
            logger.error("Failed to create symbolTable", e);
            String s = e.getMessage();
            // Uses toString when the exception has no message. A null task id is reported as
            // "null".
            s = (s == null) ? e.toString() : s;
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.failed_to_retrieve_exec_context_of_task", taskId == null ? "null" : taskId.toString(), new Object[] { s }));
        }
	}

	private final static Logger logger = Logger.getLogger(AbstractTWSymbolTableScriptable.class);

	protected SymbolTable symbolTable = null;
	private boolean readOnly = false;
	/**
	 * Static, so function names registered by any instance or subclass affect get on all of them.
	 */
	private static Set<String> methods = new HashSet<String>();

}

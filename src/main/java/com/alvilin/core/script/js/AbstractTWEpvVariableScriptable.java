/*
 * Script object wrapping an Exposed Process Value variable. When a script converts it to a
 * primitive, it yields the variable's current value, read against the root versioning context and
 * the dependency path. valueAt reads the value as of a given date, and update changes or adds the
 * value effective on a date. epvVar must be set before getDefaultValue, toString, valueAt or
 * update run, because each dereferences it without a check. Direct property assignment is refused
 * except for function objects, and has reports false for every name.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object exposing an Exposed Process Value variable.
 */
public abstract class AbstractTWEpvVariableScriptable extends ScriptableObject {
    
    private static final long serialVersionUID = -9117545737997848110L;

    /**
     * Logs under the TWEpvVariableScriptable category rather than this class's own.
     */
    final private static Category logger = Logger.getLogger(TWEpvVariableScriptable.class);

    private EpvVar epvVar = null;
    /**
     * Defaults to the empty path, so value lookups work before setDependencyPath is called.
     */
    private DependencyPath dependencyPath = DependencyPath.EMPTY_PATH;
    /**
     * The as-of date for reading values when the variable is not flagged as changing with the
     * active process. It stays null until setAssignDate is called.
     */
    private Date assignDate = null;
    
    public AbstractTWEpvVariableScriptable() {
    }
    
    /**
     * Prevents instantiation via the ECMAScript "new" operator.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        // Every call throws, so script code can never construct this object with new.
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TWEpvVariable"));
    }
    
    public Object get(String name, Scriptable start) {
        if (logger.isDebugEnabled()) {  
            logger.debug("BEGIN: get(), name = " + name);
        }
        return super.get(name, start);
    }

    /**
     * The class hint is ignored. Variables flagged by getIsChgActiveProc read the current value
     * with no date and return null when none exists. Other variables read the value as of
     * assignDate and dereference the result without a null check. Checked AlraNoException is
     * rethrown as a script exception.
     */
    public Object getDefaultValue(Class cl) {
        final VersioningContext root = JavaScriptRunner.getRootVersioningContext();
        if( epvVar.getIsChgActiveProc() ) {
        	final EpvVarValue value = EpvVarValueFactory.getInstance().getCurrentValue(root, epvVar, dependencyPath);
        	return value == null ? null : value.getValue();
        }
        else {
            try {
				return EpvVarValueFactory.getInstance().getCurrentValue(root, epvVar, dependencyPath, getAssignDate()).getValue();
			} catch (AlraNoException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
        }
    }
    
    /**
     * Only a TWDateSCR argument is accepted. Any other object raises a script error before any
     * lookup.
     */
    public Object jsFunction_valueAt(Scriptable date) {
    	final VersioningContext root = JavaScriptRunner.getRootVersioningContext();
        if( date instanceof TWDateSCR ) {
        	try {
				return EpvVarValueFactory.getInstance().getCurrentValue(root, epvVar, dependencyPath, ((TWDateSCR)date).getDate()).getValue();
			} catch (AlraNoException e) {
            	throw Context.throwAsScriptRuntimeEx(e);
			}
        }
        else {
            throw Context.reportRuntimeError("valueAt() requires a TWDate as argument.");
        }
    }

    /**
     * Looks for a stored value whose effective date equals the given date exactly. A matching
     * value is changed only if its date is after now. With no match, a new value is created for
     * that date.
     */
    public void jsFunction_update(String theValue, Scriptable date) {
            if (date instanceof TWDateSCR) {
                final VersioningContext rootVersioningContext = JavaScriptRunner.getRootVersioningContext();
                final Date theDate = ((TWDateSCR) date).getDate();
                // See if there's already a value defined on that date
                List<EpvVarValue> values;
				try {
					values = epvVar.getEpvVarValues(rootVersioningContext);
				} catch (AlraNoException e) {
					throw Context.throwAsScriptRuntimeEx(e);
				}
                EpvVarValue epvVarValue = null;
                Iterator<EpvVarValue> it = values.iterator();
                while (it.hasNext()) {
                    EpvVarValue value = it.next();
                    // The dates must compare exactly equal, so a date that differs by any amount
                    // is treated as a new entry.
                    if (value.getEffectiveOn().compareTo(theDate) == 0) {
                        epvVarValue = value;
                        break;
                    }
                }
                if (epvVarValue != null) {
                    // Update that
                    if (theDate.after(UtilityAllCore.getCurrentDate())) { 
                        try {
                            epvVarValue.setValue(theValue);
                            EpvVarValueFactory.getInstance().save(epvVarValue);
                        } catch (Exception e) {
                            throw Context.reportRuntimeError("Cannot update EPV variable value (" + e.getMessage() + ")");
                        }
                    } else {
                        throw Context.reportRuntimeError("Cannot update EPV variable value in the past");
                    }
                } else {
                    // Add that
                    EpvVarValue value = EpvVarValueFactory.getInstance().create();
                    // Exactly one of snapshot id and branch id is set: on the tip the branch id is
                    // set and the snapshot is null; otherwise the snapshot id is set and the
                    // branch is null.
                    final boolean tip = rootVersioningContext.isTip();
                    value.setTip(tip);
                    value.setSnapshotId(tip ? null : getRootSnapshotId());
                    value.setBranchId(tip ? getRootBranchId() : null);
                    // The reference carries the dependency path, tying the new value to the same
                    // path used for reads.
                    value.setEpvVarRef(new Reference(dependencyPath, epvVar.getId()));
                    value.setEpvVarId(epvVar.getId());
                    try {
                        value.setValue(theValue);
                        // Stored as a Timestamp with the same millisecond time as the script date.
                        value.setEffectiveOn(new Timestamp(theDate.getTime()));
                        EpvVarValueFactory.getInstance().save(value);
                    } catch (Exception e) {
                        throw Context.reportRuntimeError("Cannot add EPV variable value (" + e.getMessage() + ")");
                    }
                }
            } else {
                throw Context.reportRuntimeError("Date argument must be of type TWDateSCR");
            }
    }
    
    @Override
    public boolean has(String name, Scriptable start) {
        // Reports false for every name, including functions, so the object presents no own
        // properties to membership checks.
        return false;
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        if (logger.isDebugEnabled()) {  
            logger.debug("BEGIN: put(), name = " + name + ", value = " + value);
        }
        // Function objects are still stored, so functions can be defined on the object. Any other
        // assignment raises an error pointing to update().
        if (value instanceof FunctionObject) {
            super.put(name, start, value);
            return;
        }
        throw Context.reportRuntimeError("Cannot assign values to Exposed Process Value variables directly. Use update() function...");
    }

    public EpvVar getEpvVar() {
        return epvVar;
    }

    public void setEpvVar(EpvVar epvVar) {
        this.epvVar = epvVar;
    }

    public Date getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(Date assignDate) {
        this.assignDate = assignDate;
    }

    @Override
    public String toString() {
        // toString triggers the same value lookup as getDefaultValue, so it can throw or query
        // stored values.
        Object defaultValue = getDefaultValue(null);
        if (defaultValue != null) {
            return defaultValue.toString();
        }
        return super.toString();
    }

    /**
     * A null root context yields a null id rather than an error.
     */
    private ID<POType.Snapshot> getRootSnapshotId() {
        VersioningContext root = JavaScriptRunner.getRootVersioningContext();
        if (root == null)
            return null;
        else
            return root.getSnapshotId();
    }
    
    private ID<POType.Branch> getRootBranchId() {
        VersioningContext root = JavaScriptRunner.getRootVersioningContext();
        if (root == null) {
            return null;
        } else {
            return root.getBranchId();
        }
    }

    public void setDependencyPath(DependencyPath path) {
        this.dependencyPath  = path;
    }

}

/*
 * Wraps one ReportVariable child of a report for scripts as "ReportVariable".
 * ReportScriptableAutoGen builds these wrappers in getReportVariables and addReportVariable and
 * sets the variable and the parent. The value, name, description and guid properties are read and
 * written straight through to the wrapped variable. The IDs and lastModified are read-only.
 */
package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportVariable;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.sql.Timestamp;

/**
* This is the base class for the ReportVariableScriptable class.
* DO NOT MODIFY (generated file)
*/
public class ReportVariableScriptableAutoGen extends STPersistentObjectScriptable {

    public static final String className = "ReportVariable";
    
    /**
     * Filled only by setParent, which the owning Report wrapper calls.
     */
    protected ReportScriptableAutoGen parent = null;
    protected ReportVariable reportVariable = null;

    /**
     * Delegates to the variable's own remove. Unlike the report's remove, it catches nothing and
     * uses no versioning context.
     */
    public void jsFunction_remove() {
        this.reportVariable.remove();
    }

    protected void setParent(ReportScriptableAutoGen parent) {
        this.parent = parent;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public AbstractPO getPO() {
        return (AbstractPO) this.reportVariable;
    }

    /**
     * Every property below dereferences the wrapped variable, so this must run before scripts use
     * the wrapper.
     */
    public void setReportVariable(ReportVariable reportVariable) {
        this.reportVariable = reportVariable;
    }
    
    /**
     * IDs reach scripts as external strings, and neither ID has a setter.
     */
    public String jsGet_reportVariableId() {
        return ID.toExternalString(this.reportVariable.getReportVariableId());
    }

    public String jsGet_reportId() {
        return ID.toExternalString(this.reportVariable.getReportId());
    }

    /**
     * The value is held as a plain string and is not converted in either direction.
     */
    public String jsGet_value() {
        return this.reportVariable.getValue();
    }
    
    public void jsSet_value(String value) {
        this.reportVariable.setValue(value);
    }

    public String jsGet_name() {
        return this.reportVariable.getName();
    }
    
    public void jsSet_name(String name) {
        this.reportVariable.setName(name);
    }

    public String jsGet_description() {
        return this.reportVariable.getDescription();
    }
    
    public void jsSet_description(String description) {
        this.reportVariable.setDescription(description);
    }

    public String jsGet_guid() {
        return this.reportVariable.getGuid();
    }
    
    public void jsSet_guid(String guid) {
        this.reportVariable.setGuid(guid);
    }

    public Timestamp jsGet_lastModified() {
        return this.reportVariable.getLastModified();
    }
    
    public String jsGet_lastModifiedByUserId() {
        return ID.toExternalString(this.reportVariable.getLastModifiedByUserId());
    }

}

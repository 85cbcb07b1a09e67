/*
 * Wraps one ReportTGLink child of a report for scripts under the class name "ReportTGLink".
 * ReportScriptableAutoGen creates these wrappers in getReportTGLinks and addReportTGLink and gives
 * each one its link and parent. The properties then read and write the wrapped link, with IDs and
 * references passed as external strings.
 */
package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportTGLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.sql.Timestamp;

/**
* This is the base class for the ReportTGLinkScriptable class.
* DO NOT MODIFY (generated file)
*/
public class ReportTGLinkScriptableAutoGen extends STPersistentObjectScriptable {

    public static final String className = "ReportTGLink";
    
    /**
     * Set through setParent by the owning Report wrapper when this wrapper is built.
     */
    protected ReportScriptableAutoGen parent = null;
    protected ReportTGLink reportTGLink = null;

    /**
     * Removal is delegated to the link object itself. Unlike the report's remove, it uses no
     * versioning context and does not wrap errors.
     */
    public void jsFunction_remove() {
        this.reportTGLink.remove();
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
        return (AbstractPO) this.reportTGLink;
    }

    /**
     * Every property below dereferences the wrapped link, so this must run before scripts use the
     * wrapper.
     */
    public void setReportTGLink(ReportTGLink reportTGLink) {
        this.reportTGLink = reportTGLink;
    }
    
    /**
     * Both IDs are read-only here and are returned in external string form.
     */
    public String jsGet_reportTGLinkId() {
        return ID.toExternalString(this.reportTGLink.getReportTGLinkId());
    }

    public String jsGet_reportId() {
        return ID.toExternalString(this.reportTGLink.getReportId());
    }

    public String jsGet_trackingGroupRef() {
        return Reference.toExternalString(this.reportTGLink.getTrackingGroupRef());
    }
    
    /**
     * The string is parsed with Reference.fromExternalString and cast to a TrackingGroup reference
     * before it is stored.
     */
    public void jsSet_trackingGroupRef(String trackingGroupRef) {
        this.reportTGLink.setTrackingGroupRef(POType.TrackingGroup.cast(Reference.fromExternalString(trackingGroupRef)));
    }

    public String jsGet_guid() {
        return this.reportTGLink.getGuid();
    }
    
    public void jsSet_guid(String guid) {
        this.reportTGLink.setGuid(guid);
    }

    public Timestamp jsGet_lastModified() {
        return this.reportTGLink.getLastModified();
    }
    
    public String jsGet_lastModifiedByUserId() {
        return ID.toExternalString(this.reportTGLink.getLastModifiedByUserId());
    }

}

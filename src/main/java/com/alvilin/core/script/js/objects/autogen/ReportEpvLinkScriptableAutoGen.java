package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.sql.Timestamp;

/**
 * Wrapper for a ReportEpvLink object providing scripting support for objects of
 * this class.
 */
public class ReportEpvLinkScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportEpvLink";

    /**
     * Set only by the owning report wrapper; nothing here reads it.
     */
    protected ReportScriptableAutoGen parent = null;

    /**
     * Stays null until setReportEpvLink is called; every accessor dereferences it.
     */
    protected ReportEpvLink reportEpvLink = null;

    /**
     * Removal is delegated to the link object; the wrapper still refers to it afterwards.
     */
    public void jsFunction_remove()
    {
        reportEpvLink.remove();
    }

    protected void setParent( ReportScriptableAutoGen parent )
    {
        this.parent = parent;
    }

    public String getClassName()
    {
        return className;
    }

    public AbstractPO getPO()
    {
        return (AbstractPO) reportEpvLink;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportEpvLink object to represent
     */
    public void setReportEpvLink( ReportEpvLink reportEpvLink )
    {
        this.reportEpvLink = reportEpvLink;
    }

    /**
     * getter for reportEpvLinkId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportEpvLinkId()
    {
        // Ids are returned as external strings, and the id and report id have no setters.
        return ID.toExternalString( reportEpvLink.getReportEpvLinkId() );
    }

    /**
     * getter for reportId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportId()
    {
        return ID.toExternalString( reportEpvLink.getReportId() );
    }

    /**
     * getter for epvRef field
     *
     * @return The property value
     */
    public String jsGet_epvRef()
    {
        // The stored reference is converted to its external string form for scripts.
        return Reference.toExternalString( reportEpvLink.getEpvRef() );
    }

    /**
     * setter for epvRef field
     *
     * @param Property value (optional)
     */
    public void jsSet_epvRef( String value )
    {
        // Only references that cast to an Epv reference are accepted.
        reportEpvLink.setEpvRef( POType.Epv.cast(Reference.fromExternalString( value ) ) );
    }

    /**
     * getter for guid field
     *
     * Globally Unique Identifier
     *
     * @return The property value
     */
    public String jsGet_guid()
    {
        return reportEpvLink.getGuid();
    }

    /**
     * setter for guid field
     *
     * Globally Unique Identifier
     *
     * @param Property value (optional)
     */
    public void jsSet_guid( String value )
    {
        reportEpvLink.setGuid( value );
    }

    /**
     * getter for lastModified field (read-only)
     *
     * Timestamp for last modification (optional)
     *
     * @return The property value
     */
    public Timestamp jsGet_lastModified()
    {
        return reportEpvLink.getLastModified();
    }

    /**
     * getter for lastModifiedByUserId field (read-only)
     *
     * UserId for last modification (optional)
     *
     * @return The property value
     */
    public String jsGet_lastModifiedByUserId()
    {
        return ID.toExternalString( reportEpvLink.getLastModifiedByUserId() );
    }
}

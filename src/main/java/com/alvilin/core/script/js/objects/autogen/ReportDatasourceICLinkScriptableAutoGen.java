package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportDatasourceICLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Wrapper for a ReportDatasourceICLink object providing scripting support for objects of
 * this class.
 */
public class ReportDatasourceICLinkScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportDatasourceICLink";

    protected ReportDatasourceScriptableAutoGen parent = null;

    /**
     * Stays null until setReportDatasourceICLink is called; every property accessor dereferences
     * it.
     */
    protected ReportDatasourceICLink reportDatasourceICLink = null;

    /**
     * Removal is delegated to the link object; the wrapper still refers to it afterwards.
     */
    public void jsFunction_remove()
    {
        reportDatasourceICLink.remove();
    }

    /**
     * Called by the datasource wrapper when it builds or adds links; nothing here reads the value.
     */
    protected void setParent( ReportDatasourceScriptableAutoGen parent )
    {
        this.parent = parent;
    }

    public String getClassName()
    {
        return className;
    }

    public AbstractPO getPO()
    {
        return (AbstractPO) reportDatasourceICLink;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportDatasourceICLink object to represent
     */
    public void setReportDatasourceICLink( ReportDatasourceICLink reportDatasourceICLink )
    {
        this.reportDatasourceICLink = reportDatasourceICLink;
    }

    /**
     * getter for reportDatasourceIcLinkId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceIcLinkId()
    {
        return ID.toExternalString( reportDatasourceICLink.getReportDatasourceIcLinkId() );
    }

    /**
     * getter for reportDatasourceId field (read-only)
     *
     * References the report datasource
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceId()
    {
        return ID.toExternalString( reportDatasourceICLink.getReportDatasourceId() );
    }

    /**
     * getter for pos field
     *
     * Order position for this object
     *
     * @return The property value
     */
    public BigDecimal jsGet_pos()
    {
        return reportDatasourceICLink.getPos();
    }

    /**
     * setter for pos field
     *
     * Order position for this object
     *
     * @param Property value (optional)
     */
    public void jsSet_pos( double value)
    {
        // The BigDecimal is built from the binary double, so fractional positions keep the
        // double's exact expansion: 0.1 is stored as 0.1000000000000000055511151231257827...,
        // while whole numbers such as 3.0 stay exact.
        BigDecimal newValue = new BigDecimal( value );
        reportDatasourceICLink.setPos( newValue );
    }

    /**
     * getter for icRef field
     *
     * @return The property value
     */
    public String jsGet_icRef()
    {
        return Reference.toExternalString( reportDatasourceICLink.getIcRef() );
    }

    /**
     * setter for icRef field
     *
     * @param Property value (optional)
     */
    public void jsSet_icRef( String value )
    {
        // Only references that cast to an IC reference are accepted for icRef.
        reportDatasourceICLink.setIcRef( POType.IC.cast(Reference.fromExternalString( value ) ) );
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
        return reportDatasourceICLink.getGuid();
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
        reportDatasourceICLink.setGuid( value );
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
        return reportDatasourceICLink.getLastModified();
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
        return ID.toExternalString( reportDatasourceICLink.getLastModifiedByUserId() );
    }
}

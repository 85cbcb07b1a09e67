package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportDatasourceServiceLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Wrapper for a ReportDatasourceServiceLink object providing scripting support for objects of
 * this class.
 */
public class ReportDatasourceServiceLinkScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportDatasourceServiceLink";

    protected ReportDatasourceScriptableAutoGen parent = null;

    /**
     * Stays null until setReportDatasourceServiceLink is called; every accessor dereferences it.
     */
    protected ReportDatasourceServiceLink reportDatasourceServiceLink = null;

    /**
     * Removal is delegated to the link object; the wrapper still refers to it afterwards.
     */
    public void jsFunction_remove()
    {
        reportDatasourceServiceLink.remove();
    }

    /**
     * Called by the datasource wrapper when it lists or adds service links; nothing here reads the
     * value.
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
        return (AbstractPO) reportDatasourceServiceLink;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportDatasourceServiceLink object to represent
     */
    public void setReportDatasourceServiceLink( ReportDatasourceServiceLink reportDatasourceServiceLink )
    {
        this.reportDatasourceServiceLink = reportDatasourceServiceLink;
    }

    /**
     * getter for reportDatasourceServiceLinkId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceServiceLinkId()
    {
        return ID.toExternalString( reportDatasourceServiceLink.getReportDatasourceServiceLinkId() );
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
        return ID.toExternalString( reportDatasourceServiceLink.getReportDatasourceId() );
    }

    /**
     * getter for pos field
     *
     * @return The property value
     */
    public BigDecimal jsGet_pos()
    {
        return reportDatasourceServiceLink.getPos();
    }

    /**
     * setter for pos field
     *
     * @param Property value (optional)
     */
    public void jsSet_pos( double value)
    {
        // Built from the binary double value, so 0.5 is stored exactly while 0.1 is stored with
        // its full binary expansion.
        BigDecimal newValue = new BigDecimal( value );
        reportDatasourceServiceLink.setPos( newValue );
    }

    /**
     * getter for serviceRef field
     *
     * A reference to the service that will provide the datasource
     * for the report
     *
     * @return The property value
     */
    public String jsGet_serviceRef()
    {
        return Reference.toExternalString( reportDatasourceServiceLink.getServiceRef() );
    }

    /**
     * setter for serviceRef field
     *
     * A reference to the service that will provide the datasource
     * for the report
     *
     * @param Property value (optional)
     */
    public void jsSet_serviceRef( String value )
    {
        // The service reference has to cast to a TWProcess reference; references to other types
        // are refused.
        reportDatasourceServiceLink.setServiceRef( POType.TWProcess.cast(Reference.fromExternalString( value )) );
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
        return reportDatasourceServiceLink.getGuid();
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
        reportDatasourceServiceLink.setGuid( value );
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
        return reportDatasourceServiceLink.getLastModified();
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
        return ID.toExternalString( reportDatasourceServiceLink.getLastModifiedByUserId() );
    }
}

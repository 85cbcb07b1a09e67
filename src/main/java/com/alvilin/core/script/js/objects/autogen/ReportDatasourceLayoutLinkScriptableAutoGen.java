package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Wrapper for a ReportDatasourceLayoutLink object providing scripting support for objects of
 * this class.
 */
public class ReportDatasourceLayoutLinkScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportDatasourceLayoutLink";

    protected ReportDatasourceScriptableAutoGen parent = null;

    /**
     * Stays null until setReportDatasourceLayoutLink is called; every accessor dereferences it.
     */
    protected ReportDatasourceLayoutLink reportDatasourceLayoutLink = null;

    /**
     * Removal is delegated to the link object; the wrapper still refers to it afterwards.
     */
    public void jsFunction_remove()
    {
        reportDatasourceLayoutLink.remove();
    }

    /**
     * Called by the datasource wrapper when it lists or adds layout links; nothing here reads the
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
        return (AbstractPO) reportDatasourceLayoutLink;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportDatasourceLayoutLink object to represent
     */
    public void setReportDatasourceLayoutLink( ReportDatasourceLayoutLink reportDatasourceLayoutLink )
    {
        this.reportDatasourceLayoutLink = reportDatasourceLayoutLink;
    }

    /**
     * getter for reportDatasourceLayoutLinkId field (read-only)
     *
     * Primary key for the Report DatasourceLayout table
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceLayoutLinkId()
    {
        // Ids come back as external strings and are read-only to scripts.
        return ID.toExternalString( reportDatasourceLayoutLink.getReportDatasourceLayoutLinkId() );
    }

    /**
     * getter for reportDatasourceId field (read-only)
     *
     * The datasource that these layouts belong to
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceId()
    {
        return ID.toExternalString( reportDatasourceLayoutLink.getReportDatasourceId() );
    }

    /**
     * getter for seq field
     *
     * Order position for this object
     *
     * @return The property value
     */
    public BigDecimal jsGet_seq()
    {
        return reportDatasourceLayoutLink.getSeq();
    }

    /**
     * setter for seq field
     *
     * Order position for this object
     *
     * @param Property value (optional)
     */
    public void jsSet_seq( double value)
    {
        // new BigDecimal(double) keeps the binary value exactly, so seq 2.5 is stored as 2.5 but
        // 0.1 becomes a long expansion; ordering still compares as the double did.
        BigDecimal newValue = new BigDecimal( value );
        reportDatasourceLayoutLink.setSeq( newValue );
    }

    /**
     * getter for layoutRef field
     *
     * Reference to a layout that the datasource will use to as a
     * parameer for the input
     *
     * @return The property value
     */
    public String jsGet_layoutRef()
    {
        return Reference.toExternalString( reportDatasourceLayoutLink.getLayoutRef() );
    }

    /**
     * setter for layoutRef field
     *
     * Reference to a layout that the datasource will use to as a
     * parameer for the input
     *
     * @param Property value (optional)
     */
    public void jsSet_layoutRef( String value )
    {
        // The reference is cast to a Layout reference, so a reference to any other type is not
        // accepted as the parameter layout.
        reportDatasourceLayoutLink.setLayoutRef( POType.Layout.cast(Reference.fromExternalString( value ) ) );
    }

    /**
     * getter for name field
     *
     * The parmater name for the datasource
     *
     * @return The property value
     */
    public String jsGet_name()
    {
        return reportDatasourceLayoutLink.getName();
    }

    /**
     * setter for name field
     *
     * The parmater name for the datasource
     *
     * @param Property value (optional)
     */
    public void jsSet_name( String value )
    {
        reportDatasourceLayoutLink.setName( value );
    }

    /**
     * getter for label field
     *
     * Label to use when rendering the ui parmater
     *
     * @return The property value
     */
    public String jsGet_label()
    {
        return reportDatasourceLayoutLink.getLabel();
    }

    /**
     * setter for label field
     *
     * Label to use when rendering the ui parmater
     *
     * @param Property value (optional)
     */
    public void jsSet_label( String value )
    {
        reportDatasourceLayoutLink.setLabel( value );
    }

    /**
     * getter for defaultValue field
     *
     * Default Value to use when rendering the ui parmater
     *
     * @return The property value
     */
    public String jsGet_defaultValue()
    {
        return reportDatasourceLayoutLink.getDefaultValue();
    }

    /**
     * setter for defaultValue field
     *
     * Default Value to use when rendering the ui parmater
     *
     * @param Property value (optional)
     */
    public void jsSet_defaultValue( String value )
    {
        reportDatasourceLayoutLink.setDefaultValue( value );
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
        return reportDatasourceLayoutLink.getGuid();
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
        reportDatasourceLayoutLink.setGuid( value );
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
        return reportDatasourceLayoutLink.getLastModified();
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
        return ID.toExternalString( reportDatasourceLayoutLink.getLastModifiedByUserId() );
    }
}

package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.sql.Timestamp;

/**
 * Wrapper for a ReportChart object providing scripting support for objects of
 * this class.
 */
public class ReportChartScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type; getClassName returns it, so changing it
     * changes the type name scripts observe.
     */
    public static final String className = "ReportChart";

    /**
     * Set only through setParent by the owning report wrapper; nothing in this class reads it.
     */
    protected ReportScriptableAutoGen parent = null;

    /**
     * Stays null until setReportChart is called, and every jsGet_, jsSet_ and remove call
     * dereferences it, so the wrapper must be given a chart before scripts touch it.
     */
    protected ReportChart reportChart = null;

    /**
     * Removal is delegated to the chart object; this wrapper keeps pointing at it afterwards.
     */
    public void jsFunction_remove()
    {
        reportChart.remove();
    }

    protected void setParent( ReportScriptableAutoGen parent )
    {
        this.parent = parent;
    }

    public String getClassName()
    {
        return className;
    }

    /**
     * Exposes the wrapped chart to the base scriptable as a persistent object; it is null before
     * setReportChart.
     */
    public AbstractPO getPO()
    {
        return (AbstractPO) reportChart;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportChart object to represent
     */
    public void setReportChart( ReportChart reportChart )
    {
        this.reportChart = reportChart;
    }

    /**
     * getter for reportChartId field (read-only)
     *
     * Primary key for the report chart
     *
     * @return The property value
     */
    public String jsGet_reportChartId()
    {
        // Ids are handed to scripts in external string form rather than as ID objects, and there
        // is no setter, so scripts cannot change the key.
        return ID.toExternalString( reportChart.getReportChartId() );
    }

    /**
     * getter for reportId field (read-only)
     *
     * References the report that this chart belongs to
     *
     * @return The property value
     */
    public String jsGet_reportId()
    {
        return ID.toExternalString( reportChart.getReportId() );
    }

    /**
     * getter for layoutRef field
     *
     * Reference to a layout that defines this chart
     *
     * @return The property value
     */
    public String jsGet_layoutRef()
    {
        // References are converted to external strings so scripts only ever deal with text.
        return Reference.toExternalString( reportChart.getLayoutRef() );
    }

    /**
     * setter for layoutRef field
     *
     * Reference to a layout that defines this chart
     *
     * @param Property value (optional)
     */
    public void jsSet_layoutRef( String value )
    {
        // The parsed reference is cast to a Layout reference, so a string naming some other object
        // type is refused here and not stored.
        reportChart.setLayoutRef( POType.Layout.cast(Reference.fromExternalString( value ) ) );
    }

    /**
     * getter for data field
     *
     * Data for rendering the chart
     *
     * @return The property value
     */
    public String jsGet_data()
    {
        return reportChart.getData();
    }

    /**
     * setter for data field
     *
     * Data for rendering the chart
     *
     * @param Property value (optional)
     */
    public void jsSet_data( String value )
    {
        reportChart.setData( value );
    }

    /**
     * getter for name field
     *
     * The name of the chart
     *
     * @return The property value
     */
    public String jsGet_name()
    {
        return reportChart.getName();
    }

    /**
     * setter for name field
     *
     * The name of the chart
     *
     * @param Property value (optional)
     */
    public void jsSet_name( String value )
    {
        reportChart.setName( value );
    }

    /**
     * getter for description field
     *
     * Report chart description
     *
     * @return The property value
     */
    public String jsGet_description()
    {
        return reportChart.getDescription();
    }

    /**
     * setter for description field
     *
     * Report chart description
     *
     * @param Property value (optional)
     */
    public void jsSet_description( String value )
    {
        reportChart.setDescription( value );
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
        return reportChart.getGuid();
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
        reportChart.setGuid( value );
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
        // Returned as a java.sql.Timestamp without conversion, and there is no setter, so scripts
        // can read it but not set it.
        return reportChart.getLastModified();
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
        return ID.toExternalString( reportChart.getLastModifiedByUserId() );
    }
}

package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Wrapper for a ReportPage object providing scripting support for objects of
 * this class.
 */
public class ReportPageScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportPage";

    /**
     * Set only by the owning report wrapper; nothing here reads it.
     */
    protected ReportScriptableAutoGen parent = null;

    /**
     * Stays null until setReportPage is called; every accessor dereferences it.
     */
    protected ReportPage reportPage = null;

    /**
     * Removal is delegated to the page object; the wrapper still refers to it afterwards.
     */
    public void jsFunction_remove()
    {
        reportPage.remove();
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
        return (AbstractPO) reportPage;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportPage object to represent
     */
    public void setReportPage( ReportPage reportPage )
    {
        this.reportPage = reportPage;
    }

    /**
     * getter for reportPageId field (read-only)
     *
     * Primary key defined for the report page
     *
     * @return The property value
     */
    public String jsGet_reportPageId()
    {
        return ID.toExternalString( reportPage.getReportPageId() );
    }

    /**
     * getter for reportId field (read-only)
     *
     * The report that this page belongs to
     *
     * @return The property value
     */
    public String jsGet_reportId()
    {
        return ID.toExternalString( reportPage.getReportId() );
    }

    /**
     * getter for height field
     *
     * The height of this report page
     *
     * @return The property value
     */
    public BigDecimal jsGet_height()
    {
        return reportPage.getHeight();
    }

    /**
     * setter for height field
     *
     * The height of this report page
     *
     * @param Property value (optional)
     */
    public void jsSet_height( double value)
    {
        // Script numbers arrive as doubles; the BigDecimal keeps the exact binary value, so 8.5 is
        // stored as 8.5 but 11.7 gets a long expansion.
        BigDecimal newValue = new BigDecimal( value );
        reportPage.setHeight( newValue );
    }

    /**
     * getter for width field
     *
     * The width of this report page
     *
     * @return The property value
     */
    public BigDecimal jsGet_width()
    {
        return reportPage.getWidth();
    }

    /**
     * setter for width field
     *
     * The width of this report page
     *
     * @param Property value (optional)
     */
    public void jsSet_width( double value)
    {
        // Same double-to-BigDecimal conversion as height; whole-number widths stay exact.
        BigDecimal newValue = new BigDecimal( value );
        reportPage.setWidth( newValue );
    }

    /**
     * getter for data field
     *
     * The data used to build the report page
     *
     * @return The property value
     */
    public String jsGet_data()
    {
        // Page data is passed through as an opaque string with no parsing here.
        return reportPage.getData();
    }

    /**
     * setter for data field
     *
     * The data used to build the report page
     *
     * @param Property value (optional)
     */
    public void jsSet_data( String value )
    {
        reportPage.setData( value );
    }

    /**
     * getter for name field
     *
     * The name of the report page
     *
     * @return The property value
     */
    public String jsGet_name()
    {
        return reportPage.getName();
    }

    /**
     * setter for name field
     *
     * The name of the report page
     *
     * @param Property value (optional)
     */
    public void jsSet_name( String value )
    {
        reportPage.setName( value );
    }

    /**
     * getter for description field
     *
     * Description Report Page
     *
     * @return The property value
     */
    public String jsGet_description()
    {
        return reportPage.getDescription();
    }

    /**
     * setter for description field
     *
     * Description Report Page
     *
     * @param Property value (optional)
     */
    public void jsSet_description( String value )
    {
        reportPage.setDescription( value );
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
        return reportPage.getGuid();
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
        reportPage.setGuid( value );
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
        return reportPage.getLastModified();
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
        return ID.toExternalString( reportPage.getLastModifiedByUserId() );
    }
}

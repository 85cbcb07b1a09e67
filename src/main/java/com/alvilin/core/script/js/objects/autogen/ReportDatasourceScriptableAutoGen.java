package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceICLink;
import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.STPersistentObjectScriptable;
import com.alvilin.core.script.js.objects.ReportDatasourceICLinkScriptable;
import com.alvilin.core.script.js.objects.ReportDatasourceLayoutLinkScriptable;
import com.alvilin.core.script.js.objects.ReportDatasourceServiceLinkScriptable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * Wrapper for a ReportDatasource object providing scripting support for objects of
 * this class.
 */
public class ReportDatasourceScriptableAutoGen extends STPersistentObjectScriptable
{
    /**
     * Name under which scripts see this wrapper type, returned by getClassName.
     */
    public static final String className = "ReportDatasource";

    /**
     * Set by the report wrapper that owns this datasource; nothing here reads it.
     */
    protected ReportScriptableAutoGen parent = null;

    /**
     * Stays null until setReportDatasource is called; every accessor and child-list method
     * dereferences it.
     */
    protected ReportDatasource reportDatasource = null;

    /**
     * Removal is delegated to the datasource object; child wrappers already handed out keep their
     * own link objects.
     */
    public void jsFunction_remove()
    {
        reportDatasource.remove();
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
        return (AbstractPO) reportDatasource;
    }

    /**
     * setter for the underlying model object
     *
     * @param reportDatasource object to represent
     */
    public void setReportDatasource( ReportDatasource reportDatasource )
    {
        this.reportDatasource = reportDatasource;
    }

    /**
     * getter for reportDatasourceId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportDatasourceId()
    {
        return ID.toExternalString( reportDatasource.getReportDatasourceId() );
    }

    /**
     * getter for reportId field (read-only)
     *
     * @return The property value
     */
    public String jsGet_reportId()
    {
        return ID.toExternalString( reportDatasource.getReportId() );
    }

    /**
     * getter for layoutRef field
     *
     * A reference to the layout associated with this datasource
     *
     * @return The property value
     */
    public String jsGet_layoutRef()
    {
        return Reference.toExternalString( reportDatasource.getLayoutRef() );
    }

    /**
     * setter for layoutRef field
     *
     * A reference to the layout associated with this datasource
     *
     * @param Property value (optional)
     */
    public void jsSet_layoutRef( String value )
    {
        // Only references that cast to a Layout reference are accepted.
        reportDatasource.setLayoutRef( POType.Layout.cast(Reference.fromExternalString( value ) ) );
    }

    /**
     * getter for script field
     *
     * The script that will provide the data associated with this
     * report datasource
     *
     * @return The property value
     */
    public String jsGet_script()
    {
        return reportDatasource.getScript();
    }

    /**
     * setter for script field
     *
     * The script that will provide the data associated with this
     * report datasource
     *
     * @param Property value (optional)
     */
    public void jsSet_script( String value )
    {
        // The script text is stored as given; nothing here checks or runs it.
        reportDatasource.setScript( value );
    }

    /**
     * getter for name field
     *
     * @return The property value
     */
    public String jsGet_name()
    {
        return reportDatasource.getName();
    }

    /**
     * setter for name field
     *
     * @param Property value (optional)
     */
    public void jsSet_name( String value )
    {
        reportDatasource.setName( value );
    }

    /**
     * getter for description field
     *
     * @return The property value
     */
    public String jsGet_description()
    {
        return reportDatasource.getDescription();
    }

    /**
     * setter for description field
     *
     * @param Property value (optional)
     */
    public void jsSet_description( String value )
    {
        reportDatasource.setDescription( value );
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
        return reportDatasource.getGuid();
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
        reportDatasource.setGuid( value );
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
        return reportDatasource.getLastModified();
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
        return ID.toExternalString( reportDatasource.getLastModifiedByUserId() );
    }

    /**
     * getReportDatasourceServiceLinks()
     *
     * Method to get the ReportDatasourceServiceLinks associated with this object
     *
     * @return JavaScript array of wrapped ReportDatasourceServiceLink objects
     */
    public Scriptable jsFunction_getReportDatasourceServiceLinks()
    {
        // A fresh wrapper is built for every link on each call, so two calls return distinct JS
        // objects for the same link and identity comparisons in script fail.
        List objectList = reportDatasource.getReportDatasourceServiceLinks();
        List scriptableList = new ArrayList();

        for ( Iterator it = objectList.iterator(); it.hasNext(); )
        {
            ReportDatasourceServiceLinkScriptable scriptable = new ReportDatasourceServiceLinkScriptable();
            scriptable.setReportDatasourceServiceLink( (ReportDatasourceServiceLink)it.next() );
            // Each child wrapper gets this datasource wrapper as its parent, keeping the link tied
            // to the wrapper it came from.
            scriptable.setParent( this );
            scriptableList.add( scriptable );
        }
        // An empty link list gives an empty JS array, not null; the array is created in this
        // wrapper's scope.
        return JSHelper.collectionToJSArray( scriptableList, this );
    }

    /**
     * addReportDatasourceServiceLink()
     *
     * Method to add a ReportDatasourceServiceLink associated with this object
     *
     * @return ReportDatasourceServiceLink added object
     */
    public Scriptable jsFunction_addReportDatasourceServiceLink()
    {
        // The datasource creates and attaches the new link first; the wrapper only wraps what
        // comes back, so the link exists even if the script drops the result.
        ReportDatasourceServiceLink subPO = reportDatasource.addReportDatasourceServiceLink();
        ReportDatasourceServiceLinkScriptable scriptable = new ReportDatasourceServiceLinkScriptable();
        scriptable.setReportDatasourceServiceLink( subPO );
        scriptable.setParent( this );

        return scriptable;
    }

    /**
     * getReportDatasourceICLinks()
     *
     * Method to get the ReportDatasourceICLinks associated with this object
     *
     * @return JavaScript array of wrapped ReportDatasourceICLink objects
     */
    public Scriptable jsFunction_getReportDatasourceICLinks()
    {
        // Same pattern as the service links: new wrappers each call, parent set to this wrapper.
        List objectList = reportDatasource.getReportDatasourceICLinks();
        List scriptableList = new ArrayList();

        for ( Iterator it = objectList.iterator(); it.hasNext(); )
        {
            ReportDatasourceICLinkScriptable scriptable = new ReportDatasourceICLinkScriptable();
            scriptable.setReportDatasourceICLink( (ReportDatasourceICLink)it.next() );
            scriptable.setParent( this );
            scriptableList.add( scriptable );
        }
        return JSHelper.collectionToJSArray( scriptableList, this );
    }

    /**
     * addReportDatasourceICLink()
     *
     * Method to add a ReportDatasourceICLink associated with this object
     *
     * @return ReportDatasourceICLink added object
     */
    public Scriptable jsFunction_addReportDatasourceICLink()
    {
        // The datasource creates and attaches the IC link; the returned wrapper is bound to it and
        // to this parent.
        ReportDatasourceICLink subPO = reportDatasource.addReportDatasourceICLink();
        ReportDatasourceICLinkScriptable scriptable = new ReportDatasourceICLinkScriptable();
        scriptable.setReportDatasourceICLink( subPO );
        scriptable.setParent( this );

        return scriptable;
    }

    /**
     * getReportDatasourceLayoutLinks()
     *
     * Method to get the ReportDatasourceLayoutLinks associated with this object
     *
     * @return JavaScript array of wrapped ReportDatasourceLayoutLink objects
     */
    public Scriptable jsFunction_getReportDatasourceLayoutLinks()
    {
        // Same pattern: one new layout-link wrapper per element each time this is called.
        List objectList = reportDatasource.getReportDatasourceLayoutLinks();
        List scriptableList = new ArrayList();

        for ( Iterator it = objectList.iterator(); it.hasNext(); )
        {
            ReportDatasourceLayoutLinkScriptable scriptable = new ReportDatasourceLayoutLinkScriptable();
            scriptable.setReportDatasourceLayoutLink( (ReportDatasourceLayoutLink)it.next() );
            scriptable.setParent( this );
            scriptableList.add( scriptable );
        }
        return JSHelper.collectionToJSArray( scriptableList, this );
    }

    /**
     * addReportDatasourceLayoutLink()
     *
     * Method to add a ReportDatasourceLayoutLink associated with this object
     *
     * @return ReportDatasourceLayoutLink added object
     */
    public Scriptable jsFunction_addReportDatasourceLayoutLink()
    {
        // The datasource creates and attaches the layout link before it is wrapped and returned.
        ReportDatasourceLayoutLink subPO = reportDatasource.addReportDatasourceLayoutLink();
        ReportDatasourceLayoutLinkScriptable scriptable = new ReportDatasourceLayoutLinkScriptable();
        scriptable.setReportDatasourceLayoutLink( subPO );
        scriptable.setParent( this );

        return scriptable;
    }
}

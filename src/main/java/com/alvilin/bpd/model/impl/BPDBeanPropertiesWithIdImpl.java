package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDIdentifiable;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * BPDBeanPropertiesWithIdImpl is the abstract base class for BPD Bean properties.
 */
public abstract class BPDBeanPropertiesWithIdImpl extends BPDBeanPropertiesImpl implements BPDIdentifiable, Serializable
{

    private static final Logger log = Logger.getLogger( BPDBeanPropertiesWithIdImpl.class );

    /** Unique ID for object. */
    protected BpmnObjectId bpmnId;

    /** Metadata for the object */
    protected BPDMetaData metaData = new BPDMetaData();

    /**
     * Constructor
     * 
     * @param bpmnId
     *            the id for this object
     */
    protected BPDBeanPropertiesWithIdImpl( BpmnObjectId bpmnId )
    {
        this.bpmnId = bpmnId;
    }

    /**
     * Get the bpmn id for this bpd.
     * 
     * @return the object id for this bpd.
     */
    public BpmnObjectId getBpmnId()
    {
        return bpmnId;
    }

    /**
     * Create the top element for this object with the specified element name.
     * 
     * @param elementName
     *            name of the new element
     * @return the element created for this object
     */
    public Element createElement( String elementName )
    {
        Element element = super.createElement( elementName );
        // Logs before failing: the next line still throws NullPointerException when the id is
        // null.
        if (bpmnId == null) {
            log.error("id is null in "+getClass().getName());
        }
        element.setAttribute( "id", bpmnId.getObjectId());
        return element;
    }

    /**
     * Simple implementation of clone
     * <P>
     * This calls the super clone, its up to the class to clone its children.
     * 
     * @return Object the cloned Object
     * @throws CloneNotSupportedException
     *             thrown if clone fails
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDBeanPropertiesWithIdImpl clone = (BPDBeanPropertiesWithIdImpl)super.clone();
        // A clone gets a new id and its own copy of the metadata, so it never shares identity or
        // metadata with the source.
        clone.bpmnId = BPDBusinessProcessDiagramFactory.getInstance().getNextId();
        clone.metaData = metaData.copy();
        return clone;
    }

    public Object getPropertyValue( String propertyName )
    {
        if ( "bpmnId".equals( propertyName ) )
        {
            return getBpmnId();
        }
        else
        {
            return super.getPropertyValue( propertyName );
        }
    }

    /**
     * Write all this object's properties into the given element.
     * 
     * @param element
     *            parent for new child elements
     */
    public void propertiesToXML( Element element )
    {
        super.propertiesToXML( element );
        // Empty metadata writes no "metadata" element.
        if ( !metaData.isEmpty() )
        {
            Element metaDataElement = metaData.createElement( "metadata" );
            element.addContent( metaDataElement );
            metaData.propertiesToXML( metaDataElement );
        }
    }

    /**
     * Initialize the properties of this object from the given element.
     * 
     * @param element
     *            the element containing the initialization information for the properties of this object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void propertiesFromXML( Element element ) throws BpmnException
    {
        super.propertiesFromXML( element );

        Element metaDataElement = element.getChild( "metadata" );
        // Missing metadata leaves the existing entries unchanged.
        if ( metaDataElement != null )
        {
            metaData.propertiesFromXML( metaDataElement );
        }
    }
    
    public void setMetadata( String key, String value )
    {
        metaData.setValue( key, value );
    }
    
    public String getMetadata( String key )
    {
        return metaData.getValue( key );
    }
    
    public String removeMetadata( String key )
    {
        return metaData.removeValue( key );
    }
    
}

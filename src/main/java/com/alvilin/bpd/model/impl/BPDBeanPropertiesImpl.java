package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDFromXML;
import com.alvilin.bpd.model.runtime.BPDIdentifiable;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.common.EventSwitch;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * BPDBeanPropertiesImpl is the abstract base class for all BPD Bean properties.
 */
public abstract class BPDBeanPropertiesImpl extends TWModelObjectImpl implements BPDToXML, BPDFromXML, BPDVisitorHost, BPDViewBeanProperties, Cloneable,
        Serializable
{

    /**
     * Besides notifying local listeners, marks the owning diagram's record as changed and forwards
     * the event diagram-wide.
     */
    @Override
    protected void firePropertyChange( String propName, Object oldValue, Object newValue )
    {
        super.firePropertyChange( propName, oldValue, newValue );
        
        BPDBusinessProcessDiagramImpl diagram = ( BPDBusinessProcessDiagramImpl )getDiagram();
        if ( diagram != null )
        {
            BPDTransferDataHelper bpd = diagram.getBusinessProcessDiagramPo();
            // Only a record state of 0 is moved to 3; any other state is left as it is.
            if ( bpd != null && bpd.getRecordState() == 0 )
            {
                bpd.setRecordState( 3 );
            }
            // Global listeners are told only while EventSwitch is on; the record state is updated
            // either way.
            if ( EventSwitch.isOn() )
            {
                diagram.getGlobalPropertyChangeSupport().firePropertyChange(
                        new PropertyChangeEvent( this, propName, oldValue, newValue ) );
            }
        }
    }

    /**
     * Add and remove follow the same rule as property changes, but always notify the diagram
     * regardless of EventSwitch.
     */
    @Override
    protected void fireObjectAdded( TWModelObject addedObject )
    {
        super.fireObjectAdded( addedObject );
        
        BPDBusinessProcessDiagramImpl diagram = ( BPDBusinessProcessDiagramImpl )getDiagram();
        if ( diagram != null )
        {
            BPDTransferDataHelper bpd = diagram.getBusinessProcessDiagramPo();
            if ( bpd != null && bpd.getRecordState() == 0 )
            {
                bpd.setRecordState( 3 );
            }
            diagram.fireGlobalObjectAdded( addedObject );
        }
    }
    
    @Override
    protected void fireObjectRemoved( TWModelObject removedObject )
    {
        super.fireObjectRemoved( removedObject );
        
        BPDBusinessProcessDiagramImpl diagram = ( BPDBusinessProcessDiagramImpl )getDiagram();
        if (diagram != null)
        {
            BPDTransferDataHelper bpd = diagram.getBusinessProcessDiagramPo();
            if ( bpd != null && bpd.getRecordState() == 0 )
            {
                bpd.setRecordState( 3 );
            }
            diagram.fireGlobalObjectRemoved(removedObject);
        }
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
        return new Element( elementName );
    }

    /**
     * Write all this object's properties into the given element.
     * 
     * @param element
     *            parent for new child elements
     */
    public void propertiesToXML( Element element )
    {
    }

    /**
     * Get the name of the element for this object.
     * <P>
     * This type of object relates to a element type, for example: 'Lane', 'Organizer', 'edge', etc...
     * <P>
     * In order to get this for an instance of this object we need to define an abstract method to return the element
     * name.
     * 
     * @return String - the element name for this type of object.
     */
    public abstract String getElementName();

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
    }

    /**
     * accept a visitor object
     * 
     * @param propertyName
     *            name of the property to visit
     * @param visitor
     *            visitor object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void accept( String propertyName, BPDVisitor visitor ) throws BpmnException
    {
        // Order is preVisit, visit, children, then postVisit, so a visitor sees a node before its
        // children and closes it after them.
        visitor.preVisit( propertyName, this );
        visitor.visit( propertyName, this );
        visitChildren( visitor );
        visitor.postVisit( propertyName, this );
    }

    /**
     * accept a visitor object and visit the children of this node
     * 
     * @param visitor
     *            visitor object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void visitChildren( BPDVisitor visitor ) throws BpmnException
    {
    }

    /**
     * accept a visitor object and visit this node and its child nodes
     * 
     * @param element
     *            Element of a bpd xml document
     * @param visitor
     *            visitor object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void accept( Element element, BPDVisitor visitor ) throws BpmnException
    {
        // The element's tag name serves as the property name given to the visitor.
        String propertyName = element.getName();
        visitor.preVisit( propertyName, this );
        visitor.visit( propertyName, this );
        visitChildren( element, visitor );
        visitor.postVisit( propertyName, this );
    }

    /**
     * accept a visitor object and visit this node and its child nodes
     * 
     * @param element
     *            Element of a bpd xml document
     * @param visitor
     *            visitor object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void visitChildren( Element element, BPDVisitor visitor ) throws BpmnException
    {
    }

    /**
     * Get the Diagram object for this element.
     * 
     * @return Diagram the diagram that owns this part.
     */
    public abstract BpmnBusinessProcessDiagram getDiagram();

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
        return super.clone();
    }

    /**
     * @return Debug xml for this element
     * @throws BpmnException if the bpd becomes invalid
     */
    public Element toXML() throws BpmnException
    {
        // Collects this object's XML under a wrapper DebugElement; the object's own element is a
        // child of it.
        Element debugElement = new Element("DebugElement");
        BPDToXMLVisitor visitor = new BPDToXMLVisitor( debugElement );
        accept( getElementName(), visitor );
        return debugElement;
    }

    /**
     * @return the Id for this object
     */
    protected BPDObjectIdImpl getOrCreateObjectId( Element element )
    {
        // Elements without an "id" attribute get a freshly generated id, so repeated reads of such
        // XML give different ids.
        BPDObjectIdImpl objectId = getObjectId( element );
        if ( objectId == null )
        {
            objectId = BPDBusinessProcessDiagramFactory.getInstance().getNextId();
        }
        return objectId;
    }

    /**
     * @return the Id for this object
     */
    protected BPDObjectIdImpl getObjectId( Element element )
    {
        BPDObjectIdImpl objectId = null;
        // Checks that the attribute exists first, so a missing id yields null rather than an id
        // built from null.
        if ( element.getAttribute( "id" ) != null )
        {
            objectId = new BPDObjectIdImpl( element.getAttributeValue( "id" ) );
        }
        return objectId;
    }
    
    /**
     * @return A set of IDs of the objects in the given list
     */
    protected Set getIdsOfExistingObjects( List existingObjects )
    {
        // Duplicate ids collapse to one entry; list entries must implement BPDIdentifiable or a
        // ClassCastException is thrown.
        Set existingIds = new HashSet();
        for ( int i = 0; i < existingObjects.size(); i++ )
        {
            BPDIdentifiable objectWithId = (BPDIdentifiable) existingObjects.get( i );
            existingIds.add( objectWithId.getBpmnId() );
        }
        return existingIds;
    }

    /**
     * Retrieve the object with the given id, or null if there is no object with that id.
     */
    protected BPDIdentifiable getObjectById( List existingObjects, BpmnObjectId bpmnObjectId )
    {
        for ( Iterator it = existingObjects.iterator(); it.hasNext(); )
        {
            BPDIdentifiable objectWithId = (BPDIdentifiable) it.next();
            // Returns the first match only; an entry with a null id throws NullPointerException.
            if ( objectWithId.getBpmnId().equals( bpmnObjectId ) )
            {
                return objectWithId;
            }
        }
        return null;
    }

    /**
     * Retrieve the set of IDs of the objects in the given array.
     */
    protected Set getIdsOfExistingObjects( Object[] existingObjects )
    {
        Set existingIds = new HashSet();
        for ( int i = 0; i < existingObjects.length; i++ )
        {
            BPDIdentifiable objectWithId = (BPDIdentifiable) existingObjects[ i ];
            existingIds.add( objectWithId.getBpmnId() );
        }
        return existingIds;
    }
    
}

/*
 * Holds an assignment's three properties, assignTime, to and from, and exposes them both through
 * typed getters and setters and through a name-keyed property interface that hands any other name
 * to the superclass. Each setter reports the change through firePropertyChange, which in the base
 * class also marks the owning diagram's record as changed and forwards the event to the diagram's
 * global listeners. XML writing skips a property that still holds its unset marker (-1 or null),
 * and XML reading leaves a field untouched when its child element is absent. Loading assigns the
 * fields directly, so it fires no change events.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDAssignmentImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{

    /**
     * -1 marks an unset time and is never written to XML; BPDAssignmentImpl's constructor replaces
     * it with 1.
     */
    protected int assignTime = -1;

    protected String to = null;

    protected String from = null;

    /**
     * Validators are transient and built lazily, so after deserialization or a shallow clone they
     * are rebuilt on demand.
     */
    protected transient IntegerPropertyValidator assignTimeValidator;

    protected transient StringPropertyValidator toValidator;

    protected transient StringPropertyValidator fromValidator;

    BPDAssignmentImplAG( BPDObjectIdImpl id )
    {
        super( id );
    }

    /**
     * Each validator is created once per instance, bound to this object and its property name,
     * then cached in its field; a name not matched here is resolved by the superclass.
     */
    public TWPropertyValidator getPropertyValidator( String propertyName )
    {
        TWPropertyValidator validator = null;
        if ( "assignTime".equals( propertyName ) )
        {
            if ( assignTimeValidator == null )
            {
                assignTimeValidator = new IntegerPropertyValidator();
                assignTimeValidator.setModelObject( this );
                assignTimeValidator.setPropertyName( "assignTime" );
            }
            validator = assignTimeValidator;
        }
        else if ( "to".equals( propertyName ) )
        {
            if ( toValidator == null )
            {
                toValidator = new StringPropertyValidator();
                toValidator.setModelObject( this );
                toValidator.setPropertyName( "to" );
            }
            validator = toValidator;
        }
        else if ( "from".equals( propertyName ) )
        {
            if ( fromValidator == null )
            {
                fromValidator = new StringPropertyValidator();
                fromValidator.setModelObject( this );
                fromValidator.setPropertyName( "from" );
            }
            validator = fromValidator;
        }
        if ( validator == null )
        {
            validator = super.getPropertyValidator( propertyName );
        }
        return validator;
    }

    public Collection<String> getPropertyNames()
    {
        // Appends to the collection the superclass returns, so the result lists inherited names as
        // well as these three.
        Collection<String> result = super.getPropertyNames();
        result.add( "assignTime" );
        result.add( "to" );
        result.add( "from" );
        return result;
    }

    /**
     * An int assignTime is autoboxed to Integer on return, so callers always receive an Object.
     */
    public Object getPropertyValue( String propertyName )
    {
        if ( "assignTime".equals( propertyName ) )
        {
            return getAssignTime();
        }
        else if ( "to".equals( propertyName ) )
        {
            return getTo();
        }
        else if ( "from".equals( propertyName ) )
        {
            return getFrom();
        }
        else
        {
            return super.getPropertyValue( propertyName );
        }
    }

    /**
     * Returning true tells the caller the name was handled here; otherwise the superclass decides.
     */
    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        if ( "assignTime".equals( propertyName ) )
        {
            // The value is cast to Integer and unboxed, so a null throws NullPointerException and
            // a value of another type throws ClassCastException.
            setAssignTime( (Integer) propertyValue );
            return true;
        }
        else if ( "to".equals( propertyName ) )
        {
            setTo( (String) propertyValue );
            return true;
        }
        else if ( "from".equals( propertyName ) )
        {
            setFrom( (String) propertyValue );
            return true;
        }
        else
        {
            return super.setPropertyValue( propertyName, propertyValue );
        }
    }

    /**
     * Returns the assignTime.
     * 
     * @return int
     */
    public int getAssignTime()
    {
        return this.assignTime;
    }

    /**
     * Sets the assignTime.
     * 
     * @param assignTime
     *            The assignTime to set
     */
    public void setAssignTime( int assignTime )
    {
        // The old value is read before the field changes so the event carries both values; here
        // the ints are autoboxed for the event.
        int oldValue = getAssignTime();
        this.assignTime = assignTime;
        firePropertyChange( "assignTime", oldValue, assignTime );
    }

    /**
     * Returns the to.
     * 
     * @return String
     */
    public String getTo()
    {
        return this.to;
    }

    /**
     * Sets the to.
     * 
     * @param to
     *            The to to set
     */
    public void setTo( String to )
    {
        String oldValue = getTo();
        this.to = to;
        firePropertyChange( "to", oldValue, to );
    }

    /**
     * Returns the from.
     * 
     * @return String
     */
    public String getFrom()
    {
        return this.from;
    }

    /**
     * Sets the from.
     * 
     * @param from
     *            The from to set
     */
    public void setFrom( String from )
    {
        String oldValue = getFrom();
        this.from = from;
        firePropertyChange( "from", oldValue, from );
    }

    /**
     * The superclass writes first, so its content, such as metadata, comes before assignTime, to
     * and from in the element.
     */
    public void propertiesToXML( Element element )
    {
        super.propertiesToXML( element );
        assignTimeToXML( element );
        toToXML( element );
        fromToXML( element );
    }

    protected void assignTimeToXML( Element parent )
    {
        int value = getAssignTime();
        // For example, the value 1 set by BPDAssignmentImpl's constructor produces an assignTime
        // child, while -1 produces none.
        if ( value != -1 )
        {
            Element element = new Element( "assignTime" );
            XMLHelper.toXML( element, value );
            parent.addContent( element );
        }
    }

    protected void toToXML( Element parent )
    {
        String value = getTo();
        // A null to is left out rather than written as an empty element, so reading it back keeps
        // the field null.
        if ( value != null )
        {
            Element element = new Element( "to" );
            XMLHelper.toXML( element, value );
            parent.addContent( element );
        }
    }

    protected void fromToXML( Element parent )
    {
        String value = getFrom();
        if ( value != null )
        {
            Element element = new Element( "from" );
            XMLHelper.toXML( element, value );
            parent.addContent( element );
        }
    }

    /**
     * The order of these calls matches the writing order, and each reader only looks up its own
     * named child.
     */
    public void propertiesFromXML( Element element ) throws BpmnException
    {
        super.propertiesFromXML( element );
        assignTimeFromXML( element );
        toFromXML( element );
        fromFromXML( element );
    }

    protected void assignTimeFromXML( Element element ) throws BpmnException
    {
        // getChild returns the first matching child; if it is absent, the current value stays, for
        // example 1 from BPDAssignmentImpl's constructor.
        Element child = element.getChild( "assignTime" );
        if ( child != null )
        {
            // Assigning the field directly, instead of calling setAssignTime, means loading fires
            // no change event and does not mark the diagram's record as changed.
            assignTime = XMLHelper.intFromXML( child );
        }
    }

    protected void toFromXML( Element element ) throws BpmnException
    {
        Element child = element.getChild( "to" );
        if ( child != null )
        {
            to = XMLHelper.stringFromXML( child );
        }
    }

    protected void fromFromXML( Element element ) throws BpmnException
    {
        Element child = element.getChild( "from" );
        if ( child != null )
        {
            from = XMLHelper.stringFromXML( child );
        }
    }

    /**
     * visit the children of this node
     * 
     * @param visitor
     *            visitor object
     * @throws BpmnException
     *             if the bpd becomes invalid
     */
    public void visitChildren( BPDVisitor visitor ) throws BpmnException
    {
        // Assignments add no child nodes, so traversal goes no further than the inherited
        // implementation, which in the base class does nothing.
        super.visitChildren( visitor );
    }

    /**
     * visit this node and its child nodes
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
        // This is the XML-driven form of the traversal and, like the other overload, adds nothing
        // beyond the superclass.
        super.visitChildren( element, visitor );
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
        // A shallow copy: the validators are cleared so the clone builds its own, bound to
        // itself.
        BPDAssignmentImplAG clone = (BPDAssignmentImplAG) super.clone();
        clone.assignTimeValidator = null;
        clone.toValidator = null;
        clone.fromValidator = null;
        return clone;
    }

    /**
     * Assignments report no dependencies, so the list passed in is left unchanged.
     */
    public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
    {
    }

    /**
     * Always returns false without reading the map, since this object holds no references to
     * update.
     */
    public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
    {
        return false;
    }

}

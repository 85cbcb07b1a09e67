/*
 * Stores a two-coordinate location as ints, exposes it through typed accessors and the
 * string-keyed property protocol, and reads and writes it as x and y child elements. The value -1
 * serves as the unset marker: it is the field default and is never written to XML. Each setter
 * fires a property change carrying the old and new value, while the XML readers assign fields
 * directly without events. A location holds no references, so it reports no dependencies and never
 * updates any.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDLocationImplAG extends BPDBeanPropertiesImpl
   implements Cloneable, Serializable
                                         
{

   /**
    * Both coordinates start at -1; subclass constructors may overwrite this, and xToXML and yToXML
    * treat -1 as absent.
    */
   protected int x = -1;

   protected int y = -1;

   protected transient IntegerPropertyValidator xValidator;

   protected transient IntegerPropertyValidator yValidator;

 
   /**
    * Lazily builds one validator per coordinate, bound to this object and its property name, and
    * caches it in the transient field; any other name goes to the superclass.
    */
   public TWPropertyValidator getPropertyValidator( String propertyName )
   {
      TWPropertyValidator validator = null;
      if ( "x".equals(propertyName) )
      {
         if (xValidator == null)
         {
            xValidator = new IntegerPropertyValidator();
            xValidator.setModelObject( this );
            xValidator.setPropertyName( "x" );
         }
         validator = xValidator;
      }
      else if ( "y".equals(propertyName) )
      {
         if (yValidator == null)
         {
            yValidator = new IntegerPropertyValidator();
            yValidator.setModelObject( this );
            yValidator.setPropertyName( "y" );
         }
         validator = yValidator;
      }
      if (validator == null)
         validator = super.getPropertyValidator( propertyName );
      return validator;
   }

   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add( "x" );
      result.add( "y" );

      return result;
   }

   public Object getPropertyValue( String propertyName )
   {
      if ( "x".equals(propertyName) )
      {
         return getX();
      }
      else if ( "y".equals(propertyName) )
      {
         return getY();
      }

      return super.getPropertyValue( propertyName );
   }

   /**
    * The Integer cast is unboxed for the int setter, so a null value throws NullPointerException
    * and a non-Integer throws ClassCastException.
    */
   public boolean setPropertyValue( String propertyName, Object propertyValue )
   {
      if ( "x".equals(propertyName) )
      {
         setX( (Integer) propertyValue );
         return true;
      }
      else if ( "y".equals(propertyName) )
      {
         setY( (Integer) propertyValue );
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue );
   }

   public int getX()
   {
      return x;
   }

   public void setX( int x )
   {
      int oldValue = getX();
      this.x = x;
      firePropertyChange( "x", oldValue, x );
   }

   public int getY()
   {
      return y;
   }

   public void setY( int y )
   {
      int oldValue = getY();
      this.y = y;
      firePropertyChange( "y", oldValue, y );
   }

// XML related methods
   public void propertiesToXML( Element element )
   {
      super.propertiesToXML(element);
      xToXML( element );
      yToXML( element );
   }

   protected void xToXML( Element parent )
   {
      int value = getX();
      // A coordinate of -1 is skipped; reading that XML back leaves the field at its prior value,
      // which is -1 for the field default but 0 for a BPDLocationImpl built with its no-argument
      // constructor.
      if ( value != -1 )
      {
         Element element = new Element("x" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void yToXML( Element parent )
   {
      int value = getY();
      if ( value != -1 )
      {
         Element element = new Element("y" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   public void propertiesFromXML( Element element ) throws BpmnException
   {
      super.propertiesFromXML( element );
      xFromXML( element );
      yFromXML( element );
   }

   protected void xFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "x" );
      // An absent element leaves x unchanged, and no change event fires because the field is
      // assigned directly.
      if ( child != null )
      {
         this.x = XMLHelper.intFromXML( child );
      }
   }

   protected void yFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "y" );
      if ( child != null )
      {
         this.y = XMLHelper.intFromXML( child );
      }
   }

   public void visitChildren( BPDVisitor visitor )
         throws BpmnException
   {
      super.visitChildren( visitor );
   }

   public void visitChildren( Element parent, BPDVisitor visitor )
         throws BpmnException
   {
      super.visitChildren( parent, visitor );
   }

   public Object clone()
         throws CloneNotSupportedException
   {
      BPDLocationImplAG clone = (BPDLocationImplAG)super.clone();
      return clone;
   }

   /**
    * The only fields are the two int coordinates, so nothing is added to the list.
    */
   public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
   {
   }

   @SuppressWarnings({"SuspiciousMethodCalls"})
   public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
   {
      // Returns false in every case, since there is no reference field to rewrite.
      return false;
   }

 }

/*
 * Provides a concrete location on the diagram canvas: the x and y coordinates inherited from
 * BPDLocationImplAG plus an optional link to the owning view object, through which the diagram is
 * found. Coordinates are set one at a time, together, or copied from another location, always
 * through the inherited setters that fire property changes.
 */
package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.client.TWDisplayable;

import java.io.Serializable;

public class BPDLocationImpl extends BPDLocationImplAG
      implements TWDisplayable, BPDViewLocation, Serializable
{
   public static final String ELEMENT_NAME = "Location";
   private BPDViewBeanProperties parentObject;

   public BPDLocationImpl()
   {
      parentObject = null;
      x = 0;
      y = 0;
   }

   /**
    * parentObject stays null here, so getDiagram returns null until setParentObject is called.
    */
   public BPDLocationImpl( int x, int y )
   {
      this.x = x;
      this.y = y;
   }

   public BPDLocationImpl( BPDViewBeanProperties parentObject )
   {
      this.parentObject = parentObject;
      x = 0;
      y = 0;
   }

   public BPDLocationImpl( BPDViewBeanProperties parentObject, int x, int y )
   {
      this.parentObject = parentObject;
      this.x = x;
      this.y = y;
   }

   public String getElementName()
   {
      return ELEMENT_NAME;
   }

   /**
    * Example: x 10 and y 20 display as "(10, 20)".
    */
   public String toDisplayValue()
   {
      return "(" + getX() + ", " + getY() + ")";
   }

   /**
    * Fires two separate changes, x before y, so a listener reacting to the x change still sees the
    * old y.
    */
   public void setXY( int x, int y )
         throws BpmnException
   {
      setX( x );
      setY( y );
   }

   public void setLocation( BPDViewLocation location )
         throws BpmnException
   {
      setX( location.getX() );
      setY( location.getY() );
   }

   public BpmnBusinessProcessDiagram getDiagram()
   {
      if ( parentObject != null )
      {
         return parentObject.getDiagram();
      }
      return null;
   }

   public void setParentObject( BPDViewBeanProperties parentObject )
   {
      this.parentObject = parentObject;
   }

   /**
    * Equality depends only on x and y; the parent object is ignored. hashCode is derived from the
    * same coordinates.
    */
   public boolean equals( Object other )
   {
      if ( this == other )
         return true;
      if ( other == null || getClass() != other.getClass() )
         return false;
      final BPDLocationImpl that = (BPDLocationImpl)other;
      return EqualityUtils.objectsEqual(getX(), that.getX()) &&
             EqualityUtils.objectsEqual(getY(), that.getY());
   }

   /**
    * Matches equals, since both use only x and y; example: (2, 3) gives 31*2+3 = 65, with int
    * arithmetic wrapping on overflow.
    */
   public int hashCode()
   {
      return 31 * getX() + getY();
   }
 }

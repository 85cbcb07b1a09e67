/*
 * Holds the stored properties of a BPD local variable (name, description, class reference, array
 * flag, default value and search visibility) and exposes them through typed getters and setters
 * and through a string-keyed property protocol. getPropertyValidator, getPropertyValue and
 * setPropertyValue each match the property name against a fixed list and fall through to the
 * superclass for any name they do not handle. The setters report each change through
 * firePropertyChange, while the XML readers assign fields directly and fire nothing. classId is
 * the only property this class reports as a dependency and the only one rewritten by
 * updateExternalDependencies.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.validators.BPDLocalVariableNameValidator;
import com.alvilin.bpd.model.impl.validators.BPDVariableHasDefaultValidator;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDLocalVariableImplAG extends BPDBeanPropertiesWithIdImpl
   implements Cloneable, Serializable
                                         
{

   /**
    * Stays null until set or read from XML; a null name produces no name element when written.
    */
   protected String name = null;

   protected String description = null;

   protected Reference<POType.TWClass> classId = null;

   /**
    * The three Boolean flags start as FALSE, and their XML readers reset them to FALSE when the
    * element is missing, unlike the String and Reference fields, which keep their current value in
    * that case.
    */
   protected Boolean arrayOf = Boolean.FALSE;

   protected Boolean hasDefault = Boolean.FALSE;

   protected String defaultValue = null;

   protected Boolean visibleInSearch = Boolean.FALSE;

   /**
    * The validators are built lazily by getPropertyValidator and cached here; being transient,
    * they are null after default deserialization and are rebuilt on the next request.
    */
   protected transient BPDLocalVariableNameValidator nameValidator;

   protected transient StringPropertyValidator descriptionValidator;

   protected transient BooleanPropertyValidator arrayOfValidator;

   protected transient BPDVariableHasDefaultValidator hasDefaultValidator;

   protected transient StringPropertyValidator defaultValueValidator;

   protected transient BooleanPropertyValidator visibleInSearchValidator;

   BPDLocalVariableImplAG( BPDObjectIdImpl parent )
   {
      super( parent );
   }

   /**
    * Returns a validator for one of the six validated properties, creating it on first request
    * bound to this object and the property name, and reusing the cached instance afterwards.
    */
   public TWPropertyValidator getPropertyValidator( String propertyName )
   {
      TWPropertyValidator validator = null;
      if ( "name".equals(propertyName) )
      {
         if (nameValidator == null)
         {
            nameValidator = new BPDLocalVariableNameValidator();
            nameValidator.setModelObject( this );
            nameValidator.setPropertyName( "name" );
            // The name limit of 64 compares with 4096 for description and 999999 for defaultValue.
            nameValidator.setLength( 64 );
         }
         validator = nameValidator;
      }
      else if ( "description".equals(propertyName) )
      {
         if (descriptionValidator == null)
         {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setModelObject( this );
            descriptionValidator.setPropertyName( "description" );
            descriptionValidator.setLength( 4096 );
         }
         validator = descriptionValidator;
      }
      else if (  "arrayOf".equals(propertyName) )
      {
         if (arrayOfValidator == null)
         {
            arrayOfValidator = new BooleanPropertyValidator();
            arrayOfValidator.setModelObject( this );
            arrayOfValidator.setPropertyName( "arrayOf" );
         }
         validator = arrayOfValidator;
      }
      else if (  "hasDefault".equals(propertyName) )
      {
         if (hasDefaultValidator == null)
         {
            // hasDefault uses its own validator type rather than the plain
            // BooleanPropertyValidator used for arrayOf and visibleInSearch.
            hasDefaultValidator = new BPDVariableHasDefaultValidator();
            hasDefaultValidator.setModelObject( this );
            hasDefaultValidator.setPropertyName( "hasDefault" );
         }
         validator = hasDefaultValidator;
      }
      else if (  "defaultValue".equals(propertyName) )
      {
         if (defaultValueValidator == null)
         {
            defaultValueValidator = new StringPropertyValidator();
            defaultValueValidator.setModelObject( this );
            defaultValueValidator.setPropertyName( "defaultValue" );
            defaultValueValidator.setLength( 999999 );
         }
         validator = defaultValueValidator;
      }
      else if (  "visibleInSearch".equals(propertyName) )
      {
         if (visibleInSearchValidator == null)
         {
            visibleInSearchValidator = new BooleanPropertyValidator();
            visibleInSearchValidator.setModelObject( this );
            visibleInSearchValidator.setPropertyName( "visibleInSearch" );
         }
         validator = visibleInSearchValidator;
      }
      // Reached for unknown names and also for classId, which has no branch above, so its
      // validator, if any, comes from the superclass.
      if (validator == null)
         validator = super.getPropertyValidator( propertyName );
      return validator;
   }

   /**
    * Appends the seven names of this class, classId included, to the collection the superclass
    * returns, so inherited names come first and that collection is extended in place.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add( "name" );
      result.add( "description" );
      result.add( "classId" );
      result.add( "arrayOf" );
      result.add( "hasDefault" );
      result.add( "defaultValue" );
      result.add( "visibleInSearch" );

      return result;
   }

   public Object getPropertyValue( String propertyName )
   {
      if ( "name".equals(propertyName) )
      {
         return getName();
      }
      else if ( "description".equals(propertyName) )
      {
         return getDescription();
      }
      else if ( "classId".equals(propertyName) )
      {
         return getClassId();
      }
      else if ( "arrayOf".equals(propertyName) )
      {
         return getArrayOf();
      }
      else if ( "hasDefault".equals(propertyName) )
      {
         return getHasDefault();
      }
      else if ( "defaultValue".equals(propertyName) )
      {
         return getDefaultValue();
      }
      else if ( "visibleInSearch".equals(propertyName) )
      {
         return getVisibleInSearch();
      }

      return super.getPropertyValue( propertyName );
   }

   /**
    * Casts the value to the property's type and goes through the typed setter, so a change event
    * fires; a value of the wrong type throws ClassCastException. Returns true for each name
    * handled here, otherwise whatever the superclass returns.
    */
   public boolean setPropertyValue( String propertyName, Object propertyValue )
   {
      if ( "name".equals(propertyName) )
      {
         setName( (String) propertyValue );
         return true;
      }
      else if ( "description".equals(propertyName) )
      {
         setDescription( (String) propertyValue );
         return true;
      }
      else if ( "classId".equals(propertyName) )
      {
         setClassId( (Reference) propertyValue );
         return true;
      }
      else if ( "arrayOf".equals(propertyName) )
      {
         setArrayOf( (Boolean) propertyValue );
         return true;
      }
      else if ( "hasDefault".equals(propertyName) )
      {
         setHasDefault( (Boolean) propertyValue );
         return true;
      }
      else if ( "defaultValue".equals(propertyName) )
      {
         setDefaultValue( (String) propertyValue );
         return true;
      }
      else if ( "visibleInSearch".equals(propertyName) )
      {
         setVisibleInSearch( (Boolean) propertyValue );
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue );
   }

   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      // The old value is read before the assignment so firePropertyChange receives both the
      // previous and the new value; the other setters follow the same order.
      String oldValue = getName();
      this.name = name;
      firePropertyChange( "name", oldValue, name );
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription( String description )
   {
      String oldValue = getDescription();
      this.description = description;
      firePropertyChange( "description", oldValue, description );
   }

   public Reference<POType.TWClass> getClassId()
   {
      return classId;
   }

   public void setClassId( Reference<POType.TWClass> classId )
   {
      Reference oldValue = getClassId();
      this.classId = classId;
      firePropertyChange( "classId", oldValue, classId );
   }

   public Boolean getArrayOf()
   {
      return arrayOf;
   }

   public void setArrayOf( Boolean arrayOf )
   {
      Boolean oldValue = getArrayOf();
      this.arrayOf = arrayOf;
      firePropertyChange( "arrayOf", oldValue, arrayOf );
   }

   public Boolean getHasDefault()
   {
      return hasDefault;
   }

   public void setHasDefault( Boolean hasDefault )
   {
      Boolean oldValue = getHasDefault();
      this.hasDefault = hasDefault;
      firePropertyChange( "hasDefault", oldValue, hasDefault );
   }

   public String getDefaultValue()
   {
      return defaultValue;
   }

   public void setDefaultValue( String defaultValue )
   {
      String oldValue = getDefaultValue();
      this.defaultValue = defaultValue;
      firePropertyChange( "defaultValue", oldValue, defaultValue );
   }

   public Boolean getVisibleInSearch()
   {
      return visibleInSearch;
   }

   public void setVisibleInSearch( Boolean visibleInSearch )
   {
      Boolean oldValue = getVisibleInSearch();
      this.visibleInSearch = visibleInSearch;
      firePropertyChange( "visibleInSearch", oldValue, visibleInSearch );
   }

// XML related methods
   public void propertiesToXML( Element element )
   {
      // Inherited properties are written first, then one child element per property in a fixed
      // order; each helper skips a null value, so an unset property produces no element.
      super.propertiesToXML(element);
      nameToXML( element );
      descriptionToXML( element );
      classIdToXML( element );
      arrayOfToXML( element );
      hasDefaultToXML( element );
      defaultValueToXML( element );
      visibleInSearchToXML( element );
   }

   protected void nameToXML( Element parent )
   {
      String value = getName();
      // A null value is not written, and on reading the missing element leaves the field
      // untouched, so null round-trips only for a freshly constructed object.
      if ( value != null )
      {
         Element element = new Element("name" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void descriptionToXML( Element parent )
   {
      String value = getDescription();
      if ( value != null )
      {
         Element element = new Element("description" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void classIdToXML( Element parent )
   {
      Reference value = getClassId();
      if ( value != null )
      {
         Element element = new Element("classId" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void arrayOfToXML( Element parent )
   {
      Boolean value = getArrayOf();
      if ( value != null )
      {
         Element element = new Element("arrayOf" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void hasDefaultToXML( Element parent )
   {
      Boolean value = getHasDefault();
      if ( value != null )
      {
         Element element = new Element("hasDefault" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void defaultValueToXML( Element parent )
   {
      String value = getDefaultValue();
      if ( value != null )
      {
         Element element = new Element("defaultValue" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   protected void visibleInSearchToXML( Element parent )
   {
      Boolean value = getVisibleInSearch();
      if ( value != null )
      {
         Element element = new Element("visibleInSearch" );
         XMLHelper.toXML( element, value );
         parent.addContent( element );
      }
   }

   /**
    * Reads in the same order propertiesToXML writes; because fields are assigned directly, loading
    * fires no property change events.
    */
   public void propertiesFromXML( Element element ) throws BpmnException
   {
      super.propertiesFromXML( element );
      nameFromXML( element );
      descriptionFromXML( element );
      classIdFromXML( element );
      arrayOfFromXML( element );
      hasDefaultFromXML( element );
      defaultValueFromXML( element );
      visibleInSearchFromXML( element );
   }

   protected void nameFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "name" );
      // An absent element keeps the current field value rather than clearing it to null.
      if ( child != null )
      {
         this.name = XMLHelper.stringFromXML( child );
      }
   }

   protected void descriptionFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "description" );
      if ( child != null )
      {
         this.description = XMLHelper.stringFromXML( child );
      }
   }

   protected void classIdFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "classId" );
      if ( child != null )
      {
         this.classId = XMLHelper.referenceFromXML( POType.TWClass, child );
      }
   }

   protected void arrayOfFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "arrayOf" );
      if ( child != null )
      {
         this.arrayOf = XMLHelper.BooleanFromXML( child );
      }
      else
      {
         // Example: arrayOf set to null writes no arrayOf element, and reading that XML back gives
         // FALSE here rather than null.
         this.arrayOf = Boolean.FALSE;
      }
   }

   protected void hasDefaultFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "hasDefault" );
      if ( child != null )
      {
         this.hasDefault = XMLHelper.BooleanFromXML( child );
      }
      else
      {
         this.hasDefault = Boolean.FALSE;
      }
   }

   protected void defaultValueFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "defaultValue" );
      if ( child != null )
      {
         this.defaultValue = XMLHelper.stringFromXML( child );
      }
   }

   protected void visibleInSearchFromXML( Element element ) throws BpmnException
   {
      Element child = element.getChild( "visibleInSearch" );
      if ( child != null )
      {
         this.visibleInSearch = XMLHelper.BooleanFromXML( child );
      }
      else
      {
         this.visibleInSearch = Boolean.FALSE;
      }
   }

   /**
    * Adds no children of its own; visiting is passed unchanged to the superclass, as is the
    * overload below.
    */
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

   /**
    * Each cached validator was bound to the original through setModelObject(this), so the clone
    * clears them and getPropertyValidator then builds fresh ones bound to the clone.
    */
   public Object clone()
         throws CloneNotSupportedException
   {
      BPDLocalVariableImplAG clone = (BPDLocalVariableImplAG)super.clone();
      clone.nameValidator = null;
      clone.descriptionValidator = null;
      clone.arrayOfValidator = null;
      clone.hasDefaultValidator = null;
      clone.defaultValueValidator = null;
      clone.visibleInSearchValidator = null;
      return clone;
   }

   /**
    * Only classId is reported; this method does not call the superclass for inherited
    * dependencies.
    */
   public void internalFindDependencies( ID sourceId, String location, List<PODependency> dependencies )
   {
      classIdInternalDependency( sourceId, location, dependencies );
   }

   @SuppressWarnings({"SuspiciousMethodCalls"})
   public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
   {
      // Replaces classId when the map holds it as a key, through setClassId so a change fires, and
      // returns true only then. Example: with classId A and a map {A to B}, classId becomes B and
      // the result is true; a map {A to null} also matches and sets classId to null.
      boolean rc = false;
      if (classId != null)
      {
         Reference key = classId;
         if (dependencyUpdates.containsKey( key ))
         {
            setClassId( dependencyUpdates.get( key ) );
            rc = true;
         }
      }
      return rc;
   }

   protected void classIdInternalDependency( ID sourceId, String location, List<PODependency> dependencies )
   {
      if (classId != null)
      {
         // The path is location with "classId" appended and no separator inserted, so a location
         // of "vars." gives "vars.classId".
         PODependency dependency = new PODependency(sourceId, location + "classId", classId );
         dependencies.add( dependency );
      }
   }

 }

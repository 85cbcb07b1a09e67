/*
 * Holds the definition of a TWClass: an ordered list of TWClassProperty entries, an optional
 * validator and a list of annotations, which the add methods point back at this object. The lists
 * and the validator are created lazily by their getters, while export and clone read the raw
 * fields, so a part never touched is neither written nor copied. export writes the properties,
 * then the validator, then the annotations as child elements, and overlay rebuilds the same parts
 * from such an element. It also serves as the name context for UniqueNameGenerator, which calls
 * isUnique to pick property names that no other property uses.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.UniqueNameGenerator;
import com.alvilin.core.annotation.TWAnnotatable;
import com.alvilin.core.annotation.TWAnnotation;
import com.alvilin.core.annotation.TWAnnotationFactory;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class TWClassDefinitionData extends TWModelObjectImpl implements Cloneable, Serializable, UniqueNameContext, TWAnnotatable
{
   private static final String TAG_VALIDATOR = "validator";
   public static final String TAG_PROPERTY = "property";
   private static final String TAG_ANNOTATION = "annotation";
   public static final String TAG_TYPE = "type";
   
   private static final Logger log = Logger.getLogger(TWClassDefinitionData.class);
   
   /**
    * Null until getValidator, setValidator or overlay supplies one; export checks the field, not
    * the getter, so an untouched validator is not written.
    */
   private ValidatorData validator;
   
   /**
    * Owning class given to the constructor; clone copies only this reference, so a cloned
    * definition still points at the same TWClass.
    */
   private TWClass twClass;
   
   // List of TWClassProperty's
   private List<TWClassProperty> properties;
   /**
    * Like properties, this stays null until first needed; clearAnnotations resets it to null.
    */
   private List<TWAnnotation> annotations;
   
   public TWClassDefinitionData(TWClass twClass)
   {
      this.twClass = twClass;
   }
   
   public TWClass getTWClass()
   {
      return twClass;
   }
   
   /**
    * Builds a fresh list on each call with the singular names; getPropertyValue also accepts the
    * plural forms used in change events.
    */
   @Override
   public Collection<String> getPropertyNames()
   {
      List<String> l = new ArrayList<String>();
      l.add("property");
      l.add("validator");
      l.add("annotation");
      return l;
   }
   
   @Override
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals("validator"))
      {
         return getValidator();
      }
      else if (propertyName.equals("property") || propertyName.equals("properties"))
      {
         return getProperties();      
      }
      else if (propertyName.equals("annotation") || propertyName.equals("annotations"))
      {
         return getAnnotations();
      }
      else
      {
         return super.getPropertyValue(propertyName);
      }
   }
   
   public void setTWClass(TWClass twClass)
   {
      this.twClass = twClass;
   }
   
   /**
    * Creates the list on first call, so callers can add to the returned list directly, though that
    * fires no object-added event.
    */
   public List<TWClassProperty> getProperties()
   {
      if (properties == null)
         properties = new ArrayList<TWClassProperty>();
      return properties;
   }
   
   /**
    * Reads the raw field, so a lookup never creates the list. Returns the first property whose
    * name equals name; a null name throws NullPointerException once there is any property to
    * compare.
    */
   public TWClassProperty getPropertyByName(String name)
   {
      if(properties == null)
      {    
         return null;
      }
        
   	  for(TWClassProperty property : properties)
   	  {
   	     if(name.equals(property.getName()))
   	     {
   	        return property;
   	     }
   	  }
   	  return null;
   }
   
   /**
    * Replaces the list as given; unlike addProperty, this sets no definition data on the entries.
    */
   public void setProperties(List<TWClassProperty> properties)
   {
      List<TWClassProperty> old = this.properties;
      this.properties = properties;
      firePropertyChange("properties", old, properties);
   }   
   
   /**
    * Sets the back-pointer before firing, so listeners see a property already attached to this
    * definition.
    */
   public TWClassProperty addProperty(TWClassProperty property)
   {
      getProperties().add(property);
      property.setDefinitionData(this);
      fireObjectAdded(property);      
      return property;
   }
   
   /**
    * The constructor receives this definition, so no separate back-pointer call is made; duplicate
    * names are not checked.
    */
   public TWClassProperty addProperty(String name)
   {
      TWClassProperty property = new TWClassProperty(this);
      property.setName(name);
      getProperties().add(property);
      fireObjectAdded(property);      
      return property;
   } 
   
   /**
    * Asks UniqueNameGenerator for a name before adding, with this object as the context whose
    * isUnique judges each candidate.
    */
   public TWClassProperty addProperty()
   {
      TWClassProperty property = new TWClassProperty(this);
      property.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, property, "name"));
      getProperties().add(property);
      fireObjectAdded(property);      
      return property;
   } 
   
   /**
    * Fires the removed event even when the property was not in the list; the property's
    * back-pointer is left as it was.
    */
   public void removeProperty(TWClassProperty property)
   {
      getProperties().remove(property);
      fireObjectRemoved(property);
   }
   
   /**
    * Sets the field to null rather than emptying it, so listeners get the old list intact and the
    * next getProperties call starts a new one.
    */
   public void clearProperties()
   {
      List<TWClassProperty> old = this.properties;
      this.properties = null;
      firePropertyChange("properties", old, properties);
   } 
   
    public List<TWAnnotation> getAnnotations()
    {
       if (annotations == null)
          annotations = new ArrayList<TWAnnotation>();
       return annotations;
    }

    /**
     * Goes through getAnnotations, so even a lookup creates the list; returns the first annotation
     * of the given type, or null.
     */
    public TWAnnotation getAnnotationByType(String annotationType)
    {
       TWAnnotation returnValue = null;
       
       for (TWAnnotation annotation : getAnnotations())
       {
          if (annotationType.equals(annotation.getAnnotationType()))
          {
             return annotation;
          }
       }
       return returnValue;
    }
     
    public void setAnnotations(List<TWAnnotation> annotations)
    {
       List<TWAnnotation> old = this.annotations;
       this.annotations = annotations;
       firePropertyChange("annotations", old, annotations);
    }   
    
    public TWAnnotation addAnnotation(TWAnnotation annotation)
    {
       getAnnotations().add(annotation);
       annotation.setAnnotatedObject(this);
       fireObjectAdded(annotation);
       return annotation;
    }
    
    /**
     * Returns whether the annotation was in the list, but fires the removed event either way.
     */
    public boolean removeAnnotation(TWAnnotation annotation)
    {
       boolean returnValue = getAnnotations().remove(annotation);
       fireObjectRemoved(annotation);
       return returnValue;
    }
    
    public void clearAnnotations()
    {
       List<TWAnnotation> old = this.annotations;
       this.annotations = null;
       firePropertyChange("annotations", old, annotations);
    }
    
   /**
    * A validator made here gets config type 0 and is stored, so later calls and export use that
    * same object.
    */
   public ValidatorData getValidator()
   {
      if (validator == null)
      {
         validator = new ValidatorData(this);
         validator.getConfigData().setType(0);
      }
      return validator;
   }
   
   public void setValidator(ValidatorData validator)
   {
	   Object old = this.validator;
      this.validator = validator;
      firePropertyChange("validator", old, validator);
   }

   /**
    * Children are appended in this order: each property, the validator, then each annotation, with
    * every property and annotation writing itself into a fresh element.
    */
   public void export(ExportImportContext exportImportContext, Element root)
         throws ExportImportException
   {
      if (properties != null)
      {
         for (TWClassProperty current : properties)
         {
            Element newElement = new Element(TAG_PROPERTY); 
            current.export(exportImportContext, newElement); 
            root.addContent(newElement);         
         }       
      }
      if (validator != null)
      {
         Element validatorElement = new Element(TAG_VALIDATOR);
         getValidator().export(validatorElement);
         root.addContent(validatorElement);
      }
       if (annotations != null)
       {
          for (TWAnnotation current : annotations)
          {
             Element newElement = new Element(TAG_ANNOTATION);
             current.export(exportImportContext, newElement);
             root.addContent(newElement);         
          }       
       }
   }
   
   /**
    * Replaces the properties and annotations with what the element holds, but replaces the
    * validator only when a validator child exists; otherwise any existing validator stays.
    */
   public void overlay(ExportImportContext exportImportContext, Element root)
       throws ExportImportException
   {
      // Resetting first means addProperty generates each interim name against only the properties
      // read so far and fires an added event for each; current.overlay then applies the element's
      // content.
      properties = new ArrayList<TWClassProperty>();
      for (Iterator iterator = root.getChildren(TAG_PROPERTY).iterator(); iterator.hasNext();)
      {
         Element currentElement = (Element) iterator.next();
         TWClassProperty current = addProperty();
         current.overlay(exportImportContext, currentElement);
      }    
      if (root.getChild(TAG_VALIDATOR) != null)
      {
         Element validatorElement = ExportImportUtil.getChildElement(root, TAG_VALIDATOR);
         validator = new ValidatorData(this);
         validator.overlay(validatorElement);
      }
        
      // Each annotation is built by TWAnnotationFactory and attached through addAnnotation, which
      // links it back here and fires an added event.
      annotations = new ArrayList<TWAnnotation>();
      for (Iterator iterator = root.getChildren(TAG_ANNOTATION).iterator(); iterator.hasNext();)
      {
         Element currentElement = (Element) iterator.next();
         TWAnnotation annotation = TWAnnotationFactory.getInstance().overlay(exportImportContext, currentElement);
         addAnnotation(annotation);
      }
   } 
   
   /**
    * Deep-copies the property list, the validator and the annotations, and points each copy at the
    * clone; without those back-pointer updates the copies would still name the original as their
    * parent.
    */
   public Object clone()
   {
      try
      {
         TWClassDefinitionData cloning = (TWClassDefinitionData) super.clone();
         
         // Clone properties
         if (properties != null)
         {
        	 cloning.properties = new ArrayList<TWClassProperty>();
            for (TWClassProperty current : properties)
            {
               TWClassProperty copy = (TWClassProperty) current.clone();
               cloning.properties.add(copy);
               copy.setDefinitionData(cloning);
            }
         }
         if (validator != null)
         {
            cloning.validator = (ValidatorData) validator.clone();
            cloning.validator.setParent(cloning);                    
         }
         if (annotations != null)
         {
            cloning.annotations = new ArrayList<TWAnnotation>();
            for (TWAnnotation current : annotations)
            {
               TWAnnotation copy = (TWAnnotation) current.clone();
               cloning.annotations.add(copy);
               copy.setAnnotatedObject(cloning);
            }
         }
         
         return cloning;
      }
      catch (CloneNotSupportedException e)
      {
         // The checked exception is rethrown unchecked, so clone declares no exceptions.
         throw new RuntimeException("Clone not supported. e=" + e.toString());
      }
      
   }
   
   /**
    * Used by UniqueNameGenerator; the source itself is skipped so a property does not clash with
    * its own name. The property list is created if it does not exist yet.
    */
   public boolean isUnique(String name, Object source, String propertyName)
   {
      // The cast throws ClassCastException for a source that is not a TWClassProperty;
      // propertyName is not consulted.
      TWClassProperty classProp = (TWClassProperty) source;
      for (TWClassProperty prop : getProperties())
      {
         // Compared by identity, so the source is skipped, and unnamed properties never clash.
         // Example: with properties named a and b, isUnique("a", propertyB, ...) is false, while
         // isUnique("a", propertyA, ...) is true.
         if (prop != classProp
               && (prop.getName() != null) 
               && prop.getName().equals(name))
         {
            if (log.isDebugEnabled())
            {
               log.debug("isNotUnique " + name + " , " + prop.getName());
            }
            return false;
         }
      }
      return true;
   }
}

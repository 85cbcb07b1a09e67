package com.alvilin.core.annotation;

import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.jdom.Element;

/**
 * Base of the annotations. The exported element carries the annotation type in its "type"
 * attribute, which TWAnnotationFactory reads on import to create the right annotation; subclasses
 * call super.export and super.overlay first and add their own children.
 */
public abstract class TWAnnotationImpl extends TWModelObjectImpl implements TWAnnotation
{
   private static final long serialVersionUID = 1L;

   public static final String ATTR_TYPE = "type";

   private TWAnnotatable annotatedObject;

   public abstract String getAnnotationType();

   public abstract Class[] getAnnotatedTypes();

   public TWAnnotatable getAnnotatedObject()
   {
      return annotatedObject;
   }

   /**
    * @throws IllegalArgumentException when the object is not of one of getAnnotatedTypes()
    */
   public void setAnnotatedObject(TWAnnotatable annotatedObject)
   {
      // A null object is always accepted, so an annotation can be detached whatever
      // getAnnotatedTypes returns.
      if (annotatedObject != null && !isAnnotatable(annotatedObject))
      {
         throw new IllegalArgumentException(getAnnotationType() + " cannot annotate " + annotatedObject.getClass().getName());
      }
      this.annotatedObject = annotatedObject;
   }

   private boolean isAnnotatable(TWAnnotatable object)
   {
      Class[] types = getAnnotatedTypes();
      // A null array means the annotation can annotate any object; an empty array means none.
      if (types == null)
      {
         return true;
      }
      for (Class type : types)
      {
         if (type.isInstance(object))
         {
            return true;
         }
      }
      return false;
   }

   public void export(ExportImportContext exportImportContext, Element root) throws ExportImportException
   {
      // On import the factory loads this value as a class name and overlay compares it to
      // getAnnotationType, so it must name the implementing class.
      root.setAttribute(ATTR_TYPE, getAnnotationType());
   }

   public void overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException
   {
      String type = root.getAttributeValue(ATTR_TYPE);
      // An element without a type attribute is read as this type; only a different type, compared
      // exactly, is rejected.
      if (type != null && !type.equals(getAnnotationType()))
      {
         throw new ExportImportException("Annotation of type " + type + " cannot be read as " + getAnnotationType());
      }
   }

   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
